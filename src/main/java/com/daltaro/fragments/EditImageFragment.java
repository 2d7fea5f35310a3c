/*
 * Shows one image file on an OpenGL surface and lets the user apply a filter, add meme or quote
 * text, or crop it, then returns the result to the host activity as a MediaUpload. create reads
 * the filter list from a raw JSON resource and the arguments, and asks for gallery permission.
 * Once permission is granted, onPermissionsAccepted loads a sampled bitmap and queues a filter
 * build onto the GL thread. onDrawFrame sets up the effect context and textures on the first
 * frame, applies any queued effects and draws the image. The publish button sets mRenderToBitmap,
 * so the next frame reads the pixels back and posts finishFragment to the UI thread, which adds
 * the text and calls onImageDone. The UI thread and the GL thread share mEffect, mInitialized,
 * mRenderToBitmap, mBitmap and mCurrentFilterSelection, and text typed in either style is kept in
 * static buffers in MemeQuoteTextWatcher.
 */
package com.daltaro.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.media.effect.Effect;
import android.media.effect.EffectContext;
import android.media.effect.EffectFactory;
import android.net.Uri;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.creator.unicornisland.R;
import com.daltaro.AppUtils;
import com.daltaro.DisplayUtils;
import com.daltaro.UiHelper;
import com.daltaro.model.Font;
import com.daltaro.model.MediaUpload;
import com.daltaro.model.SubCategory;
import com.daltaro.thirdparty.gl.GlHelper;
import com.daltaro.thirdparty.gl.TextureRenderer;
import com.daltaro.utils.PermissionRequester;
import com.sileria.android.Resource;
import com.sileria.android.Tools;
import com.sileria.util.Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.ref.WeakReference;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The host activity is expected to implement WorkspaceImageListener. onAttach stores it as
 * mListener, and onBackPressed and finishFragment call it.
 */
@Deprecated
public class EditImageFragment extends AbstractFragment {

    /**
     * Callbacks to the host. onImageCancel is raised by onBackPressed, which the back button, the
     * permission dialogs and the missing-file dialog all reach. onImageDone receives the upload
     * built by finishFragment.
     */
    public abstract interface WorkspaceImageListener
    {
        void onImageCancel();
        void onImageDone(MediaUpload pMediaUpload);
    }


    /**
     * Read by handleDeeplink once the image is loaded. NONE and FILTER open the filter tool, and
     * MEME and QUOTE open the text tool with selection 0 or 1. PREVIEW matches no case, so no tool
     * opens.
     */
    public static final int EDIT_IMAGE_DEEPLINK_NONE = 0;
    public static final int EDIT_IMAGE_DEEPLINK_MEME = 1;
    public static final int EDIT_IMAGE_DEEPLINK_QUOTE = 2;
    public static final int EDIT_IMAGE_DEEPLINK_FILTER = 3;
    public static final int EDIT_IMAGE_DEEPLINK_PREVIEW = 4;
    /**
     * Source-only marker placed on the deeplink parameter of showEditImage. It has no effect at
     * run time.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface EDIT_IMAGE_DEEPLINK {}


    /**
     * Values for mImageMode. handleFilter and handleText do nothing when their mode is already
     * set. PREVIEW, read in createView, hides the tool area and the text field and skips
     * inflateEditTools.
     */
    public static final int EDIT_IMAGE_MODE_NONE = 0;
    public static final int EDIT_IMAGE_MODE_TEXT = 1;
    public static final int EDIT_IMAGE_MODE_FILTER = 2;
    public static final int EDIT_IMAGE_MODE_PREVIEW = 3;
    @Retention(RetentionPolicy.SOURCE)
    public @interface EDIT_IMAGE_MODE {}


    /**
     * Bundle keys written by showEditImage and read back in create.
     */
    public static final String CONST_DEEPLINK_KEY = "editImageDeeplinkKey";
    public static final String CONST_IMAGEMODE_KEY = "editImageModeKey";
    /**
     * Key of the display name in each filter object. The adapter shows it and updateFilterView
     * copies it into mCurrentFilter.
     */
    private static final String CONST_FILTER_JSON_NAME_KEY = "name";


    /**
     * Meme text is forced to upper case and quote text is not. Both are limited to 255 characters.
     * updateTextView swaps these in along with the matching watcher.
     */
    private static final InputFilter[] mMemeFilter = { new InputFilter.AllCaps(), new InputFilter.LengthFilter(255) };
    private static final InputFilter[] mQuoteFilter = { new InputFilter.LengthFilter(255) };


    /**
     * Defaults used when no arguments bundle is given; create overwrites both from the arguments.
     */
    int mDeeplink = EDIT_IMAGE_DEEPLINK_NONE;
    int mImageMode = EDIT_IMAGE_MODE_NONE;

    private Activity mActivity;
    private Bitmap mBitmap;
    /**
     * Effects built on the GL thread by updateFilterView and used up by applyEffect on the next
     * frame. applyEffect clears the list, so each built chain is applied once.
     */
    private ArrayList<Effect> mEffect;
    /**
     * Index 0 is a synthetic "no filter" entry; the raw resource entries follow in order. List
     * positions in the filter tool index straight into this list.
     */
    private ArrayList<JSONObject> mFilterArray;
    /**
     * Pixels read back from the surface by takeScreenshot, later combined with the text in
     * finishFragment.
     */
    private Bitmap mFilteredImage;
    private EditText mEdit;
    private EffectContext mEffectContext;
    private File mCroppedImageFile;
    private File mFile;
    private GLSurfaceView mGLimage;
    private ImageView mCaption;
    private ImageView mBottomBlurImageView;
    private ImageView mCrop;
    private ImageView mFilter;
    private ListView mOptionsList;
    private TextWatcher mMemeTextWatcher;
    private TextWatcher mQuoteTextWatcher;
    private View mTopBar;
    private boolean isKeyboardOpen = false;
    private int mDisplayWidth;
    /**
     * Two GL texture names. Index 0 holds the uploaded source bitmap and index 1 receives the
     * effect output.
     */
    private int[] mTextures = new int[2];
    /**
     * 0 is meme and 1 is quote. It starts at 0, so finishFragment goes through the meme path
     * unless quote was picked.
     */
    private int mCurrentTextSelection = 0;
    private int mCurrentFilterSelection = 0;
    private int mImageWidth;
    private int mImageHeight;
    private Drawable mBgCircle;
    private String[] mTextOptions;
    private OnGlobalListener mGlobalListener;
    private SubCategory mSubCat = null;
    private TextureRenderer mTexRenderer = new TextureRenderer();
    private WorkspaceImageListener mListener;
    /**
     * Kept false until onDrawFrame has created the effect context, started the renderer and
     * uploaded textures. Resetting it after a new bitmap is loaded makes the next frame upload
     * that bitmap again.
     */
    private boolean mInitialized = false;
    /**
     * Set by the publish button on the UI thread and cleared by the first onDrawFrame that reads
     * the pixels back.
     */
    private boolean mRenderToBitmap;
    /**
     * Once a crop succeeds, onResume stops reloading the uncropped mFile. The flag is also passed
     * on in the MediaUpload.
     */
    private boolean mDidCrop = false;
    private String mCurrentFilter = null;
    private String mTextToolType = null;
    /**
     * Holds the result of the gallery permission request; onDrawFrame draws nothing while it is
     * false.
     */
    private boolean mHasCameraPermissions = false;
    private PermissionRequester mPermissionsHandler;

    public EditImageFragment()
    {
        setAutoHideActionBar(true);
    }

    /**
     * Passes the result to the requester. When it reports a grant, the image is loaded right away
     * instead of waiting for the next onResume.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,String[] permissions,int[] grantResults)
    {
        if (mPermissionsHandler.handlePermissionResult( this, requestCode, grantResults))
        {
            mHasCameraPermissions = true;
            onPermissionsAccepted();
        }
    }

    /**
     * Runs on the GL thread from onDrawFrame, after the renderer is set up. Only texture 0 gets
     * the bitmap, because texture 1 is filled as the output of Effect.apply. The stored size is
     * also the size applyEffect passes to each effect.
     */
    private void loadTextures() {
        // Generate textures
        GLES20.glGenTextures(2, mTextures, 0);

        mImageWidth = mBitmap.getWidth();
        mImageHeight = mBitmap.getHeight();
        mTexRenderer.updateTextureSize(mImageWidth, mImageHeight);

        // Upload to texture
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextures[0]);

        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, mBitmap, 0);

        GlHelper.checkGlError();
    }

    /**
     * Chains the queued effects. The first reads the source texture 0 and writes texture 1, and
     * each later one reads and writes texture 1. For components [A, B, C], A goes 0→1, then B and
     * C work on 1. Because every new chain starts again from texture 0, choosing another filter
     * replaces the old look instead of stacking on it.
     */
    private void applyEffect() {
        if (!mEffect.isEmpty()) {
            mEffect.get(0).apply(mTextures[0], mImageWidth, mImageHeight, mTextures[1]);
            mEffect.get(0).release();
            for (int i = 1; i < mEffect.size() ; i++)
            {
                mEffect.get(i).apply(mTextures[1], mImageWidth, mImageHeight, mTextures[1]);
            }
            mEffect.clear();
        }
    }



    /**
     * Chooses the texture by list selection, not by whether effects ran. Selection 0 is the
     * synthetic no-filter entry, so texture 0 is shown as is.
     */
    private void renderResult() {
        if (mCurrentFilterSelection == 0) {
            // if no effect is chosen, just render the original bitmap
            mTexRenderer.renderTexture(mTextures[0]);
        } else {
            // render the result of applyEffect()
            mTexRenderer.renderTexture(mTextures[1]);
        }
    }

    /**
     * Runs on the GL thread. The surface uses RENDERMODE_WHEN_DIRTY, so a frame is drawn only
     * after a requestRender call.
     */
    private GLSurfaceView.Renderer mImageRenderer = new GLSurfaceView.Renderer() {

        @Override
        public void onSurfaceCreated(GL10 gl, EGLConfig config) {

        }

        // Passes the viewport size to the renderer; this may be called again whenever the surface
        // is resized.
        @Override
        public void onSurfaceChanged(GL10 gl, int width, int height) {
            if (mTexRenderer != null) {
                mTexRenderer.updateViewSize(width, height);
            }
        }

        // The EffectContext must be created with the current GL context, and that context only
        // exists on this thread, so set-up happens here on the first frame. Readback has to follow
        // renderResult in the same frame, because glReadPixels reads what was just drawn.
        // finishFragment is posted to the UI thread because it works with views.
        @Override
        public void onDrawFrame(GL10 gl) {
            if (mHasCameraPermissions && mBitmap != null)
            {
                if (!mInitialized)
                {
                    //Only need to do this once
                    mEffectContext = EffectContext.createWithCurrentGlContext();
                    mTexRenderer.init();
                    loadTextures();
                    mInitialized = true;
                }

                if (mEffect != null)
                {
                    applyEffect();
                }
                renderResult();
                if (mRenderToBitmap)
                {
                    mRenderToBitmap = false;
                    mFilteredImage = takeScreenshot(gl);

                    Runnable finishRunnable = new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            finishFragment();
                        }
                    };
                    mActivity.runOnUiThread(finishRunnable);
                }
            }
        }
    };


    /**
     * Reads the whole surface, at the view's size and not the image's, as RGBA bytes. Each pixel
     * fits into one int. The local bitmap shadows the field mBitmap, which is left unchanged.
     */
    public Bitmap takeScreenshot(GL10 gl) {
        final int mWidth = mGLimage.getWidth();
        final int mHeight = mGLimage.getHeight();
        IntBuffer ib = IntBuffer.allocate(mWidth * mHeight);
        IntBuffer ibt = IntBuffer.allocate(mWidth * mHeight);
        gl.glReadPixels(0, 0, mWidth, mHeight, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, ib);

        // Flip the rows, since GL reads pixels starting from the bottom row.
        for (int i = 0; i < mHeight; i++) {
            for (int j = 0; j < mWidth; j++) {
                ibt.put((mHeight - i - 1) * mWidth + j, ib.get(i * mWidth + j));
            }
        }

        Bitmap mBitmap = Bitmap.createBitmap(mWidth, mHeight,
                Bitmap.Config.ARGB_8888);
        mBitmap.copyPixelsFromBuffer(ibt);

        return mBitmap;
    }


    /**
     * Saves only paths of files that still exist. activityCreated restores only "croppedFile",
     * while mFile comes back from the fragment arguments in create.
     */
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        if (mFile != null && mFile.exists())
        {
            outState.putString("file", mFile.getAbsolutePath());
        }
        if (mCroppedImageFile != null && mCroppedImageFile.exists())
        {
            outState.putString("croppedFile", mCroppedImageFile.getAbsolutePath());
        }
    }


    /**
     * Restores the crop target only if it is not already set. If the saved file has gone, a new
     * temp file takes its place, so a later crop still has somewhere to write.
     */
    @Override
    protected void activityCreated(Bundle savedInstanceState)
    {
        if (savedInstanceState != null)
        {
            String croppedFilePath = savedInstanceState.getString("croppedFile");
            if(mCroppedImageFile == null && !Utils.isEmpty(croppedFilePath))
            {
                mCroppedImageFile = new File(croppedFilePath);
                if (!mCroppedImageFile.exists())
                {
                    mCroppedImageFile = AppUtils.createTempPhotoFile();
                }
            }
        }
    }

    /**
     * Resets the listener on every attach, so an activity that does not implement the interface
     * leaves it null.
     */
    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        mListener = null;
        if (activity instanceof WorkspaceImageListener)
        {
            mListener = (WorkspaceImageListener) activity;
        }
    }


    /**
     * Runs before createView. The watchers, filter list and arguments it prepares are used there
     * and in onPermissionsAccepted.
     */
    @Override
    public void create(Bundle savedInstanceState)
    {
        mActivity = getActivity();


        // Index 0 is meme and 1 is quote, matching the cases in updateTextView and the fonts
        // handleText passes.
        mTextOptions = new String[]{getResources().getString(R.string.meme).toUpperCase(Locale.getDefault()),getResources().getString(R.string.quote).toUpperCase(Locale.getDefault())};

        // Watcher types: 4 is quote, 5 is meme
        mQuoteTextWatcher = new MemeQuoteTextWatcher(EditImageFragment.this,4);
        mMemeTextWatcher = new MemeQuoteTextWatcher(EditImageFragment.this,5);


        // Created here so the null check in onDrawFrame passes and updateFilterView has a list to
        // add to.
        mEffect = new ArrayList<>();
        // Copies the raw resource one byte at a time into memory. If reading fails partway, the
        // IOException is ignored and parsing works on whatever bytes were read.
        InputStream is = getResources().openRawResource(R.raw.filters);
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        int i = -1;
        try {
            i = is.read();
            while (i != -1)
            {
                byteArrayOutputStream.write(i);
                i = is.read();
            }
            is.close();
        }
        catch (IOException ignored)
        {

        }
        try
        {
            // Decoded with the platform default charset. If the JSON does not parse, the exception
            // is thrown before mFilterArray is assigned, so it stays null.
            String jsonString = byteArrayOutputStream.toString();
            JSONArray filterJsonArray = new JSONArray(jsonString);
            mFilterArray = new ArrayList<>();
            // The synthetic entry has only a name and no components, which is why updateFilterView
            // skips position 0.
            JSONObject noFilterObject = new JSONObject();
            noFilterObject.put(CONST_FILTER_JSON_NAME_KEY,getResources().getString(R.string.nofilter));
            mFilterArray.add(noFilterObject);
            for (i = 0; i < filterJsonArray.length(); i++)
            {
                mFilterArray.add(filterJsonArray.getJSONObject(i));
            }
        }
        catch (org.json.JSONException ignored)
        {

        }

        Bundle args = getArguments();
        if (args != null)
        {
            mFile = (File)args.getSerializable("file");
            mDeeplink = args.getInt(CONST_DEEPLINK_KEY);
            mImageMode = args.getInt(CONST_IMAGEMODE_KEY);
        }

        // The requester's return value is taken as whether permission is already held. If it is,
        // onResume goes on to load the image.
        mPermissionsHandler = new PermissionRequester(PermissionRequester.Permission.GALLERY,mPermissionResultsCallback);
        mHasCameraPermissions = mPermissionsHandler.requestPermissions(this);
    }



    /**
     * Called from a granted permission result and from each onResume without a crop, so the image
     * is reloaded on every resume. The bitmap is sampled to the screen width. mInitialized is
     * reset so the next frame uploads the new bitmap, and the current filter is queued so its
     * effects are rebuilt. requestRender is needed because the surface only draws on request.
     */
    public void onPermissionsAccepted()
    {
        Point screenSize = AppUtils.getScreenSize(getActivity());

        mBitmap = UiHelper.loadSampledBitmap(mFile,screenSize.x);
        if (mBitmap != null) {
            setBottomImage();
        }

        if (mEdit != null && mEdit.getDrawingCache() != null)
        {
            mEdit.setVisibility(View.VISIBLE);
        }

        handleDeeplink();
        mInitialized = false;
        queueFilterUpdate(mCurrentFilterSelection);
        mGLimage.requestRender();
    }

    /**
     * A crop replaces the image only when the result has a data URI and the file decodes. The file
     * is decoded at full size, not sampled like the original. If decoding fails, the old bitmap
     * stays but mDidCrop is already set.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // 9127: result of the crop activity
        if (requestCode == 9127)
        {
            if (data != null)
            {
                Uri photoUri = data.getData();
                if (photoUri != null)
                {
                    mDidCrop = true;
                    // A successful crop replaces the working bitmap. mDidCrop stops onResume from
                    // reloading the uncropped mFile over it. The cropper wrote mCroppedImageFile,
                    // handed to it as the provider's URI, whose path is not the file's.
                    mBitmap = BitmapFactory.decodeFile(mCroppedImageFile.getAbsolutePath());
                    if (mBitmap != null)
                    {
                        //clear textures
                        mInitialized = false;
                        queueFilterUpdate(mCurrentFilterSelection);
                        mGLimage.requestRender();
                        setBottomImage();
                    }

                }
            }
        }
    }


    /**
     * Both dialogs cannot be dismissed by tapping outside them. After a plain denial the user can
     * retry or cancel. After "never ask again" the only button leaves through onBackPressed.
     */
    private PermissionRequester.PermissionCallback mPermissionResultsCallback = new PermissionRequester.PermissionCallback()
    {
        @Override
        public void onDenied()
        {
            new AlertDialog.Builder(getActivity(), android.R.style.Theme_Material_Light_Dialog_Alert)
                    .setTitle(R.string.permission_denied)
                    .setMessage(R.string.permissions_editImage_denied_dialog)
                    .setCancelable(false)
                    .setPositiveButton(R.string.retry, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            mPermissionsHandler.requestPermissions(EditImageFragment.this);
                            dialog.dismiss();
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            dialog.dismiss();
                            onBackPressed();
                        }
                    })
                    .show();
        }

        @Override
        public void onNeverAskAgain()
        {
            new AlertDialog.Builder(getActivity(), android.R.style.Theme_Material_Light_Dialog_Alert)
                    .setTitle(R.string.permission_denied)
                    .setMessage(R.string.permissions_gallery_never_ask_dialog)
                    .setCancelable(false)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            dialog.dismiss();
                            onBackPressed();
                        }
                    })
                    .show();
        }
    };

    /**
     * Builds the layout and fixes the middle frame to a square the width of the screen.
     * mDisplayWidth is used later as the size of the text overlay and as the width limit for
     * fitting text.
     */
    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_edit_image, container, false);

        // Watches layout changes to tell when the soft keyboard opens or closes; onDestroyView and
        // onBackPressed remove it.
        mGlobalListener = new OnGlobalListener(rootView,this);
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(mGlobalListener);

        RelativeLayout progress = (RelativeLayout) rootView
                .findViewById(R.id.fragment_publish_progressbar);
        ImageView back = (ImageView) rootView.findViewById(R.id.fragment_publish_back);
        ImageView publish = (ImageView) rootView.findViewById(R.id.fragment_publish_publish);
        FrameLayout middle = (FrameLayout) rootView
                .findViewById(R.id.fragment_publish_middle);
        ViewGroup.LayoutParams params = middle.getLayoutParams();
        mDisplayWidth = DisplayUtils.getScreenWidth();
        params.width = mDisplayWidth;
        params.height = mDisplayWidth;
        middle.setLayoutParams(params);
        mGLimage = (GLSurfaceView) rootView.findViewById(R.id.fragment_publish_surface);
        mEdit = (EditText) rootView.findViewById(R.id.fragment_publish_edit);

        // The GLES20 calls need an OpenGL ES 2 context, and the version must be set before
        // setRenderer, which starts the GL thread.
        mGLimage.setEGLContextClientVersion(2);
        mGLimage.setRenderer(mImageRenderer);
        mGLimage.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);

        if (mImageMode == EDIT_IMAGE_MODE_PREVIEW)
        {
            FrameLayout bottom = (FrameLayout) rootView.findViewById(R.id.fragment_publish_bottom);
            FrameLayout shelf = (FrameLayout) rootView.findViewById(R.id.fragment_publish_shelf);
            bottom.setVisibility(View.GONE);
            shelf.setVisibility(View.GONE);
            mEdit.setVisibility(View.GONE);
        }
        else
        {
            inflateEditTools(rootView);
        }

        // Does not build the result here. It only flags the next frame to read the pixels back,
        // since only the GL thread can read the framebuffer.
        publish.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                mRenderToBitmap = true;
                //Send request to draw frame so we can render to bitmap.
                mGLimage.requestRender();
            }
        });

        progress.setVisibility(View.GONE);
        // An empty click listener makes the overlay swallow taps so they do not reach the views
        // under it; the root view below does the same.
        progress.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
            }
        });

        UiHelper.tintDrawable(back.getDrawable(), Color.WHITE);
        back.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                onBackPressed();
            }
        });

        rootView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {

            }
        });
        return rootView;
    }


    /**
     * Runs after create, so the requester is built again and permission is asked for again on
     * every resume. If the file is missing, a dialog whose OK button cancels it, and so goes back,
     * is shown. The reload still goes ahead unless a crop has replaced the bitmap.
     */
    @Override
    public void onResume()
    {
        super.onResume();
            mPermissionsHandler = new PermissionRequester(PermissionRequester.Permission.GALLERY, mPermissionResultsCallback);
            mHasCameraPermissions = mPermissionsHandler.requestPermissions(this);
            if (mHasCameraPermissions)
            {
                if (!mFile.exists())
                {
                    new AlertDialog.Builder(mActivity).setMessage(R.string.image_not_found)
                            .setOnCancelListener(new DialogInterface.OnCancelListener()
                            {
                                @Override
                                public void onCancel(DialogInterface dialog)
                                {
                                    onBackPressed();
                                }
                            }).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            dialog.cancel();
                        }
                    }).create().show();
                }

                if (!mDidCrop)
                {
                    onPermissionsAccepted();
                }
        }
    }


    /**
     * Used only outside preview mode. It binds the tool icons and the option list, and uses a
     * tinted circle as the background that marks the active tool.
     */
    private void inflateEditTools(View rootView)
    {
        mBottomBlurImageView = (ImageView) rootView.findViewById(R.id.fragment_publish_bottom_image);
        mOptionsList = (ListView) rootView.findViewById(R.id.fragment_publish_list);
        mOptionsList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        mFilter = (ImageView) rootView.findViewById(R.id.fragment_publish_filter);
        mCaption = (ImageView) rootView.findViewById(R.id.fragment_publish_caption);
        mCrop = (ImageView) rootView.findViewById(R.id.fragment_publish_crop);
        mTopBar = rootView.findViewById(R.id.fragment_publish_top);

        mBgCircle = getResources().getDrawable(R.drawable.circle_fill);
        if(mBgCircle != null) {
            mBgCircle.setColorFilter(UiHelper.linkColor, PorterDuff.Mode.SRC_ATOP);
        }

        mEdit.setTypeface(UiHelper.getTypeface(UiHelper.headingFont));
        mEdit.setTextSize(UiHelper.headingFont.getFontSize());
        mEdit.setBackgroundColor(Color.TRANSPARENT);
        mEdit.setHintTextColor(Color.WHITE);
        mEdit.setText("");
        // The text field stays hidden until a text style is chosen in updateTextView.
        mEdit.setVisibility(View.GONE);

        // Resets the static text buffers so text from an earlier instance of this fragment is not
        // restored into the field.
        MemeQuoteTextWatcher.clear();

        mEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleText();
            }
        });

        mBottomBlurImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

        mFilter.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                handleFilter();
            }
        });

        mCaption.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                handleText();
            }
        });

        mCrop.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                handleCrop();
            }
        });
    }

    private void setBottomImage()
    {
    }

    /**
     * Runs after every image load. The guards in handleFilter and handleText make repeat calls do
     * nothing while their tool is already open.
     */
    private void handleDeeplink()
    {
        switch (mDeeplink)
        {
            case EDIT_IMAGE_DEEPLINK_FILTER:
            case EDIT_IMAGE_DEEPLINK_NONE:
                handleFilter();
                break;
            case EDIT_IMAGE_DEEPLINK_MEME:
                mCurrentTextSelection = 0;
                handleText();
                break;
            case EDIT_IMAGE_DEEPLINK_QUOTE:
                mCurrentTextSelection = 1;
                handleText();
                break;
        }
    }


    /**
     * Position 0 sets up meme styling and 1 sets up quote styling. Any other value, such as the -1
     * from handleFilter, clears the hint and cursor and detaches the current watcher, but the text
     * stays visible. In each style, the other watcher is removed before setText and this one is
     * added after it, so restoring the stored text does not feed back into the buffers. The
     * filters are set before setText so the meme caps rule also applies to the restored text.
     */
    protected void updateTextView(int pos)
    {
        switch (pos)
        {
            case 0: //Meme

                mEdit.setVisibility(View.VISIBLE);
                mEdit.setCursorVisible(true);
                mEdit.setHint(Resource.getString(R.string.msg_type_x_here_no_hashtag, Resource.getString(R.string.meme)).toUpperCase(Locale.getDefault()));
                mEdit.setTextColor(Color.WHITE);
                mEdit.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
                mEdit.setTypeface(UiHelper.getTypeface(UiHelper.memeTextFont));
                mEdit.setPadding(UiHelper.dpTwenty, 0, UiHelper.dpTwenty, UiHelper.dpTwentyFive);
                mEdit.setLayoutParams(Tools.frameParam(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
                mEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
                mEdit.setHorizontallyScrolling(false);
                mEdit.setMaxLines(5);
                mEdit.setFilters(mMemeFilter);
                mEdit.setSelection(mEdit.getText().length()); //Moves caret to the end of text
                mEdit.removeTextChangedListener(mQuoteTextWatcher);
                mEdit.setText(MemeQuoteTextWatcher.getMemeString());
                mEdit.addTextChangedListener(mMemeTextWatcher);
                UiHelper.fitTextSize(mEdit, UiHelper.memeTextFont, 1.7f, 4 * UiHelper.dpTwenty, mDisplayWidth);

                // The sub-category and tool name are copied into the MediaUpload by
                // finishFragment.
                mSubCat = SubCategory.meme;
                mTextToolType = "meme";

                break;
            case 1: //Quote
                mEdit.setVisibility(View.VISIBLE);
                mEdit.setCursorVisible(true);
                mEdit.setHint(Resource.getString(R.string.msg_type_x_here_no_hashtag, Resource.getString(R.string.quote)));
                mEdit.setTextColor(Color.WHITE);
                mEdit.setGravity(Gravity.CENTER);
                mEdit.setTypeface(UiHelper.getTypeface(UiHelper.quoteTextFont));
                mEdit.setPadding(UiHelper.dpTwenty, 0, UiHelper.dpTwenty, UiHelper.dpTwentyFive);
                mEdit.setLayoutParams(Tools.frameParam(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
                mEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
                mEdit.setHorizontallyScrolling(false);
                mEdit.setMaxLines(5);
                mEdit.setFilters(mQuoteFilter);
                mEdit.removeTextChangedListener(mMemeTextWatcher);
                mEdit.setText(MemeQuoteTextWatcher.getQuoteString());
                mEdit.addTextChangedListener(mQuoteTextWatcher);
                UiHelper.fitTextSize(mEdit, UiHelper.quoteTextFont, 1.7f, 4 * UiHelper.dpTwenty, mDisplayWidth);

                mSubCat = SubCategory.secret;
                mTextToolType = "quote";

                break;
            default:
                mEdit.setHint("");
                mEdit.setCursorVisible(false);
                if(mCurrentTextSelection == 0 )
                {
                    mEdit.removeTextChangedListener(mMemeTextWatcher);

                }
                else
                {
                    mEdit.removeTextChangedListener(mQuoteTextWatcher);
                }

                break;
        }
    }


    /**
     * Runs on the GL thread through queueFilterUpdate, because the EffectFactory belongs to the GL
     * effect context. Nothing is built while that context is null. Effects are appended to
     * mEffect, which the next onDrawFrame applies and clears.
     */
    protected void updateFilterView(int pos)
    {
        if (mEffectContext != null)
        {
            JSONObject filterObj = mFilterArray.get(pos);
            EffectFactory factory = mEffectContext.getFactory();
            try
            {
                mCurrentFilter = filterObj.getString(CONST_FILTER_JSON_NAME_KEY);

            }
            catch (JSONException e)
            {
                mCurrentFilter = "error";
            }
            // Position 0 is the synthetic no-filter entry and has no components.
            if (pos > 0)
            {
                try
                {
                    // Each component's "name" must match a static field of EffectFactory. The
                    // field is read by reflection to get the effect id, and the argument to get is
                    // ignored for a static field. Effects the device does not support are skipped
                    // without notice.
                    JSONArray components = filterObj.getJSONArray("components");
                    for (int i = 0; i < components.length(); i++) {
                        JSONObject c = components.getJSONObject(i);
                        String effectKey = c.getString("name");
                        // Resolve the EffectFactory constant named in the filter json
                        String effect = (String) EffectFactory.class.getDeclaredField(effectKey).get(String.class);
                        if (EffectFactory.isEffectSupported(effect)) {
                            // The overlay component takes a resource name from inputs.bitmap.
                            // Because getIdentifier is called with a null type, the name must
                            // include its type, such as "drawable/x". The bitmap is tinted with
                            // inputs.alpha before it is passed to the effect.
                            if (effectKey.compareTo("EFFECT_BITMAPOVERLAY") == 0) {
                                Effect e = factory.createEffect(effect);
                                JSONObject input = c.getJSONObject("inputs");
                                String bitmapIdentifier = input.getString("bitmap");
                                int opacity = input.getInt("alpha");
                                int bitmapLocation = getResources().getIdentifier(bitmapIdentifier,
                                        null, getActivity().getPackageName());
                                Bitmap b = BitmapFactory.decodeResource(getResources(), bitmapLocation);
                                b = AppUtils.tintBitmap(b, opacity);
                                e.setParameter("bitmap", b);
                                mEffect.add(e);
                            } else {
                                Effect e = factory.createEffect(effect);
                                JSONObject input = c.getJSONObject("inputs");
                                Iterator<String> iterator = input.keys();
                                // Every input key becomes an effect parameter. JSON numbers with a
                                // fraction parse as Double and are narrowed to Float, while whole
                                // numbers stay Integer. For example, EFFECT_TEMPERATURE with
                                // inputs {scale: 0.5} gets scale = 0.5f.
                                while (iterator.hasNext()) {
                                    String key = iterator.next();
                                    Object inputValue = input.get(key);
                                    if (inputValue instanceof Double) {
                                        Double d = (Double) inputValue;
                                        inputValue = d.floatValue();
                                    }
                                    e.setParameter(key, inputValue);
                                }
                                mEffect.add(e);
                            }

                        }
                    }
                }
                catch (final JSONException e1)
                {

                }
                catch (final NoSuchFieldException e1)
                {

                }
                catch (final IllegalAccessException e1)
                {

                }
            }
        }
    }


    /**
     * The event runs on the GL thread before the next frame, so callers follow it with
     * requestRender for the new effects to be drawn.
     */
    private void queueFilterUpdate(final int pos)
    {
        mGLimage.queueEvent(new Runnable()
        {
            @Override
            public void run()
            {
                updateFilterView(pos);
            }
        });
    }

    /**
     * Draws the meme text from mEdit over the rendered bitmap, as a square mDisplayWidth on each
     * side.
     */
    private Bitmap createMemeBitmap(Bitmap pBitmap)
    {
        return UiHelper.createShadowedTextBitmap(mActivity, pBitmap, mEdit, mDisplayWidth, mDisplayWidth);
    }

    /**
     * The quote version of the same step, using the capture helper instead of the shadowed-text
     * one.
     */
    private Bitmap createQuoteBitmap(Bitmap pBitmap)
    {
        return UiHelper.captureTextBitmap(mActivity, pBitmap, mEdit, mDisplayWidth, mDisplayWidth);
    }


    /**
     * Resets only the rows that are currently on screen. Rows that scroll into view get their
     * highlight from the adapter's getView.
     */
    public void unselectScroller() {
        for (int i = 0; i < mOptionsList.getChildCount(); i++) {
            View child = mOptionsList.getChildAt(i);
            child.setBackgroundColor(Color.TRANSPARENT);
        }

    }

    public void unselectImageDrawerIcons() {
        mCaption.setBackgroundColor(UiHelper.transparentColor);
        mCrop.setBackgroundColor(UiHelper.transparentColor);
        mFilter.setBackgroundColor(UiHelper.transparentColor);
    }

    /**
     * Entering filter mode stops text input through updateTextView(-1) and builds a fresh filter
     * adapter. A click queues the new effect chain, records the selection that renderResult and
     * the adapter read, and asks for a frame.
     */
    public void handleFilter() {
        if (mImageMode != EDIT_IMAGE_MODE_FILTER) {
            updateTextView(-1);

            unselectImageDrawerIcons();

            mFilter.setBackground(mBgCircle);

            mImageMode = EDIT_IMAGE_MODE_FILTER;
            ContentPublishFilterAdapter mAdapter = new ContentPublishFilterAdapter(mActivity, mFilterArray);
            mOptionsList.setAdapter(mAdapter);
            mOptionsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    unselectScroller();
                    queueFilterUpdate(position);
                    mCurrentFilterSelection = position;
                    mGLimage.requestRender();
                    view.setBackgroundColor(UiHelper.accentColor);
                }
            });
            mAdapter.notifyDataSetChanged();
            mOptionsList.setSelection(mCurrentFilterSelection);
        }
    }

    /**
     * Entering text mode lists meme and quote, each previewed in its own font, and applies the
     * current style. A click only restyles the field when the choice changes, so the watchers are
     * not swapped needlessly.
     */
    public void handleText() {
        if (mImageMode != EDIT_IMAGE_MODE_TEXT) {
            unselectImageDrawerIcons();
            mCaption.setBackground(mBgCircle);

            mImageMode = EDIT_IMAGE_MODE_TEXT;
            ContentPublishTextAdapter mAdapter = new ContentPublishTextAdapter(mActivity, mTextOptions, new Font[]{UiHelper.memeTextFont, UiHelper.headingFont});
            mOptionsList.setAdapter(mAdapter);
            mOptionsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    unselectScroller();
                    if (mCurrentTextSelection != position) {
                        updateTextView(position);
                        mCurrentTextSelection = position;
                    }
                    view.setBackgroundColor(UiHelper.accentColor);
                }
            });
            mAdapter.notifyDataSetChanged();
            mOptionsList.setSelection(mCurrentTextSelection);
            updateTextView(mCurrentTextSelection);
        }
    }

    /**
     * Always crops from the original mFile, so cropping again starts over rather than cropping the
     * previous crop. The temp target file is created once and reused.
     */
    public void handleCrop()
    {
        if (mCroppedImageFile == null)
        {
            mCroppedImageFile = AppUtils.createTempPhotoFile();
        }
        AppUtils.startCropActivity(this, mFile, mCroppedImageFile);
    }



    /**
     * Removes the layout listener before the view is torn down, so it does not run against a
     * destroyed view.
     */
    @Override
    public void onDestroyView()
    {
        if (mGlobalListener != null)
        {
            mGlobalListener.removeListener();
            mGlobalListener = null;
        }
        super.onDestroyView();
    }

    /**
     * Hides the keyboard and hands control back to the host through onImageCancel. It always
     * returns true.
     */
    @Override
    public boolean onBackPressed()
    {
        AppUtils.hideKeyboard(mActivity, mEdit);
        mListener.onImageCancel();
        if (mGlobalListener != null)
        {
            mGlobalListener.removeListener();
            mGlobalListener = null;
        }
        return true;
    }

    /**
     * Runs on the UI thread after the GL readback. The hint and any composing text are cleared
     * first so they do not appear in the saved image.
     */
    public void finishFragment()
    {
        mEdit.setHint("");
        mEdit.clearComposingText();

        Bitmap textFilteredBitmap = mFilteredImage;
        // The readback is used as is only if the selection is neither 0 nor 1.
        switch (mCurrentTextSelection)
        {
            case 0:
                textFilteredBitmap = createMemeBitmap(mFilteredImage);
                break;
            case 1:
                textFilteredBitmap = createQuoteBitmap(mFilteredImage);
                break;
        }

        final File imageData = AppUtils.saveBitmapToTempFile(textFilteredBitmap);
        final MediaUpload mediaUpload = new MediaUpload();

        if (!mEdit.getText().toString().isEmpty())
        {
            mediaUpload.setDescription(mEdit.getText().toString());
        }
        if (imageData != null)
        {
            mediaUpload.setMediaData(imageData.getAbsolutePath());
        }
        mediaUpload.setSubCategory(mSubCat);
        // A style with no text keeps no sub-category. For example, picking quote and typing
        // nothing sets "secret" first and then clears it to null.
        if (mSubCat != null && mEdit.getText().length() == 0)
        {
            mediaUpload.setSubCategory(null);
        }
        mediaUpload.setDidCrop(mDidCrop);
        if (mCurrentFilter != null)
        {
            mediaUpload.setFilterName(mCurrentFilter);
        }
        if (mTextToolType != null)
        {
            mediaUpload.setTextToolType(mTextToolType);
        }

        AppUtils.hideKeyboard(mActivity, mEdit);
        mListener.onImageDone(mediaUpload);
    }




    /**
     * Opens the editor in its default mode with the given deeplink.
     */
    public static void showEditImage(final FragmentManager pFragmentManager,File fileToCrop,@EDIT_IMAGE_DEEPLINK  int deeplink)
    {
        showEditImage(pFragmentManager,fileToCrop,deeplink,EDIT_IMAGE_MODE_NONE);
    }

    /**
     * Replaces whatever is in fragment_container and adds the change to the back stack, so the
     * system back action returns to the previous screen.
     */
    public static void showEditImage(final FragmentManager pFragmentManager,File fileToCrop,@EDIT_IMAGE_DEEPLINK  int deeplink,@EDIT_IMAGE_MODE int imageMode)
    {
        Bundle args = new Bundle();
        args.putSerializable("file", fileToCrop);
        args.putInt(CONST_DEEPLINK_KEY,deeplink);
        args.putInt(CONST_IMAGEMODE_KEY,imageMode);
        Fragment fragment = new EditImageFragment();
        fragment.setArguments(args);
        pFragmentManager.beginTransaction().replace(R.id.fragment_container, fragment).addToBackStack(null).commit();
    }



    /**
     * Mirrors the field's text into two static buffers, one per style, so switching between meme
     * and quote brings back what was typed. Each edit removes the replaced range from both buffers
     * and inserts the new text at the same offset, which keeps both the length of the field. The
     * meme buffer is stored upper case and the quote buffer lower case. Typing "Hi" as a quote
     * stores "Hi" and "HI", and typing "HI" as a meme stores "HI" and "hi".
     */
    private static class MemeQuoteTextWatcher implements TextWatcher
    {
        /**
         * Static, so they are shared by every watcher and every fragment instance until clear()
         * replaces them.
         */
        private static StringBuilder sMemeStringBuilder = new StringBuilder();
        private static StringBuilder sQuoteStringBuilder = new StringBuilder();

        private final WeakReference<EditImageFragment> mFragmentRef;
        // 4 is quote, 5 is meme
        private final int type;

        private static void clear()
        {
            sMemeStringBuilder = new StringBuilder();
            sQuoteStringBuilder = new StringBuilder();
        }

        private static String getMemeString()
        {
            return sMemeStringBuilder.toString();
        }

        private static String getQuoteString()
        {
            return sQuoteStringBuilder.toString();
        }

        /**
         * Accepts only 4 (quote) or 5 (meme), the two values create passes.
         */
        private MemeQuoteTextWatcher(final EditImageFragment fragment, int type){

            if(type != 5 && type != 4) {
                throw new IllegalArgumentException("ResizeMemeWatcher should be used with Meme or Quotes");
            }
            this.mFragmentRef = new WeakReference<>(fragment);
            this.type = type;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {
            sMemeStringBuilder.replace(start, start + count, "");
            sQuoteStringBuilder.replace(start, start + count, "");
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
            CharSequence sub = s.subSequence(start, start + count);

            switch (type)
            {
                case 5:
                    sMemeStringBuilder.insert(start, sub);
                    sQuoteStringBuilder.insert(start, sub.toString().toLowerCase(Locale.getDefault()));
                    break;
                case 4:
                    sMemeStringBuilder.insert(start, sub.toString().toUpperCase(Locale.getDefault()));
                    sQuoteStringBuilder.insert(start, sub);
                    break;
            }
        }

        /**
         * Fits the font size again after every edit. The fragment is held weakly so the watcher
         * does not keep it alive.
         */
        @Override
        public void afterTextChanged(Editable s)
        {
            EditImageFragment fragment = mFragmentRef.get();
            if (fragment != null) {
                UiHelper.fitTextSize(fragment.mEdit, type == 5 ? UiHelper.memeTextFont : UiHelper.quoteTextFont, 1.7f, 4 * UiHelper.dpTwenty, fragment.mDisplayWidth);
            }
        }
    }

    /**
     * Treats the keyboard as open when the visible frame ends more than 15% of the root height
     * above the bottom. With a root height of 2000 and a visible bottom of 1200, the gap of 800 is
     * more than 300, so the keyboard counts as open. When it goes from open to closed, the top bar
     * is laid out again after the short animation time. Both references are weak.
     */
    private static class OnGlobalListener implements ViewTreeObserver.OnGlobalLayoutListener
    {
        private WeakReference<View> root;
        private WeakReference<EditImageFragment> fragment;
        public OnGlobalListener(View root, EditImageFragment fragment) {
            this.root = new WeakReference<>(root);
            this.fragment = new WeakReference<>(fragment);
        }

        @Override
        public void onGlobalLayout() {

            View root = this.root.get();
            final EditImageFragment fragment = this.fragment.get();

            if (root == null || fragment == null || fragment.isDetached()){
                return;
            }
            Rect r = new Rect();
            root.getWindowVisibleDisplayFrame(r);
            int heightDiff = root.getRootView().getHeight() - r.bottom;

            if (heightDiff > root.getRootView().getHeight() * .15) {
                fragment.isKeyboardOpen = true;
            } else {
                if (fragment.isKeyboardOpen) {
                    // Re-layout the top bar once the keyboard has closed,
                    // after a short animation delay
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            fragment.mTopBar.requestLayout();
                        }
                    }, fragment.getResources().getInteger(android.R.integer.config_shortAnimTime));
                }
                fragment.isKeyboardOpen = false;
            }
        }

        /**
         * Has no effect once the root view has been collected.
         */
        public void removeListener() {
            View root = this.root.get();

            if (root != null) {
                root.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        }

    }

    /**
     * Shows each filter name in upper case. Rows are reused, so the background is set both for the
     * selected row and for every other row.
     */
    private class ContentPublishFilterAdapter extends ArrayAdapter<JSONObject>
    {
        ArrayList<JSONObject> data;

        public ContentPublishFilterAdapter(Context context,ArrayList<JSONObject> filterJsonObject)
        {
            super(context,R.layout.content_publish_type_item,filterJsonObject);
            this.data = filterJsonObject;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            View v = convertView;
            if (v == null)
            {
                LayoutInflater vi = (LayoutInflater) getContext().getSystemService( Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.content_publish_type_item, parent, false);
            }
            TextView textView = (TextView) v.findViewById(R.id.content_publish_type_item_textview);

            try
            {
                String toUpperCase = data.get(position).getString(CONST_FILTER_JSON_NAME_KEY).toUpperCase(Locale.getDefault());
                textView.setText(toUpperCase);
            }
            catch (JSONException e)
            {
                textView.setText("");
            }

            textView.setTextColor(Color.WHITE);
            textView.setTypeface(UiHelper.getTypeface(UiHelper.headingFont));
            textView.setTextSize(UiHelper.headingFont.getFontSize());

            if(mCurrentFilterSelection == position) {
                v.setBackgroundColor(UiHelper.accentColor);
            } else {
                v.setBackgroundColor(Color.TRANSPARENT);
            }

            return v;
        }
    }

    /**
     * Lists the text styles, each in the font at the same index of fonts. Like the filter rows,
     * the selected row is highlighted and every other row is made transparent.
     */
    private class ContentPublishTextAdapter extends ArrayAdapter<String>
    {
        String[] textOptions;
        Font[] fonts;

        public ContentPublishTextAdapter(Context context,String[] textOptions,Font[] fonts)
        {
            super(context,R.layout.content_publish_type_item,textOptions);
            this.textOptions = textOptions;
            this.fonts = fonts;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            View v = convertView;
            if (v == null)
            {
                LayoutInflater vi = (LayoutInflater) getContext().getSystemService( Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.content_publish_type_item, parent, false);
            }
            TextView textView = (TextView) v.findViewById(R.id.content_publish_type_item_textview);
            textView.setText(textOptions[position]);
            textView.setTextColor(Color.WHITE);
            textView.setTypeface(UiHelper.getTypeface(fonts[position]));
            textView.setTextSize(UiHelper.headingFont.getFontSize());

            if(mCurrentTextSelection == position) {
                v.setBackgroundColor(UiHelper.accentColor);
            } else {
                v.setBackgroundColor(Color.TRANSPARENT);
            }

            return v;
        }
    }
}
