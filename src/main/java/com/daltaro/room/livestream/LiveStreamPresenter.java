/*
 * Holds the per-room state a live stream screen needs and sits between the socket, the image
 * loader and the view. The constructor starts loading the avatar at once. setStream records the
 * stream's creation time and retries a failed avatar load. setVisible fires tracking only on the
 * change from hidden to shown. destroy clears the chat feed, the view and the cached values. After
 * destroy, chats are dropped, and a late avatar load is discarded because the loader's callback
 * checks that the view is still set.
 */
package com.daltaro.room.livestream;

import android.graphics.Bitmap;
import android.view.View;

import com.daltaro.AppUtils;
import com.daltaro.api.BitmapLoadingListener;
import com.daltaro.model.InitData;
import com.daltaro.model.Model;
import com.daltaro.model.festival.ForumChat;
import com.daltaro.model.room.LiveStreamRoom;
import com.daltaro.net.Requests;
import com.daltaro.paygate.PayGateTracker;
import com.daltaro.utils.ForumCallbacks;
import com.daltaro.utils.room.CurrentRoom;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.opentok.android.Stream;

import java.lang.ref.WeakReference;
import java.util.Date;

/**
 * Glues the live stream room together for LiveStreamFragment: chats from the socket go to the
 * chat feed, the room view is tracked while shown, the stream's start time gives the elapsed
 * time, and the creator's avatar (the template owner's profile image) is kept for the screen
 * shown when the stream ends.
 */
public class LiveStreamPresenter
{
    /**
     * Null after destroy, and chats arriving then are dropped.
     */
    private ForumCallbacks.ForumListener chatFeed;
    private LiveRoomView view;
    private final LiveStreamRoom room;
    /**
     * Null until a stream is set, and null again after setStream(null) or destroy.
     */
    private Date streamStartTime;
    private Bitmap creatorAvatar;
    /**
     * Starts false, so the first setVisible(true) counts as a change and is tracked.
     */
    private boolean visible;

    public LiveStreamPresenter( ForumCallbacks.ForumListener chatFeed, LiveRoomView view, LiveStreamRoom room )
    {
        this.chatFeed = chatFeed;
        this.view = view;
        this.room = room;
        loadCreatorAvatar();
    }

    /**
     * The room view is tracked each time the room comes into view, and the room becomes the
     * current one for pay-gate tracking.
     */
    public void setVisible( boolean visible )
    {
        // Only a change from hidden to shown counts: calling setVisible(true) twice sends one
        // ping, and a null room is never tracked.
        if ( visible && !this.visible && room != null )
        {
            PayGateTracker.getInstance().setScreenId( room.getId() );
            CurrentRoom.getInstance().setRoomName( room.getId() );
            if ( room.getTracking() != null )
            {
                Requests.sendTrackingPing( room.getTracking().getComponentViewTrackingUrls() );
            }
        }
        this.visible = visible;
    }

    /**
     * A new stream is the one whose start time the elapsed time falls back to. The avatar is
     * loaded again if an earlier load failed.
     */
    public void setStream( Stream stream )
    {
        this.streamStartTime = stream == null ? null : stream.getCreationTime();
        if ( creatorAvatar == null || creatorAvatar.isRecycled() )
        {
            loadCreatorAvatar();
        }
    }

    public Bitmap getCreatorAvatar()
    {
        return creatorAvatar;
    }

    public void addChatMessage( ForumChat chat )
    {
        if ( chatFeed != null )
        {
            chatFeed.onChatPosted( chat );
        }
    }

    /**
     * Time since the stream started as "m:ss", or "h:mm:ss" from one hour on. Without a start
     * time the current stream's creation time is used.
     */
    public CharSequence getElapsedTime( Date startTime )
    {
        if ( startTime == null )
        {
            startTime = streamStartTime;
        }
        // With no start time from either source, the elapsed time is 0.
        long elapsed = startTime == null ? 0 : System.currentTimeMillis() - startTime.getTime();
        // A start time in the future gives a negative difference, which is clamped to 0. A gap
        // beyond Integer.MAX_VALUE milliseconds, about 24.8 days, is capped at that value, so the
        // int cast cannot wrap.
        return AppUtils.formatDuration( ( int ) Math.min( Integer.MAX_VALUE, Math.max( 0, elapsed ) ) );
    }

    public void destroy()
    {
        // Clearing view is what tells a pending AvatarListener to drop its result. The room is
        // final and stays.
        chatFeed = null;
        view = null;
        streamStartTime = null;
        creatorAvatar = null;
    }

    private void loadCreatorAvatar()
    {
        InitData initData = Model.getInstance().getInitData();
        // Nothing is requested when the init data, its owner or the owner's image address is
        // missing; setStream tries again later.
        if ( initData == null || initData.getOwner() == null || AppUtils.isEmpty( initData.getOwner().getProfileImage() ) )
        {
            return;
        }
        // The listener holds only a weak reference, so a pending load does not keep the presenter
        // alive.
        ImageLoader.getInstance().loadImage( initData.getOwner().getProfileImage(), new AvatarListener( this ) );
    }

    /**
     * The image loader holds this listener, so the presenter is held weakly and a destroyed
     * presenter does not take the bitmap.
     */
    private static class AvatarListener extends BitmapLoadingListener
    {
        private final WeakReference<LiveStreamPresenter> owner;

        private AvatarListener( LiveStreamPresenter owner )
        {
            this.owner = new WeakReference<>( owner );
        }

        @Override
        public void loadingComplete( String imageUri, View view, Bitmap loadedImage )
        {
            LiveStreamPresenter presenter = owner.get();
            // The view check rejects a load that completes after destroy, because destroy clears
            // the view.
            if ( presenter != null && presenter.view != null )
            {
                presenter.creatorAvatar = loadedImage;
            }
        }
    }
}
