/*
 * Shows videos in a RecyclerView with two kinds of row: a row of up to three video thumbnails
 * built from parallel paths and ids arrays, and a preview row built from a single File.
 * getItemViewType picks the kind from whether the row's file is set, and onCreateViewHolder
 * inflates the matching layout. The holder's constructor then wires only the views that layout
 * has. Binding a thumbnail row puts a play icon in each used slot, cancels that slot's earlier
 * task and starts a new ThumbnailTask. Tapping a slot passes a File for its path to the fragment's
 * onVideoSelected, reached through a weak reference held by each holder.
 */
package com.daltaro.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.creator.unicornisland.R;
import com.daltaro.fragments.GalleryFragment;
import com.daltaro.utils.ThumbnailTask;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class GalleryVideoAdapter extends RecyclerView.Adapter<GalleryVideoAdapter.GalleryVideoHolder> {
    /**
     * View type values: getItemViewType returns one of them, and both onCreateViewHolder and the
     * holder constructor branch on it.
     */
    public static final int CONST_VIDEO_GALLERY__VIEW_TYPE_THUMBNAIL = 0;
    public static final int CONST_VIDEO_GALLERY__VIEW_TYPE_PREVIEW = 1;

    private ArrayList<GalleryVideoData> mList;
    private GalleryFragment mFrag;
    private boolean mDataValid;

    /**
     * Holds either the array pair for a thumbnail row or a file for a preview row. The constructor
     * used decides which fields stay null, and a non-null file makes the row a preview.
     */
    public static class GalleryVideoData {
        public String[] paths;
        public long[] ids;
        public File file;

        public GalleryVideoData(String[] paths, long[] ids) {
            this.paths = paths;
            this.ids = ids;
        }

        public GalleryVideoData(File file) {
            this.file = file;
        }
    }

    public static class GalleryVideoHolder extends RecyclerView.ViewHolder {
        private WeakReference<GalleryFragment> mFrag;
        private final View mView;
        private FrameLayout mPreviewLayout;
        private String[] mPaths;
        private long[] mIds;
        private ImageView[] mImages;
        private ThumbnailTask[] mTasks;
        /**
         * Fixed at construction. A preview holder never creates mImages or mTasks, which is why
         * onBindViewHolder checks this before calling bindData.
         */
        private int mType;

        public GalleryVideoHolder(View view, final int type) {
            super(view);
            mView = view;
            mType = type;

            // Thumbnail holders look up the three image views of the shared gallery image layout;
            // the other branch looks up only the preview frame.
            if (mType == CONST_VIDEO_GALLERY__VIEW_TYPE_THUMBNAIL) {
                mTasks = new ThumbnailTask[3];
                mImages = new ImageView[3];
                mImages[0] = (ImageView) mView.findViewById(R.id.adapter_gallery_image_1);
                mImages[1] = (ImageView) mView.findViewById(R.id.adapter_gallery_image_2);
                mImages[2] = (ImageView) mView.findViewById(R.id.adapter_gallery_image_3);
                mImages[0].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        GalleryFragment frag = mFrag.get();

                        // Checks the length as well as the content because a row may carry fewer
                        // than three paths.
                        if (frag != null && mPaths.length > 0 && mPaths[0] != null && !mPaths[0].isEmpty()) {
                            File videoFile = new File(mPaths[0]);
                            frag.onVideoSelected(videoFile);
                        }
                    }
                });
                mImages[1].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        GalleryFragment frag = mFrag.get();

                        if (frag != null && mPaths.length > 1 && mPaths[1] != null && !mPaths[1].isEmpty()) {
                            File videoFile = new File(mPaths[1]);
                            frag.onVideoSelected(videoFile);
                        }
                    }
                });
                mImages[2].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        GalleryFragment frag = mFrag.get();

                        if (frag != null && mPaths.length > 2 && mPaths[2] != null && !mPaths[2].isEmpty()) {
                            File videoFile = new File(mPaths[2]);
                            frag.onVideoSelected(videoFile);
                        }
                    }
                });
            }
            else {
                mPreviewLayout = (FrameLayout) mView.findViewById(R.id.adapter_gallery_video_preview_layout);
                // Returning false leaves touches unconsumed, so they pass on to the layout's
                // normal touch handling.
                mPreviewLayout.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent event) {
                        return false;
                    }
                });
            }
        }

        public void bindData(GalleryFragment frag, String[] paths, long[] ids, final int position) {
            mFrag = new WeakReference<>(frag);
            // CENTER keeps the play icon at its own size in the middle of the slot. The reset
            // covers all three slots, including those the loop below skips.
            mImages[0].setScaleType(ImageView.ScaleType.CENTER);
            mImages[1].setScaleType(ImageView.ScaleType.CENTER);
            mImages[2].setScaleType(ImageView.ScaleType.CENTER);
            mImages[0].setImageDrawable(null);
            mImages[1].setImageDrawable(null);
            mImages[2].setImageDrawable(null);
            mPaths = paths;
            mIds = ids;

            // Stops at three image views; e.g. a row whose paths have length 1 starts one task for
            // slot 0, and slots 1 and 2 stay empty.
            for (int i = 0; i < mPaths.length && i < 3; ++i) {
                // Cancels the task left from this slot's earlier bind before a new one is started.
                if (mTasks[i] != null) {
                    mTasks[i].cancel(true);
                }

                if (mPaths[i] != null && !mPaths[i].isEmpty()) {
                    // The play icon is placed in the slot before its thumbnail task starts.
                    mImages[i].setImageResource(R.drawable.a_play_video_icon);
                    mTasks[i] = new ThumbnailTask(mImages[i], frag, mIds[i], 1);
                    mTasks[i].execute(mPaths[i]);
                }
            }
        }
    }

    public GalleryVideoAdapter(GalleryFragment frag, ArrayList<GalleryVideoData> list){
        mFrag = frag;
        mList = list;
        mDataValid = mList != null;
    }

    @Override
    public GalleryVideoHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View listItem;
        // Stays null for any view type other than the two constants.
        GalleryVideoHolder viewHolder = null;

        if (viewType == CONST_VIDEO_GALLERY__VIEW_TYPE_THUMBNAIL) {
            listItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_gallery_image, parent, false);
            viewHolder = new GalleryVideoHolder(listItem, viewType);
        }
        else if (viewType == CONST_VIDEO_GALLERY__VIEW_TYPE_PREVIEW) {
            listItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_video_preview, parent, false);
            viewHolder = new GalleryVideoHolder(listItem, viewType);
        }

        return viewHolder;
    }

    @Override
    public int getItemViewType(int position){
        // Reads the row directly, so it needs a non-null list; e.g. a row built with
        // GalleryVideoData(file) gives 1, and one built with (paths, ids) gives 0.
        return mList.get(position).file != null ?
                CONST_VIDEO_GALLERY__VIEW_TYPE_PREVIEW : CONST_VIDEO_GALLERY__VIEW_TYPE_THUMBNAIL;
    }

    @Override
    public void onBindViewHolder(GalleryVideoHolder holder, int position) {
        // Both checks throw rather than bind with no list or past its end.
        if (!mDataValid) {
            throw new IllegalStateException("this should only be called when the cursor is valid");
        }
        else if (position >= mList.size()) {
            throw new IllegalStateException("position " + position + " is greater than size");
        }

        GalleryVideoData data = mList.get(position);

        // Binds the thumbnail fields only for thumbnail rows; a preview row has null images and paths.
        if (holder.mType == CONST_VIDEO_GALLERY__VIEW_TYPE_THUMBNAIL) {
            holder.bindData(mFrag, data.paths, data.ids, position);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return mList == null ? 0 : mList.size();
    }
}
