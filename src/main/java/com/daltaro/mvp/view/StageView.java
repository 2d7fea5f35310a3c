/*
 * Contract for the main stage view, which a presenter drives through media, captions, questions
 * and VIP flows. To show media, the presenter asks the view for a StageRenderer of the matching
 * kind and hands it back to generateStageView along with the media. Other members handle title
 * cards, captions and questions, visibility, elevation, loading state, and navigation to detail
 * pages, creator profiles and a VIP pay gate.
 */
package com.daltaro.mvp.view;

import com.daltaro.model.ComponentAwareHandler;
import com.daltaro.model.Screen;
import com.daltaro.model.festival.ForumChat;
import com.daltaro.model.festival.StageMedia;
import com.daltaro.model.festival.User;
import com.daltaro.model.festival.ViewedContent;
import com.daltaro.model.festival.screens.VipLiveEvent;
import com.daltaro.presenters.MainStagePresenter;
import com.daltaro.view.StageRenderer;

public interface StageView extends ComponentAwareHandler
{
    /**
     * The renderer comes from one of the create methods below and is paired here with the media it
     * should present.
     */
    void generateStageView(StageRenderer stageRenderer, StageMedia stageMedia);

    /**
     * Factory methods: only the gif, YouTube and video renderers take
     * MainStagePresenter.PlaybackCallbacks, the kinds that report playback progress.
     */
    StageRenderer createStageText();
    StageRenderer createStageImage();
    StageRenderer createStageGif(MainStagePresenter.PlaybackCallbacks callback);
    StageRenderer createStageYoutube(MainStagePresenter.PlaybackCallbacks callback);
    StageRenderer createStageVideo(MainStagePresenter.PlaybackCallbacks callback);
    StageRenderer createStageLink();

    void setStageScreenData(Screen.StageScreen screen);
    void initializeQuestionView(VipLiveEvent event);
    void initializeResponseView(VipLiveEvent event);
    void initTitleCard();
    void updateTitleCard(ViewedContent viewedContent, String eventIndex);
    void scheduleStartAnimation(ViewedContent viewedContent);
    void scheduleStopAnimation(ViewedContent viewedContent);
    void updateStageCaption(ForumChat forumChat);
    void updateStageQuestion(User questioner, String questionBody);
    void hideStageCaption();
    void hideStageQuestion();
    void setStageDisplayEnabled(boolean enabled);
    void setStageVisible(boolean enabled);
    void startAnimationLayout(boolean entering);
    void startAnimationBackground(boolean entering);
    /**
     * Elevation has two fixed settings rather than a parameter, so callers choose one of these two
     * calls.
     */
    void setMainStageElevationToFifty();
    void setMainStageElevationToZero();
    void toggleLoadingViewVisibility(boolean visible);
    void startDetailedPage(ViewedContent viewedContent, String entitlementKey);
    void markUserVip();
    void setStageClickListener();
    void openCreatorProfile(User user);
    void launchVipPayGate();
}
