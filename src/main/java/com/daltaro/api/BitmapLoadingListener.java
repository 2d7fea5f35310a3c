package com.daltaro.api;

import android.graphics.Bitmap;
import android.view.View;

/**
 * Reports a null bitmap as a loading failure instead of passing it on
 */
public abstract class BitmapLoadingListener extends com.d.a.b.f.c_2
{
    /**
     * Final so subclasses cannot skip the null check; they implement loadingComplete instead.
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
            // A null bitmap is reported as an IO_ERROR failure, so loadingComplete never receives
            // null.
            onLoadingFailed(imageUri, view, new com.d.a.b.a.b_2(com.d.a.b.a.b_2.a_2.IO_ERROR, new Throwable(errorMessage)));
        }
    }

    public abstract void loadingComplete(String imageUri, View view, Bitmap loadedImage);
}
