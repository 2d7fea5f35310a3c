/*
 * Shows the device's recent images or videos as rows of three in a RecyclerView and reports a
 * picked file, a camera capture or a cancel to a WorkspaceGalleryListener. getInstance packs the
 * mode and flags into arguments, create() unpacks them and asks for gallery permission, and
 * createView() lays out the shelf for that mode. onResume() or a granted permission result then
 * fills the list from a media store cursor. The cursor is kept in a field so onPause() can close
 * it, and each resume queries again. Every pick is wrapped by createMediaUpload with a source tag
 * of "library", "search" or "camera" before it reaches the listener.
 */
package com.daltaro.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.creator.unicornisland.R;
import com.daltaro.AppUtils;
import com.daltaro.adapters.GalleryImageAdapter;
import com.daltaro.adapters.GalleryVideoAdapter;
import com.daltaro.model.MediaUpload;
import com.daltaro.utils.PermissionRequester;

import java.io.File;
import java.util.ArrayList;

/**
 * Screen that lists the device's images or videos so that one can be picked,
 * with optional shortcuts to the camera.
 */
@Deprecated
public class GalleryFragment extends AbstractFragment implements CameraFragment.WorkspaceCameraListener {
    /**
     * Argument keys that getInstance writes and create() reads back.
     */
    public static final String CONST_MODE_KEY = "galleryMode";
    public static final String CONST_ISPROFILE_KEY = "isProfile";
    public static final String CONST_SHOW_CAMERA_ICON = "showCamera";

    /**
     * Each instance keeps its own mode: create() sets it from the arguments, and createView() and
     * populateGallery() read it from here.
     */
    private GalleryMode mGalleryMode;

    private GalleryImageAdapter mGalleryImageAdapter;
    private GalleryVideoAdapter mGalleryVideoAdapter;
    private LinearLayoutManager mLinearLayoutManager;

    private ProgressBar mProgress;
    private RecyclerView mList;
    private RelativeLayout mTopBar;
    private RelativeLayout mSearchButton;
    private RelativeLayout mVideoCameraButton;
    private RelativeLayout mImageCameraButton;

    private TextView mTitle;
    private TextView mNext;
    private TextView mImageCameraLabel;
    private TextView mSearchLabel;
    private TextView mVideoCameraLabel;

    private ImageButton mClose;
    private ImageView mImageCameraIcon;
    private ImageView mSearchIcon;
    private ImageView mVideoCameraIcon;

    private LinearLayout mVideoShelf;
    private LinearLayout mImageShelf;

    /**
     * Receives every result of this screen and is called directly on each selection, back press
     * and camera result, so it must be set before any of these happen.
     */
    private WorkspaceGalleryListener mListener;

    /**
     * Cursor from the latest populateGallery run; it stays open while the list is shown and is
     * closed in onPause.
     */
    private Cursor mCursor;

    /**
     * Passed on to the camera screen when either camera button opens it.
     */
    private boolean mIsProfile;

    private boolean mShowCameraIcon;

    private PermissionRequester mPermissionsHandler;
    /**
     * Holds the result of requestPermissions in create(); when false, the list is filled from
     * onRequestPermissionsResult instead of onResume.
     */
    private boolean mHasPermissions;

    public interface WorkspaceGalleryListener {
        void onGalleryCancel();
        void onGalleryDone(MediaUpload media, String type);
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);

        // A listener given through setGalleryListener is kept, and the activity is used only when
        // none has been set yet.
        if (activity instanceof WorkspaceGalleryListener && mListener == null) {
            mListener = (WorkspaceGalleryListener) activity;
        }
    }

    public enum GalleryMode { IMAGE, VIDEO }

    /**
     * Without arguments the mode stays null and both flags stay false, and createView switches on
     * the mode, so the fragment must be made through getInstance.
     */
    @Override
    protected void create(final Bundle savedInstanceState) {
        final Bundle arguments = getArguments();
        if (arguments != null) {
            mGalleryMode = (GalleryMode) arguments.getSerializable(CONST_MODE_KEY);
            mIsProfile = arguments.getBoolean(CONST_ISPROFILE_KEY);
            mShowCameraIcon = arguments.getBoolean(CONST_SHOW_CAMERA_ICON);
        }

        mPermissionsHandler = new PermissionRequester(PermissionRequester.Permission.GALLERY, mPermissionResultsCallback);
        // The requester gets this fragment so that the grant comes back through
        // onRequestPermissionsResult, and its return value decides whether onResume may query at
        // once.
        mHasPermissions = mPermissionsHandler.requestPermissions(this);
    }

    /**
     * Only the never-ask-again case reacts, with a dialog that cannot be cancelled and that the OK
     * button dismisses; a plain denial does nothing here.
     */
    private PermissionRequester.PermissionCallback mPermissionResultsCallback = new PermissionRequester.PermissionCallback() {

        @Override
        public void onDenied() {
        }

        @Override
        public void onNeverAskAgain() {
            new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_LIGHT)
                    .setTitle(R.string.permission_denied)
                    .setMessage(R.string.permissions_gallery_never_ask_dialog)
                    .setCancelable(false)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, final int which) {
                            dialog.dismiss();
                        }
                    })
                    .show();
        }
    };

    @Override
    protected View createView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Inflated without a parent, so the container does not supply layout parameters for the
        // root.
        final ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.fragment_gallery, null);
        mList = (RecyclerView) layout.findViewById(R.id.fragment_gallery_list);
        mClose = (ImageButton) layout.findViewById(R.id.fragment_gallery_close);
        mTitle = (TextView) layout.findViewById(R.id.fragment_gallery_title);
        mNext = (TextView) layout.findViewById(R.id.fragment_gallery_next);
        mImageCameraLabel = (TextView) layout.findViewById(R.id.fragment_gallery_camera_image_label);
        mSearchLabel = (TextView) layout.findViewById(R.id.fragment_gallery_search_label);
        mVideoCameraLabel = (TextView) layout.findViewById(R.id.fragment_gallery_camera_video_label);
        mImageCameraIcon = (ImageView) layout.findViewById(R.id.fragment_gallery_camera_image_icon);
        mSearchIcon = (ImageView) layout.findViewById(R.id.fragment_gallery_search_icon);
        mVideoCameraIcon = (ImageView) layout.findViewById(R.id.fragment_gallery_camera_video_icon);
        mTopBar = (RelativeLayout) layout.findViewById(R.id.fragment_gallery_topbar);
        mSearchButton = (RelativeLayout) layout.findViewById(R.id.fragment_gallery_search_button);
        mVideoCameraButton = (RelativeLayout) layout.findViewById(R.id.fragment_gallery_camera_video_button);
        mImageCameraButton = (RelativeLayout) layout.findViewById(R.id.fragment_gallery_camera_image_button);
        mVideoShelf = (LinearLayout) layout.findViewById(R.id.fragment_gallery_video_shelf);
        mImageShelf = (LinearLayout) layout.findViewById(R.id.fragment_gallery_image_shelf);
        mProgress = (ProgressBar) layout.findViewById(R.id.fragment_gallery_progress);
        mLinearLayoutManager = new LinearLayoutManager(getActivity());
        mList.setLayoutManager(mLinearLayoutManager);

        // The next button starts hidden and neither mode shows it.
        mNext.setVisibility(View.GONE);

        // IMAGE shows the image shelf and VIDEO the video shelf, each with its own title.
        switch (mGalleryMode) {
            case IMAGE:
                mTitle.setText(R.string.image_post);
                mVideoShelf.setVisibility(View.GONE);
                mImageShelf.setVisibility(View.VISIBLE);
                mNext.setVisibility(View.GONE);
                break;

            case VIDEO:
                mTitle.setText(R.string.video_post);
                mVideoShelf.setVisibility(View.VISIBLE);
                mImageShelf.setVisibility(View.GONE);
                break;

            default:
                break;
        }

        mClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                onBackPressed();
            }
        });

        // Both camera buttons appear together; each opens the camera in its own mode with the
        // profile flag and registers this fragment, so a capture comes back through onCameraDone.
        if (mShowCameraIcon) {
            mImageCameraButton.setVisibility(View.VISIBLE);
            mVideoCameraButton.setVisibility(View.VISIBLE);
            mImageCameraButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CameraFragment fragment =
                        CameraFragment.getInstance(GalleryFragment.this.getFragmentManager(), CameraFragment.CameraDeepLinkMode.IMAGE, mIsProfile);
                    fragment.setCameraListener(GalleryFragment.this);
                }
            });
            mVideoCameraButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CameraFragment fragment =
                        CameraFragment.getInstance(GalleryFragment.this.getFragmentManager(), CameraFragment.CameraDeepLinkMode.VIDEO, mIsProfile);
                    fragment.setCameraListener(GalleryFragment.this);
                }
            });
        }
        else {
            mImageCameraButton.setVisibility(View.GONE);
            mVideoCameraButton.setVisibility(View.GONE);
        }

        return layout;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the list is rebuilt from the media store each time the screen
        // comes back.
        if (mHasPermissions) {
            populateGallery();
        }
    }

    /**
     * Queries the recent images or videos for the current mode and packs them into rows of three
     * path and id pairs, dropping entries whose file is gone from disk. Example: seven cursor rows
     * where the fifth file is missing give rows [1,2,3] and [4,6,7]. A row can hold fewer than
     * three, with null paths and zero ids in the unused slots, and it is empty when every
     * remaining file is missing. Each call replaces the adapter with a new one.
     */
    private void populateGallery() {
        mProgress.setVisibility(View.GONE);

        if (mGalleryMode == GalleryMode.IMAGE) {
            mCursor = AppUtils.getRecentImagesCursor(getActivity());
            ArrayList<GalleryImageAdapter.GalleryImageData> imageGroup = new ArrayList<>();

            // A null cursor leaves the group empty, so the adapter is set with no rows.
            if (mCursor != null) {
                int i = 0;
                while (i < mCursor.getCount()) {
                    String[] paths = new String[3];
                    long[] ids = new long[3];
                    int j = 0;
                    // Fill a row of three with files that still exist, skipping missing ones.
                    for (; j < 3 && i < mCursor.getCount(); i++) {
                        // i advances whether or not the file exists, so the outer loop always ends
                        // once every cursor row has been read.
                        mCursor.moveToPosition(i);
                        // DATA gives the file path that is checked on disk, and _ID gives the
                        // media store id kept with it.
                        String path = mCursor.getString(mCursor.getColumnIndex(MediaStore.Images.Media.DATA));
                        long id = mCursor.getLong(mCursor.getColumnIndex(MediaStore.Images.Media._ID));
                        if (new File(path).exists()) {
                            paths[j] = path;
                            ids[j] = id;
                            j++;
                        }
                    }
                    GalleryImageAdapter.GalleryImageData imageData = new GalleryImageAdapter.GalleryImageData(paths, ids);
                    imageGroup.add(imageData);
                }
            }

            mGalleryImageAdapter = new GalleryImageAdapter(this, imageGroup);
            mList.setAdapter(mGalleryImageAdapter);

        } else if (mGalleryMode == GalleryMode.VIDEO) {
            mCursor = AppUtils.getRecentVideosCursor(getActivity());
            ArrayList<GalleryVideoAdapter.GalleryVideoData> videoGroup = new ArrayList<>();

            if (mCursor != null) {
                int i = 0;
                // Same row-of-three grouping as the image branch, reading the video columns.
                while (i < mCursor.getCount()) {
                    String[] paths = new String[3];
                    long[] ids = new long[3];
                    int j = 0;
                    // Fill a row of three with files that still exist, skipping missing ones.
                    for (; j < 3 && i < mCursor.getCount(); i++) {
                        mCursor.moveToPosition(i);
                        String path = mCursor.getString(mCursor.getColumnIndex(MediaStore.Video.Media.DATA));
                        long id = mCursor.getLong(mCursor.getColumnIndex(MediaStore.Video.Media._ID));
                        if (new File(path).exists()) {
                            paths[j] = path;
                            ids[j] = id;
                            j++;
                        }
                    }
                    GalleryVideoAdapter.GalleryVideoData videoData = new GalleryVideoAdapter.GalleryVideoData(paths, ids);
                    videoGroup.add(videoData);
                }
            }

            mGalleryVideoAdapter = new GalleryVideoAdapter(this, videoGroup);
            mList.setAdapter(mGalleryVideoAdapter);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closing here pairs with the new query in onResume, and the isClosed check skips a cursor
        // that is already closed.
        if (mCursor != null && !mCursor.isClosed()) {
            mCursor.close();
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a result that is not cancelled, has intent data and has request code 9103 is used;
        // its "data" extra is parsed as a Uri, and the file at that path is sent as an image
        // tagged "search" if it exists.
        if (resultCode != Activity.RESULT_CANCELED) {
            if (data != null && requestCode == 9103) {

                Uri selectedImageUri = Uri.parse(data.getStringExtra("data"));
                File file = new File(selectedImageUri.getPath());

                if (file.exists()) {
                    mListener.onGalleryDone(createMediaUpload(file, "search"), "image");
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The list is filled only when handlePermissionResult returns true for this result.
        if (mPermissionsHandler.handlePermissionResult(this, requestCode, grantResults)) {
            populateGallery();
        }
    }

    /**
     * Listener on gallery adapter for when an image is selected in the gallery view.
     * @param media what media was selected.
     */
    public void onImageSelected(final File media) {
        // Tagged "library" because the file was picked from this list.
        mListener.onGalleryDone(createMediaUpload(media, "library"), "image");
    }

    /**
     * Listener on gallery adapter for when a video was selected in the gallery view.
     * @param media which video was selected.
     */
    public void onVideoSelected(final File media) {
        mListener.onGalleryDone(createMediaUpload(media, "library"), "video");
    }

    /**
     * Stores the file's absolute path and a source tag for how it was picked: "library" from the
     * list, "search" from the activity result, "camera" from the camera screen.
     */
    private MediaUpload createMediaUpload(File media, String globalSearchSource) {
        MediaUpload mediaUpload = new MediaUpload();
        mediaUpload.setMediaData(media.getAbsolutePath());
        mediaUpload.setMediaSource(globalSearchSource);
        return mediaUpload;
    }

    @Override
    public boolean onBackPressed() {
        mListener.onGalleryCancel();
        return true;
    }

    @Override
    public void onCameraDone(final File out, final String type) {
        // The type comes from the camera, not from this screen's mode, so an image gallery can
        // return a video taken with the video camera button.
        mListener.onGalleryDone(createMediaUpload(out, "camera"), type);
    }

    @Override
    public void onCameraCancel() {
        // Nothing happens when the camera is cancelled.
    }

    /**
     * Calling this before the fragment attaches keeps onAttach from using the host activity as the
     * listener.
     */
    public void setGalleryListener(final WorkspaceGalleryListener listener) {
        mListener = listener;
    }

    /**
     * Create a new instance of a GalleryFragment.
     *
     * @param mode gallery mode we are in (image or video).
     * @return instance of the fragment.
     */
    public static GalleryFragment getInstance(final GalleryMode mode,
            final boolean isProfile,
            final boolean showCameraToggle) {

        // The mode goes in as a Serializable enum and the two flags as booleans, under the keys
        // that create() reads.
        Bundle args = new Bundle();
        args.putSerializable(CONST_MODE_KEY, mode);
        args.putBoolean(CONST_ISPROFILE_KEY, isProfile);
        args.putBoolean(CONST_SHOW_CAMERA_ICON, showCameraToggle);
        GalleryFragment f = new GalleryFragment();
        f.setArguments(args);
        return f;
    }
}
