/*
 * Bitmap displayer for Universal Image Loader that puts the loaded bitmap on the wrapped ImageView
 * and, when it came from the network or the disk cache, animates the view's imageAlpha from 0 to
 * 255 over the platform short animation time. Memory cache hits appear at once without a fade.
 */
package com.daltaro.utils;

import android.animation.ObjectAnimator;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.sileria.android.Resource;

public class FadeInDisplayListener
    implements com.nostra13.universalimageloader.core.display.BitmapDisplayer
{
    @Override
    public void display(
        final Bitmap loadedImage,
        final com.nostra13.universalimageloader.core.imageaware.ImageAware imageAware,
        final com.nostra13.universalimageloader.core.assist.LoadedFrom loadedFrom)
    {
        if (imageAware != null && imageAware.getWrappedView() != null) {
            // The cast requires the wrapped view to be an ImageView; any other view type throws
            // ClassCastException.
            ImageView imageView = (ImageView)imageAware.getWrappedView();

            // this may not even get hit but it is failsafe
            imageView.setImageBitmap(loadedImage);

            // Only fade in images on network load or loaded from disk
            if ((loadedFrom == com.nostra13.universalimageloader.core.assist.LoadedFrom.NETWORK) || (loadedFrom == com.nostra13.universalimageloader.core.assist.LoadedFrom.DISC_CACHE))
            {
                ObjectAnimator fadeIn = ObjectAnimator.ofInt(imageView, "imageAlpha", 0, 255);
                fadeIn.setDuration(Resource.getInteger(android.R.integer.config_shortAnimTime));
                fadeIn.start();
            }
        }
    }
}
