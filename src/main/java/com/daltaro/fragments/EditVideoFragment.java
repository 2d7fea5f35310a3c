/*
 * Presents a picked video file for editing in one of three modes (plain video, GIF-style or
 * single-frame meme) and hands the result back through WorkspaceVideoListener. Once gallery
 * permission is held, the file's metadata sizes the preview and a strip of thumbnails;
 * setupSeekbar runs after the first layout that gives the seek control a height. The selection in
 * milliseconds comes from the strip's scroll offset plus the position of a draggable end handle.
 * The preview player loops that selection through a Handler-posted runnable, kept in step with a
 * progress animation. GIF conversion and trimming run in VideoTask off the UI thread, and its
 * completion picks the final file and builds a MediaUpload; a meme is a single frame saved from
 * the paused position.
 */
package com.daltaro.fragments;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.creator.unicornisland.R;
import com.daltaro.AppUtils;
import com.daltaro.UiHelper;
import com.daltaro.api.NetworkIoException;
import com.daltaro.model.MediaUpload;
import com.daltaro.model.Model;
import com.daltaro.thirdparty.exoplayer.ExoPlayerWrapper;
import com.daltaro.utils.PermissionRequester;
import com.daltaro.video.BaseVideoPlayer;
import com.daltaro.video.TextureVideoView;
import com.daltaro.video.VideoProcessor;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * Most state is only valid after onPermissionsAccepted has read the file. Until then the player,
 * the progress animator, the thumbnail lists and the temp files are null, and setupSeekbar,
 * updateVideoView and the mode handlers expect them to exist.
 */
@Deprecated
public class EditVideoFragment extends AbstractFragment implements BaseVideoPlayer.PlayerCallbacks
{
    /**
     * Argument key for the VideoMode to open in. createAndPrepareFragment always stores a value
     * here, NULL when no mode was given.
     */
    public static final String CONST_DEEPLINK_KEY = "editVideoDeeplinkKey";
    /**
     * Argument key for whether tick labels are drawn over the thumbnail strip. create defaults it
     * to true when it is missing, but every createAndPrepareFragment overload passes it
     * explicitly, and the shorter overloads pass false.
     */
    private static final String CONST_SHOW_SEEK_BAR_TICK_TIME = "showVideoTrimmerSeekBarTickTime";
    /**
     * Shortest selectable segment in milliseconds. It sets the left limit of the end handle and
     * the width of the spacer placed after the thumbnails.
     */
    private static final int CONST_MINVIDEODURATION = 1000;
    /**
     * Read once, when the class is initialized, so a later change to the user's limit is not seen.
     * The limit is in seconds, so 15 becomes 15000 ms, and the Model's user login must already be
     * available at that point.
     */
    private static final int CONST_MAXVIDEODURATION = Model.getInstance().getUserLogin().getMaxVideoDuration() * 1000;
    /**
     * Static, so it is shared by every instance. create resets it to NULL, and the three mode
     * handlers compare against it to ignore a repeat tap on the current mode.
     */
    private static VideoMode mVideoMode;
    private Activity mActivity;
    private FrameLayout mBusyCircle;
    private FrameLayout mMiddle;
    private FrameLayout mBottom;
    private HorizontalScrollView mVideoImageScrollView;
    private ImageView mClose;
    private ImageView mPublish;
    private ImageView mSeekbarLeft;
    private ImageView mGif;
    private ImageView mVideo;
    private ImageView mMeme;
    private ImageButton mMemeCapture;
    /**
     * The source video from the arguments. mGifVideoFile holds its GIF-style conversion,
     * mTrimmedVideoFile receives any trim, and mFinalFile is whichever of these gets published.
     */
    private File mFile;
    private File mFinalFile;
    private File mGifVideoFile;
    private File mTrimmedVideoFile;
    private FrameLayout mSeekBar;
    private MediaUpload mUpload;
    private int mScreenWidth;
    /**
     * Selection bounds in milliseconds of the source video. calculateStartAndEndTime sets them,
     * and they start at 0 and min(duration, CONST_MAXVIDEODURATION).
     */
    private int mVideoStart;
    private int mVideoEnd;
    private int mVideoDuration = 0;
    /**
     * Pixel limits, in screen coordinates, for the centre of the end handle. The minimum keeps at
     * least CONST_MINVIDEODURATION selected; the maximum follows the right end of the thumbnail
     * strip as it scrolls.
     */
    private int mMinVideoX;
    private int mMaxVideoX;
    /**
     * Set once the GIF conversion has succeeded, so that switching back to GIF mode reuses
     * mGifVideoFile instead of converting again.
     */
    private boolean mGifInitialized = false;
    private TextView mMemeCaptureHint;
    private RelativeLayout mVideoMemeControl;
    private RelativeLayout mVideoSeekControl;
    private TextureView mTextureView;
    private TextureVideoView mVideoPlayer;
    private VideoProcessor mVideoConverter;
    private Handler mVideoRepeatHandler;
    private ValueAnimator mVideoProgressAnim;
    private VideoTask mVideoTask;
    private ProgressBar mVideoProgress;
    private int mVideoHeight;
    private int mVideoWidth;
    /**
     * Thumbnail views and their loading spinners, held weakly and filled by setupSeekbar. The last
     * thumbnail gets no spinner, so mSpinningCircles can be one entry shorter than mImages.
     */
    private ArrayList<WeakReference<ImageView>> mImages;
    private ArrayList<WeakReference<ProgressBar>> mSpinningCircles;
    private Drawable mBgCircle;
    /**
     * Playback position in milliseconds, captured when the meme button is pressed; the frame saved
     * on release is taken at this time.
     */
    private int mMemePos = 0;
    /**
     * Pixel width of the thumbnail strip. mVideoBarDuration is the number of milliseconds one
     * screen width stands for.
     */
    private int mVideoImageBarWidth;
    private int mVideoBarDuration;
    private VideoMode mDeepLink;
    private Rect mMemeButtonRect;
    private boolean mShouldShowSeekBarTickTime = true;
    private boolean mRemix;

    private ExoPlayerWrapper.MediaSource mVideoRender;

    private DecimalFormat mDecimalFormat;
    private WorkspaceVideoListener mListener;
    private PermissionRequester mPermissionsHandler;

    private boolean mHasPermissions = false;
    /**
     * Set only when trimVideo actually wrote a trimmed copy; it is passed on in the MediaUpload.
     */
    private boolean mDidTrim = false;
    /**
     * Written on the VideoTask worker thread, then read and cleared by handleUpdateVideoComplete
     * on the UI thread.
     */
    private boolean mVideoTaskFailed = false;

    /**
     * Loops the preview. It jumps back to the selection start, restarts the progress animation for
     * the selection length and reposts itself after that same delay. For a selection of 2000 to
     * 7000 ms it runs every 5000 ms until it is removed from mVideoRepeatHandler.
     */
    private Runnable mVideoRepeatRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            // releasePlayer nulls the player, so a run still queued after the release does nothing
            // and the loop ends.
            if (EditVideoFragment.this.mVideoPlayer != null)
            {
                EditVideoFragment.this.mVideoPlayer.seekTo(mVideoStart);
                EditVideoFragment.this.mVideoProgress.setProgress(0);
                EditVideoFragment.this.mVideoProgressAnim.cancel();
                EditVideoFragment.this.mVideoProgressAnim.setDuration(mVideoEnd - mVideoStart);
                EditVideoFragment.this.mVideoProgressAnim.start();
                EditVideoFragment.this.mVideoRepeatHandler.postDelayed(mVideoRepeatRunnable, mVideoEnd - mVideoStart);
            }
        }
    };

    /**
     * Drags the end handle. The raw screen X is clamped to mMinVideoX..mMaxVideoX, and the handle
     * is placed so that its centre sits at that X. Only lifting the finger recomputes the
     * selection and restarts the preview.
     */
    private View.OnTouchListener mSeekTouchListener = new View.OnTouchListener()
    {
        @Override
        public boolean onTouch(View view,
                               MotionEvent event)
        {
            switch (event.getActionMasked())
            {
                case MotionEvent.ACTION_DOWN:
                    break;
                case MotionEvent.ACTION_MOVE:
                    // With mMinVideoX at 72 and mMaxVideoX at 1080, a finger at 30 puts the centre
                    // at 72 and a finger at 1200 puts it at 1080.
                    float x = Math.max(Math.min(event.getRawX(), mMaxVideoX), mMinVideoX);
                    mSeekBar.setX(x - mSeekBar.getWidth() / 2);
                    break;
                case MotionEvent.ACTION_UP:
                    x = Math.max(Math.min(event.getRawX(), mMaxVideoX), mMinVideoX);
                    mSeekBar.setX(x - mSeekBar.getWidth() / 2);
                    calculateStartAndEndTime();
                    updateVideoView();
                    break;
            }

            // Consuming every event keeps the gesture on the handle, so MOVE and UP keep arriving.
            return true;
        }
    };

    /**
     * Watches scrolling of the thumbnail strip, which moves the start time and shifts the strip's
     * right end on screen. The handle's right limit becomes the smaller of the screen width and
     * the strip width minus the scroll, and the handle is pulled left if it now lies beyond that
     * end.
     */
    private View.OnTouchListener mVideoBarTouchListener = new View.OnTouchListener()
    {
        @Override
        public boolean onTouch(View view,
                               MotionEvent event)
        {
            switch (event.getActionMasked())
            {
                case MotionEvent.ACTION_DOWN:
                    break;
                case MotionEvent.ACTION_MOVE:
                    float sx = EditVideoFragment.this.mVideoImageScrollView.getScrollX();
                    // For example, a 3240 px strip scrolled by 2700 px ends at 540 px on screen.
                    // On a 1080 px screen mMaxVideoX becomes 540, and a handle centred at 1080
                    // moves to 540.
                    int r = EditVideoFragment.this.mVideoImageBarWidth - (int) sx;
                    mMaxVideoX = Math.min(mScreenWidth, r);
                    float x = Math.min(EditVideoFragment.this.mSeekBar.getX(), mMaxVideoX - mSeekBar.getWidth() / 2);
                    EditVideoFragment.this.mSeekBar.setX(x);
                    break;
                case MotionEvent.ACTION_UP:
                    sx = EditVideoFragment.this.mVideoImageScrollView.getScrollX();
                    r = EditVideoFragment.this.mVideoImageBarWidth - (int) sx;
                    mMaxVideoX = Math.min(mScreenWidth, r);
                    x = Math.min(EditVideoFragment.this.mSeekBar.getX(), mMaxVideoX - mSeekBar.getWidth() / 2);
                    EditVideoFragment.this.mSeekBar.setX(x);
                    calculateStartAndEndTime();
                    updateVideoView();
                    break;
            }

            // Passing the event on to the scroll view keeps normal scrolling; this listener only
            // adjusts the handle around it, and the scroll view's result is returned.
            return EditVideoFragment.this.mVideoImageScrollView.onTouchEvent(event);
        }
    };
    /**
     * Press-and-release button for meme capture. Pressing enlarges it, stops the loop, remembers
     * the current position and pauses. Releasing inside the button's bounds saves the frame at
     * that position; releasing outside seeks back to the selection start and schedules the loop
     * again.
     */
    private View.OnTouchListener mMemeCaptureListener = new View.OnTouchListener()
    {
        @Override
        public boolean onTouch(View view,
                               MotionEvent event)
        {
            switch (event.getActionMasked())
            {
                case MotionEvent.ACTION_DOWN:
                    view.setScaleX(1.2f);
                    view.setScaleY(1.2f);
                    // These bounds are in the parent's coordinates at press time. Later events add
                    // the view's left and top to their local coordinates so they can be tested
                    // against them.
                    mMemeButtonRect = new Rect(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
                    mVideoRepeatHandler.removeCallbacks(mVideoRepeatRunnable);
                    mMemePos = (int) mVideoPlayer.getCurrentPosition();
                    mVideoPlayer.pause();
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (!mMemeButtonRect.contains(view.getLeft() + (int) event.getX(), view.getTop() + (int) event.getY()))
                    {
                        view.setScaleX(1f);
                        view.setScaleY(1f);
                        return false;
                    }

                    break;
                case MotionEvent.ACTION_UP:
                    view.setScaleX(1f);
                    view.setScaleY(1f);

                    if (!mMemeButtonRect.contains(view.getLeft() + (int) event.getX(), view.getTop() + (int) event.getY()))
                    {
                        mVideoPlayer.seekTo(mVideoStart);
                        mVideoRepeatHandler.postDelayed(mVideoRepeatRunnable, mVideoEnd - mVideoStart);
                        return false;
                    }

                    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                    try
                    {
                        retriever.setDataSource(mFile.getAbsolutePath());
                        // getFrameAtTime takes microseconds, hence the factor of 1000, so 4321 ms
                        // becomes 4321000 µs. OPTION_CLOSEST asks for the frame nearest that time
                        // rather than the nearest sync frame.
                        Bitmap frame = retriever.getFrameAtTime(mMemePos * 1000, MediaMetadataRetriever.OPTION_CLOSEST);

                        File memeImage = AppUtils.saveBitmapToTempFile(frame);
                        // The meme goes out through the File overload of onVideoDone, whereas a
                        // published video goes out as a MediaUpload.
                        mListener.onVideoDone(memeImage);
                    }
                    catch (RuntimeException e)
                    {
                        // A failure is reported and the listener is not called.
                        AppUtils.handleError(e);
                    }
                    finally
                    {
                        try
                        {
                            retriever.release();
                        }
                        catch (IOException ignored)
                        {
                            // release() declares IOException in newer SDKs; there is nothing left to free.
                        }
                    }

                    break;
            }

            return true;
        }
    };

    /**
     * Loading continues only when handlePermissionResult reports success. It then takes the same
     * onPermissionsAccepted path used when permission was held at start, except that createView's
     * file-exists check is not run here.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults)
    {
        if (mPermissionsHandler.handlePermissionResult(this, requestCode, grantResults))
        {
            mHasPermissions = true;
            onPermissionsAccepted();
        }
    }

    /**
     * Player callback that builds the media source for the current mode: GIF uses the converted
     * file, and every other mode, NULL included, uses the source file.
     */
    @Override
    public boolean preparePlayer()
    {
        boolean ret = false;
        switch (mVideoMode)
        {
            case NULL:
            case VIDEO:
            case MEME:
                ret = prepareVideoPlayer();
                break;
            case GIF:
                ret = prepareGifPlayer();
                break;
        }

        return ret;
    }

    /**
     * Builds a source for the original file on the shared texture view, prepares the player and
     * restarts the looped preview. It returns false, without touching the player, when the source
     * cannot be created.
     */
    public boolean prepareVideoPlayer()
    {
        try
        {
            mVideoRender = BaseVideoPlayer.createSourceFromFile(mActivity, mFile, false, mTextureView);
        }
        catch (IOException e)
        {
            AppUtils.handleError(e);
            return false;
        }

        mVideoPlayer.setMediaSource(mVideoRender);
        mVideoPlayer.prepare();

        updateVideoView();

        return true;
    }

    /**
     * Works like prepareVideoPlayer but on mGifVideoFile, so the GIF_SETUP conversion must have
     * finished first.
     */
    public boolean prepareGifPlayer()
    {
        try
        {
            mVideoRender = BaseVideoPlayer.createSourceFromFile(mActivity, mGifVideoFile, false, mTextureView);
        }
        catch (IOException e)
        {
            AppUtils.handleError(e);
            return false;
        }

        mVideoPlayer.setMediaSource(mVideoRender);
        mVideoPlayer.prepare();

        updateVideoView();

        return true;
    }

    @Override
    public void handleVideoError() {}

    /**
     * Nulling the field lets the repeat runnable see that the player is gone and makes a second
     * call, such as the one from onDestroy, a no-op.
     */
    @Override
    public void releasePlayer()
    {
        if (mVideoPlayer != null)
        {
            mVideoPlayer.release();
            mVideoPlayer = null;
        }
    }

    /**
     * Runs on the VideoTask worker thread. A failed conversion only sets mVideoTaskFailed, which
     * makes the completion step return without acting.
     */
    private void convertGif()
    {
        try
        {
            mVideoConverter.convertToGif(mFile, mGifVideoFile);
        }
        catch (NetworkIoException e)
        {
            mVideoTaskFailed = true;
        }
    }

    /**
     * Runs on the worker thread, with times in seconds. It trims the converted GIF-style file into
     * mTrimmedVideoFile unless the selection covers nearly the whole video.
     */
    private void trimGif(float start,
                         float end)
    {
        try
        {
            // The start and end are in seconds. If the selection is within 0.3 s of both ends, the
            // whole file is kept and no trimmed copy is made. The duration is divided as a float,
            // so a 9500 ms clip gives a limit of 9.5 - 0.3 = 9.2 s.
            if (start < .3f && end > (mVideoDuration / 1000f) - .3f)
            {
                // skip
            }
            else
            {
                mVideoConverter.trimVideo(mGifVideoFile, mTrimmedVideoFile, start, end, true);
            }
        }
        catch (NetworkIoException e)
        {
            mVideoTaskFailed = true;
        }
    }

    /**
     * Applies the same near-full rule as trimGif, but to the source file; mDidTrim is set only
     * after trimVideo returns without an exception.
     */
    private void trimVideo(float start,
                           float end)
    {
        try
        {
            if (start < .3f && end > (mVideoDuration / 1000f) - .3f)
            {
                // skip
            }
            else
            {
                mVideoConverter.trimVideo(mFile, mTrimmedVideoFile, start, end, false);
                mDidTrim = true;
            }
        }
        catch (NetworkIoException e)
        {
            mVideoTaskFailed = true;
        }
    }

    /**
     * Runs on the UI thread after a VideoTask. A failure clears the flag and changes nothing else.
     * GIF_SETUP marks the conversion as done and switches the player to it. The trim modes choose
     * the file to publish using the same 300 ms margin that the trim methods apply in seconds.
     */
    private void handleUpdateVideoComplete(VideoTaskMode mode)
    {
        if (mVideoTaskFailed)
        {
            mVideoTaskFailed = false;
            return;
        }

        switch (mode)
        {
            case GIF_SETUP:
                mGifInitialized = true;
                mVideoPlayer.setCallbacks(this);
                mVideoPlayer.setPlayerListener(mExoPlayerCallback);
                prepareGifPlayer();
                break;
            case TRIM_GIF:
                // For a 9500 ms video, a selection of 200 to 9400 ms keeps the converted file,
                // while 200 to 9000 ms uses the trimmed copy.
                if (mVideoStart < 300 && mVideoEnd > mVideoDuration - 300)
                {
                    mFinalFile = mGifVideoFile;
                }
                else
                {
                    mFinalFile = mTrimmedVideoFile;
                }

                finishFragment();
                break;
            case TRIM_VIDEO:
                if (mVideoStart < 300 && mVideoEnd > mVideoDuration - 300)
                {
                    mFinalFile = mFile;
                }
                else
                {
                    mFinalFile = mTrimmedVideoFile;
                }

                finishFragment();
                break;
        }
    }

    /**
     * An activity that implements WorkspaceVideoListener becomes the listener only if
     * setVideoListener has not already set one.
     */
    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);

        if (activity instanceof WorkspaceVideoListener && mListener == null)
        {
            mListener = (WorkspaceVideoListener) activity;
        }
    }

    /**
     * Resets the mode, reads the arguments, keeps the soft keyboard hidden and asks for gallery
     * permission. The result of requestPermissions is stored in mHasPermissions, which createView
     * checks before loading the file; without it, loading waits for onRequestPermissionsResult.
     */
    @Override
    public void create(Bundle savedInstanceState)
    {
        mActivity = getActivity();
        setAutoHideActionBar(true);
        mVideoConverter = VideoProcessor.getInstance();
        mVideoRepeatHandler = new Handler();
        mVideoMode = VideoMode.NULL;
        mGifInitialized = false;
        mDecimalFormat = new DecimalFormat();
        // Tick labels get at most one decimal place, so 2.4 s shows as 2.4 and 12.0 s as 12.
        mDecimalFormat.setMaximumFractionDigits(1);

        Bundle args = getArguments();
        if (args != null)
        {
            mFile = (File) args.getSerializable("file");
            mDeepLink = (VideoMode) args.getSerializable(CONST_DEEPLINK_KEY);
            mShouldShowSeekBarTickTime = args.getBoolean(CONST_SHOW_SEEK_BAR_TICK_TIME, true);
            mRemix = args.getBoolean("remix");
        }

        mActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING |
                                                               WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        mPermissionsHandler = new PermissionRequester(PermissionRequester.Permission.GALLERY, mPermissionResultsCallback);
        mHasPermissions = mPermissionsHandler.requestPermissions(this);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        releasePlayer();
    }

    /**
     * Builds the thumbnail strip and the tick rows once the seek control has a height. Thumbnails
     * are 60% of that height and keep the video's aspect ratio. The strip is one screen wide per
     * mVideoBarDuration, so a 45000 ms video with a 15000 ms limit on a 1080 px screen gives a
     * 3240 px strip. The method also sets the handle limits and the progress animation.
     */
    public void setupSeekbar()
    {
        Float h = mVideoSeekControl.getHeight() * .6f;
        Float w = h / mVideoHeight * mVideoWidth;

        // Returns before any layout when the video size is unknown. The division above is done in
        // floats, so a zero height does not throw.
        if (mVideoHeight == 0 || mVideoWidth == 0)
        {
            return;
        }

        mVideoProgress.getLayoutParams().height = h.intValue();
        mSeekbarLeft.getLayoutParams().height = h.intValue();
        mSeekBar.getLayoutParams().height = h.intValue();
        mSeekBar.findViewById(R.id.fragment_publish_video_seek_bar_center).getLayoutParams().height = h.intValue() / 3;

        Float barSize = mScreenWidth * ((float) mVideoDuration / (float) mVideoBarDuration);
        mVideoImageBarWidth = barSize.intValue();
        mVideoImageScrollView.removeAllViews();

        ViewGroup scrollBar = (ViewGroup) LayoutInflater.from(mActivity).inflate(R.layout.fragment_edit_video_scrollbar, null);
        LinearLayout labelRow = scrollBar.findViewById(R.id.fragment_edit_video_scrollbar_labels);
        LinearLayout tickRow = scrollBar.findViewById(R.id.fragment_edit_video_scrollbar_ticks);
        LinearLayout barRow = scrollBar.findViewById(R.id.fragment_edit_video_scrollbar_imagebar);

        // Hidden rows are still filled by the else branch below, which runs whenever tick time is
        // off.
        if (!mShouldShowSeekBarTickTime)
        {
            labelRow.setVisibility(View.GONE);
            tickRow.setVisibility(View.GONE);
        }

        // For a short video, the five fixed labels sit at 20% steps of its length, so 12000 ms
        // reads 2.4, 4.8, 7.2, 9.6 and 12.
        if (mVideoDuration <= CONST_MAXVIDEODURATION && mShouldShowSeekBarTickTime)
        {
            ViewGroup.LayoutParams layoutParams = tickRow.getLayoutParams();
            layoutParams.width = mVideoImageBarWidth;
            layoutParams = labelRow.getLayoutParams();
            layoutParams.width = mVideoImageBarWidth;

            float seconds = (float) mVideoDuration / 1000f;
            ((TextView) labelRow.findViewById(R.id.fragment_edit_video_tick_text_1)).setText(mDecimalFormat.format(.2f * seconds));
            ((TextView) labelRow.findViewById(R.id.fragment_edit_video_tick_text_2)).setText(mDecimalFormat.format(.4f * seconds));
            ((TextView) labelRow.findViewById(R.id.fragment_edit_video_tick_text_3)).setText(mDecimalFormat.format(.6f * seconds));
            ((TextView) labelRow.findViewById(R.id.fragment_edit_video_tick_text_4)).setText(mDecimalFormat.format(.8f * seconds));
            ((TextView) labelRow.findViewById(R.id.fragment_edit_video_tick_text_end)).setText(mDecimalFormat.format(seconds));
        }
        else
        {
            // For a long video there is one label per fifth of a screen, each a fifth of the limit
            // apart. With a 1080 px screen, a 3240 px strip and a 15000 ms limit, tickWidth is 216
            // and tickCount is 15; a half-width 0 is followed by 16 labels, 3, 6 and so on up to
            // 48.
            int tickWidth = mScreenWidth / 5;
            int tickCount = mVideoImageBarWidth / tickWidth;
            tickRow.removeAllViews();
            labelRow.removeAllViews();

            TextView textView = new TextView(mActivity);
            textView.setLayoutParams(new LinearLayout.LayoutParams(tickWidth / 2, ViewGroup.LayoutParams.WRAP_CONTENT));
            textView.setGravity(Gravity.LEFT | Gravity.BOTTOM);
            textView.setText("0");
            textView.setTextColor(Color.WHITE);
            labelRow.addView(textView);

            for (int i = 0; i <= tickCount; i++)
            {
                textView = new TextView(mActivity);
                textView.setLayoutParams(new LinearLayout.LayoutParams(tickWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
                textView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
                textView.setText(Integer.toString((i + 1) * (CONST_MAXVIDEODURATION / 1000 / 5)));
                textView.setTextColor(Color.WHITE);
                labelRow.addView(textView);

                FrameLayout tick = (FrameLayout) LayoutInflater.from(mActivity).inflate(R.layout.fragment_edit_video_tick, null);
                tick.setLayoutParams(new LinearLayout.LayoutParams(tickWidth, ViewGroup.LayoutParams.WRAP_CONTENT));

                tickRow.addView(tick);
            }
        }

        mVideoImageScrollView.setSmoothScrollingEnabled(false);
        mVideoImageScrollView.setHorizontalScrollBarEnabled(false);
        mVideoImageScrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        mVideoImageScrollView.addView(scrollBar);

        // Adds thumbnails of width w until the strip width is covered. Because i is an int, each
        // step keeps the truncated sum, and the last image is narrowed by the overshoot: a 1080 px
        // strip of 200 px images ends at i = 1200, so the sixth image becomes 80 px wide.
        for (int i = 0; i < barSize; )
        {
            FrameLayout frame = new FrameLayout(mActivity);
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, h.intValue());
            frame.setLayoutParams(layoutParams);

            ImageView image = new ImageView(mActivity);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            FrameLayout.LayoutParams imageParams = new FrameLayout.LayoutParams(w.intValue(), h.intValue(), Gravity.CENTER);

            image.setLayoutParams(imageParams);
            frame.addView(image);

            i += w;

            // The last image gets no spinner, which is why SeekBarTask checks its index against
            // the size of mSpinningCircles.
            if (i >= barSize)
            {
                int width = image.getLayoutParams().width;
                image.getLayoutParams().width = (int) (width - (i - barSize));
            }
            else
            {
                ProgressBar spinCircle = new ProgressBar(mActivity);
                spinCircle.setIndeterminate(true);

                int s = Math.min(w.intValue(), h.intValue());
                FrameLayout.LayoutParams circleParams = new FrameLayout.LayoutParams(s, s, Gravity.CENTER);
                spinCircle.setLayoutParams(circleParams);

                frame.addView(spinCircle);
                mSpinningCircles.add(new WeakReference<>(spinCircle));
            }

            mImages.add(new WeakReference<>(image));
            barRow.addView(frame);
        }

        // The trailing spacer lets the strip scroll until the start is CONST_MINVIDEODURATION
        // before the end, assuming the scroll view is one screen wide. For a 45000 ms video, a
        // 15000 ms bar and a 1080 px screen, the spacer is 1008 px and strip plus spacer is 4248
        // px. The largest scroll is then 3168 px, which maps to a start of 44000 ms.
        if (mVideoBarDuration > CONST_MINVIDEODURATION)
        {
            View nearEndSpacer = new View(mActivity);
            Float tooClose = (float) (mVideoBarDuration - CONST_MINVIDEODURATION) / (float) mVideoBarDuration;
            int barWidth = (int) (tooClose * mScreenWidth);
            nearEndSpacer.setLayoutParams(new ViewGroup.LayoutParams(barWidth, h.intValue()));
            barRow.addView(nearEndSpacer);
        }

        // Starts one background frame grab per thumbnail, each as its own AsyncTask.
        if (mVideoWidth != 0 && mVideoHeight != 0)
        {
            for (int i = 0; i < mImages.size(); i++)
            {
                new SeekBarTask(w.intValue(), h.intValue(), i).execute();
            }
        }

        // The handle's left limit is one CONST_MINVIDEODURATION of bar, for example 1080 * 1000 /
        // 15000 = 72 px. A video shorter than that pins the limit to the right edge, so the handle
        // cannot move.
        mMinVideoX = Float.valueOf(((float) mScreenWidth) * ((float) CONST_MINVIDEODURATION) / ((float) mVideoBarDuration)).intValue();
        mMaxVideoX = mScreenWidth;

        // The handle starts centred on the right edge, selecting one full bar duration from the
        // current scroll position.
        mSeekBar.setX(mMaxVideoX - mSeekBar.getWidth() / 2);
        if (mVideoDuration < CONST_MINVIDEODURATION)
        {
            mMinVideoX = mMaxVideoX;
        }

        // Initially maps the whole video onto the full screen width; updateVideoView later narrows
        // the range to the handle position and the selection length.
        mVideoProgressAnim.setIntValues(0, mScreenWidth);
        mVideoProgressAnim.setDuration(mVideoDuration);
        mVideoProgressAnim.setInterpolator(new LinearInterpolator());

        mVideoImageScrollView.setOnTouchListener(mVideoBarTouchListener);
        mVideoImageScrollView.scrollTo(0, 0);
    }

    /**
     * The start is the scrolled-off part of the strip converted to time. The end is the start plus
     * the time up to the handle centre, capped at the video length. With a 1080 px screen and a
     * 15000 ms bar, a 540 px scroll gives 7500 ms and a handle centre at 540 px adds 7500 ms, so
     * the end is 15000 ms.
     */
    protected void calculateStartAndEndTime()
    {
        Float scrollPct = ((float) mVideoImageScrollView.getScrollX()) / ((float) mScreenWidth);
        Float startPct = scrollPct * ((float) mVideoBarDuration);
        mVideoStart = Math.max(0, startPct.intValue());

        float seekBarPct = (mSeekBar.getX() + (mSeekBar.getWidth()) / 2) / ((float) mScreenWidth);
        float seekBarDuration = seekBarPct * mVideoBarDuration;
        Float delta = seekBarDuration;
        mVideoEnd = Math.min(mVideoDuration, (int) (startPct + delta));
    }

    /**
     * Binds the views, sizes the preview area to a square one screen wide, styles the progress bar
     * and wires the buttons. The file is loaded here only if permission was already granted.
     */
    @Override
    protected View createView(LayoutInflater inflater,
                              ViewGroup container,
                              Bundle savedInstanceState)
    {
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.fragment_edit_video, null);

        mBusyCircle = root.findViewById(R.id.fragment_publish_progressbar);
        mClose = root.findViewById(R.id.fragment_publish_back);
        mPublish = root.findViewById(R.id.fragment_publish_publish);
        mTextureView = root.findViewById(R.id.fragment_publish_video_preview);
        mMiddle = root.findViewById(R.id.fragment_publish_middle);
        mGif = root.findViewById(R.id.fragment_publish_gif);
        mVideo = root.findViewById(R.id.fragment_publish_video);
        mMeme = root.findViewById(R.id.fragment_publish_meme);
        mSeekBar = root.findViewById(R.id.fragment_publish_video_seek_bar);
        mSeekbarLeft = root.findViewById(R.id.fragment_publish_video_seek_bar_left);
        mMemeCapture = root.findViewById(R.id.fragment_publish_capture_meme_button);
        mMemeCaptureHint = root.findViewById(R.id.fragment_publish_textonly_meme_hint);
        mVideoImageScrollView = root.findViewById(R.id.fragment_publish_video_bar);
        mVideoSeekControl = root.findViewById(R.id.fragment_publish_video_control);
        mVideoMemeControl = root.findViewById(R.id.fragment_publish_meme_control);
        mBottom = root.findViewById(R.id.fragment_publish_bottom);
        mVideoProgress = root.findViewById(R.id.fragment_publish_video_progress);
        TextView mTitle = root.findViewById(R.id.fragment_publish_title);

        if (mRemix)
        {
            mTitle.setVisibility(View.GONE);
        }

        mScreenWidth = AppUtils.getScreenSize(mActivity).x;
        ViewGroup.LayoutParams layoutParams = mMiddle.getLayoutParams();
        layoutParams.width = layoutParams.height = mScreenWidth;
        mMiddle.setLayoutParams(layoutParams);
        // The circle drawable shared by the three mode icons as their selected-state background.
        mBgCircle = getResources().getDrawable(R.drawable.circle_fill);
        mBgCircle.setColorFilter(UiHelper.linkColor, PorterDuff.Mode.SRC_ATOP);

        // Layer 0 is made invisible and layer 1 is tinted with the link colour at alpha 135 of
        // 255, so only the played part of the bar is drawn.
        LayerDrawable progressDrawable = (LayerDrawable) getResources().getDrawable(R.drawable.publish_video_progress_drawable);
        progressDrawable.getDrawable(0).setAlpha(0);
        progressDrawable.getDrawable(1).setAlpha(135);
        progressDrawable.getDrawable(1).setColorFilter(UiHelper.linkColor, PorterDuff.Mode.SRC_ATOP);
        mVideoProgress.setProgressDrawable(progressDrawable);
        // Progress is counted in pixels, matching the animator's range from 0 to the handle X.
        mVideoProgress.setMax(mScreenWidth);
        mVideoProgress.setProgress(0);

        mBusyCircle.setVisibility(View.GONE);
        // An empty click listener makes the busy overlay consume taps while a VideoTask runs.
        mBusyCircle.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) { /*Do Nothing*/}
        });

        mClose.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onBackPressed();
            }
        });

        // Publishing is ignored when the start is after the end, and it does nothing in meme or
        // NULL mode, because meme output goes through the capture button.
        mPublish.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (mVideoStart > mVideoEnd)
                {
                    return;
                }

                if (mVideoMode == VideoMode.GIF)
                {
                    mVideoTask = new VideoTask(EditVideoFragment.this);
                    mVideoTask.execute(VideoTaskMode.TRIM_GIF);
                }
                else if (mVideoMode == VideoMode.VIDEO)
                {
                    mVideoTask = new VideoTask(EditVideoFragment.this);
                    mVideoTask.execute(VideoTaskMode.TRIM_VIDEO);
                }
            }
        });

        mMeme.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                handleMeme();
            }
        });

        mGif.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                handleGif();
            }
        });

        mVideo.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                handleVideo();
            }
        });

        // An empty click listener on the root keeps taps from falling through to views behind the
        // fragment.
        root.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            { /*Do Nothing*/}
        });

        mMemeCapture.setOnTouchListener(mMemeCaptureListener);
        mMemeCaptureHint.setTypeface(UiHelper.getTypeface(UiHelper.label3Font));
        mMemeCaptureHint.setTextSize(TypedValue.COMPLEX_UNIT_SP, UiHelper.label3Font.getFontSize());

        // Without permission nothing is loaded here; onRequestPermissionsResult loads the file
        // later.
        if (mHasPermissions)
        {
            if (!mFile.exists())
            {
                // Pressing OK cancels the dialog, which runs the cancel listener, so both OK and
                // back leave the fragment.
                AlertDialog alertDialog = new AlertDialog.Builder(mActivity)
                        .setMessage(R.string.video_not_found)
                        .setOnCancelListener(new DialogInterface.OnCancelListener()
                        {
                            @Override
                            public void onCancel(DialogInterface dialog)
                            {
                                onBackPressed();
                            }
                        })
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog,
                                                int which)
                            {
                                dialog.cancel();
                            }
                        })
                        .create();

                alertDialog.show();
            }
            else
            {
                onPermissionsAccepted();
            }
        }

        return root;
    }

    /**
     * Reads the duration, size, rotation and first frame, then sets up the preview, the player,
     * the progress animation and the deferred strip layout before applying the requested mode. If
     * any of these reads throws, the strings stay null and a dialog that leaves the fragment is
     * shown instead.
     */
    private void onPermissionsAccepted()
    {
        String durationStr = null;
        String heightStr = null;
        String widthStr = null;
        String rotationStr = null;

        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        Bitmap first = null;
        try
        {
            retriever.setDataSource(mFile.getAbsolutePath());

            durationStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            heightStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            widthStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            rotationStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            first = retriever.getFrameAtTime(0);
        }
        catch (RuntimeException e)
        {
            AppUtils.handleError(e);
        }
        finally
        {
            try
            {
                retriever.release();
            }
            catch (IOException ignored)
            {
                // release() declares IOException in newer SDKs; there is nothing left to free.
            }
        }

        if (heightStr != null && widthStr != null && durationStr != null)
        {
            // The first frame becomes the background of the bottom area.
            mBottom.setBackground(new BitmapDrawable(getResources(), first));
            // Temp files for the GIF conversion and the trim are created now, before any mode is
            // chosen.
            mGifVideoFile = AppUtils.createTempVideoFile();
            mTrimmedVideoFile = AppUtils.createTempVideoFile();

            mImages = new ArrayList<>();
            mSpinningCircles = new ArrayList<>();

            mVideoDuration = Integer.parseInt(durationStr);
            mVideoStart = 0;
            // For example, a 45000 ms video with a 15000 ms limit starts out selected from 0 to
            // 15000 ms.
            mVideoEnd = Math.min(mVideoDuration, CONST_MAXVIDEODURATION);

            if (rotationStr == null)
            {
                rotationStr = "0";
            }

            // A 90 or 270 degree rotation means the stored frame is sideways, so width and height
            // are swapped to get the displayed size.
            if (rotationStr.compareTo("90") == 0 || rotationStr.compareTo("270") == 0)
            {
                mVideoHeight = Integer.parseInt(widthStr);
                mVideoWidth = Integer.parseInt(heightStr);
            }
            else
            {
                mVideoHeight = Integer.parseInt(heightStr);
                mVideoWidth = Integer.parseInt(widthStr);
            }

            // Take the smaller width to fit for horizontal/vertical videos
            ViewGroup.LayoutParams textureViewLayoutParams = mTextureView.getLayoutParams();
            if (mVideoHeight == mVideoWidth)
            {
                textureViewLayoutParams.width = textureViewLayoutParams.height = mScreenWidth;
            }
            else if (mVideoHeight > mVideoWidth)
            {
                textureViewLayoutParams.height = mScreenWidth;
                textureViewLayoutParams.width = (int) (mScreenWidth * ((float) mVideoWidth / (float) mVideoHeight));
            }
            else
            {
                // On a 1080 px screen, a 1920 by 1080 video gets a width of 1080 and a height of
                // 1080 * 1080 / 1920 = 607.
                textureViewLayoutParams.width = mScreenWidth;
                textureViewLayoutParams.height = (int) (mScreenWidth * ((float) mVideoHeight / (float) mVideoWidth));
            }

            mTextureView.setLayoutParams(textureViewLayoutParams);

            // The player is created once here and reused by every mode; the mode handlers only
            // give it a new media source.
            mVideoPlayer = new TextureVideoView(mActivity);
            mVideoPlayer.setView(mTextureView);
            mVideoPlayer.setPlayWhenReady(true);

            // The milliseconds one screen width of strip stands for: the whole video when it fits
            // within the limit, otherwise the limit.
            mVideoBarDuration = Math.min(mVideoDuration, CONST_MAXVIDEODURATION);

            // Drives the progress bar; updateVideoView and the repeat runnable restart it for each
            // pass of the loop.
            mVideoProgressAnim = ValueAnimator.ofInt(0, mScreenWidth);
            mVideoProgressAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
            {
                @Override
                public void onAnimationUpdate(ValueAnimator animation)
                {
                    Integer value = (Integer) animation.getAnimatedValue();
                    EditVideoFragment.this.mVideoProgress.setProgress(value);
                }
            });

            // setupSeekbar needs the measured height of the seek control, so it runs after the
            // first layout pass in which the control has a height and then removes its own listener.
            mVideoSeekControl.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener()
                    {
                        @Override
                        public void onGlobalLayout()
                        {
                            if (EditVideoFragment.this.mVideoSeekControl.getHeight() == 0)
                            {
                                return;
                            }

                            EditVideoFragment.this.setupSeekbar();
                            EditVideoFragment.this.mVideoSeekControl.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                    }
            );

            // A video no longer than CONST_MINVIDEODURATION leaves the handle without a touch
            // listener, so its selection cannot be shortened.
            if (mVideoDuration > CONST_MINVIDEODURATION)
            {
                mSeekBar.setOnTouchListener(mSeekTouchListener);
            }

            // Runs after the player exists, because every mode handler uses it.
            handleDeeplink();

        }
        else
        {
            // Reached when any of the duration, height or width is missing, including when reading
            // the file threw.
            AlertDialog alertDialog = new AlertDialog.Builder(mActivity)
                    .setMessage(R.string.video_load_error)
                    .setOnCancelListener(new DialogInterface.OnCancelListener()
                    {
                        @Override
                        public void onCancel(DialogInterface dialog)
                        {
                            onBackPressed();
                        }
                    })
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog,
                                            int which)
                        {
                            dialog.cancel();
                        }
                    })
                    .create();

            alertDialog.show();
        }
    }

    /**
     * Restarts the looped preview for the current selection. It removes any pending repeat, seeks
     * to the start and animates progress from 0 to the handle centre over the selection length.
     * With a selection of 2000 to 7000 ms and the handle at 540 px, the bar fills 540 px in 5000
     * ms before the runnable repeats it.
     */
    protected void updateVideoView()
    {
        mVideoRepeatHandler.removeCallbacks(mVideoRepeatRunnable);

        mVideoPlayer.seekTo(mVideoStart);
        mVideoProgress.setProgress(0);
        mVideoProgressAnim.cancel();
        mVideoProgressAnim.setIntValues(0, ((int) (mSeekBar.getX()) + (mSeekBar.getWidth()) / 2));
        mVideoProgressAnim.setDuration(mVideoEnd - mVideoStart);
        mVideoProgressAnim.start();

        mVideoRepeatHandler.postDelayed(mVideoRepeatRunnable, mVideoEnd - mVideoStart);
    }

    /**
     * Applies the mode passed in the arguments once the file is loaded; NULL and any value without
     * its own case open in video mode.
     */
    private void handleDeeplink()
    {
        switch (mDeepLink)
        {
            case VIDEO:
                handleVideo();
                break;
            case MEME:
                handleMeme();
                break;
            case GIF:
                handleGif();
                break;
            default:
                handleVideo();
                break;
        }
    }

    /**
     * NULL means no mode has been chosen yet; it is the value before the first handler runs and
     * the default deep link.
     */
    public enum VideoMode
    {
        NULL,
        GIF,
        VIDEO,
        MEME
    }
    /**
     * Clears the highlight from all three mode icons before the chosen one gets mBgCircle.
     */
    public void unselectVideoDrawerIcons()
    {
        mGif.setBackgroundColor(UiHelper.transparentColor);
        mVideo.setBackgroundColor(UiHelper.transparentColor);
        mMeme.setBackgroundColor(UiHelper.transparentColor);
    }

    /**
     * Switches to GIF mode. The first time, a GIF_SETUP task converts the source, and the player
     * is switched to the result when the task completes; later calls reuse the converted file
     * directly.
     */
    public void handleGif()
    {
        if (mVideoMode == VideoMode.GIF)
        {
            return;
        }

        unselectVideoDrawerIcons();
        mGif.setBackground(mBgCircle);
        mVideoMode = VideoMode.GIF;
        mVideoSeekControl.setVisibility(View.VISIBLE);
        mVideoMemeControl.setVisibility(View.GONE);

        if (!mGifInitialized)
        {
            mVideoTask = new VideoTask(this);
            mVideoTask.execute(VideoTaskMode.GIF_SETUP);
        }
        else
        {
            mVideoPlayer.setCallbacks(this);
            mVideoPlayer.setPlayerListener(mExoPlayerCallback);
            prepareGifPlayer();
        }
    }

    /**
     * Switches to plain video mode, using the source file with the seek controls shown.
     */
    public void handleVideo()
    {
        if (mVideoMode == VideoMode.VIDEO)
        {
            return;
        }

        unselectVideoDrawerIcons();
        mVideo.setBackground(mBgCircle);
        mVideoMode = VideoMode.VIDEO;
        mVideoSeekControl.setVisibility(View.VISIBLE);
        mVideoMemeControl.setVisibility(View.GONE);

        mVideoPlayer.setCallbacks(this);
        mVideoPlayer.setPlayerListener(mExoPlayerCallback);
        prepareVideoPlayer();
    }

    /**
     * Switches to meme mode on the same source file, with the seek controls swapped for the
     * capture button, whose listener saves a single frame.
     */
    public void handleMeme()
    {
        if (mVideoMode == VideoMode.MEME)
        {
            return;
        }

        unselectVideoDrawerIcons();
        mMeme.setBackground(mBgCircle);
        mVideoMode = VideoMode.MEME;
        mVideoSeekControl.setVisibility(View.GONE);
        mVideoMemeControl.setVisibility(View.VISIBLE);

        mVideoPlayer.setCallbacks(this);
        mVideoPlayer.setPlayerListener(mExoPlayerCallback);
        prepareVideoPlayer();
    }

    /**
     * Cancels any running VideoTask with interruption, then tells the listener. A cancelled task
     * never reaches handleUpdateVideoComplete, and returning true marks the back press as handled.
     */
    @Override
    public boolean onBackPressed()
    {
        if (mVideoTask != null)
        {
            mVideoTask.cancel(true);
        }

        mListener.onVideoCancel();
        return true;
    }

    /**
     * Wraps the chosen file in a MediaUpload. In this code it is called only from
     * handleUpdateVideoComplete, after mFinalFile has been set.
     */
    public void finishFragment()
    {
        mUpload = new MediaUpload();

        if (mVideoMode == VideoMode.GIF)
        {
            mUpload.setIsGifStyle(true);
        }
        mUpload.setDidTrim(mDidTrim);
        mUpload.setMediaData(mFinalFile.getAbsolutePath());

        mListener.onVideoDone(mUpload);
    }

    /**
     * Builds the arguments, replaces whatever is in fragment_container with a new instance and
     * adds the transaction to the back stack. A null deepLink is stored as NULL, which opens in
     * video mode.
     */
    public static EditVideoFragment createAndPrepareFragment(FragmentManager fm,
                                                             File file,
                                                             VideoMode deepLink,
                                                             boolean remix,
                                                             boolean showSeekBarTime)
    {
        Bundle args = new Bundle();
        args.putSerializable("file", file);
        args.putBoolean("remix", remix);

        if (deepLink != null)
        {
            args.putSerializable(CONST_DEEPLINK_KEY, deepLink);
        }
        else
        {
            args.putSerializable(CONST_DEEPLINK_KEY, VideoMode.NULL);
        }

        args.putBoolean(CONST_SHOW_SEEK_BAR_TICK_TIME, showSeekBarTime);

        EditVideoFragment frag = new EditVideoFragment();
        frag.setArguments(args);
        fm.beginTransaction().replace(R.id.fragment_container, frag).addToBackStack(null).commit();
        return frag;
    }

    /**
     * Shorthand with remix off and tick labels hidden.
     */
    public static EditVideoFragment createAndPrepareFragment(FragmentManager fm,
                                                             File file,
                                                             VideoMode deepLink)
    {
        return createAndPrepareFragment(fm, file, deepLink, false, false);
    }

    /**
     * Shorthand with tick labels hidden.
     */
    public static EditVideoFragment createAndPrepareFragment(FragmentManager fm,
                                                             File file,
                                                             VideoMode deepLink,
                                                             boolean remix)
    {
        return createAndPrepareFragment(fm, file, deepLink, remix, false);
    }


    /**
     * Takes precedence over an activity listener only if it is called before onAttach, which keeps
     * an existing listener.
     */
    public void setVideoListener(WorkspaceVideoListener listener)
    {
        mListener = listener;
    }

    /**
     * Runs one conversion or trim step off the UI thread. It holds the fragment weakly and skips
     * the work if the fragment has been collected. The selection is read in the constructor on the
     * UI thread and kept in seconds, so 2500 to 7000 ms becomes 2.5 to 7.0.
     */
    private static class VideoTask extends AsyncTask<VideoTaskMode, Void, Void>
    {
        WeakReference<EditVideoFragment> mFragRef;
        float start;
        float end;
        VideoTaskMode mMode;

        private VideoTask(EditVideoFragment fragment)
        {
            mFragRef = new WeakReference<>(fragment);
            start = Math.max(0f, fragment.mVideoStart / 1000f);
            end = Math.min(fragment.mVideoEnd / 1000f, fragment.mVideoDuration / 1000f);
        }

        @Override
        protected Void doInBackground(VideoTaskMode... params)
        {
            EditVideoFragment fragment = mFragRef.get();
            if (fragment != null)
            {
                // The mode is remembered for onPostExecute, which passes it on to
                // handleUpdateVideoComplete.
                mMode = params[0];
                switch (mMode)
                {
                    case GIF_SETUP:
                        fragment.convertGif();
                        break;
                    case TRIM_GIF:
                        fragment.trimGif(start, end);
                        break;
                    case TRIM_VIDEO:
                        fragment.trimVideo(start, end);
                        break;
                }
            }

            return null;
        }

        @Override
        protected void onPreExecute()
        {
            EditVideoFragment fragment = mFragRef.get();
            if (fragment != null)
            {
                // Shows the busy overlay, which also swallows taps until onPostExecute hides it.
                fragment.mBusyCircle.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected void onPostExecute(Void result)
        {
            EditVideoFragment fragment = mFragRef.get();
            if (fragment != null)
            {
                fragment.mBusyCircle.setVisibility(View.GONE);
                if (!isCancelled())
                {
                    fragment.handleUpdateVideoComplete(mMode);
                }
            }
        }
    }

    /**
     * Loads one thumbnail off the UI thread; as an inner class it reads mFile, mImages and
     * mVideoDuration from the fragment directly.
     */
    public class SeekBarTask extends AsyncTask<Void, Void, Bitmap>
    {
        int imageWidth;
        int imageHeight;
        int index;

        public SeekBarTask(int imageWidth,
                           int imageHeight,
                           int index)
        {
            this.imageWidth = imageWidth;
            this.imageHeight = imageHeight;
            this.index = index;
        }

        @Override
        protected Bitmap doInBackground(Void... params)
        {
            Bitmap bitmap = null;
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();

            try
            {
                retriever.setDataSource(mFile.getAbsolutePath());

                // Frames are spread evenly over the whole video by index, in microseconds: with 10
                // thumbnails and a 20000 ms video, index 3 is taken at 3 / 10 * 20000000 = 6000000
                // µs. Without an option, the nearest sync frame is returned.
                Bitmap frame = retriever.getFrameAtTime(
                        ((Double) (((double) index / (double) mImages.size()) * (mVideoDuration * 1000))).intValue());

                if (frame != null)
                {
                    // The frame is scaled to the thumbnail size without filtering.
                    bitmap = Bitmap.createScaledBitmap(frame, imageWidth, imageHeight, false);
                }
            }
            catch (RuntimeException e)
            {
                AppUtils.handleError(e);
            }
            finally
            {
                try
                {
                    retriever.release();
                }
                catch (IOException ignored)
                {
                    // release() declares IOException in newer SDKs; there is nothing left to free.
                }
            }

            return bitmap;
        }

        /**
         * Runs on the UI thread. A null bitmap leaves the spinner showing, and the index check is
         * needed because the last thumbnail has no spinner.
         */
        @Override
        protected void onPostExecute(Bitmap bitmap)
        {
            if (bitmap != null)
            {
                ImageView image = mImages.get(index).get();
                if (image != null)
                {
                    image.setImageBitmap(bitmap);
                    if (index < mSpinningCircles.size())
                    {
                        ProgressBar circle = mSpinningCircles.get(index).get();
                        if (circle != null)
                        {
                            circle.setVisibility(View.GONE);
                        }
                    }
                }
            }
        }
    }

    /**
     * Handles refusal of the gallery permission. onDenied offers a retry, which requests again, or
     * cancel, which leaves the fragment; onNeverAskAgain only explains and leaves. Neither dialog
     * can be dismissed by back or an outside tap.
     */
    private PermissionRequester.PermissionCallback mPermissionResultsCallback = new PermissionRequester.PermissionCallback()
    {
        @Override
        public void onDenied()
        {
            new AlertDialog.Builder(getActivity(), android.R.style.Theme_Material_Light_Dialog_Alert)
                    .setTitle(R.string.permission_denied)
                    .setMessage(R.string.permissions_editImage_denied_dialog)
                    .setCancelable(false)
                    .setPositiveButton(R.string.retry, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which)
                        {
                            mPermissionsHandler.requestPermissions(EditVideoFragment.this);
                            dialog.dismiss();
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which)
                        {
                            dialog.dismiss();
                            onBackPressed();
                        }
                    })
                    .show();
        }

        @Override
        public void onNeverAskAgain()
        {
            new AlertDialog.Builder(getActivity(), android.R.style.Theme_Material_Light_Dialog_Alert)
                    .setTitle(R.string.permission_denied)
                    .setMessage(R.string.permissions_gallery_never_ask_dialog)
                    .setCancelable(false)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which)
                        {
                            dialog.dismiss();
                            onBackPressed();
                        }
                    })
                    .show();
        }
    };

    /**
     * Only the size change is acted on: the texture view is rotated by whatever rotation the
     * player did not apply itself, while state changes and errors are ignored.
     */
    private ExoPlayerWrapper.ExoPlayerListener mExoPlayerCallback =
            new ExoPlayerWrapper.ExoPlayerListener()
            {
                @Override
                public void onStateChanged(boolean playWhenReady,
                                           int playbackState) {}

                @Override
                public void onError(Exception e) {}

                @Override
                public void onVideoSizeChanged(int width,
                                               int height,
                                               int unappliedRotationDegrees,
                                               float pixelWidthHeightRatio)
                {
                    BaseVideoPlayer.setViewRotation(mTextureView, unappliedRotationDegrees);
                }
            };

    /**
     * The work a VideoTask does, and the branch handleUpdateVideoComplete takes when that work
     * completes.
     */
    public static enum VideoTaskMode
    {
        GIF_SETUP,
        TRIM_GIF,
        TRIM_VIDEO
    }

    /**
     * The result channel to the host: onVideoDone with a MediaUpload for a published video or GIF,
     * onVideoDone with a File for a saved meme frame, and onVideoCancel on back.
     */
    public static interface WorkspaceVideoListener
    {
        void onVideoDone(MediaUpload upload);

        void onVideoDone(File image);

        void onVideoCancel();
    }
}
