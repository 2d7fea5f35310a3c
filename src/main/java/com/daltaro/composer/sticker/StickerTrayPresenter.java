/*
 * Loads the sticker tray, decides whether a chosen sticker is posted or held behind the pay gate,
 * and relays results to a StickerTrayView. The constructor requests the tray list, and its
 * StickersLoadCallback feeds updateStickers. A selection either opens the pay gate and sends tap
 * tracking, or posts the sticker, first optimistically to the feed and then to the server through
 * StickerCreateCallback. A weakly held model listener, which the view registers and removes, turns
 * USER events into onUserModelChanged.
 */
package com.daltaro.composer.sticker;

import com.daltaro.AppUtils;
import com.daltaro.api.ApiException;
import com.daltaro.api.callback.WeakCallerCallback;
import com.daltaro.composer.ComposerPresenter;
import com.daltaro.fragments.OptimisticViewedContentFactory;
import com.daltaro.model.Component;
import com.daltaro.model.ComponentFacade;
import com.daltaro.model.Model;
import com.daltaro.model.StickerTray;
import com.daltaro.model.Tracking;
import com.daltaro.model.festival.Sticker;
import com.daltaro.model.festival.Stickers;
import com.daltaro.model.festival.ViewedContent;
import com.daltaro.model.festival.ViewedContents;
import com.daltaro.net.OptimistPostCallback;
import com.daltaro.net.Requests;
import com.daltaro.net.TrackingBuilder;
import com.daltaro.utils.room.CurrentRoom;
import com.daltaro.vip.VipManager;
import com.daltaro.net.TrackingRequest;

import java.lang.ref.WeakReference;
import java.util.List;

public class StickerTrayPresenter
{
    OptimistPostCallback postCallback;
    private String roomId;
    private List<Sticker> stickers;
    private Model.ModelListener modelListener = new WeakModelListener(this);
    private StickerTrayView view;


    public StickerTrayPresenter(StickerTrayView view)
    {
        this.view = view;

        // stickers is still null at this point, so the tray request is sent on every construction
        // where the main forum screen has a tray configured; without a tray, the view never
        // receives a list.
        if (stickers == null)
        {
            StickersLoadCallback callback = new StickersLoadCallback(this);
            StickerTray stickerTray = ComponentFacade.getMainForumScreen().getStickerTray();
            if (stickerTray != null)
            {
                Requests.getStickerTray(callback, stickerTray.getDefaultContentEndpoint());
            }
        }

        Component.fetchAndTrackComponent(view.getClass());
    }

    public void setOptimistPostCallback(OptimistPostCallback postCallback)
    {
        this.postCallback = postCallback;
    }

    private void updateStickers(List<Sticker> stickers)
    {
        this.stickers = stickers;
        view.setStickers(stickers);
    }

    public void setRoomId(String roomId)
    {
        this.roomId = roomId;
    }

    public void onStickerSelected(Sticker sticker)
    {
        // Tap tracking is sent only on the pay-gate branch; posting a free sticker sends none
        // here.
        if (requiresPayGate(sticker))
        {
            showPayGate();
            trackStickerTap(sticker);
        }
        else
        {
            postSticker(sticker);
        }
    }

    private void trackStickerTap(Sticker sticker)
    {
        Tracking stickerTracking = ComponentFacade.getMainForumScreen().getStickerTray().getTracking();
        if (stickerTracking.getButtonTap() != null)
        {
            // The macros are filled with the sticker id and the current room's name from
            // CurrentRoom, not the roomId field; nothing is sent when no button-tap tracking is
            // configured.
            TrackingBuilder trackingBuilder = new TrackingBuilder()
                    .addTrackingMacro("%%STICKER_ID%%", sticker.getId())
                    .addTrackingMacro("%%ROOM_ID%%", CurrentRoom.getInstance().getRoomName());
            Requests.sendTrackingPing(trackingBuilder.prepareTrackingUrls(stickerTracking.getButtonTap()));
        }
    }

    /**
     * Static so that StickersAdapter applies the same rule to its VIP badge: a VIP sticker needs
     * the gate only while VipManager says the user needs it.
     */
    public static boolean requiresPayGate(Sticker sticker)
    {
        boolean isVip = sticker.isVip();
        return isVip && VipManager.needsPaygate();
    }

    private void showPayGate()
    {
        view.openPayGate();
    }

    void postSticker(Sticker sticker)
    {
        ViewedContent viewedContent = new OptimisticViewedContentFactory()
                .setRoomId(roomId)
                .setWidth(sticker.getWidth())
                .setHeight(sticker.getHeight())
                .setMessage("")
                .setRemoteUrl(sticker.getUrl())
                .setSticker(sticker)
                .build();

        // The optimistic entry goes to the feed before the network call, so the sticker shows at
        // once; with no callback set, only the server request is made.
        if (postCallback != null)
        {
            postCallback.optimisticallyPostToFeed(viewedContent);
        }

        String url = ComponentFacade.getNetworkResources().getStickerCreationUrl();
        long epochTimestamp = System.currentTimeMillis();
        // The callback keeps the same viewedContent so that a successful response can give it the
        // server's id.
        Requests.createSticker(new StickerCreateCallback(view, viewedContent), epochTimestamp, roomId, sticker.getId(), url);
    }

    public void clearRoomState()
    {
        ComposerPresenter.sendStickerCancelTracking(roomId);
    }

    public void registerListener()
    {
        Model.getInstance().addListener(modelListener, Model.Event.USER);
    }

    public void unregisterListener()
    {
        Model.getInstance().removeListener(modelListener);
    }

    /**
     * Held weakly so that Model's listener list does not keep the presenter alive; events for a
     * collected presenter are ignored.
     */
    private static class WeakModelListener implements Model.ModelListener
    {
        private WeakReference<StickerTrayPresenter> presenterRef;

        private WeakModelListener(StickerTrayPresenter presenter)
        {
            presenterRef = new WeakReference<StickerTrayPresenter>(presenter);
        }

        @Override
        public void onModelChanged(Model model, Model.Event event, Object o)
        {
            StickerTrayPresenter presenter = presenterRef.get();

            if (presenter != null)
            {
                switch (event)
                {
                    // Only USER events are forwarded, matching the event registered in
                    // registerListener.
                    case USER:
                        presenter.view.onUserModelChanged();
                        break;
                    default:
                }
            }
        }

        @Override
        public void onModelFailure(Model model, Model.Event event, Throwable throwable)
        {
            // Failures are passed on even when the presenter has been collected.
            AppUtils.handleError(throwable);
        }
    }

    static class StickerCreateCallback extends WeakCallerCallback<ViewedContents, StickerTrayView>
    {
        private ViewedContent content;

        private StickerCreateCallback(StickerTrayView view, ViewedContent content)
        {
            super(view);
            this.content = content;
        }

        public void onPostSucceeded(ViewedContents response, StickerTrayView view)
        {
            String stickerId;
            // Any exception while reading the first entry's id, such as from a null response or an
            // empty list, sends an app-error ping and is reported as a failure with no
            // ApiException.
            try
            {
                stickerId = response.getContents().get(0).getContent().getId();
            }
            catch (Exception e)
            {
                Requests.sendTrackingPingForAppError(TrackingRequest.CLIENT_ERROR_STICKER_RESPONSE, "Cannot obtain Id for posted sticker. " + e.getMessage());
                onPostFailed(null, view);
                return;
            }
            // Replaces the id on the optimistic entry already posted to the feed with the one the
            // server returned.
            content.getContent().setId(stickerId);
            view.onStickerSuccess();
        }

        @Override
        public void onFailureCalled(ApiException e, StickerTrayView view)
        {
            onPostFailed(e, view);
        }

        @Override
        public void onSuccessCalled(ViewedContents viewedContents, StickerTrayView stickerTrayView)
        {
            onPostSucceeded(viewedContents, stickerTrayView);
        }

        public void onPostFailed(ApiException e, StickerTrayView view)
        {
            view.onStickerFailed();
        }
    }

    static class StickersLoadCallback extends WeakCallerCallback<Stickers, StickerTrayPresenter>
    {
        private StickersLoadCallback(StickerTrayPresenter callBackCaller)
        {
            super(callBackCaller);
        }

        public void onStickersLoaded(Stickers response, StickerTrayPresenter presenter)
        {
            // A null response is ignored, leaving the view with no list and no failure call.
            if (response != null)
            {
                presenter.updateStickers(response.getStickers());
            }
        }

        @Override
        public void onFailureCalled(ApiException e, StickerTrayPresenter presenter)
        {
            onStickersFailed(e, presenter);
        }

        @Override
        public void onSuccessCalled(Stickers stickers, StickerTrayPresenter stickerTrayPresenter)
        {
            onStickersLoaded(stickers, stickerTrayPresenter);
        }

        public void onStickersFailed(ApiException e, StickerTrayPresenter presenter)
        {
            AppUtils.handleError(e);
            // A load failure reaches the view through the same onStickerFailed used for posting,
            // so the fragment shows the create-failed toast.
            presenter.view.onStickerFailed();
        }
    }
}
