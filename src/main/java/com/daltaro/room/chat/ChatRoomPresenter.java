/*
 * Holds the presentation logic of a chat room: it pushes the title, background, composer and stage
 * state into a ChatRoomView and switches between the room's default state and a stream state. The
 * constructor applies the default state at once, which also dispatches a stream request on the
 * EventBus. attach and detach register and unregister listeners for main stage alerts and for
 * event code 2. A stream update sets stageActive, relabels the header, shows the close button and
 * re-dispatches the payload; a close click while stageActive is true returns to the default state.
 * Both listeners reach the presenter through weak references.
 */
package com.daltaro.room.chat;

import com.daltaro.AppUtils;
import com.daltaro.model.Background;
import com.daltaro.model.ComponentFacade;
import com.daltaro.model.Font;
import com.daltaro.model.MainStageAlert;
import com.daltaro.model.Model;
import com.daltaro.model.Screen;
import com.daltaro.model.room.ChatRoom;
import com.daltaro.net.Requests;
import com.daltaro.paygate.PayGateTracker;
import com.daltaro.utils.EventBus;
import com.daltaro.utils.room.CurrentRoom;

import java.lang.ref.WeakReference;
import java.util.List;

public class ChatRoomPresenter {

    /**
     * Shared singletons; the forum screen supplies the background and composer settings.
     */
    private Model model = Model.getInstance();
    private Screen.ForumScreen forumScreen = ComponentFacade.getMainForumScreen();
    private ChatRoomView view;
    ChatRoom room;
    private Model.ModelListener modelListener;
    private StreamCallback streamListener;

    /**
     * visible mirrors the fragment's visibility hint, and stageActive holds the last stream
     * update's isVisible flag, or false after resetView. Both gate the stage.
     */
    boolean visible;
    boolean stageActive;

    /**
     * The constructor calls view methods immediately, so the view must be ready; ChatRoomFragment
     * creates the presenter at the end of onCreateView.
     */
    public ChatRoomPresenter(ChatRoomView view, ChatRoom room) {
        this.view = view;
        this.room = room;
        modelListener = new ModelCallback(this);
        streamListener = new StreamCallback(this);
        resetView();
        applyBackground();
        setupComposer();
    }

    /**
     * On each resume, this also marks the room as current for pay-gate tracking and for
     * CurrentRoom.
     */
    public void attach() {
        model.addListener(modelListener, Model.Event.MAIN_STAGE);
        EventBus.getInstance().register(2, streamListener);
        PayGateTracker.getInstance().setScreenId(room.getId());
        CurrentRoom.getInstance().setRoomName(room.getId());
    }

    public void detach() {
        model.removeListener(modelListener, Model.Event.MAIN_STAGE);
        EventBus.getInstance().unregister(2, streamListener);
    }

    /**
     * The stage is recomputed because it depends on visible; hiding the page also closes the
     * keyboard.
     */
    public void setVisibleToUser(boolean visible) {
        this.visible = visible;
        updateStageVisibility(room.isEnableStage());
        if (this.visible) {
            PayGateTracker.getInstance().setScreenId(room.getId());
            CurrentRoom.getInstance().setRoomName(room.getId());
        } else {
            view.tryClosingKeyboard();
        }
    }

    public void onCloseClicked() {
        if (stageActive) {
            resetView();
        } else {
            view.navigateBack();
        }
    }

    void onMainStageAlert(MainStageAlert alert) {
        view.updateMainStage(alert);
    }

    public void trackRoomView(boolean isResumed, boolean visibleToUser) {
        if (isResumed && visibleToUser) {
            Requests.sendTrackingPing(room.getTracking().getComponentViewTrackingUrls());
        }
    }

    /**
     * The stage shows only when it is enabled, the page is visible and stageActive is false.
     * Example: true, true and false show it, while a stream update with isVisible true hides it.
     */
    void updateStageVisibility(boolean enableStage) {
        if (enableStage && visible && !stageActive) {
            view.enableStage();
        } else {
            view.disableStage();
        }
    }

    void updateComposerVisibility(boolean showComposer) {
        if (showComposer) {
            view.enableComposer();
        } else {
            view.disableComposer();
        }
    }

    void updateHeader(String headerText, int titleColor, Font titleFont) {
        view.setHeader(headerText, titleColor, titleFont);
    }

    private void applyBackground() {
        Background background = forumScreen.getBackground();
        view.setBackground(background);
    }

    /**
     * Packs room fields into generic payload slots: the id as message, the stage flag as
     * repeatable, the composer flag as sticky and the stream URL as type. onStreamUpdated reads
     * repeatable and sticky back as the stage and composer flags.
     */
    void sendStreamRequest() {
        EventBus.EventPayload payload = new EventBus.EventPayload()
            .setMessage(room.getId())
            .setRepeatable(room.isEnableStage())
            .setSticky(room.isEnableComposer())
            .setType(room.getStreamURL());
        EventBus.getInstance().dispatch(0, payload);
    }

    void setupComposer() {
        Screen.ComposerScreen composerScreen = forumScreen.getComposer();
        view.setupComposer(composerScreen, forumScreen.getNetworkResources());
    }

    /**
     * Returns to the room's own title, stage and composer flags, removes the close button and
     * sends a new stream request.
     */
    void resetView() {
        stageActive = false;
        updateHeader(room.getTitle(), room.getTitleColorInt(), room.getTitleFont());
        updateStageVisibility(room.isEnableStage());
        updateComposerVisibility(room.isEnableComposer());
        view.disableCloseButton();
        sendStreamRequest();
    }

    void onStreamUpdated(EventBus.EventPayload payload) {
        // This is set before the stage visibility update, because that check reads it.
        stageActive = payload.isVisible();
        // The header text comes from the payload label, but the room's colour and font are kept.
        updateHeader(payload.getLabel(), room.getTitleColorInt(), room.getTitleFont());
        updateStageVisibility(payload.isRepeatable());
        updateComposerVisibility(payload.isSticky());
        view.setCloseButton();
        onStreamChanged(payload);
    }

    /**
     * Re-dispatches the received payload with code 0, the same code that sendStreamRequest uses.
     */
    private void onStreamChanged(EventBus.EventPayload eventPayload) {
        sendTrackingPings(room.getTracking().getHashtagFeedView());
        EventBus.getInstance().dispatch(0, eventPayload);
    }

    /**
     * When AppUtils.isEmpty reports the list as non-empty, only its first URL is pinged.
     */
    private void sendTrackingPings(List<String> hashtagFeedViews) {
        if (!AppUtils.isEmpty(hashtagFeedViews)) {
            Requests.sendTrackingPing(hashtagFeedViews.get(0));
        }
    }

    /**
     * Ignores events other than code 2, null payloads and any calls after the presenter has been
     * collected.
     */
    static class StreamCallback implements EventBus.EventListener {

        private WeakReference<ChatRoomPresenter> presenterRef;

        StreamCallback(ChatRoomPresenter presenter) {
            presenterRef = new WeakReference<>(presenter);
        }

        @Override
        public void onEvent(int what, EventBus.EventPayload payload) {
            ChatRoomPresenter presenter = presenterRef.get();
            if (what == 2 && (presenter != null)) {
                if (payload != null) {
                    presenter.onStreamUpdated(payload);
                }
            }
        }
    }

    /**
     * For MAIN_STAGE events, casts the data to MainStageAlert; failures are passed to
     * AppUtils.handleError.
     */
    static class ModelCallback implements Model.ModelListener {

        private WeakReference<ChatRoomPresenter> presenterRef;

        ModelCallback(ChatRoomPresenter presenter) {
            presenterRef = new WeakReference<>(presenter);
        }

        @Override
        public void onModelChanged(Model model, Model.Event event, Object data) {
            ChatRoomPresenter presenter = presenterRef.get();
            if (event == Model.Event.MAIN_STAGE && presenter != null) {
                presenter.onMainStageAlert((MainStageAlert) data);
            }
        }

        @Override
        public void onModelFailure(Model model, Model.Event event, Throwable error) {
            AppUtils.handleError(error);
        }
    }

}
