package com.daltaro.utils;

import android.animation.ObjectAnimator;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.sileria.android.Resource;

public class FadeInDisplayListener
    implements com.d.a.b.c.a_2
{
    @Override
    public void a(
        final Bitmap loadedImage,
        final com.d.a.b.e.a_2 imageAware,
        final com.d.a.b.a.f loadedFrom)
    {
        if (imageAware != null && imageAware.d() != null) {
            ImageView imageView = (ImageView)imageAware.d();

            // this may not even get hit but it is failsafe
            imageView.setImageBitmap(loadedImage);

            // Only fade in images on network load or loaded from disk
            if ((loadedFrom == com.d.a.b.a.f.NETWORK) || (loadedFrom == com.d.a.b.a.f.DISC_CACHE))
            {
                // imageAlpha animates over its full range, from 0 to 255.
                ObjectAnimator fadeIn = ObjectAnimator.ofInt(imageView, "imageAlpha", 0, 255);
                fadeIn.setDuration(Resource.getInteger(android.R.integer.config_shortAnimTime));
                fadeIn.start();
            }
        }
    }
}
