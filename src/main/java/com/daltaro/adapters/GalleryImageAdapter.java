/*
 * Shows gallery images in rows of up to three thumbnails, with each row built from one
 * GalleryImageData whose paths and ids arrays line up by index. onBindViewHolder passes the row's
 * arrays and the fragment to the holder. The holder clears its three image views, cancels any
 * thumbnail task still held for a reused slot and starts a ThumbnailTask for each non-empty path.
 * Tapping a thumbnail hands a File for that path to the fragment's onImageSelected. The holder
 * keeps the fragment only through a weak reference, so a tap after the fragment has been collected
 * does nothing.
 */
package com.daltaro.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.creator.unicornisland.R;
import com.daltaro.fragments.GalleryFragment;
import com.daltaro.utils.ThumbnailTask;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class GalleryImageAdapter extends RecyclerView.Adapter<GalleryImageAdapter.GalleryImageHolder> {
    /**
     * True only when the constructor got a non-null list; onBindViewHolder refuses to bind
     * otherwise.
     */
    private boolean mDataValid;
    private GalleryFragment mFrag;
    private ArrayList<GalleryImageData> mList;

    /**
     * One row: paths[i] and ids[i] describe the i-th thumbnail. Only the first three entries are
     * shown, and a null or empty path leaves its slot blank.
     */
    public static class GalleryImageData {
        public String[] paths;
        public long[] ids;

        public GalleryImageData(String[] paths, long[] ids) {
            this.paths = paths;
            this.ids = ids;
        }
    }

    public static class GalleryImageHolder extends RecyclerView.ViewHolder {
        /**
         * A weak reference does not keep the fragment reachable, so a holder kept in the recycler
         * pool does not hold it in memory.
         */
        private WeakReference<GalleryFragment> mFrag;
        private final View mGalleryImageView;
        private String[] mPaths;
        private long[] mIds;
        private ImageView[] mImages;
        /**
         * One task per slot, kept so that a later bind can cancel it before the slot shows another
         * row.
         */
        private ThumbnailTask[] mTasks;

        public GalleryImageHolder(View view) {
            super(view);
            mTasks = new ThumbnailTask[3];
            mGalleryImageView = view;
            mImages = new ImageView[3];
            mImages[0] = (ImageView) mGalleryImageView.findViewById(R.id.adapter_gallery_image_1);
            mImages[1] = (ImageView) mGalleryImageView.findViewById(R.id.adapter_gallery_image_2);
            mImages[2] = (ImageView) mGalleryImageView.findViewById(R.id.adapter_gallery_image_3);
            mImages[0].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GalleryFragment frag = mFrag.get();

                    // Checks the length as well as the content because a row may carry fewer than
                    // three paths.
                    if (frag != null && mPaths.length > 0 && mPaths[0] != null && !mPaths[0].isEmpty()) {
                        File imageFile = new File(mPaths[0]);
                        frag.onImageSelected(imageFile);
                    }
                }
            });
            mImages[1].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GalleryFragment frag = mFrag.get();

                    if (frag != null && mPaths.length > 1 && mPaths[1] != null && !mPaths[1].isEmpty()) {
                        File imageFile = new File(mPaths[1]);
                        frag.onImageSelected(imageFile);
                    }
                }
            });
            mImages[2].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GalleryFragment frag = mFrag.get();

                    if (frag != null && mPaths.length > 2 && mPaths[2] != null && !mPaths[2].isEmpty()) {
                        File imageFile = new File(mPaths[2]);
                        frag.onImageSelected(imageFile);
                    }
                }
            });
        }

        public void bindData(GalleryFragment frag, String[] paths, long[] ids) {
            mFrag = new WeakReference<GalleryFragment>(frag);
            // All three slots are reset first. A recycled holder still shows the previous row's
            // image, frame and rotation, and the loop below never touches slots beyond
            // paths.length.
            mImages[0].setImageDrawable(null);
            mImages[1].setImageDrawable(null);
            mImages[2].setImageDrawable(null);
            mImages[0].setBackground(null);
            mImages[1].setBackground(null);
            mImages[2].setBackground(null);
            mImages[0].setRotation(0);
            mImages[1].setRotation(0);
            mImages[2].setRotation(0);

            mPaths = paths;
            mIds = ids;

            // Stops at three because the layout has three image views; e.g. paths of length 2 fill
            // slots 0 and 1 and leave slot 2 blank.
            for (int i = 0; i < mPaths.length && i < 3; ++i) {
                // Cancels the task started for this slot by an earlier bind, so it is not left
                // running for a view that now shows another row.
                if (mTasks[i] != null) {
                    mTasks[i].cancel(true);
                }

                if (mPaths[i] != null && !mPaths[i].isEmpty()) {
                    // The frame is set only for slots that get a path, so empty slots stay without
                    // a border.
                    mImages[i].setBackgroundResource(R.drawable.rect_stroke);
                    mTasks[i] = new ThumbnailTask(mImages[i], frag, mIds[i], 0);
                    mTasks[i].execute(mPaths[i]);
                }
            }
        }
    }

    public GalleryImageAdapter(GalleryFragment frag, ArrayList<GalleryImageData> list){
        mFrag = frag;
        mList = list;
        mDataValid = list != null;
    }

    @Override
    public GalleryImageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View listItem = inflater.inflate(R.layout.adapter_gallery_image, parent, false);
        return new GalleryImageHolder(listItem);
    }

    @Override
    public void onBindViewHolder(GalleryImageHolder holder, int position) {
        // Both checks throw rather than bind with no list or past its end.
        if (!mDataValid) {
            throw new IllegalStateException("this should only be called when the cursor is valid");
        }
        else if (position >= mList.size()) {
            throw new IllegalStateException("couldn't move cursor to position " + position);
        }

        // Each holder gets the adapter's fragment, so taps on every row report to the same
        // fragment.
        GalleryImageData data = mList.get(position);

        holder.bindData(mFrag, data.paths, data.ids);
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so onBindViewHolder is not reached for it through
        // normal use.
        return mList == null ? 0 : mList.size();
    }
}
