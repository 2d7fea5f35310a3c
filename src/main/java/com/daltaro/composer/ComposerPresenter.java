/*
 * Presenter for the chat composer. It turns view events into sends, hashtag searches, Q&A answer
 * posts and tracking pings, and pushes results back through ComposerView. Each callback object
 * holds the presenter weakly and does nothing once it has been collected. qaState splits sending
 * into two modes: null means plain chat, and non-null means a stage question is being answered. In
 * that mode sendMessage first creates a creator answer and only sends the chat messages after it
 * succeeds. A room-id listener is registered on the shared EventBus in the constructor and stays
 * there until unregisterRoomListener is called.
 */
package com.daltaro.composer;

import android.view.KeyEvent;

import com.creator.unicornisland.R;
import com.daltaro.AppUtils;
import com.daltaro.api.ApiException;
import com.daltaro.api.callback.ApiCallback;
import com.daltaro.api.callback.WeakCallerCallback;
import com.daltaro.application.VictoriousApp;
import com.daltaro.composer.hashtag.HashtagAdapter;
import com.daltaro.model.Component;
import com.daltaro.model.ComponentFacade;
import com.daltaro.model.CreatorAnswer;
import com.daltaro.model.Hashtag;
import com.daltaro.model.Screen;
import com.daltaro.model.Tracking;
import com.daltaro.model.festival.ComposerItem;
import com.daltaro.model.festival.Hashtags;
import com.daltaro.model.festival.ImageOnImageButton;
import com.daltaro.model.festival.NetworkResources;
import com.daltaro.net.Requests;
import com.daltaro.net.TrackingBuilder;
import com.daltaro.net.UriParser;
import com.daltaro.utils.Cancellable;
import com.daltaro.utils.EventBus;
import com.daltaro.utils.ForumCallbacks;
import com.daltaro.utils.network.NetworkInfo;
import com.daltaro.utils.room.CurrentRoom;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ComposerPresenter {

    /**
     * Package-private so the nested callback classes can reach the view.
     */
    ComposerView view;
    /**
     * Updated from EventBus room events and passed to the view.
     */
    private String roomId;
    private EventBus roomManager;
    private EventBus.EventListener roomIdListener;
    private HashtagSelectionListener hashtagSelectionListener;
    /**
     * Holds at most one pending hashtag request at a time.
     */
    HashtagSearchCallback hashtagSearch;
    private ComposerCallbacks composerCallbacks;
    /**
     * Must be set through setListener before clearQuestion or onStageSubmitted run, since both
     * call it without a null check.
     */
    ForumCallbacks.ForumErrorListener listener;
    /**
     * Non-null only between a stage submission and a successful publish, a creator-answer failure
     * or a cancel.
     */
    QaAnswerCallback qaState;

    public ComposerPresenter(ComposerView view) {
        this.view = view;
        hashtagSearch = new HashtagSearchCallback(this);
        composerCallbacks = new ComposerCallbacks(this);
        hashtagSelectionListener = new HashtagSelectionListener(this);
        roomIdListener = new RoomIdListener(this);
        roomManager = EventBus.getInstance();
        // The listener holds the presenter weakly, but the bus keeps the listener itself until
        // unregisterRoomListener.
        roomManager.register(0, roomIdListener);
        Component.fetchAndTrackComponent(view.getClass());
    }

    public void unregisterRoomListener() {
        roomManager.unregister(0, roomIdListener);
    }

    public ComposerCallbacks getComposerCallbacks() {
        return composerCallbacks;
    }

    public HashtagSelectionListener getHashtagSelectionListener() {
        return hashtagSelectionListener;
    }

    public void cancelHashtagSearch() {
        // Any pending query search is cancelled, and the trending hashtags are requested in its
        // place.
        hashtagSearch.searchTrending();
    }

    public void searchHashtags(String query) {
        hashtagSearch.search(query);
    }

    public void setListener(ForumCallbacks.ForumErrorListener listener) {
        this.listener = listener;
    }

    public void onActionClick(int id) {
        switch (id) {
            case R.id.composer_preview_thumbnail:
                view.showPreviewDeleteConfirmDialog();
                break;
            case R.id.composer_send_button:
                sendMessage();
                break;
            case R.id.composer_question_view:
                clearQuestion();
                // Tapping the question view drops the question first and then sends the
                // reply-cancel ping.
                sendReplyCancelPing();
                break;
        }
    }

    /**
     * Returns whether the event was handled. A released delete key goes to the view, and a
     * released enter key sends only when it comes from a hardware keyboard.
     */
    public boolean onKeyEvent(int keyCode, int keyAction, boolean isHwKeyboard) {
        boolean heatEvent = true;
        if (keyCode == KeyEvent.KEYCODE_DEL && keyAction == KeyEvent.ACTION_UP) {
            view.handleDelKeyEvent();
        } else if (isHwKeyboard && keyCode == KeyEvent.KEYCODE_ENTER && keyAction == KeyEvent.ACTION_UP) {
            sendMessage();
        } else {
            heatEvent = false;
        }
        return heatEvent;
    }

    public void sendMessage() {
        // Offline, nothing is sent and qaState stays unchanged.
        if (!NetworkInfo.isConnected()) {
            view.showToastMessage(R.string.internet_not_connected);
        } else {
            view.setPublishMode(false); // <-- reset
            // With a question open, sendQaMedia creates the creator answer first, and the chat
            // send follows from CreatorAnswerCallback.
            if (qaState == null) {
                view.sendChatMessages();
            } else {
                sendQaMedia();
            }
        }
    }

    public boolean closeQuestionIfOpen() {
        // Returns whether a question was open; when it was, it is also closed and a cancel ping is
        // sent.
        boolean isComposerOpen = qaState != null;
        if (isComposerOpen) {
            clearQuestion();
            sendReplyCancelPing();
        }
        return isComposerOpen;
    }

    private void clearQuestion() {
        // Clears the presenter state before the view, then tells the listener.
        clearQaState();
        view.resetQAData();
        view.hideQuestionView();
        listener.onStageError(16, null);
    }

    private void sendReplyCancelPing() {
        // Reply tracking comes from the VIP forum screen. The room name and session time macros
        // are filled into the cancel URLs, and no ping is sent when the screen has no reply
        // tracking.
        Tracking tracking = ComponentFacade.getVipForumScreen().getChatFeed().getReplyTracking();
        if (tracking != null) {
            Requests.sendTrackingPing(new TrackingBuilder().addTrackingMacro("%%ROOM_ID%%", CurrentRoom.getInstance().getRoomName())
                            .addTrackingMacro("%%SESSION_TIME%%", String.valueOf(VictoriousApp.getSessionDuration()))
                            .prepareTrackingUrls(tracking.getButtonTapCancel())
            );
        }
    }

    public static void sendCameraViewTracking(String roomId, String postId) {
        Tracking tracking = ComponentFacade.getMainForumScreen().getNativeCameraCreateFlow().getTracking();
        int size = tracking.getComponentViewTrackingUrls().size();
        Collection<String> uris = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            String url = tracking.getComponentViewTrackingUrls().get(i);
            // The roomId argument goes to context() and postId goes to roomId() when each view URL
            // is rewritten.
            uris.add(new UriParser(url).context(roomId).roomId(postId).parse());
        }
        Requests.sendComponentViewTrackingPing(uris);
    }

    public static void sendGifViewTracking(String roomId) {
        Tracking ti = ComponentFacade.getMainForumScreen().getGifCreateFlow().getTracking();
        Requests.sendComponentViewTrackingPing(ti.getComponentViewTrackingUrls(), roomId);
    }

    public static void sendLibraryViewTracking(String roomId) {
        Tracking ti = ComponentFacade.getMainForumScreen().getLibraryCreateFlow().getTracking();
        Requests.sendComponentViewTrackingPing(ti.getComponentViewTrackingUrls(), roomId);
    }

    public static void sendNativeCameraTracking(String roomId) {
        List<String> tracking = findButtonTapUrls("NATIVECAMERA");
        Requests.sendTrackingPingWithSessionTime(tracking, roomId, VictoriousApp.getSessionDuration());
    }

    public static void sendLibraryTracking(String roomId) {
        List<String> tracking = findButtonTapUrls("LIBRARY");
        Requests.sendTrackingPingWithSessionTime(tracking, roomId, VictoriousApp.getSessionDuration());
    }

    public static void sendGifTracking(String roomId) {
        List<String> tracking = findButtonTapUrls("GIF");
        // Falls back to the GIFTRAY item when no GIF item supplies button-tap URLs.
        if (AppUtils.isEmpty(tracking)) {
            tracking = findButtonTapUrls("GIFTRAY");
        }
        Requests.sendTrackingPingWithSessionTime(tracking, roomId, VictoriousApp.getSessionDuration());
    }

    public static void sendGifCancelTracking(String roomId) {
        List<String> tracking = findButtonTapCancelUrls("GIF");
        if (AppUtils.isEmpty(tracking)) {
            tracking = findButtonTapCancelUrls("GIFTRAY");
        }
        Requests.sendTrackingPingWithSessionTime(tracking, roomId, VictoriousApp.getSessionDuration());
    }

    public static void sendStickerTracking(String roomId) {
        Requests.sendTrackingPingWithSessionTime(findButtonTapUrls("STICKERTRAY"), roomId, VictoriousApp.getSessionDuration());
    }

    public static void sendStickerCancelTracking(String roomId) {
        Requests.sendTrackingPingWithSessionTime(findButtonTapCancelUrls("STICKERTRAY"), roomId, VictoriousApp.getSessionDuration());
    }

    public static void sendPlusButtonTracking(String roomId) {
        ImageOnImageButton plusButton = ComponentFacade.getMainForumScreen().getComposer().getPlusButton();
        // No ping is sent when the composer has no plus button.
        if (plusButton != null) {
            Requests.sendTrackingPingWithSessionTime(plusButton.getTracking().getButtonTap(), roomId, VictoriousApp.getSessionDuration());
        }
    }

    /**
     * Returns the button-tap URLs of the first user item whose title matches exactly, or null when
     * none matches.
     */
    static List<String> findButtonTapUrls(String title) {
        List<ComposerItem> composerItems = ComponentFacade.getMainForumScreen().getComposer().getUserItems();
        List<String> buttonTapUrls = null;
        for (int i = 0; i < composerItems.size(); i++) {
            if (composerItems.get(i).getTitle().equals(title)) {
                buttonTapUrls = composerItems.get(i).getTracking().getButtonTap();
                break;
            }
        }
        return buttonTapUrls;
    }

    static List<String> findButtonTapCancelUrls(String title) {
        List<ComposerItem> composerItems = ComponentFacade.getMainForumScreen().getComposer().getUserItems();
        List<String> buttonTapCancelUrls = null;
        for (int i = 0; i < composerItems.size(); i++) {
            if (composerItems.get(i).getTitle().equals(title)) {
                buttonTapCancelUrls = composerItems.get(i).getTracking().getButtonTapCancel();
                break;
            }
        }
        return buttonTapCancelUrls;
    }

    private void sendQaMedia() {
        NetworkResources networkResources = ComponentFacade.getNetworkResources();
        // The result goes to CreatorAnswerCallback, which holds the presenter weakly.
        Requests.sendQAMedia(new CreatorAnswerCallback(this), networkResources.getCreatorAnswerCreateUrl());
    }

    private void clearQaState() {
        this.qaState = null;
    }

    public interface QaAnswerCallback {
        void onQuestionPosted(String s);
        void onAnswerPosted(String s);
        void setAnswer(String s);
        void onPublishFailed();
        String getAnswer();
    }

    /**
     * On success the answer id is stored in qaState and the chat messages are sent. On failure
     * qaState is cleared, so the next send is a plain chat message.
     */
    static class CreatorAnswerCallback implements ApiCallback<CreatorAnswer> {
        private WeakReference<ComposerPresenter> presenterRef;
        private ComposerPresenter presenter;

        public CreatorAnswerCallback(ComposerPresenter presenter) {
            this.presenterRef = new WeakReference<>(presenter);
        }

        private boolean isPresenterAlive() {
            // Keeps a strong reference in a field so the callback body can use the presenter after
            // the check.
            this.presenter = presenterRef.get();
            return presenter != null;
        }

        @Override public void onSuccess(CreatorAnswer answer) {
            if (isPresenterAlive()) {
                presenter.qaState.setAnswer(answer.getCreatorAnswerId());
                presenter.view.sendChatMessages();
            }
        }

        @Override public void onFailure(ApiException exception) {
            if (isPresenterAlive()) {
                presenter.clearQaState();
            }
        }
    }

    /**
     * Waits for both the question and the answer to be posted, in either order, before closing the
     * question. Example: onAnswerPosted sets answerPosted but not questionPosted, so nothing
     * happens; a later onQuestionPosted makes both true, which clears the question and shows the
     * success toast.
     */
    static class QaAnswerState implements QaAnswerCallback {
        private WeakReference<ComposerPresenter> presenterRef;
        private String answer;
        private boolean questionPosted = false;
        private boolean answerPosted = false;
        private ComposerPresenter presenter;

        public QaAnswerState(ComposerPresenter presenter) {
            this.presenterRef = new WeakReference<>(presenter);
        }

        private boolean isPresenterAlive() {
            this.presenter = presenterRef.get();
            return presenter != null;
        }

        @Override public void onQuestionPosted(String s) {
            if (isPresenterAlive()) {
                questionPosted = true;
                if (bothPosted()) {
                    onPublishSucceeded();
                }
            }
        }

        @Override public void onAnswerPosted(String s) {
            if (isPresenterAlive()) {
                answerPosted = true;
                if (bothPosted()) {
                    onPublishSucceeded();
                }
            }
        }

        /**
         * Resets both flags and keeps this state attached to the presenter, so a later send can
         * publish again.
         */
        @Override public void onPublishFailed() {
            if (isPresenterAlive()) {
                questionPosted = false;
                answerPosted = false;
                presenter.view.showToastMessage(R.string.answer_publish_fail);
            }
        }

        private boolean bothPosted() {
            return questionPosted && answerPosted;
        }

        private void onPublishSucceeded() {
            ComposerPresenter presenter = this.presenterRef.get();
            if (presenter != null) {
                presenter.clearQuestion();
                presenter.view.showToastMessage(R.string.answer_publish_success);
            }
        }

        @Override public void setAnswer(String answer) {
            this.answer = answer;
        }

        @Override public String getAnswer() {
            return answer;
        }
    }

    static class ComposerCallbacks implements ForumCallbacks.ForumStageListener {
        private WeakReference<ComposerPresenter> presenterRef;

        private ComposerCallbacks(ComposerPresenter presenter) {
            this.presenterRef = new WeakReference<>(presenter);
        }

        @Override public void onStageOpened() {
            ComposerPresenter presenter = presenterRef.get();
            if (presenter != null) {
                presenter.view.disableComposer();
            }
        }

        @Override public void onStageClosed() {
            ComposerPresenter presenter = presenterRef.get();
            if (presenter != null) {
                presenter.view.enableComposer();
            }
        }

        @Override public void onStageSubmitted(String postId, String title, String description) {
            ComposerPresenter presenter = presenterRef.get();
            if (presenter != null) {
                // Tells the listener, then replaces any earlier Q&A state before opening the
                // question view on the VIP forum screen.
                presenter.listener.onStageError(15, null);

                presenter.qaState = new QaAnswerState(presenter);
                Screen.ForumScreen optedInForumStage = ComponentFacade.getVipForumScreen();
                presenter.view.startQAView(optedInForumStage, postId, title, description, presenter.qaState);
            }
        }


    }

    private static class RoomIdListener implements EventBus.EventListener {
        private WeakReference<ComposerPresenter> presenterRef;

        private RoomIdListener(ComposerPresenter presenter) {
            this.presenterRef = new WeakReference<>(presenter);
        }

        @Override public void onEvent(int eventType, EventBus.EventPayload payload) {
            ComposerPresenter presenter = presenterRef.get();
            if (presenter == null) return;
            // Only event type 0 is handled, and a null payload leaves the room id unchanged.
            switch (eventType) {
                case 0:
                    if (payload != null) {
                        presenter.roomId = payload.getMessage();
                        presenter.view.setRoomId(presenter.roomId);
                    }
                    break;
            }
        }
    }

    static class HashtagSelectionListener implements HashtagAdapter.HashtagSelectListener {
        private WeakReference<ComposerPresenter> presenterRef;

        private HashtagSelectionListener(ComposerPresenter presenter) {
            this.presenterRef = new WeakReference<>(presenter);
        }

        @Override public void onHashtagSelected(Hashtag hashtag) {
            ComposerPresenter presenter = presenterRef.get();
            if (presenter != null) {
                presenter.view.hashTagSelected(hashtag);
            }
        }
    }

    static class HashtagSearchCallback extends WeakCallerCallback<Hashtags, ComposerPresenter> {
        private String query;
        private Cancellable pendingRequest;

        private HashtagSearchCallback(ComposerPresenter presenter) {
            super(presenter);
        }

        /**
         * Also forgets the query, so a trending result that arrives later is not filtered.
         */
        private void cancelPending() {
            if (pendingRequest != null) {
                pendingRequest.cancel();
                pendingRequest = null;
            }
            query = null;
        }

        private void search(String query) {
            cancelPending();
            String url = ComponentFacade.getNetworkResources().getHashtagSearchURL();
            this.query = query;
            pendingRequest = Requests.hashtagSearch(this, url, this.query);
        }

        private void searchTrending() {
            cancelPending();
            pendingRequest = Requests.trendingHashtags(this, ComponentFacade.getNetworkResources().getTrendingHashtagsURL());
        }

        @Override public void onSuccessCalled(Hashtags hashtags, ComposerPresenter presenter) {
            if (hashtags == null || AppUtils.isEmpty(hashtags.getHashtags())) {
                presenter.view.clearHashTagList();
                pendingRequest = null;
            } else {

                // Example: query "#ca" has length 3 and becomes "ca", so tags cat, dog and car are
                // cut down to cat and car. A query of just "#" skips filtering.
                if (query != null) {
                    // we pass #<tag>, so we need to cut off # at 0 position
                    int length = query.length();
                    if (length > 1) {
                        query = query.substring(1, length);
                        List<Hashtag> tagList = hashtags.getHashtags();
                        int i = 0;
                        // i moves on only when a tag is kept, because removing an element shifts
                        // the next one into position i.
                        while (i < tagList.size()) {
                            String tag = tagList.get(i).getTag();
                            if (!tag.startsWith(query)) {
                                tagList.remove(i);
                            } else {
                                i++;
                            }
                        }
                    }
                }

                presenter.view.setHashTagList(hashtags.getHashtags());
                pendingRequest = null;
            }
        }

        @Override public void onFailureCalled(ApiException error, ComposerPresenter presenter) {
            // On failure the error goes to AppUtils.handleError, the list is cleared and the
            // pending request is forgotten.
            AppUtils.handleError(error);
            presenter.view.clearHashTagList();
            pendingRequest = null;
        }
    }
}
