/*
 * Backs a horizontal RecyclerView of GIF previews, each played as a video on a TextureView.
 * Position 0 is an empty header, so the supplied list is shifted by one. Every other row binds a
 * GifImage, sizes its texture to a fixed height and creates a player. Players are rebuilt on bind
 * and on attach and released on detach, so a row that scrolls off keeps no player. Clicking a row
 * passes its GifImage to the selection listener.
 */
package com.daltaro.composer.gifsearch;

import android.app.Activity;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.creator.unicornisland.R;
import com.daltaro.AppUtils;
import com.daltaro.model.GifImage;
import com.daltaro.thirdparty.exoplayer.ExoPlayerWrapper;
import com.daltaro.thirdparty.exoplayer.UrlMediaSource;
import com.daltaro.video.BaseVideoPlayer;
import com.daltaro.video.TextureVideoView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import com.google.android.exoplayer.ExoPlayer;

public class GifSearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{

    private List<GifImage> gifs;
    private PreviewViewHolder.OnGifSelectedListener listener;
    private int itemHeight;

    /**
     * Copies into a new list with an empty GifImage at index 0, so adapter position n reads
     * gifs.get(n) directly. For example, 3 gifs give an item count of 4.
     */
    public GifSearchAdapter(List<GifImage> gifs, PreviewViewHolder.OnGifSelectedListener listener, int itemHeight)
    {
        this.listener = listener;
        this.gifs = new ArrayList<>();
        this.gifs.add(new GifImage());
        this.gifs.addAll(gifs);
        this.itemHeight = itemHeight;
    }

    @Override
    public int getItemViewType(int position)
    {
        // if this is a header, mark it as type 1.
        // All other positions are type 0 and cast to GifImage object.
        return (position == 0) ? 1 : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        RecyclerView.ViewHolder viewHolder;

        // Preview rows need an Activity for their player, so the parent's context is cast and must
        // be one.
        if(viewType == 0)
        {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_gifsearch_preview, parent, false);
            viewHolder = new PreviewViewHolder(view, (Activity) parent.getContext());
        }
        else
        {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_gifsearch_header,parent, false);
            viewHolder = new HeaderViewHolder(view);
        }

        return viewHolder;
    }

    /**
     * Releases the row's player when it leaves the screen, so off-screen rows hold no player.
     */
    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder)
    {
        super.onViewDetachedFromWindow(holder);
        if(PreviewViewHolder.class.isAssignableFrom(holder.getClass()))
        {
            ((PreviewViewHolder)holder).releasePlayer();
        }
    }

    /**
     * A row coming back on screen gets a new player, because detaching set its player to null.
     */
    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder)
    {
        super.onViewAttachedToWindow(holder);
        if(PreviewViewHolder.class.isAssignableFrom(holder.getClass()))
        {
            ((PreviewViewHolder)holder).attachPlayer();
        }
    }

    /**
     * The header row has nothing to bind. For a preview row, gifImage is set before attachPlayer
     * because preparePlayer builds its media source from that gif's mp4 url.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        if(!PreviewViewHolder.class.isAssignableFrom(holder.getClass()))
        {
            return;
        }

        PreviewViewHolder previewHolder = (PreviewViewHolder) holder;
        final GifImage gif = gifs.get(position);

        previewHolder.getItemView().setOnClickListener(new GifClickListener(gif, listener));
        previewHolder.gifImage = gif;
        previewHolder.attachPlayer();
        final ViewGroup.LayoutParams params = previewHolder.textureView.getLayoutParams();
        params.height = itemHeight;
        // Keeps the gif's aspect ratio at the fixed height using integer math. For example,
        // itemHeight 300 with a 480x270 gif gives 300*480/270 = 533. The gif's height must be
        // nonzero.
        params.width = itemHeight*gif.getWidth()/gif.getHeight();
        previewHolder.textureView.setLayoutParams(params);
        // Hides the spinner once layout is set; preparePlayer shows it again while the video
        // loads.
        previewHolder.progressBar.setVisibility(View.GONE);
        previewHolder.textureView.requestLayout();
    }

    @Override
    public int getItemCount()
    {
        return gifs.size();
    }

    /**
     * Appends after the existing items without notifying; the caller must call
     * notifyDataSetChanged.
     */
    public void addGifs(Collection<GifImage> gifs)
    {
        this.gifs.addAll(gifs);
    }

    static class HeaderViewHolder extends RecyclerView.ViewHolder
    {
        public HeaderViewHolder(View itemView)
        {
            super(itemView);
        }
    }

    /**
     * Holds one preview row and its current player, and supplies itself as the callbacks passed to
     * TextureVideoView.create.
     */
    public static class PreviewViewHolder extends RecyclerView.ViewHolder implements BaseVideoPlayer.PlayerCallbacks
    {
        private View itemView;
        private Activity activity;
        private GifImage gifImage;
        private TextureVideoView textureVideoView;
        private TextureView textureView;
        private ProgressBar progressBar;
        private ExoPlayerWrapper.ExoPlayerListener playerListener = new PlayerListener();

        public PreviewViewHolder(View itemView, Activity activity)
        {
            super(itemView);
            this.itemView = itemView;
            this.activity = activity;
            textureView = (TextureView) itemView.findViewById(R.id.video_texture_view);
            progressBar = (ProgressBar)itemView.findViewById(R.id.progress_bar);
        }

        /**
         * Shows the spinner and loads this row's mp4 url into the current player. Returns false
         * when no player exists or the source throws IOException; in the failure case the spinner
         * stays visible.
         */
        @Override
        public boolean preparePlayer()
        {
            boolean success = false;

            if (textureVideoView != null)
            {
                itemView.findViewById(R.id.progress_bar).setVisibility(View.VISIBLE);
                try
                {
                    ExoPlayerWrapper.MediaSource mediaSource = createMediaSource();
                    textureVideoView.setMediaSource(mediaSource);
                    textureVideoView.prepare();
                    success = true;
                }
                catch (IOException ioException)
                {
                }
            }

            return success;
        }

        @Override
        public void handleVideoError()
        {
        }

        /**
         * Does nothing when no player exists. Otherwise it notifies and releases the player, then
         * clears it so the next attach builds a fresh one.
         */
        @Override
        public void releasePlayer()
        {
            if(textureVideoView != null)
            {
                textureVideoView.onReleased();
                textureVideoView.release();
                textureVideoView = null;
            }
        }

        public View getItemView()
        {
            return itemView;
        }

        /**
         * Releases any existing player first, so a row that is rebound or reattached holds only
         * the new one. Bind and attach both call this, so a row can have its player rebuilt twice
         * in a row.
         */
        void attachPlayer()
        {
            releasePlayer();
            textureVideoView = TextureVideoView.create(activity, this, textureView, playerListener);
        }

        /**
         * Reads gifImage, so binding must have set it before the player prepares.
         */
        private ExoPlayerWrapper.MediaSource createMediaSource() throws IOException
        {
            return new UrlMediaSource(activity, AppUtils.getUserAgent(), Uri.parse(gifImage.getMp4Url()), true);
        }

        public interface OnGifSelectedListener
        {
            void onGifSelected(GifImage gifImage);
        }

        private class PlayerListener implements ExoPlayerWrapper.ExoPlayerListener
        {
            @Override
            public void onStateChanged(boolean playWhenReady, int playbackState)
            {

                switch (playbackState)
                {
                    // Seeks back to the start when playback ends, so the preview starts over.
                    case ExoPlayer.STATE_ENDED:
                        textureVideoView.seekTo(0L);
                        break;

                    default:
                        break;

                }

                // Hides the spinner only when the player is ready and also reports that it is
                // playing.
                if (playbackState == ExoPlayer.STATE_READY)
                {
                    BaseVideoPlayer.PlayerState playerState = textureVideoView.getPlayerState();

                    if (playerState == BaseVideoPlayer.PlayerState.MEDIA_PLAYER_PLAYING)
                    {
                        PreviewViewHolder.this.itemView.findViewById(R.id.progress_bar).setVisibility(View.GONE);
                    }
                }
            }

            /**
             * Any player error drops the player; the row stays without one until it is bound or
             * attached again.
             */
            @Override
            public void onError(Exception e)
            {
                releasePlayer();
            }

            /**
             * Resizes the texture to the row's current width, keeping the video's aspect ratio.
             * For example, a 400px row and a 480x270 video give 400*270/480 = 225px, centred. This
             * replaces the fixed-height size set when the row was bound.
             */
            @Override
            public void onVideoSizeChanged(int width, int height, int i2, float v)
            {
                int calculatedHeight = (int) ((double) itemView.getWidth() * height / width);
                textureView.setLayoutParams(new FrameLayout.LayoutParams(itemView.getWidth(), calculatedHeight, Gravity.CENTER));
                textureView.requestLayout();
            }
        }
    }

    /**
     * Ties one GifImage to a click, so the listener receives the item itself rather than a
     * position.
     */
    private static class GifClickListener implements View.OnClickListener
    {
        GifImage image;
        PreviewViewHolder.OnGifSelectedListener listener;

        public GifClickListener(GifImage image, PreviewViewHolder.OnGifSelectedListener listener)
        {
            this.image = image;
            this.listener = listener;
        }

        @Override
        public void onClick(View v)
        {
            listener.onGifSelected(image);
        }
    }
}
