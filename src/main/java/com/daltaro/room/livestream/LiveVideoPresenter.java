/*
 * Drives the live video part of the room: it fetches a video session token, has the view connect
 * to the session with a listener, and reacts to session and subscriber events by updating the
 * progress circle or the screen, or by retrying. The publishing field starts null and then holds
 * the negation of the last value given to setPublishing; tokens are requested and accepted only
 * while it is null or false. retryCount allows one retry between successful connections, and an
 * authorization error uses up that retry at once. Listeners hold the presenter weakly and ignore
 * events once it has been collected.
 */
package com.daltaro.room.livestream;

import com.daltaro.AppUtils;
import com.daltaro.UserPreferences;
import com.daltaro.api.ApiException;
import com.daltaro.api.callback.WeakCallerCallback;
import com.daltaro.model.ComponentFacade;
import com.daltaro.model.Model;
import com.daltaro.model.festival.VideoSessionToken;
import com.daltaro.net.Requests;
import com.daltaro.net.TrackingRequest;
import com.opentok.android.OpentokError;
import com.opentok.android.Session;
import com.opentok.android.Stream;
import com.opentok.android.SubscriberKit;

import java.lang.ref.WeakReference;

public class LiveVideoPresenter
{
    private final String streamId;
    private final String sessionId;
    private final LiveRoomView view;
    private final SessionTokenCallback tokenCallback = new SessionTokenCallback(this);
    protected int retryCount = 0;
    private String sessionToken;
    /**
     * While this is true, requestSessionToken does nothing and arriving tokens are ignored.
     */
    private Boolean publishing = null;

    public LiveVideoPresenter(LiveRoomView view, final String sessionId, final String streamId)
    {
        this.view = view;
        this.sessionId = sessionId;
        this.streamId = streamId;
    }

    /**
     * The request uses the URL from the main forum screen's network resources, the user login ID,
     * the stream ID and the app ID, and its result arrives in tokenCallback.
     */
    private void requestSessionToken()
    {
        if (publishing == null || publishing == false)
        {
            String url = ComponentFacade.getMainForumScreen().getNetworkResources()
                    .getGenerateLiveStreamTokenURL();
            String appId = UserPreferences.getInstance().getAppId();
            Requests.getLiveStreamVideoSessionToken(tokenCallback, url, Model.getInstance().getUserLogin().getId(),
                    streamId, appId);
        }
    }

    /**
     * With retryCount starting at 0, the first failure retries and the second gives up. It resets
     * to 0 once the session connects.
     */
    private void retry()
    {
        // When publishing is true, requestSessionToken is a no-op, so this retry only shows the
        // progress circle.
        retryCount++;
        if (retryCount > 1)
        {
            view.onConnectionFailed();
        }
        else
        {
            view.showConnectionProgressCircle(true);
            requestSessionToken();
        }
    }

    /**
     * Acts only when the stored value changes: setPublishing(true) stores false and requests a
     * token, and a second true does nothing because false equals !true; setPublishing(false) then
     * stores true and destroys the screen.
     */
    public void setPublishing(boolean publishing)
    {
        if (this.publishing == null || this.publishing.booleanValue() != !publishing)
        {
            this.publishing = !publishing;
            if (publishing)
            {
                requestSessionToken();
            }
            else
            {
                destroyScreen();
            }
        }
    }

    /**
     * Only destroys the screen; publishing and retryCount keep their values.
     */
    public void stop()
    {
        destroyScreen();
    }

    private void destroyScreen()
    {
        view.destroyLiveSessionScreen();
    }

    static class SessionTokenCallback extends WeakCallerCallback
    {

        public void onTokenReceived(VideoSessionToken token, LiveVideoPresenter presenter)
        {
            // A token that arrives after setPublishing(false) is dropped because publishing is
            // then true; otherwise the view connects with a new SessionEventListener and hides the
            // progress circle.
            if (presenter != null && (presenter.publishing == null || presenter.publishing == false))
            {
                presenter.sessionToken = token.getToken();
                presenter.view.connectToSession(presenter.sessionId, presenter.streamId, presenter.sessionToken,
                        new SessionEventListener(presenter));
                presenter.view.showConnectionProgressCircle(false);
            }
        }

        public void onTokenFailed(ApiException exception, LiveVideoPresenter presenter)
        {
            if (presenter != null)
            {
                // retry runs before the error is handled, so the second failure in a row reaches
                // onConnectionFailed.
                presenter.retry();
                AppUtils.handleError(exception);
            }
        }

        @Override
        public void onFailureCalled(ApiException exception, Object caller)
        {
            onTokenFailed(exception, (LiveVideoPresenter) caller);
        }

        @Override
        public void onSuccessCalled(Object response, Object caller)
        {
            onTokenReceived((VideoSessionToken) response, (LiveVideoPresenter) caller);
        }

        SessionTokenCallback(LiveVideoPresenter owner)
        {
            super(owner);
        }
    }

    /**
     * Forwards session events to the view and to retry, but only while the weak reference still
     * holds the presenter.
     */
    static class SessionEventListener implements Session.SessionListener
    {
        private final WeakReference<LiveVideoPresenter> owner;

        public SessionEventListener(LiveVideoPresenter owner)
        {
            this.owner = new WeakReference<>(owner);
        }

        @Override
        public void onConnected(Session session)
        {
            LiveVideoPresenter presenter = owner.get();
            if (isAlive() == true)
            {
                // Reset so the next failure gets its one retry again.
                presenter.retryCount = 0;
                presenter.view.showConnectionProgressCircle(false);
            }

        }

        @Override
        public void onDisconnected(Session session)
        {
            if (isAlive() == true)
            {
                LiveVideoPresenter presenter = owner.get();
                // The view is reset before retry, which either requests a new token or gives up.
                presenter.view.resetLiveSession();
                presenter.retry();
            }
        }

        @Override
        public void onStreamReceived(Session session, Stream stream)
        {
            if (isAlive() == true)
            {
                LiveVideoPresenter presenter = owner.get();
                presenter.view.onStreamReceived(stream, new SubscriberVideoListener(presenter));
            }
        }

        @Override
        public void onStreamDropped(Session session, Stream stream)
        {
            if (isAlive() == true)
            {
                LiveVideoPresenter presenter = owner.get();
                presenter.view.onStreamDropped(session, stream);
            }
        }

        @Override
        public void onError(Session session, OpentokError opentokError)
        {
            if (isAlive() == true)
            {
                LiveVideoPresenter presenter = owner.get();
                if (opentokError != null &&
                        opentokError.getErrorCode() == OpentokError.ErrorCode.AuthorizationFailure)
                {
                    // Setting 1 makes the retry below raise it to 2 and call onConnectionFailed,
                    // so an authorization failure never fetches another token; other errors retry
                    // normally.
                    presenter.retryCount = 1;
                    Requests.sendTrackingPingForAppError(TrackingRequest.CLIENT_ERROR_LIVE_STREAM_AUTHORIZATION, "OpentokError: authorization error - "
                            + opentokError.getMessage());
                }
                presenter.retry();
            }
        }

        private boolean isAlive()
        {
            return owner.get() != null;
        }
    }

    /**
     * First video data hides the progress circle and sets up the screen, disabled video shows the
     * circle, and enabled video hides it again.
     */
    static class SubscriberVideoListener implements SubscriberKit.VideoListener
    {
        private final WeakReference<LiveVideoPresenter> owner;

        public SubscriberVideoListener(LiveVideoPresenter owner)
        {
            this.owner = new WeakReference<>(owner);
        }

        @Override
        public void onVideoDataReceived(SubscriberKit subscriberKit)
        {
            if (isAlive() == true)
            {
                LiveVideoPresenter presenter = owner.get();
                presenter.view.showConnectionProgressCircle(false);
                presenter.view.setupLiveSessionScreen();
            }
        }

        @Override
        public void onVideoDisabled(SubscriberKit subscriberKit, String reason)
        {
            if (isAlive() == true)
            {
                owner.get().view.showConnectionProgressCircle(true);
            }
        }

        @Override
        public void onVideoDisableWarning(SubscriberKit subscriberKit)
        {
        }

        @Override
        public void onVideoEnabled(SubscriberKit subscriberKit, String reason)
        {
            if (isAlive() == true)
            {
                LiveVideoPresenter presenter = owner.get();
                // Only the reason "publishVideo" turns the video and audio subscriptions back on;
                // any other reason just hides the progress circle.
                if (reason.equals("publishVideo"))
                {
                    subscriberKit.setSubscribeToVideo(true);
                    subscriberKit.setSubscribeToAudio(true);
                }
                presenter.view.showConnectionProgressCircle(false);
            }
        }

        @Override
        public void onVideoDisableWarningLifted(SubscriberKit subscriberKit)
        {
        }

        private boolean isAlive()
        {
            return owner.get() != null;
        }
    }

}
