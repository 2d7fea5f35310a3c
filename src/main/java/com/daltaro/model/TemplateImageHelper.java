/*
 * Resolves a TemplateImage into something Android can show. The source is either a remote bitmap
 * chosen from the image set by screen density, or a local drawable resource looked up by the name
 * stored in imageUrl. Instances pick one source at construction and apply it to a MenuItem or
 * ImageView, loading remote bitmaps asynchronously through Universal Image Loader. The static
 * methods instead return a Drawable, or null, right away.
 */
package com.daltaro.model;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.daltaro.AppUtils;
import com.daltaro.UiHelper;
import com.daltaro.api.BitmapLoadingListener;
import com.daltaro.application.VictoriousApp;

import java.lang.ref.WeakReference;

@Deprecated
public class TemplateImageHelper {

    /**
     * At most one of these two is set, by extractImageData; when neither is, setImage leaves the
     * target untouched.
     */
    private String dynamicAsset;

    private Integer imageId;

    public TemplateImageHelper(TemplateImage image) {
        extractImageData(image);
    }

    // Loads the remote asset asynchronously if there is one, otherwise uses the local resource.
    public void setImage(MenuItem item, int defaultImageId) {
        if (dynamicAsset != null) {
            loadImage(dynamicAsset, item, defaultImageId);
        } else if (imageId != null) {
            item.setIcon(imageId);
        }
    }

    // Loads the remote asset asynchronously if there is one, otherwise uses the local resource.
    public void setImage(ImageView imageView, int defaultImageId) {
        if (dynamicAsset != null) {
            loadImage(dynamicAsset, imageView, defaultImageId);
        } else if (imageId != null) {
            imageView.setImageDrawable(getLocalImage());
        }
    }

    public Drawable getLocalImage() {
        // Unboxes imageId, so call it only when imageId is non-null, as setImage does.
        return VictoriousApp.getAppContext().getResources().getDrawable(imageId);
    }

    public static Drawable getLocalImage(int imageId) {
        return VictoriousApp.getAppContext().getResources().getDrawable(imageId);
    }

    private static void loadImage(String imageUrl, final Object item, final int defaultId) {
        ImageLoader.getInstance().loadImage(imageUrl, new BitmapLoadingListener() {

            // A weak reference, so a pending download does not keep the menu item or view alive;
            // if it has been collected when a callback runs, the result is dropped.
            WeakReference<Object> itemRef = new WeakReference<>(item);

            @Override
            public void loadingComplete(String imageUri, View view, Bitmap loadedImage) {
                Drawable drawable = new BitmapDrawable(VictoriousApp.getAppContext().getResources(),
                        loadedImage);
                Object o = itemRef.get();
                if (o != null) {
                    // Anything that is not a MenuItem is cast to ImageView. Only the two setImage
                    // overloads call loadImage, so those are the only two types it receives.
                    if (o instanceof MenuItem) {
                        ((MenuItem) o).setIcon(drawable);
                    } else {
                        ((ImageView) o).setImageDrawable(drawable);
                    }
                }
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                Object o = itemRef.get();
                if (o != null) {
                    setDefaultImage(o, defaultId);
                }
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                Object o = itemRef.get();
                if (o != null) {
                    setDefaultImage(o, defaultId);
                }
            }
        });
    }

    /**
     * With an image set, the density URL is loaded and defaultResId stands in until the bitmap is
     * cached. Without one, getRemoteAsset returns null and the default resource is returned
     * directly.
     */
    public static Drawable getRemoteImage(TemplateImage templateImage, int defaultResId) {
        String imageUrl = getRemoteAsset(templateImage);

        if (!AppUtils.isEmpty(imageUrl)) {
            return loadImageForResult(imageUrl, defaultResId);
        } else {
            return getLocalImage(defaultResId);
        }
    }

    public static Drawable getImage(TemplateImage templateImage) {
        String imageUrl = getRemoteAsset(templateImage);
        String localAsset = templateImage.getImageUrl();
        Integer colorId;

        // Needs both a remote URL and a resource id resolved from imageUrl; the lookup runs only
        // if the URL check passes. Example: an image set with an unresolvable imageUrl name falls
        // through to getLocalImage, which returns null.
        if (!AppUtils.isEmpty(imageUrl) && ((colorId = UiHelper.getColorByName(localAsset)) != null)) {
            return loadImageForResult(imageUrl, colorId);
        } else {
            return getLocalImage(localAsset);
        }
    }

    public static Drawable loadImageForResult(String imageUrl, final int defaultId) {
        // One-element array so the anonymous listener can write its result into an effectively
        // final local.
        final Drawable[] drawable = new Drawable[]{null};

        ImageLoader.getInstance().loadImage(imageUrl, new BitmapLoadingListener() {

            @Override
            public void loadingComplete(String imageUri, View view, Bitmap loadedImage) {
                drawable[0] = new BitmapDrawable(VictoriousApp.getAppContext().getResources(),
                        loadedImage);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                drawable[0] = getLocalImage(defaultId);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                drawable[0] = getLocalImage(defaultId);
            }
        });

        // Non-null only when the listener ran synchronously before this return (an image already
        // in the memory cache); an asynchronous load returns the default image meanwhile.
        return drawable[0] != null ? drawable[0] : getLocalImage(defaultId);
    }

    public static Drawable getLocalImage(String localAsset) {
        Integer colorId = UiHelper.getColorByName(localAsset);

        // Returns null rather than throwing when the name resolves to no resource id, so callers
        // of getImage must handle a null Drawable.
        if (colorId != null) {
            return VictoriousApp.getAppContext().getResources().getDrawable(colorId);
        } else {
            return null;
        }
    }

    private void extractImageData(TemplateImage data) {
        // imageSet takes precedence. imageUrl is read only when there is no set, and then as a
        // resource name, not as a URL.
        if (data.getImageSet() != null) {
            dynamicAsset = UiHelper.getImageUrlForDensity(data.getImageSet());
        } else if (data.getImageUrl() != null) {
            imageId = UiHelper.getColorByName(data.getImageUrl());
        }
    }

    private static String getRemoteAsset(TemplateImage data) {
        if (data.getImageSet() != null) {
            return UiHelper.getImageUrlForDensity(data.getImageSet());
        } else {
            return null;
        }
    }

    private static void setDefaultImage(Object o, int defaultId) {
    }
}
