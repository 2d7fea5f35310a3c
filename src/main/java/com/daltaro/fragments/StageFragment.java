/*
 * Hosts a collapsible media stage whose renderers, captions, question overlay and sliding title
 * card are driven by a MainStagePresenter created when the view is inflated. Forum and alert
 * events reach the presenter through a weakly held StageContentController, and fade ends report
 * back through StageFadeAnimationListener, so neither keeps the fragment alive. The presenter
 * calls the StageView methods to build a renderer, swap it in with generateStageView, fade layers
 * and schedule the title card to slide in and out. Touches on the stage cover either ask the host
 * to expand, hit the collapsed top-right stage area, or pass to a delegate view. Stage dimensions
 * come from the screen width and are kept in static fields shared by all instances.
 */
package com.daltaro.fragments;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.creator.unicornisland.R;
import com.daltaro.activities.CollapsibleStageController;
import com.daltaro.activities.StageHost;
import com.daltaro.presenters.MainStagePresenter;
import com.daltaro.mvp.view.StageView;
import com.daltaro.AppUtils;
import com.daltaro.UiHelper;
import com.daltaro.DisplayUtils;
import com.daltaro.cinema.CinemaLauncher;
import com.daltaro.vip.VipManager;
import com.daltaro.model.MainStageAlert;
import com.daltaro.model.Screen;
import com.daltaro.model.festival.Asset;
import com.daltaro.model.festival.FestivalComponentFacade;
import com.daltaro.model.festival.ForumAnswer;
import com.daltaro.model.festival.ForumChat;
import com.daltaro.model.festival.ForumRefresh;
import com.daltaro.model.festival.StageMedia;
import com.daltaro.model.festival.User;
import com.daltaro.model.festival.ViewedContent;
import com.daltaro.model.festival.screens.AttributionBarScreen;
import com.daltaro.model.festival.screens.VipLiveEvent;
import com.daltaro.profile.ProfileWrapperActivity;
import com.daltaro.utils.ForumCallbacks;
import com.daltaro.utils.FeedTracker;
import com.daltaro.utils.InitialsAvatar;
import com.daltaro.view.ScalableRelativeLayout;
import com.daltaro.view.ImageStageRendererV2;
import com.daltaro.view.TextStageRenderer;
import com.daltaro.view.VideoStageRenderer;
import com.daltaro.view.StageRenderer;
import com.daltaro.view.YouTubeStageRenderer;
import com.daltaro.view.ImageStageRenderer;
import com.daltaro.view.holder.QuestionViewHolder;
import com.daltaro.view.holder.ReplyViewHolder;

import de.hdodenhof.circleimageview.CircleImageView;

import java.lang.ref.WeakReference;

/**
 * Encapsulates StageFragment Views and Controllers.
 */
public class StageFragment extends Fragment implements StageHost, StageView
{
    /**
     * Passed as the source tag when a creator profile is opened from the title card.
     */
    private static final String STAGE_FRAGMENT = "stage_fragment";
    /**
     * A fragment added with this tag builds its presenter as a chat stage; any other tag,
     * including none, builds the main stage.
     */
    private static final String CHAT_ROOM = "chatroom_stage";

    /**
     * Notifications to update various parts of the UI.
     */
    public static class StageContentController implements ForumCallbacks.ForumStageUpdateListener
    {
        /**
         * Weak so a listener registered elsewhere does not keep a destroyed fragment alive; once
         * it is collected, every callback here becomes a no-op.
         */
        private final WeakReference<StageFragment> ref;

        public StageContentController(StageFragment stageFragment)
        {
            this.ref = new WeakReference<>(stageFragment);
        }

        public void updateContent(MainStageAlert content)
        {
            StageFragment stageFragment = ref.get();
            if (stageFragment != null)
            {
                stageFragment.getStagePresenter().onAlertChanged(content);
            }
        }

        @Override
        public void updateStageAnswer(ForumAnswer content, long questionId)
        {
            StageFragment stageFragment = ref.get();
            if (stageFragment != null)
            {
                stageFragment.getStagePresenter().onForumAnswer(content, questionId);
            }
        }

        @Override
        public void updateContent(ForumRefresh content, long questionId)
        {
            StageFragment stageFragment = ref.get();
            if (stageFragment != null)
            {
                stageFragment.getStagePresenter().onForumRefresh(content, questionId);
            }
        }

        @Override
        public void updateStageCaption(ForumChat content)
        {
            StageFragment stageFragment = ref.get();
            if (stageFragment != null)
            {
                // Showing a caption also hides the question overlay. The reply holder must already
                // exist through initializeResponseView, since updateStageCaption calls it without
                // a null check.
                stageFragment.updateStageCaption(content);
                stageFragment.hideStageQuestion();
            }
        }

        @Override
        public void closeStage()
        {
            StageFragment stageFragment = ref.get();
            if (stageFragment != null)
            {
                stageFragment.getStagePresenter().resetStage();
            }
        }
    }

    /**
     * Refreshes the stage visibility once the fade animation completes.
     */
    public static class StageFadeAnimationListener implements Animation.AnimationListener
    {
        final WeakReference<StageFragment> ref;
        /**
         * Set through setStageDisplayEnabled before a fade starts and read only when it ends, so
         * the last value set before the end wins.
         */
        private boolean doesStageNeedToDisplay;

        public StageFadeAnimationListener(StageFragment stageFragment)
        {
            this.ref = new WeakReference<>(stageFragment);
        }

        private void setStageDisplayEnabled(boolean doesStageNeedToDisplay)
        {
            this.doesStageNeedToDisplay = doesStageNeedToDisplay;
        }

        @Override
        public void onAnimationStart(Animation animation)
        {
            //explicity empty
        }

        @Override
        public void onAnimationEnd(Animation animation)
        {
            StageFragment stageFragment = ref.get();
            if (stageFragment != null)
            {
                // The flag set before the fade is handed to the presenter only after the fade
                // ends, so visibility never changes partway through it.
                stageFragment.getStagePresenter().refreshStageVisibility(doesStageNeedToDisplay);
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation)
        {
            //explicity empty
        }
    }

    /**
     * For animating and scheduling for end of animation of titleCard.
     */
    private static class StopAnimationScheduler implements Runnable
    {
        /**
         * Weak so a pending delayed post does not keep the fragment; if it is collected first, run
         * does nothing.
         */
        final WeakReference<StageFragment> ref;
        public StopAnimationScheduler(StageFragment stageFragment)
        {
            this.ref = new WeakReference<>(stageFragment);
        }

        @Override
        public void run()
        {
            if (ref.get() != null)
            {
                ref.get().animateTitleCardSlide(false);
            }
        }
    }

    /**
     * Calculates how long the titleCard stays depending on the size of the title compared to the width of the card.
     */
    static int calculateAnimationDelayTime(float titleWidth, float titleCardWidth)
    {
        // Equal widths count as a title that fits, giving offset 0. This also makes the case where
        // both are 0 return the base time, since 0/0 is NaN and casting NaN to int gives 0.
        if(Float.compare(titleWidth, titleCardWidth) == 0)
        {
            titleWidth = 0f;
        }
        // Whole card widths beyond the first add one run cycle each, rounding down. A 450 px title
        // in a 200 px card gives offset 2, so 4000 + 2*3000 = 10000 ms, while a 199 px title gives
        // offset 0 and 4000 ms.
        int offset = (int) (titleWidth/titleCardWidth);
        return TITLE_DURATION_TIME + offset*TITLE_RUN_CYCLE_TIME ;
    }

    /**
     * Lowest shadow fraction handed to the presenter with each elevation update.
     */
    public static final float MIN_SHADOW_PERCENTAGE = 0.05f;
    /**
     * Shared by three features: the smallest scale the stage can collapse to, the size of the
     * top-right touch area used when collapsed, and the collapsed height this class reports.
     */
    private static final float MIN_STAGE_PERCENTAGE = 0.4f;
    /**
     * Stage height is width times 9/16, so a 1080 px wide screen gives a stage 607 px tall.
     */
    private static final double STAGE_RATIO = 9.0/16.0;
    private static final int TITLE_RUN_CYCLE_TIME = 3000;
    private static final int TITLE_DURATION_TIME = 4000;
    /**
     * Pixel inset of the collapse pivot from the top and right screen edges.
     */
    private static final int COLLAPSED_STAGE_OFFSET = 20;
    public static final float ALPHA_VISIBLE = 1.0F;
    public static final float ALPHA_INVISIBLE = 0.0F;
    /**
     * In milliseconds; it is both the length of each fade and the delay before the title card
     * slides in, so the slide starts about when a fade ends.
     */
    public static final int FADE_ANIMATION_DURATION = 1000;

    private ScalableRelativeLayout stageWrappingContainer;
    private FrameLayout mainStageContainer;
    private RelativeLayout mainLayout;
    private ImageView backgroundView;
    private FrameLayout stageCover;
    private View touchDelegateView;

    private View questionViewContainer;
    private View replyViewContainer;
    public StageFragment.StageFadeAnimationListener stageFadeAnimationListener;

    private QuestionViewHolder questionViewHolder;
    private ReplyViewHolder replyViewHolder;
    private Screen.StageScreen stageScreen;
    private MainStagePresenter stagePresenter;

    private RelativeLayout titleCardContainer;
    private CircleImageView titleCardAvatar;
    private TextView titleCardUsername;
    private TextView titleCardTitle;

    /**
     * Static, so every instance shares them and the last initialize call sets them; they bound the
     * top-right touch area checked in the cover listener.
     */
    private static int collapsedStageX;
    private static int collapsedStageY;
    private boolean isStageSetUp;
    private StageRenderer currentStageView;
    private final StageContentController stageContentController;
    /**
     * Public and static, so other code can read the last computed full stage height without an
     * instance.
     */
    public static int stageMaxHeight;
    private static int stageMaxWidth;
    private View stageLoadingView;

    public StageFragment()
    {
        super();
        // Both helpers exist from construction, so getStageContentController and
        // setStageDisplayEnabled work before the view is created.
        stageContentController = new StageContentController(this);
        stageFadeAnimationListener = new StageFadeAnimationListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        FrameLayout rootView = (FrameLayout) inflater.inflate(R.layout.stage_base_layout, container, false);

        stageWrappingContainer = (ScalableRelativeLayout) rootView.findViewById(R.id.stage_wrap_container);
        mainStageContainer = (FrameLayout) rootView.findViewById(R.id.stage_main_container);
        mainLayout = (RelativeLayout) rootView.findViewById(R.id.stage_content_container);
        backgroundView = (ImageView) rootView.findViewById(R.id.stage_background);
        stageLoadingView = rootView.findViewById(R.id.stage_loading_view);
        stageCover = (FrameLayout) rootView.findViewById(R.id.stage_cover);
        replyViewContainer = rootView.findViewById(R.id.message_header_container);
        questionViewContainer = rootView.findViewById(R.id.question_view_container);
        titleCardContainer = (RelativeLayout) rootView.findViewById(R.id.stage_bottom_container);
        titleCardUsername = (TextView) rootView.findViewById(R.id.title_card_username);
        titleCardTitle = (TextView) rootView.findViewById(R.id.title_card_title);
        // The selected state is what lets a TextView set to marquee ellipsizing scroll its text,
        // which matters for long titles timed in scheduleStopAnimation.
        titleCardTitle.setSelected(true);

        // Runs after every view lookup, because the presenter's bindStage may call back into
        // StageView methods that use these views.
        initialize();
        return rootView;
    }

    private void initialize()
    {
        // Computed before the presenter is built, so the static sizes and touch bounds are ready
        // for its first callbacks.
        calculateStageDims();
        boolean isChatStage = CHAT_ROOM.equals(getTag());
        stagePresenter = new MainStagePresenter(this, isChatStage);
        stagePresenter.bindStage();
        String stayTunedUrl = null;
        // stageScreen comes only from setStageScreenData; if it was not set before the view is
        // created, or has no stay-tuned image, null is passed as the stage URL.
        if (stageScreen != null && stageScreen.getStayTunedImage() != null)
        {
            float density = getResources().getDisplayMetrics().density;
            // The screen density picks an image size from the set, so denser screens get a larger
            // variant.
            stayTunedUrl = AppUtils.getImageUrlForScale(stageScreen.getStayTunedImage().getImageSet(), density);
        }
        stagePresenter.setStageUrl(stayTunedUrl);
    }

    public MainStagePresenter getStagePresenter()
    {
        return stagePresenter;
    }

    @Override
    public void setStageScreenData(Screen.StageScreen stageScreen)
    {
        this.stageScreen = stageScreen;
    }

    @Override
    public void initTitleCard()
    {
        // The avatar is looked up here rather than in onCreateView, so updateTitleCard and
        // markUserVip require initTitleCard to have run first.
        titleCardAvatar = (CircleImageView) titleCardContainer.findViewById(R.id.avatar);
        setupTitleCard();
    }

    @Override
    public void initializeResponseView(VipLiveEvent vipLiveEvent)
    {
        replyViewHolder = new ReplyViewHolder(replyViewContainer, vipLiveEvent, R.anim.open_upwards,
                R.anim.close_downwards);
        replyViewHolder.init();
    }

    @Override
    public void initializeQuestionView(VipLiveEvent vipLiveEvent)
    {
        questionViewHolder = new QuestionViewHolder(vipLiveEvent, questionViewContainer, R.anim.open_downwards,
                R.anim.close_upwards);
        questionViewHolder.init();
    }

    @Override
    public void setStageDisplayEnabled(boolean enabled)
    {
        stageFadeAnimationListener.setStageDisplayEnabled(enabled);
    }

    @Override
    public void setStageClickListener()
    {
        stageCover.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View view, MotionEvent event)
            {
                // While the presenter reports the stage as not enabled, the touch is not
                // forwarded, and whether it is consumed depends only on the expand and content
                // handlers.
                if (!stagePresenter.isStageEnabled())
                {
                    return isStageClicked();
                }

                if (event.getActionMasked() == MotionEvent.ACTION_DOWN)
                {
                    float x = event.getX();
                    float y = event.getY();

                    // Only an ACTION_DOWN inside the top-right box counts as a tap on the
                    // collapsed stage. On a 1080 px screen the box is x greater than 648 and y
                    // less than 242, matching where the stage shrinks to around its top-right
                    // pivot.
                    if (x > collapsedStageX && y < collapsedStageY)
                    {
                        // In the case we collapse the stage, we return and don't hit the touch delegator view.
                        isStageClicked();
                        return true;
                    }
                }

                // Every touch outside the collapsed stage, including moves and ups, is forwarded,
                // and it is always consumed whether a delegate is set or not.
                if (touchDelegateView != null)
                {
                    touchDelegateView.dispatchTouchEvent(event);
                }
                return true;
            }

            //region 'Convenience Method'
            private boolean isStageClicked()
            {
                // If the host controller accepts the expand request, the result is false and the
                // presenter is not told; otherwise the presenter gets the tap.
                return !(stagePresenter.activityListener != null &&
                         stagePresenter.activityListener.onExpandRequested()) &&
                        notifyPresenter();
            }

            private boolean notifyPresenter()
            {
                // Only the main stage passes the tap to handleStageContent; a chat stage always
                // yields false here.
                return stagePresenter.isMainStage && stagePresenter.handleStageContent();
            }
            //endregion
        });
    }

    @Override
    public void onStart()
    {
        super.onStart();

        stagePresenter.showFallbackMedia();
    }

    @Override
    public void onStop()
    {
        super.onStop();
        stagePresenter.pauseStage();
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();

        // Releases whichever renderer generateStageView set last; if none was ever generated, null
        // is passed.
        stagePresenter.releaseStageView(currentStageView);
    }

    @Override
    public void onPause()
    {
        super.onPause();
        stagePresenter.resumeStage();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        stagePresenter.suspendStage();
    }

    @Override
    public void onHiddenChanged(boolean hidden)
    {
        super.onHiddenChanged(hidden);

        // Hiding the fragment pauses the stage and showing it again unpauses it, because the
        // hidden flag is passed straight through as the paused flag.
        stagePresenter.setStagePaused(hidden);
    }

    @Override
    public void toggleLoadingViewVisibility(boolean visible)
    {
        // INVISIBLE keeps the loading view's space in the layout, unlike the GONE used for the
        // stage container below.
        stageLoadingView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        stageLoadingView.invalidate();
    }

    @Override
    public void setStageVisible(boolean visible)
    {
        // The stage is sized once, on the first visibility change; if layout params are missing,
        // isStageSetUp stays false and sizing is retried next call.
        if (!isStageSetUp)
        {
            setStageDimensions();
        }

        mainStageContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
        mainStageContainer.invalidate();
    }

    @Override
    public void setCollapsibleStageController(CollapsibleStageController collapsibleStageController)
    {
        stagePresenter.setActivityListener(collapsibleStageController);
    }

    @Override
    public void setTouchDelegatorView(View touchDelegatorView)
    {
        touchDelegateView = touchDelegatorView;
    }

    @Override
    public StageContentController getStageContentController()
    {
        return stageContentController;
    }

    @Override
    public void adjustStageCollapse(float percentage)
    {
        // Does nothing before the view exists or while the wrapper has zero layout height, so
        // early scroll callbacks cannot scale an unsized stage.
        if (mainStageContainer == null || stageWrappingContainer.getLayoutParams().height == 0)
        {
            return;
        }

        // Clamps the scale so the stage never shrinks below 40 percent; 0.25 becomes 0.4 and
        // values at or above 0.4 pass through unchanged.
        if (Float.compare(percentage, MIN_STAGE_PERCENTAGE) < 0)
        {
            percentage = MIN_STAGE_PERCENTAGE;
        }

        // Pivot near the top right corner, inset by the collapsed stage offset.
        float pivotX = DisplayUtils.getScreenWidth() - COLLAPSED_STAGE_OFFSET;
        float pivotY = COLLAPSED_STAGE_OFFSET;
        stageWrappingContainer.setScaleAndPivot(percentage, pivotX, pivotY);
    }

    @Override
    public void adjustStageElevation(float percentage)
    {
        stagePresenter.updateElevation(percentage, MIN_SHADOW_PERCENTAGE);
    }

    @Override
    public void setMainStageElevationToZero()
    {
        mainStageContainer.setElevation(0);
    }

    @Override
    public void setMainStageElevationToFifty()
    {
        mainStageContainer.setElevation(UiHelper.dpFifty);
    }

    @Override
    public void setStageToFullyCollapsed()
    {
        // Full collapse turns stage handling on, which the cover touch listener needs to act on
        // collapsed-stage taps and pass other touches to the delegate.
        stagePresenter.setStageEnabled(true);
    }

    @Override
    public void setStageToFullyExpanded()
    {
        stagePresenter.setStageEnabled(false);
    }

    @Override
    public int getCollapsedStageHeight()
    {
        // Uses the current measured height, so it returns 0 until the wrapper has been laid out; a
        // 607 px stage gives 242.
        return (int) (stageWrappingContainer.getHeight() * MIN_STAGE_PERCENTAGE);
    }

    @Override
    public void updateTitleCard(final ViewedContent viewedContent, final String title)
    {
        // Posted to the UI thread through the helper below, so if the fragment is detached the
        // update is dropped silently.
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                User user = viewedContent.getAuthor();
                String userName = user.getName();
                ViewGroup.LayoutParams layoutParams = titleCardAvatar.getLayoutParams();

                titleCardUsername.setText(user.getName());
                titleCardTitle.setText(title);

                // With no default profile asset, a bitmap of the user's initials is drawn at the
                // avatar's layout width instead.
                Asset asset = DisplayUtils.getDefaultAsset(FestivalComponentFacade.getAssets(user));
                if (asset != null)
                {
                    //Set the titleCard image with the user profile image
                    String userProfileImageUrl = asset.getImageUrl();
                    UiHelper.getImageLoader().displayImage(userProfileImageUrl, titleCardAvatar);
                }
                else
                {
                    //Set the titleCard image with a bitmap image containing the user initials
                    Bitmap initialsAvatar = InitialsAvatar
                            .createInitialsAvatar(getActivity(), userName, UiHelper.dpFourteen, layoutParams.width);
                    titleCardAvatar.setImageBitmap(initialsAvatar);
                }
            }
        });
    }

    @Override
    public void markUserVip()
    {
        // Change border color on avatar to reflect vip status
        int greenVip = android.support.v4.content.ContextCompat.getColor(titleCardAvatar.getContext(),
                R.color.creator_green);
        titleCardAvatar.setBorderColor(greenVip);
    }

    public void animateTitleCardSlide(final boolean isAnimationIn)
    {
        // Without an activity there is no UI thread to post to and no context to load the
        // animation, so the slide is skipped.
        if (getActivity() != null)
        {
            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    Animation slide = getSlideAnimation(isAnimationIn);
                    titleCardContainer.startAnimation(slide);
                }
            });
        }
    }

    @Override
    public void scheduleStopAnimation(final ViewedContent viewedContent)
    {
        // Posting to the title view runs the measurement after layout, so getMeasuredWidth
        // reflects the real card width instead of 0.
        if (titleCardTitle != null)
        {
            // Posted so the title view is measured before the delay is computed.
            titleCardTitle.post(new Runnable()
            {
                @Override
                public void run()
                {
                    int delayTime = TITLE_DURATION_TIME;
                    // Falls back to the base 4000 ms when there is no paint or the content has no
                    // title.
                    if(titleCardTitle != null && titleCardTitle.getPaint() != null
                            && viewedContent.getContent().getTitle() != null)
                    {
                        float titleWidth = titleCardTitle.getPaint().measureText(viewedContent.getContent().getTitle());
                        delayTime = calculateAnimationDelayTime(titleWidth, titleCardTitle.getMeasuredWidth());
                    }

                    // This Handler is made inside a post on the view, so it is bound to the main
                    // looper, and the slide-out runs there after the computed delay.
                    new Handler().postDelayed(new StopAnimationScheduler(StageFragment.this), delayTime);
                }
            });
        }
    }

    @Override
    public void scheduleStartAnimation(ViewedContent viewedContent)
    {
        // new Handler() binds to the calling thread's Looper, so this method must be called from a
        // thread that has one, normally the main thread.
        new Handler().postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                animateTitleCardSlide(true);
            }
        }, FADE_ANIMATION_DURATION);
    }

    @Override
    public void updateStageCaption(ForumChat forumChat)
    {
        replyViewHolder.showCaption(forumChat);
    }

    @Override
    public void updateStageQuestion(User userDetail, String questionBody)
    {
        // The question holder must already exist through initializeQuestionView, as it is used
        // here without a null check.
        questionViewHolder.showQuestion(userDetail.getUsername(), questionBody);
    }

    @Override
    public void hideStageQuestion()
    {
        // the question view may not have been initialized yet
        if (questionViewHolder != null)
        {
            questionViewHolder.hide();
        }
    }

    @Override
    public void hideStageCaption()
    {
        // Only the VIP stage makes the reply holder; the main stage has no caption to hide.
        if (replyViewHolder != null)
        {
            replyViewHolder.hide();
        }
    }

    @Override
    public StageRenderer createStageYoutube(MainStagePresenter.PlaybackCallbacks callbacks)
    {
        // Every create method returns null before the view exists or once the fragment is
        // detached, so callers must check the result before using it.
        if (mainLayout != null && getActivity() != null)
        {
            return new YouTubeStageRenderer(mainLayout, getActivity(), callbacks);
        }
        return null;
    }

    @Override
    public StageRenderer createStageText()
    {
        if (mainLayout != null && getActivity() != null)
        {
            return new TextStageRenderer(mainLayout, getActivity(), stageScreen, stagePresenter);
        }
        return null;
    }

    @Override
    public StageRenderer createStageImage()
    {
        if (mainLayout != null && getActivity() != null)
        {
            return new ImageStageRenderer(mainLayout, getActivity(), stagePresenter);
        }
        return null;
    }

    @Override
    public StageRenderer createStageVideo(MainStagePresenter.PlaybackCallbacks callbacks)
    {
        if (mainLayout != null && getActivity() != null)
        {
            return new VideoStageRenderer(mainLayout, getActivity(), false, callbacks);
        }
        return null;
    }

    @Override
    public StageRenderer createStageGif(MainStagePresenter.PlaybackCallbacks callbacks)
    {
        if (mainLayout != null && getActivity() != null)
        {
            // Differs from createStageVideo only in the boolean passed to the renderer.
            return new VideoStageRenderer(mainLayout, getActivity(), true, callbacks);
        }
        return null;
    }

    @Override
    public StageRenderer createStageLink()
    {
        if (mainLayout != null && getActivity() != null)
        {
            return new ImageStageRendererV2(mainLayout, getActivity(), stagePresenter);
        }
        return null;
    }

    @Override
    public void generateStageView(StageRenderer stageView, StageMedia stageMedia)
    {
        // The old renderer is released before the new one is bound, and currentStageView is
        // updated last, so onDestroyView always releases the latest renderer.
        stagePresenter.releaseStageView(currentStageView);
        stagePresenter.bindMediaToView(stageView, stageMedia);
        // Requests a new layout so the views the bound renderer added to mainLayout get measured.
        mainLayout.requestLayout();
        currentStageView = stageView;
    }

    @Override
    public void startAnimationLayout(boolean fade)
    {
        // A true fade passes ALPHA_INVISIBLE then ALPHA_VISIBLE to the helper; false swaps the
        // two.
        AlphaAnimation animation = UiHelper.createFadeAnimation(fade ? ALPHA_INVISIBLE : ALPHA_VISIBLE,
                                                                !fade ? ALPHA_INVISIBLE : ALPHA_VISIBLE,
                                                                FADE_ANIMATION_DURATION);
        // Only the layout fade carries the listener, so its end, not the background fade's,
        // triggers refreshStageVisibility.
        animation.setAnimationListener(stageFadeAnimationListener);

        final AlphaAnimation finalizedAnimation = animation;
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                mainLayout.startAnimation(finalizedAnimation);
                // The same animation instance runs on both the content layout and the title card,
                // so they fade in step.
                titleCardContainer.startAnimation(finalizedAnimation);
            }
        });
    }

    @Override
    public void startAnimationBackground(boolean fade)
    {
        AlphaAnimation animation = UiHelper.createFadeAnimation(fade ? ALPHA_INVISIBLE : ALPHA_VISIBLE,
                                                                !fade ? ALPHA_INVISIBLE : ALPHA_VISIBLE,
                                                                FADE_ANIMATION_DURATION);
        final AlphaAnimation finalizedAnimation = animation;
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // No listener is attached, so a background fade never changes stage visibility.
                backgroundView.startAnimation(finalizedAnimation);
            }
        });
    }

    @Override
    public void launchVipPayGate()
    {
        VipManager.openPaygateForType(getActivity(), 2);
    }

    @Override
    public void openCreatorProfile(User user)
    {
        ProfileWrapperActivity.startProfileWrapperActivity(user, STAGE_FRAGMENT, getActivity(), true);
    }

    @Override
    public void startDetailedPage(ViewedContent viewedContent, String vipEventId)
    {
        // Marks the feed before opening the detail page, so the detail page is attributed to the
        // chat stage feed.
        FeedTracker.setCurrentFeed("chat_stage");
        CinemaLauncher.launch(getActivity(), viewedContent, vipEventId);
    }

    //region 'Utility Method'
    private void calculateStageDims()
    {
        stageMaxWidth = DisplayUtils.getScreenWidth();
        // The int cast drops the fraction, so the 607.5 px computed for a 1080 px width becomes
        // 607.
        stageMaxHeight = (int) (stageMaxWidth * STAGE_RATIO);

        // The collapsed-stage touch box starts at 60 percent of the width, 648 px on a 1080 px
        // screen, and reaches 40 percent of the stage height, 242 px.
        collapsedStageX = (int) (stageMaxWidth - stageMaxWidth*MIN_STAGE_PERCENTAGE);
        collapsedStageY = (int) (stageMaxHeight*MIN_STAGE_PERCENTAGE);
    }

    private void setStageDimensions()
    {
        RelativeLayout.LayoutParams layoutParams =
                (RelativeLayout.LayoutParams) mainStageContainer.getLayoutParams();

        // With no layout params the height cannot be set, so the set-up flag stays false and
        // setStageVisible tries again on its next call.
        if (layoutParams != null)
        {
            layoutParams.height = stageMaxHeight;

            mainStageContainer.invalidate();
            isStageSetUp = true;
        }
    }

    private void setupTitleCard()
    {
        // stageScreen is used without a null check, so setStageScreenData must have been called
        // before initTitleCard.
        AttributionBarScreen attributionScreen = stageScreen.getAttributionBar();

        UiHelper.applyStyle(titleCardUsername, attributionScreen.getFontUsername(), R.color.black);
        // The title is styled with the username font as well, so both lines of the card look the
        // same.
        UiHelper.applyStyle(titleCardTitle, attributionScreen.getFontUsername(), R.color.black);
        titleCardAvatar.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                stagePresenter.reopenCreatorProfile();
            }
        });
    }

    private void runOnUiThread(Runnable r)
    {
        Activity activity = getActivity();
        if (activity != null)
        {
            activity.runOnUiThread(r);
        }
    }
    //endregion

    //region 'Animations and Listeners'
    private Animation getSlideAnimation(boolean isAnimationIn)
    {
        Animation slide;
        if(isAnimationIn)
        {
            slide = getStartSlideAnimation();
        }
        else
        {
            slide = AnimationUtils.loadAnimation(getActivity(), R.anim.title_card_slide_out_to_left);
        }
        // Each slide gets its own listener holding its direction, so the card's alpha is set to
        // match the slide that just started or ended.
        slide.setAnimationListener(new StageFragment.SlideAnimationListener(this, isAnimationIn));
        return slide;
    }

    private Animation getStartSlideAnimation()
    {
        return AnimationUtils.loadAnimation(getActivity(),
                R.anim.title_card_slide_in_to_right);
    }

    /**
     * Handles Visibility of TitleCard
     */
    private static class SlideAnimationListener implements Animation.AnimationListener
    {
        private final WeakReference<StageFragment> ref;
        private final boolean isAnimationIn;

        private SlideAnimationListener(StageFragment stageFragment, boolean isAnimationIn)
        {
            this.ref = new WeakReference<>(stageFragment);
            this.isAnimationIn = isAnimationIn;
        }

        @Override
        public void onAnimationStart(Animation animation)
        {
            if (ref.get() != null && isAnimationIn)
            {
                // Making the card opaque as the slide-in starts undoes the alpha 0 left by the
                // previous slide-out.
                ref.get().titleCardContainer.setAlpha(ALPHA_VISIBLE);
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation)
        {
            //explicity empty
        }

        @Override
        public void onAnimationEnd(Animation animation)
        {
            if (ref.get() != null && !isAnimationIn)
            {
                // Leaving alpha at 0 after the slide-out keeps the card hidden until the next
                // slide-in starts.
                ref.get().titleCardContainer.setAlpha(ALPHA_INVISIBLE);
            }
        }
    }
    //endregion
}
