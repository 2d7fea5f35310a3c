package com.daltaro.video;

import android.app.Activity;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.SurfaceTexture;
import android.support.v4.util.Pair;
import android.view.Display;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.WindowManager;

import com.daltaro.AppUtils;
import com.daltaro.thirdparty.exoplayer.ExoPlayerWrapper;

import java.lang.ref.WeakReference;

public class TextureVideoView extends BaseVideoPlayer {

    private TextureView textureView;
    private String scaleMode;
    private Surface surface;

    private SurfaceListener surfaceListener = new SurfaceListener(this);

    public TextureVideoView(Context context) {
        super(context);
    }

    public static TextureVideoView create(Activity activity, PlayerCallbacks callbacks, TextureView textureView,
            ExoPlayerWrapper.ExoPlayerListener listener) {
        TextureVideoView tvv = new TextureVideoView(activity);
        tvv.setCallbacks(callbacks);
        tvv.setView(textureView);
        tvv.addListener(listener);
        tvv.setPlayWhenReady(true);

        return tvv;
    }

    public static void resizeView(Activity activity, TextureVideoView vv, int width, int height, double wallHeight) {
        int myWidth;
        int myHeight;
        // Height over width, so 1920x1080 gives 0.5625 and a square video gives 1.0.
        float ratioWH = (float) height / width;
        float ratioReference = 0.75f;
        Point size = AppUtils.getScreenSize(activity);
        int devWidth = size.x;

        // Wide clips flatter than 4:3 fill the screen width, e.g. 1080 px wide at 0.5625 gives 607
        // px high; all others take wallHeight and derive width.
        if (width > height && ratioWH < ratioReference) {
            myHeight = (int) (devWidth * ratioWH);
            myWidth = devWidth;
        } else {
            myHeight = (int) wallHeight;
            // With wallHeight 800 and ratio 1.0 the width becomes 800; a zero width or height
            // makes the ratio infinite or NaN.
            myWidth = (int) (wallHeight / ratioWH);
        }

        View parentViews = vv.getView();
        parentViews.getLayoutParams().height = myHeight;
        parentViews.getLayoutParams().width = myWidth;
        parentViews.requestLayout();
    }

    @Override
    public void setView(View view) {
        super.setView(view);
        textureView = (TextureView) view;
        // The listener holds only a weak reference to this view, so registering it does not keep a
        // discarded player alive.
        textureView.setSurfaceTextureListener(surfaceListener);
    }

    @Override
    public View getView() {
        return textureView;
    }

    public void setScaleMode(String scaleMode) {
        this.scaleMode = scaleMode;
    }

    @Override
    public void onReleased() {
        // Releasing and nulling makes repeated calls harmless, which the surface callbacks and the
        // pool rely on.
        if (surface != null) {
            surface.release();
            surface = null;
        }
    }

    /**
     * Calculate x and y scale factor by using view and video sizes. Here are three situations:
     * [video ratio] > [view ratio]. In this case we return (video ratio) / (view ratio) for x scale and keep y scale as 1
     * [video ratio] < [view ratio]. In this case we return (view ratio) / (video ratio) for y scale and keep x scale as 1
     * [video ratio] == [view ratio]. In this case we keep x and y scales as 1
     *
     * @param viewWidth view width
     * @param viewHeight view height
     * @param videoWidth video width to be drawn on the texture view
     * @param videoHeight video height to be drawn on the texture view
     * @return pair of calculated x and y scales of the texture view of type Float
     */
    Pair<Float, Float> calculateScale(float viewWidth, float viewHeight, float videoWidth, float videoHeight) {
        float scaleFactorX = 1.0f;
        float scaleFactorY = 1.0f;

        // Zero heights give infinite or NaN ratios; neither comparison then holds and both scales
        // stay 1.
        float videoRatio = videoWidth / videoHeight;
        float viewRatio = viewWidth / viewHeight;

        if (videoRatio > viewRatio) {
            // Example: a 16:9 video (1.78) in a 9:16 view (0.5625) gives an x scale of about 3.16
            // and a y scale of 1, a crop that fills the view.
            scaleFactorX = (videoRatio) / (viewRatio);
        } else if (videoRatio < viewRatio) {
            scaleFactorY = viewRatio / videoRatio;
        }

        return new Pair<>(scaleFactorX, scaleFactorY);
    }

    /**
     * Apply texture view scaling. Do it only if we know scale mode
     *
     * @param videoWidth video drawn on the texture view width
     * @param videoHeight video drawn on the texture view height
     */
    public void applyScale(float videoWidth, float videoHeight) {
        // Without a scale mode the current transform is left as it is.
        if (scaleMode != null) {
            // get screen size
            Point screenSize = getScreenSize();
            // texture view coordinates to apply transformation to
            int x;
            int y;
            // calculate x and y scale factors
            Pair<Float, Float> scale = calculateScale(screenSize.x, screenSize.y, videoWidth, videoHeight);
            float scaleFactorX = scale.first;
            float scaleFactorY = scale.second;
            // apply texture view transformation
            switch (scaleMode) {
                // The pivot decides which part stays in place after cropping: the centre, the
                // top-left corner or the bottom-right corner.
                case "center_crop":
                    x = (int) (screenSize.x / 2.0f);
                    y = (int) (screenSize.y / 2.0f);
                    break;
                case "top":
                    x = 0;
                    y = 0;
                    break;
                case "bottom":
                    x = screenSize.x;
                    y = screenSize.y;
                    break;
                // Unknown modes behave like center_crop.
                default:
                    x = (int) (screenSize.x / 2.0f);
                    y = (int) (screenSize.y / 2.0f);
                    break;
            }
            Matrix matrix = new Matrix();
            matrix.setScale(scaleFactorX, scaleFactorY, x, y);
            textureView.setTransform(matrix);
        }
    }

    public void fitVideoToSize(int videoWidth, int videoHeight) {
        int viewWidth = textureView.getWidth();
        int viewHeight = textureView.getHeight();

        double aspectRatio = (double) videoHeight / videoWidth;

        int newWidth;
        int newHeight;
        // Example: a 1000x1000 view and a 16:9 video give an aspect of 0.5625; 562 is less than
        // 1000, so the width stays 1000, the height becomes 562 and the frame moves down 219 px.
        if (viewHeight > (int) (viewWidth * aspectRatio)) {
            // limited by narrow width; restrict height
            newWidth = viewWidth;
            newHeight = (int) (viewWidth * aspectRatio);
        } else {
            // limited by short height; restrict width
            newHeight = viewHeight;
            newWidth = (int) (viewHeight / aspectRatio);
        }

        int xoff = (viewWidth - newWidth) / 2;
        int yoff = (viewHeight - newHeight) / 2;

        // set transform matrix so the video will appear at scale
        Matrix txform = new Matrix();
        textureView.getTransform(txform);
        // setScale replaces whatever transform was read back above, so any earlier transform is
        // discarded.
        txform.setScale((float) newWidth / viewWidth, (float) newHeight / viewHeight);
        txform.postTranslate(xoff, yoff);
        textureView.setTransform(txform);
    }

    private Point getScreenSize() {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        return size;
    }

    private static class SurfaceListener implements TextureView.SurfaceTextureListener {
        private WeakReference<TextureVideoView> listenerRef;

        private SurfaceListener(TextureVideoView videoController) {
            listenerRef = new WeakReference<>(videoController);
        }

        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            TextureVideoView videoController = listenerRef.get();
            if (videoController != null) {
                videoController.setBackgrounded(false);
                // Frees any earlier Surface before wrapping the new texture, so only one Surface
                // is ever held.
                videoController.onReleased();
                videoController.surface = new Surface(surface);
                videoController.setSurface(videoController.surface);

                // A false return from preparePlayer is reported as a video error; with no
                // callbacks nothing is prepared here.
                if (videoController.callbacks != null && !videoController.callbacks.preparePlayer()) {
                    videoController.callbacks.handleVideoError();
                }
            }
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            TextureVideoView videoController = listenerRef.get();
            if (videoController != null) {
                // The new texture size is passed as the video size, so scaling compares the screen
                // against the texture dimensions.
                videoController.applyScale(width, height);
            }
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            TextureVideoView videoController = listenerRef.get();
            if (videoController == null) {
                // Returning true lets the TextureView release the SurfaceTexture itself when the
                // player is gone.
                return true;
            }

            videoController.clearSurface();
            videoController.onReleased();

            // Returning true lets the TextureView release the SurfaceTexture; this object has
            // already dropped its own Surface.
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {
            // NO-OP
        }
    }
}
