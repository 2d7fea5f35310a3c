/*
 * Subclasses implement loadingComplete, which receives only non-null bitmaps, and may override
 * onLoadingFailed to also see the null-bitmap case.
 */
package com.daltaro.api;

import android.graphics.Bitmap;
import android.view.View;

/**
 * Reports a null bitmap as a loading failure instead of passing it on
 */
public abstract class BitmapLoadingListener extends com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener
{
    /**
     * Final so no subclass can skip the null check.
     */
    @Override
    public final void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
    {
        if (loadedImage != null)
        {
            loadingComplete(imageUri, view, loadedImage);
        }
        else
        {
            String errorMessage = "onLoadingComplete() attempting to load a null bitmap: " + imageUri;
            // Reported as an IO_ERROR whose cause message names the image URI.
            onLoadingFailed(imageUri, view, new com.nostra13.universalimageloader.core.assist.FailReason(com.nostra13.universalimageloader.core.assist.FailReason.FailType.IO_ERROR, new Throwable(errorMessage)));
        }
    }

    public abstract void loadingComplete(String imageUri, View view, Bitmap loadedImage);
}
