/*
 * Runs a media workspace where the caller picks, captures or edits an image or video, then either
 * gets the resulting file back as an activity result or publishes it with a caption. Callers start
 * it through the static launch helpers, which pack a WorkspaceMode, a request code and an optional
 * file and sequence into the intent; createPage reads these, and launchForMode opens a gallery,
 * camera, native picker or editor. The fragments report back through the listener callbacks, which
 * switch on the same mode to return a Uri, open the next editor or show the publish dialog. The
 * publish dialog fills the shared MediaUpload with the caption and social tokens and starts the
 * upload. Results go back through returnUriResult, returnSerializableResult or finishCancelled,
 * which all echo the request code.
 */
package com.daltaro.activities;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.creator.unicornisland.R;
import com.facebook.AccessToken;
import com.daltaro.AppToolkit;
import com.daltaro.AppUtils;
import com.daltaro.UiHelper;
import com.daltaro.UserPreferences;
import com.daltaro.api.NetworkIoException;
import com.daltaro.api.callback.UploadNotifier;
import com.daltaro.fragments.CameraFragment;
import com.daltaro.fragments.EditImageFragment;
import com.daltaro.fragments.EditVideoFragment;
import com.daltaro.fragments.GalleryFragment;
import com.daltaro.model.Component;
import com.daltaro.model.ComponentAwareHandler;
import com.daltaro.model.MediaUpload;
import com.daltaro.model.Sequence;
import com.daltaro.model.Speed;
import com.daltaro.net.Requests;
import com.daltaro.utils.FacebookLoginHelper;
import com.daltaro.video.VideoProcessor;
import com.sileria.android.Resource;
import com.sileria.util.IO;
import com.sileria.util.Utils;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.Serializable;

@Deprecated
public class WorkspaceActivity extends BaseActivity
        implements CameraFragment.WorkspaceCameraListener, EditImageFragment.WorkspaceImageListener,
        EditVideoFragment.WorkspaceVideoListener, GalleryFragment.WorkspaceGalleryListener
{
    /**
     * Chooses both the first screen in launchForMode and how each done callback routes its result;
     * a mode not listed in a given switch falls to that switch's default, so GIF_EDIT, GIPHY_GIF
     * and GIF_PUBLISH open nothing at launch.
     */
    public enum WorkspaceMode
    {
        IMAGE, IMAGE_PROFILE, VIDEO, IMAGE_EDIT, VIDEO_EDIT, GIF_EDIT, GIPHY_GIF, IMAGE_EXTERNAL_PUBLISH, IMAGE_PUBLISH, VIDEO_EXTERNAL_PUBLISH, VIDEO_PUBLISH, GIF_PUBLISH, IMAGE_REMIX, IMAGE_REMIX_MEME, VIDEO_REMIX, VIDEO_REMIX_GIF, VIDEO_REMIX_MEME, CREATE_IMAGE_NATIVE, CREATE_VIDEO_NATIVE, CREATE_IMAGE_APP, CREATE_VIDEO_APP, IMAGE_GALLERY_NATIVE, VIDEO_GALLERY_NATIVE, GALLERY_NATIVE
    }

    /**
     * Caps the publish caption at 255 characters as it is typed.
     */
    private static final InputFilter[] captionFilters = new InputFilter[] {new InputFilter.LengthFilter(255)};
    private BroadcastReceiver broadcastReceiver;
    /**
     * Read once from the intent in createPage and never changed, so every callback routes on the
     * mode the caller asked for.
     */
    private WorkspaceMode mode;
    /**
     * Set by the gallery, image and video callbacks and read by the publish button and
     * uploadMedia, so one of those callbacks must run before a publish.
     */
    private MediaUpload mediaUpload;
    private File mediaFile;
    private EditText captionField;
    private Dialog publishDialog;
    /**
     * The file behind the currently shown publish dialog; onSaveInstanceState reads it into
     * mediaBytes and onResume writes it back if it has been deleted.
     */
    private File outputFile;
    private byte[] mediaBytes;
    private UploadNotifier uploadTask;
    /**
     * Defaults to "library" in createPage and is replaced by the source of the MediaUpload passed
     * to onGalleryDone; it is copied onto the upload when the user publishes.
     */
    private String mediaSource;
    private Sequence sequence;
    private TwitterAuthClient twitterAuthClient;
    /**
     * Echoed back in every result intent so the caller can match the result to its request;
     * defaults to 0 when the extra is absent.
     */
    private int requestCode;
    private String streamId;
    /**
     * Id returned by committing the gallery fragment to the back stack; it stays 0 in modes that
     * never show the gallery, and the cancel callbacks use that 0 to choose a plain pop.
     */
    private int backStackTransactionId;

    @Override
    protected void createPage(Bundle savedInstanceState)
    {
        // Skips all setup when the activity is already finishing, so no layout is inflated and no
        // fragment is started.
        if (!isFinishing()) {
            setContentView(R.layout.activity_workspace);

            // The extras are always present when the intent comes from buildIntent, because it
            // always puts the mode and request code.
            mode = (WorkspaceMode)getIntent().getExtras().getSerializable("workspaceMode");
            requestCode = getIntent().getExtras().getInt("requestCode", 0);
            mediaFile = (File)getIntent().getExtras().getSerializable("file");
            streamId = getIntent().getExtras().getString("streamId");
            sequence = (Sequence)getIntent().getExtras().getSerializable("sequence");

            // assume library - will use this setting in case  media is sent directly to workspace without pre-processing
            mediaSource = "library";

            // determine the action to take based on the mode and set UI accordingly
            launchForMode();
        }
    }


    @Override
    protected void onResume()
    {
        super.onResume();

        // restore the media file behind the publish dialog if needed
        if ((publishDialog != null) && publishDialog.isShowing()) {
            // Writes the saved bytes back only when the file has gone missing; an existing file is
            // left as it is.
            if ((outputFile != null) && (!outputFile.exists()) && (mediaBytes != null)) {
                FileOutputStream outputStream = null;
                try {
                    outputStream = new FileOutputStream(outputFile);
                    outputStream.write(mediaBytes);
                } catch (IOException e) {
                    AppUtils.handleError(e);
                } finally {
                    IO.close(outputStream);
                }
            }
        }
    }

    @Override
    protected void onStart()
    {
        super.onStart();

        // keeps the screen from auto timing out while in the workspace
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onStop()
    {
        super.onStop();

        // Clears the keep-screen-on flag that onStart set, so it applies only while the workspace
        // is visible.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        if (broadcastReceiver != null) {
            unregisterReceiver(broadcastReceiver);
        }
    }


    /**
     * While the publish dialog is open, the output file is read into memory so onResume can
     * rewrite the file if it has gone missing before the user publishes.
     */
    @Override
    protected void onSaveInstanceState(Bundle outstate)
    {
        if ((publishDialog != null) && publishDialog.isShowing()) {
            if ((outputFile != null) && (outputFile.exists())) {
                RandomAccessFile fd = null;

                try {
                    fd = new RandomAccessFile(outputFile, "r");
                    // The file length is cast to int, so this buffer holds the whole media file in
                    // memory for as long as the dialog stays open.
                    mediaBytes = new byte[(int)fd.length()];
                    fd.readFully(mediaBytes);
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    IO.close(fd);
                }
            }
        }

        // The bytes stay in memory only and are not written to the saved state, which cannot hold
        // a large media file.
        super.onSaveInstanceState(outstate);
    }


    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);

        // onSaveInstanceState leaves the "file" key empty, so this is null when no bytes were
        // saved.
        mediaBytes = savedInstanceState.getByteArray("file");
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // 8000, 8001 and 8002 are the request codes used by launchImageCapture, launchVideoCapture
        // and openGalleryPicker respectively.
        if ((requestCode == 8000) && (resultCode == Activity.RESULT_OK)) {
            // from camera capture
            // just pass the result through for logic done in the calling activity
            returnUriResult(Uri.fromFile(mediaFile), "image");
        } else if ((requestCode == 8001) && (resultCode == Activity.RESULT_OK)) {
            // from camera capture
            // open the recorded video in the editor
            openVideoEditor(mediaFile, "video", EditVideoFragment.VideoMode.NULL, false, false);
        } else if ((requestCode == 8002) && (resultCode == Activity.RESULT_OK)) {
            // from file picker
            // if the file is returned from Google Photos we need to use the Uri directly
            Uri mediaUri = data.getData();
            // A Google Photos content Uri is returned as is, with type "image", and none of the
            // path lookup below is tried.
            if ("content".equals(mediaUri.getScheme()) && (AppUtils.isGooglePhotosUri(mediaUri))) {
                returnUriResult(mediaUri, "image");
                return;
            } else {
                String filePath = AppUtils.getFilePathFromUri(getBaseContext(), mediaUri);
                String mimeType = (filePath != null) ? AppUtils.getMimeType(filePath) : null;

                // Only a resolved path whose mime type contains "video" goes to the video editor;
                // everything else is returned directly.
                if (mimeType != null && mimeType.contains("video")) {
                    mediaFile = new File(filePath);
                    openVideoEditor(mediaFile, "video", EditVideoFragment.VideoMode.NULL, false, false);
                } else {
                    // Falls back to the picker's own Uri when no file path could be resolved, and
                    // to "image" when no mime type was found.
                    returnUriResult((filePath != null) ? Uri.fromFile(new File(filePath)) : mediaUri, (mimeType != null) ? mimeType : "image");
                }
            }
        } else if (((requestCode == 8000)
                    || (requestCode == 8001)
                    || (requestCode == 8002)) && (resultCode == Activity.RESULT_CANCELED)) {
            // action was cancelled
            finishCancelled();
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Launch the appropriate fragment for the current mode
     * If it is native editing, open the camera/gallery
     */
    private void launchForMode()
    {
        GalleryFragment fragment;

        switch (mode) {
            case IMAGE:
            case IMAGE_PUBLISH:
            case IMAGE_EDIT:
                fragment = GalleryFragment.getInstance(GalleryFragment.GalleryMode.IMAGE, false, true);
                // Keeps the commit id so onImageCancel and onVideoCancel can pop back to this
                // gallery instead of leaving the workspace.
                backStackTransactionId = getFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).addToBackStack(null).commit();
                break;
            case IMAGE_PROFILE:
                // Same image gallery as the IMAGE case, but the second flag is true for profile
                // pictures.
                fragment = GalleryFragment.getInstance(GalleryFragment.GalleryMode.IMAGE, true, true);
                backStackTransactionId = getFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).addToBackStack(null).commit();
                break;
            case VIDEO:
            case VIDEO_EDIT:
            case VIDEO_PUBLISH:
                fragment = GalleryFragment.getInstance(GalleryFragment.GalleryMode.VIDEO, false, true);
                backStackTransactionId = getFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).addToBackStack(null).commit();
                break;
            case IMAGE_REMIX:
                // Remix and external publish modes skip the picker and edit the file passed in the
                // intent, so the caller must supply one.
                EditImageFragment.showEditImage(getFragmentManager(), mediaFile, EditImageFragment.EDIT_IMAGE_DEEPLINK_NONE);
                break;
            case VIDEO_REMIX:
                openVideoEditor(mediaFile, "video", EditVideoFragment.VideoMode.NULL, true, false);
                break;
            case VIDEO_REMIX_GIF:
                openVideoEditor(mediaFile, "gif", EditVideoFragment.VideoMode.GIF, true, false);
                break;
            case IMAGE_REMIX_MEME:
                EditImageFragment.showEditImage(getFragmentManager(), mediaFile, EditImageFragment.EDIT_IMAGE_DEEPLINK_MEME);
                break;
            case VIDEO_REMIX_MEME:
                openVideoEditor(mediaFile, "video", EditVideoFragment.VideoMode.MEME, true, false);
                break;
            case IMAGE_EXTERNAL_PUBLISH:
                EditImageFragment.showEditImage(getFragmentManager(), mediaFile, EditImageFragment.EDIT_IMAGE_DEEPLINK_NONE);
                break;
            case VIDEO_EXTERNAL_PUBLISH:
                openVideoEditor(mediaFile, "video", EditVideoFragment.VideoMode.NULL, true, false);
                break;
            case CREATE_IMAGE_NATIVE:
                // open native camera immediately
                launchImageCapture();
                break;

            case CREATE_VIDEO_NATIVE:
                // open native camera immediately
                launchVideoCapture();
                break;

            case CREATE_IMAGE_APP:
                // show our camera fragment
                openCamera(true);
                break;

            case CREATE_VIDEO_APP:
                // show our camera fragment
                openCamera(false);
                break;

            case IMAGE_GALLERY_NATIVE:
                openGalleryPicker(true, false);
                break;
            case VIDEO_GALLERY_NATIVE:
                openGalleryPicker(false, true);
                break;
            case GALLERY_NATIVE:
                openGalleryPicker(true, true);
                break;
            default:
                break;
        }
    }

    @Override
    public void onCameraDone(File file, String mimeType)
    {
        // Wraps the captured file in a MediaUpload tagged with "camera" as its source, so camera
        // output follows the same routing as a gallery pick.
        MediaUpload upload = new MediaUpload();
        upload.setMediaData(file.getAbsolutePath());
        upload.setMediaSource("camera");

        onGalleryDone(upload, mimeType);
    }

    @Override
    public void onCameraCancel()
    {
        finishCancelled();
    }

    @Override
    public void onGalleryDone(MediaUpload mediaUpload, String mimeType)
    {
        // cache the media source and upload object
        this.mediaUpload = mediaUpload;
        // Overrides the "library" default with whatever source the gallery or camera reported.
        mediaSource = this.mediaUpload.getMediaSource();

        // process based upon mode
        File file = new File(this.mediaUpload.getMediaData());

        switch (mode) {
            case IMAGE:
            case VIDEO:
            case IMAGE_PROFILE:
            case CREATE_IMAGE_APP:
                // These modes only want the selected file, so the workspace finishes at once with
                // its Uri.
                returnUriResult(Uri.fromFile(file), mimeType);
                break;

            case IMAGE_PUBLISH:
            case IMAGE_EDIT:
                EditImageFragment.showEditImage(getFragmentManager(), file, EditImageFragment.EDIT_IMAGE_DEEPLINK_NONE);
                break;

            case VIDEO_PUBLISH:
                openVideoEditor(file, "video", EditVideoFragment.VideoMode.NULL, false, false);
                break;

            case VIDEO_EDIT:
            case CREATE_VIDEO_APP:
                openVideoEditor(file, "video", EditVideoFragment.VideoMode.NULL, false, false);
                break;
            case GIF_PUBLISH:
                openVideoEditor(file, "gif", EditVideoFragment.VideoMode.NULL, false, false);
                break;
            // Modes that have no gallery step end the workspace as cancelled.
            default:
                finishCancelled();
                break;
        }
    }

    @Override
    public void onGalleryCancel()
    {
        finishCancelled();
    }


    @Override
    public void onImageDone(MediaUpload upload)
    {
        this.mediaUpload = upload;
        // The editor may write a new file, so mediaFile is reset to the upload's data path before
        // it is used.
        mediaFile = new File(this.mediaUpload.getMediaData());
        // The stream id from the intent is copied onto the upload only when the caller supplied
        // one.
        if (streamId != null) {
            this.mediaUpload.setStreamId(streamId);
        }

        switch (mode) {
            case IMAGE_EDIT:
            case CREATE_IMAGE_APP:
                returnUriResult(Uri.fromFile(mediaFile), "image");
                break;
            case IMAGE_REMIX:
            case IMAGE_REMIX_MEME:
            case VIDEO_REMIX_MEME:
                // Remix modes fall through into the publish branch after the sequence is applied;
                // if there is no sequence, finishCancelled has already run, and showPublishDialog
                // then shows nothing because isFinishing() is true.
                applySequenceToUpload(mediaUpload);
            case IMAGE_EXTERNAL_PUBLISH:
            case IMAGE_PUBLISH:
            case VIDEO_PUBLISH:
                // Decodes the edited image at full size to use as the preview in the publish
                // dialog.
                Bitmap bitmap = BitmapFactory.decodeFile(mediaFile.getAbsolutePath());
                showPublishDialog(mediaFile, bitmap);
                break;
            default:
                finishCancelled();
                break;
        }
    }

    @Override
    public void onImageCancel()
    {
        // With no recorded gallery transaction, only the top entry is popped; otherwise the stack
        // is popped down to the gallery, which stays because flag 0 is not inclusive.
        if (backStackTransactionId == 0) {
            getFragmentManager().popBackStackImmediate();
        } else {
            getFragmentManager().popBackStackImmediate(backStackTransactionId, 0);
        }
        // Leaves the workspace only when nothing is left on the back stack, as in remix modes
        // where the editor was the first screen.
        if (getFragmentManager().getBackStackEntryCount() == 0) {
            finishCancelled();
        }
    }

    @Override
    public void onVideoDone(File file)
    {
        // Sends a finished video file to the image editor with the meme deep link, so the video
        // becomes the input for a meme.
        EditImageFragment.showEditImage(getFragmentManager(), file, EditImageFragment.EDIT_IMAGE_DEEPLINK_MEME);
    }

    @Override
    public void onVideoDone(MediaUpload upload)
    {
        this.mediaUpload = upload;

        if (streamId != null) {
            this.mediaUpload.setStreamId(streamId);
        }

        switch (mode) {
            case VIDEO_REMIX:
            case VIDEO_REMIX_GIF:
                // As in onImageDone, remix modes apply the parent sequence and fall through into
                // the publish branch.
                applySequenceToUpload(mediaUpload);
            case VIDEO_PUBLISH:
            case GIF_PUBLISH:
            case VIDEO_EXTERNAL_PUBLISH:
                mediaFile = new File(this.mediaUpload.getMediaData());
                Bitmap thumbnail = null;
                try {
                    // A NetworkIoException from the extraction leaves thumbnail null, and the
                    // dialog is still shown.
                    thumbnail = VideoProcessor.getInstance().extractThumbnail(mediaFile, 96);
                } catch (NetworkIoException e) {
                }
                showPublishDialog(mediaFile, thumbnail);
                break;

            // These modes return the edited video to the caller instead of publishing it.
            case VIDEO_EDIT:
            case CREATE_VIDEO_NATIVE:
            case CREATE_VIDEO_APP:
            case GALLERY_NATIVE:
                mediaFile = new File(this.mediaUpload.getMediaData());
                returnUriResult(Uri.fromFile(mediaFile), "video");
                break;

            default:
                finishCancelled();
                break;
        }
    }

    @Override
    public void onVideoCancel()
    {
        // Same back stack handling as onImageCancel, applied when the video editor is cancelled.
        if (backStackTransactionId == 0) {
            getFragmentManager().popBackStackImmediate();
        } else {
            getFragmentManager().popBackStackImmediate(backStackTransactionId, 0);
        }
        if (getFragmentManager().getBackStackEntryCount() == 0) {
            finishCancelled();
        }
    }

    private Parcelable getFileUri(File file)
    {
        Context context = getApplicationContext();
        // Builds a content Uri under the "<package>.provider" authority so the external camera app
        // can write into the app's temporary file.
        return FileProvider.getUriForFile(getApplicationContext(), (context.getApplicationContext().getPackageName() + ".provider"), file);
    }

    private void launchImageCapture()
    {
        // open native camera intent
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // When the temporary file cannot be created, no intent is started and the workspace stays
        // on its empty layout.
        mediaFile = AppUtils.createTempPhotoFile();
        if (mediaFile != null) {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, getFileUri(mediaFile));
            startActivityForResult(intent, 8000);
        }
    }

    private void launchVideoCapture()
    {
        // open native camera intent
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);

        mediaFile = AppUtils.createTempVideoFile();
        if (mediaFile != null) {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, getFileUri(mediaFile));
            startActivityForResult(intent, 8001);
        }
    }

    private void openGalleryPicker(boolean allowImages, boolean allowVideo)
    {
        String type = (allowImages && allowVideo) ? "image/*,video/*" : (allowImages ? "image/*" : "video/*");

        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType(type);
        startActivityForResult(intent, 8002);
    }

    private void openVideoEditor(File videoFile, String type, EditVideoFragment.VideoMode mode, boolean remix, boolean externalPublish)
    {
        // On a 64-bit ABI with a non-null file, the editor is skipped and the file is returned
        // directly with the given type; otherwise the editor fragment is created even when the
        // file is null.
        if (AppUtils.is64BitAbi() && (videoFile != null)) {
            returnUriResult(Uri.fromFile(videoFile), type);
        } else {
            EditVideoFragment.createAndPrepareFragment(getFragmentManager(), videoFile, mode, remix, externalPublish);
        }
    }

    private void openCamera(boolean capturePhoto)
    {
        // The fragment is obtained through the fragment manager, and this activity is then set as
        // its listener so onCameraDone and onCameraCancel come back here.
        CameraFragment cameraFragment = CameraFragment.getInstance(getFragmentManager(), capturePhoto ? CameraFragment.CameraDeepLinkMode.IMAGE : CameraFragment.CameraDeepLinkMode.VIDEO, false);
        cameraFragment.setCameraListener(this);
    }

    /**
     * Shows the dialog that allows the user to add a caption and share to an enabled social network.
     */
    public void showPublishDialog(final File file, Bitmap bitmap)
    {
        // outputFile is set even when a dialog is already showing, so the save and restore pair
        // always targets the latest file.
        outputFile = file;
        // Builds a new dialog only when none is showing, so repeated done callbacks do not stack
        // dialogs.
        if ((publishDialog == null || !publishDialog.isShowing()) && !isFinishing()) {

            final TextView publishButton;

            // setup publish dialog
            publishDialog = new PublishConfirmDialog(this);
            publishDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            publishDialog.setContentView(R.layout.content_publish_confirm_dialog);
            publishDialog.setCanceledOnTouchOutside(false);
            captionField = (EditText)publishDialog.findViewById(R.id.content_publish_confirm_dialog_caption);
            final ImageView imageView = (ImageView)publishDialog.findViewById(R.id.content_publish_confirm_dialog_image);
            publishButton = (TextView)publishDialog.findViewById(R.id.content_publish_confirm_dialog_publish_button);
            final TextView shareTo = (TextView)publishDialog.findViewById(R.id.share_to);
            UiHelper.applyFont(shareTo, UiHelper.label2Font);

            SocialToggleListener socialToggleListener = new SocialToggleListener();
            final ToggleButton facebookToggle = (ToggleButton)publishDialog.findViewById(R.id.facebook_toggle);
            facebookToggle.setOnCheckedChangeListener(socialToggleListener);
            setToggleIcon(facebookToggle, R.drawable.facebook_icon_small);

            final ToggleButton twitterToggle = (ToggleButton)publishDialog.findViewById(R.id.twitter_toggle);
            twitterToggle.setOnCheckedChangeListener(socialToggleListener);
            setToggleIcon(twitterToggle, R.drawable.twitter_icon_small);

            // apply theme
            captionField.setHint(Resource.getString(R.string.msg_type_x_here, Resource.getString(R.string.caption)));
            // Applies the 255-character limit from captionFilters.
            captionField.setFilters(captionFilters);

            // hide keyboard on dismiss
            publishDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
            {
                public void onDismiss(DialogInterface dialog)
                {
                    AppUtils.hideKeyboard(WorkspaceActivity.this, captionField);
                }
            });

            // attach click listeners
            publishButton.setPadding(UiHelper.dpFifteen, UiHelper.dpFifteen, UiHelper.dpFifteen, UiHelper.dpFifteen);
            UiHelper.applyFont(publishButton, UiHelper.headingFont);
            publishButton.setBackgroundColor(UiHelper.linkColor);
            publishButton.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    UserPreferences settings = AppToolkit.getInstance().getSettings();
                    // The dialog is dismissed and cleared before the upload starts, so the save
                    // and resume code no longer treats the file as pending.
                    publishDialog.dismiss();
                    publishDialog = null;
                    String caption = captionField.getText().toString();

                    // apply the caption
                    if (!Utils.isEmpty(caption)) {
                        mediaUpload.setName(caption);
                    }

                    // apply media source
                    mediaUpload.setMediaSource(mediaSource);

                    // apply the Facebook and Twitter access tokens if needed
                    if (facebookToggle.isChecked()) {
                        mediaUpload.setFacebookAccessToken(AccessToken.getCurrentAccessToken().getToken());
                    }

                    if (twitterToggle.isChecked()) {
                        mediaUpload.setTwitterAccessToken(settings.getTwitterToken());
                        mediaUpload.setTwitterAccessSecret(settings.getSecretToken());
                    }

                    // upload media
                    uploadMedia(file, caption);

                    // return the file to the caller
                    returnSerializableResult(file, "image");
                }
            });

            // style the caption field
            UiHelper.applyFontAndColor(captionField, UiHelper.getTypeface(UiHelper.headingFont), UiHelper.label2Font.getFontSize());
            // Adds sentence capitalisation and the email-subject variation to whatever input type
            // the layout already set.
            captionField.setInputType(captionField.getInputType() | InputType.TYPE_TEXT_VARIATION_EMAIL_SUBJECT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
            captionField.setImeOptions(EditorInfo.IME_ACTION_DONE);
            captionField.setHorizontallyScrolling(false);
            captionField.setLines(3);

            // scale thumbnail and display
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setImageDrawable(new BitmapDrawable(getResources(), bitmap));

            // show the dialog
            publishDialog.show();
            // Sizes the dialog to 95% of the screen width; a 1080-pixel-wide screen gives
            // (int)(1080 × 0.95) = 1026 pixels. This is applied after show(), once the dialog has
            // its window.
            int width = (int)((AppUtils.getScreenSize(this).x) * .95f);
            publishDialog.getWindow().setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }

    public void setToggleIcon(ToggleButton toggleButton, int iconResId)
    {
        // build the toggle drawable programmatically

        // setup border
        Drawable border = Resource.getImage(R.drawable.gray_forty_border);

        // setup accent background
        GradientDrawable backgroundDrawable = new GradientDrawable();
        backgroundDrawable.setShape(GradientDrawable.RECTANGLE);
        backgroundDrawable.setColor(UiHelper.accentColor);

        // setup 40% gray icon
        BitmapDrawable icon = (BitmapDrawable)Resource.getImage(iconResId);
        icon.setGravity(Gravity.CENTER);
        Bitmap gray40Bitmap = icon.getBitmap();
        // A new ARGB_8888 bitmap the same size as the icon is drawn into, so the tint does not
        // change the original icon bitmap used in the checked state.
        Bitmap bitmapGray40 = Bitmap.createBitmap(gray40Bitmap.getWidth(), gray40Bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmapGray40);

        Paint paint = new Paint();
        // LightingColorFilter multiplies each channel by gray40Color and adds 1, which tints the
        // icon for the unchecked state.
        paint.setColorFilter(new LightingColorFilter(UiHelper.gray40Color, 1));

        canvas.drawBitmap(gray40Bitmap, 0, 0, paint);
        BitmapDrawable gray40Drawable = new BitmapDrawable(Resource.getResources(), bitmapGray40);
        gray40Drawable.setGravity(Gravity.CENTER);

        // setup layer list drawables
        LayerDrawable grayLayerDrawable = new LayerDrawable(new Drawable[] {border, gray40Drawable});
        LayerDrawable whiteOnLinkLayerDrawable = new LayerDrawable(new Drawable[] {backgroundDrawable, icon});

        // build state selector
        StateListDrawable states = new StateListDrawable();
        // The negative attribute matches the unchecked state and the positive one matches the
        // checked state, so each of the two drawables covers exactly one state.
        states.addState(new int[] {-android.R.attr.state_checked}, grayLayerDrawable);
        states.addState(new int[] {android.R.attr.state_checked}, whiteOnLinkLayerDrawable);
        toggleButton.setBackgroundDrawable(states);
    }

    /**
     * A plain Dialog that registers its class with Component.fetchAndTrackComponent when
     * constructed.
     */
    public class PublishConfirmDialog extends Dialog implements ComponentAwareHandler
    {
        public PublishConfirmDialog(Context context)
        {
            super(context);

            // track
            Component.fetchAndTrackComponent(this.getClass());
        }
    }

    /**
     * Requires mediaUpload to be set; it is the object sent to Requests.uploadMedia.
     */
    public void uploadMedia(File file, String caption)
    {
        NotificationManager manager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);

        // The notification reference is the file name when a file is given, otherwise the upload's
        // remote id, and otherwise an empty string.
        String musReference = "";

        if (file != null) {
            musReference = file.getName();
        } else if (mediaUpload.getRemoteId() != null) {
            musReference = mediaUpload.getRemoteId();
        }

        // The same reference is used both for the UploadNotifier and for the progress
        // notification, so later updates go to the notification shown here.
        uploadTask = new UploadNotifier(musReference, mediaUpload);
        UploadNotifier.showUploadProgress(this, musReference, caption, manager);
        Requests.uploadMedia(uploadTask, mediaUpload);
    }

    private void returnUriResult(Uri uri, String mimeType)
    {
        // Reuses the launching intent, so the caller also gets its original extras back along with
        // the Uri under "data" and the mime type.
        Intent intent = getIntent();
        intent.putExtra("requestCode", requestCode);
        intent.putExtra("data", uri);
        intent.putExtra("mimeType", mimeType);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    private void returnSerializableResult(Serializable data, String mimeType)
    {
        // Same as returnUriResult except that "data" holds a Serializable such as a File.
        Intent intent = getIntent();
        intent.putExtra("requestCode", requestCode);
        intent.putExtra("data", data);
        intent.putExtra("mimeType", mimeType);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    private void finishCancelled()
    {
        // Cancels still echo the request code so the caller can tell which request was abandoned.
        Intent intent = getIntent();
        intent.putExtra("requestCode", requestCode);
        setResult(Activity.RESULT_CANCELED, intent);
        finish();
    }

    /**
     * Marks the upload as a remix of the intent's sequence, or cancels the workspace when no
     * sequence was given.
     */
    protected void applySequenceToUpload(MediaUpload mediaUpload)
    {
        if (sequence == null) {
            finishCancelled();
        } else {
            // Takes the first node of the sequence as the parent, so the sequence must have at
            // least one node; get(0) throws on an empty list.
            mediaUpload.setParentNodeId(sequence.getNodes().get(0).getId());
            mediaUpload.setParentUser(sequence.getUser());
            mediaUpload.setParentSequenceId(sequence.getId());
            // Remixes are always set to play once at normal speed, whatever the parent used.
            mediaUpload.setPlayback(MediaUpload.Playback.once);
            mediaUpload.setSpeed(Speed.NORMAL);
        }
    }

    /**
     * Keeps a social toggle checked only when the matching credentials already exist; otherwise it
     * starts a login and unchecks the toggle until the login handler checks it again.
     */
    private class SocialToggleListener implements CompoundButton.OnCheckedChangeListener
    {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
        {
            if (!isChecked) {
                // Calling setChecked with the state the button already has does not fire this
                // listener again, so this call and the ones below cannot recurse.
                buttonView.setChecked(false);
            } else {
                switch (buttonView.getId()) {
                    case R.id.facebook_toggle:
                        // Needs both a current access token and publish permissions; without
                        // either, a publish-permission login is started.
                        if ((AccessToken.getCurrentAccessToken() != null) && (FacebookLoginHelper.hasPublishPermissions())) {
                            buttonView.setChecked(true);
                        } else {
                            FacebookLoginHelper.setLoginListener(new FacebookLoginHandler());
                            FacebookLoginHelper.logInWithPublishPermissions(WorkspaceActivity.this);

                            // set check at false until successful login
                            buttonView.setChecked(false);
                        }
                        break;

                    case R.id.twitter_toggle:
                        // The Twitter toggle works only when the package named in the
                        // twitter_package string is installed; otherwise it stays unchecked and a
                        // toast explains why.
                        if (AppToolkit.isPackageInstalled(WorkspaceActivity.this, Resource.getString(R.string.twitter_package))) {

                            UserPreferences settings = AppToolkit.getInstance().getSettings();
                            String token = settings.getTwitterToken();
                            String secret = settings.getSecretToken();

                            // Both the stored token and the secret must be present to check the
                            // toggle without logging in.
                            if ((token != null) && (secret != null)) {
                                buttonView.setChecked(true);
                            } else {
                                // Kept in a field so the auth client lives beyond this call while
                                // the Twitter login runs.
                                twitterAuthClient = new TwitterAuthClient();
                                twitterAuthClient.authorize(WorkspaceActivity.this, new TwitterLoginHandler());
                                buttonView.setChecked(false);
                            }
                        } else {
                            buttonView.setChecked(false);
                            Toast.makeText(WorkspaceActivity.this, Resource.getString(R.string.msg_twitter_not_installed), Toast.LENGTH_LONG).show();
                        }
                        break;
                }
            }
        }
    }

    /**
     * Receives the Facebook login result started from the toggle listener; success checks the
     * toggle, which runs the listener's checks again.
     */
    private class FacebookLoginHandler implements FacebookLoginHelper.LoginListener
    {
        @Override
        public void onLoginSuccess()
        {
            // Looks up the toggle through publishDialog, so it relies on the dialog still being
            // set when the login returns.
            ToggleButton toggle = (ToggleButton)publishDialog.findViewById(R.id.facebook_toggle);
            if (toggle != null) {
                toggle.setChecked(true);
            }
        }

        @Override
        public void onLoginFailure()
        {
        }
    }

    /**
     * Receives the Twitter authorisation result; success stores the session's token and secret in
     * the preferences and then checks the toggle.
     */
    private class TwitterLoginHandler extends Callback<TwitterSession>
    {
        @Override
        public void success(Result<TwitterSession> result)
        {
            // store tokens
            TwitterAuthToken authToken = result.data.getAuthToken();
            UserPreferences settings = AppToolkit.getInstance().getSettings();
            settings.setTwitterFriendsToken(authToken.token);
            settings.setFriendsSecretToken(authToken.secret);

            ToggleButton toggle = (ToggleButton)publishDialog.findViewById(R.id.twitter_toggle);
            if (toggle != null) {
                toggle.setChecked(true);
            }
        }

        @Override
        public void failure(TwitterException exception)
        {
            AppUtils.handleError(exception);
            // Failures are both handled locally and reported through a tracking ping that carries
            // the exception message.
            Requests.sendTrackingPingForAppError(model.getInitData().getTracking().getError(), 2, exception.getMessage());
        }
    }

    /**
     * obj must be an Activity or a support Fragment; any other type fails the Fragment cast.
     */
    public static void launchForResult(Object obj, File file, Sequence sequence, int requestCode, WorkspaceMode mode)
    {
        Intent intent = buildIntent(obj, file, sequence, requestCode, mode, null);
        if (obj instanceof Activity) {
            ((Activity)obj).startActivityForResult(intent, requestCode);
        } else {
            ((Fragment)obj).startActivityForResult(intent, requestCode);
        }
    }

    public static void launchForRequestCode(Object obj, int requestCode, WorkspaceMode mode)
    {
        // Starts a mode that needs no input file or sequence, such as the capture and picker
        // modes.
        launchForResult(obj, null, null, requestCode, mode);
    }

    public static void launchActivity(Object obj, File file, Sequence sequence, WorkspaceMode mode, Integer intentFlags)
    {
        // Starts without expecting a result, but still stores 9300 as the request code extra that
        // the result intents echo.
        Intent intent = buildIntent(obj, file, sequence, 9300, mode, intentFlags);
        if (obj instanceof Activity) {
            ((Activity)obj).startActivity(intent);
        } else {
            Fragment fragment = (Fragment)obj;
            // The intent extras are also set as the fragment's own arguments before it starts the
            // activity.
            fragment.setArguments(intent.getExtras());
            fragment.startActivity(intent);
        }
    }

    public static void launchWithFlags(Object obj, File file, WorkspaceMode mode, int intentFlags)
    {
        launchActivity(obj, file, null, mode, intentFlags);
    }

    private static Intent buildIntent(Object obj, File file, Sequence sequence, int requestCode, WorkspaceMode mode, Integer intentFlags)
    {
        Intent intent;
        // The activity context comes from obj itself or from the fragment's host activity, so a
        // fragment must be attached.
        if (obj instanceof Activity) {
            intent = new Intent((Activity)obj, WorkspaceActivity.class);
        } else {
            intent = new Intent(((Fragment)obj).getActivity(), WorkspaceActivity.class);
        }
        intent.putExtra("workspaceMode", mode);
        intent.putExtra("requestCode", requestCode);
        // File and sequence extras are added only when non-null, so createPage reads null for them
        // when they are absent.
        if (file != null) {
            intent.putExtra("file",  file);
        }
        if (sequence != null) {
            intent.putExtra("sequence", sequence);
        }
        if (intentFlags != null) {
            intent.addFlags(intentFlags);
        }
        return intent;
    }
}
