/*
 * Wires the heart button in the reaction container to three things: an immediate local animation,
 * a socket reaction through the chat presenter, and a tracking ping. It also replays hearts
 * received from others. The constructor finds both child views, changes the container's layout
 * rules for portrait, and copies the resulting layout params. setVideoBottom replaces those params
 * and resetPosition restores them. setChatPresenter and setTrackingUrls may come after
 * construction; until a presenter is set, a tap animates and pings but sends nothing over the
 * socket.
 */
package com.daltaro.room.livestream;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.creator.unicornisland.R;
import com.daltaro.AppUtils;
import com.daltaro.application.VictoriousApp;
import com.daltaro.model.festival.ForumReaction;
import com.daltaro.model.festival.ReactionHeart;
import com.daltaro.net.Requests;

import java.util.List;

/**
 * The reactions of the live stream room that are not chat: a tap on the heart button floats a
 * heart up at once and sends a heart reaction over the chat socket; the hearts that others send
 * float up counted. The container holds the heart view (fan_heart_view) and the heart button
 * (heart_reaction). In portrait the container sits above the composer; in landscape the composer
 * leaves room beside the button.
 */
public class NonChatReactionHelper
{
    /**
     * The hearts of one reaction are spread over this many milliseconds.
     */
    private static final int HEART_SPREAD = 1000;

    private final ViewGroup reactionContainer;
    private final LiveStreamFanHeartView heartView;
    private final View heartButton;
    /**
     * A copy of the container's params taken after the portrait change, or null when the parent is
     * not a RelativeLayout. While it is null, setVideoBottom and resetPosition do nothing.
     */
    private final RelativeLayout.LayoutParams defaultLayoutParams;
    private LiveChatPresenter chatPresenter;
    private List<String> trackingUrls;
    private String roomId;

    public NonChatReactionHelper( ViewGroup reactionContainer, boolean portrait )
    {
        this.reactionContainer = reactionContainer;
        this.heartView = ( LiveStreamFanHeartView ) reactionContainer.findViewById( R.id.fan_heart_view );
        this.heartButton = reactionContainer.findViewById( R.id.heart_reaction );

        if ( portrait && reactionContainer.getLayoutParams() instanceof RelativeLayout.LayoutParams )
        {
            RelativeLayout.LayoutParams params = ( RelativeLayout.LayoutParams ) reactionContainer.getLayoutParams();
            // An anchor of 0 removes the bottom-alignment rule, so it does not conflict with
            // placing the container above the composer separator.
            params.addRule( RelativeLayout.ALIGN_PARENT_BOTTOM, 0 );
            params.addRule( RelativeLayout.ABOVE, R.id.composer_separator );
            reactionContainer.setLayoutParams( params );
        }
        // Taken after the portrait change, and as a copy, so later edits to the live params cannot
        // move the place resetPosition returns to.
        defaultLayoutParams = reactionContainer.getLayoutParams() instanceof RelativeLayout.LayoutParams
                ? new RelativeLayout.LayoutParams( ( RelativeLayout.LayoutParams ) reactionContainer.getLayoutParams() ) : null;

        // The hearts rise from above the button.
        heartView.setFanHeartRightMargin( heartButton.getPaddingRight() );
        heartButton.setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick( View v )
            {
                onHeartTapped();
            }
        } );
    }

    public void setTrackingUrls( List<String> trackingUrls, String roomId )
    {
        this.trackingUrls = trackingUrls;
        this.roomId = roomId;
    }

    public void setChatPresenter( LiveChatPresenter chatPresenter )
    {
        this.chatPresenter = chatPresenter;
    }

    public void showReactions()
    {
        reactionContainer.setVisibility( View.VISIBLE );
    }

    public void hideReactions()
    {
        reactionContainer.setVisibility( View.GONE );
        // Resetting drops hearts still in flight, so none reappear when the reactions are shown
        // again.
        heartView.reset();
    }

    /**
     * A landscape video on a portrait screen covers only the top: the hearts then rise from the
     * video's bottom edge over the video.
     */
    public void setVideoBottom( int videoBottom )
    {
        if ( defaultLayoutParams == null )
        {
            return;
        }
        // The width is the default one and the height is the video's bottom edge. For example,
        // videoBottom 600 gives a container 600 px tall, pinned to the top right.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams( defaultLayoutParams.width, videoBottom );
        params.addRule( RelativeLayout.ALIGN_PARENT_TOP );
        params.addRule( RelativeLayout.ALIGN_PARENT_RIGHT );
        reactionContainer.setLayoutParams( params );
    }

    /**
     * Back to the place the layout gives (full height).
     */
    public void resetPosition()
    {
        if ( defaultLayoutParams != null )
        {
            // A fresh copy is applied each time, so the stored default is never handed to the view
            // and changed there.
            reactionContainer.setLayoutParams( new RelativeLayout.LayoutParams( defaultLayoutParams ) );
        }
    }

    /**
     * Hearts sent by others, shown while the reactions are.
     */
    public void showFanReaction( ForumReaction reaction )
    {
        ReactionHeart heart = reaction == null ? null : reaction.geHeart();
        // Received hearts are dropped while the container is hidden or gone, and a count of zero
        // or less shows nothing.
        if ( heart != null && heart.getCount() > 0 && reactionContainer.getVisibility() == View.VISIBLE )
        {
            launchHearts( heart.getCount() );
        }
    }

    private void onHeartTapped()
    {
        // The local heart is launched before any network step, so the tap shows at once even
        // without a chat presenter.
        launchHearts( 1 );
        if ( chatPresenter != null )
        {
            ReactionHeart heart = new ReactionHeart();
            heart.setCount( 1 );
            ForumReaction reaction = new ForumReaction();
            reaction.setType( ForumReaction.TYPE_HEART );
            reaction.setHeart( heart );
            chatPresenter.sendReaction( reaction );
        }
        // The ping is sent on every tap, whether or not a reaction went out.
        Requests.sendTrackingPingWithSessionTime( trackingUrls, roomId, VictoriousApp.getSessionDuration() );
    }

    private void launchHearts( int count )
    {
        // The hearts rise over the heart view's whole height; a changed height starts the view
        // afresh, because it sets its speed from the height once.
        int height = heartView.getHeight();
        // Before layout the view's height is 0, so the screen height is used in its place.
        if ( height <= 0 )
        {
            height = AppUtils.getScreenSize( heartView.getContext() ).y;
        }
        if ( height != heartView.getHeartMaxVerticalDistance() )
        {
            heartView.reset();
            heartView.setHeartMaxVerticalDistance( height );
        }
        // The count's hearts are released over HEART_SPREAD milliseconds; a received count of 5,
        // for example, sends five hearts within one second.
        heartView.launchHearts( HEART_SPREAD, count );
    }
}
