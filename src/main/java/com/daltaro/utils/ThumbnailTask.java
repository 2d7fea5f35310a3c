package com.daltaro.utils;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.daltaro.AppUtils;

import java.lang.ref.WeakReference;

/**
 * Loades a thumbnail for a media item asynchronously
 *
 */
public class ThumbnailTask
    extends AsyncTask<String, Void, Bitmap>
{
    /**
     * The image view rotation
     */
    private int rotation = 0;

    /**
     * The id of the image in the media store
     */
    private long mediaId;

    /**
     * The type of media of the image: 0 for an image, 1 for a video
     */
    private int mediaType;

    /**
     * The image view widget
     */
    private WeakReference<ImageView> imageViewRef;

    /**
     * The activity that contains the widget
     */
    private WeakReference<Activity> activityRef;

    /**
     * 
     * @param imageView The image view to use to show the thumbnail when loaded
     * @param owner The fragment whose activity is used to query the media store
     * @param mediaId The id of the contents in the system
     * @param mediaType The type of the contents to load
     */
    public ThumbnailTask(
        final ImageView imageView,
        final Fragment owner,
        final long mediaId,
        final int mediaType)
    {
        this.imageViewRef = new WeakReference<>(imageView);
        // getActivity may return null, and then loadThumbnail returns null.
        this.activityRef = new WeakReference<>(owner.getActivity());

        this.mediaId = mediaId;
        this.mediaType = mediaType;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.os.AsyncTask#doInBackground(Params[])
     */
    @Override
    protected Bitmap doInBackground(final String... params)
    {
        return loadThumbnail(params);
    }

    /* (non-Javadoc)
     * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
     */
    @Override
    protected void onPostExecute(final Bitmap result)
    {
        showThumbnail(result);
    }

    /**
     * Loads the thumbnail for this media item
     * 
     * @param params The file path or shortcode depending on the media type
     */
    protected Bitmap loadThumbnail(final String... params)
    {
        Bitmap result = null;
        // Without a path parameter, no thumbnail is loaded.
        if (params.length > 0)
        {
            Activity owner = activityRef.get();
            if (owner != null)
            {
                // Media types other than 0 and 1 produce no thumbnail.
                if (mediaType == 0)
                {
                    // The rotation is read here on the background thread and applied in
                    // showThumbnail for images only.
                    rotation = AppUtils.getExifRotation(params[0]);
                    result =
                        MediaStore.Images.Thumbnails.getThumbnail(
                            owner.getContentResolver(),
                            mediaId,
                            MediaStore.Images.Thumbnails.MINI_KIND,
                            null);
                }
                else if (mediaType == 1)
                {
                    result =
                        MediaStore.Video.Thumbnails.getThumbnail(
                            owner.getContentResolver(),
                            mediaId,
                            MediaStore.Video.Thumbnails.MINI_KIND,
                            null);
                }
            }
        }

        return result;
    }

    /**
     * Set the bitmap into the imageview
     * 
     * @param bmp The bitmap to display.
     */
    protected void showThumbnail(Bitmap bmp)
    {
        ImageView iv = imageViewRef.get();

        // Nothing is shown if the view was collected, no bitmap loaded, or the task was cancelled.
        if ((iv != null) && (bmp != null) && !isCancelled())
        {
            if (mediaType == 0)
            {
                iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                iv.setRotation(rotation);
                iv.setImageBitmap(bmp);
            }
            else if (mediaType == 1)
            {
                iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                iv.setImageBitmap(bmp);
            }
        }
    }
}
