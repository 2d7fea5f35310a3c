/*
 * Runs a full-screen camera screen that takes a still photo when the capture button is tapped or
 * held, or records a video while it is held, and then hands the resulting file to a
 * WorkspaceCameraListener. One CameraStatus field acts as a state machine shared by the touch
 * listener, the AsyncTasks, the animation callbacks and the recorder listener, and each of them
 * checks it before acting. For a photo, takePicture feeds the camera's JPEG bytes to
 * SaveImageTask, and the file is passed on only once both the save and the capture-button zoom
 * animation have finished. For a video, StartVideoTask configures and starts a MediaRecorder in
 * the background and StopVideoTask stops it, then plays the file on a TextureView with undo and
 * forward buttons. The Camera handle lives in a static field: onResume opens it and onPause
 * releases it.
 */
package com.daltaro.fragments;

import android.animation.Animator;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.hardware.Camera;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.CamcorderProfile;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Process;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.creator.unicornisland.R;
import com.daltaro.AppUtils;
import com.daltaro.UiHelper;
import com.daltaro.thirdparty.exoplayer.ExoPlayerWrapper;
import com.daltaro.utils.PermissionRequester;
import com.daltaro.video.BaseVideoPlayer;
import com.daltaro.video.TextureVideoView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import com.google.android.exoplayer.ExoPlayer;

/**
 * Implements SurfaceHolder.Callback to attach the live preview to mPreview, and
 * BaseVideoPlayer.PlayerCallbacks so the TextureVideoView can ask this fragment to prepare and
 * release the review player.
 */
@Deprecated
public class CameraFragment extends AbstractFragment implements SurfaceHolder.Callback, BaseVideoPlayer.PlayerCallbacks {
	/**
	 * Key that setupVideo writes into the camera parameters with the value 1 before recording.
	 */
	public static final String CONST_MAGIC_GALAXYDEVICE_PARAM = "cam_mode";
	/**
	 * Scale that the capture animation holder zooms to in mAnimInSet; mAnimOutSet shrinks it back
	 * from this value to 1.
	 */
	private static final float mMaxImageAnimationScale = 14.0f;
	/**
	 * End scale of the press animation, which lasts 10 s and is linear: after the 400 ms hold
	 * timer the button is at 1 + (3.5 - 1) * 0.04 = 1.1.
	 */
	private static final float mMaxPhotoTouchScale = 3.5f;
	/**
	 * Used by both the zoom and the fade halves, so the full in-then-out flash of the capture
	 * button takes 300 ms.
	 */
	private static final long mPhotoScaleAnimDuration = 150;
	/**
	 * Delay in milliseconds before the video progress bar starts filling after recording begins.
	 */
	private static final long mVideoFillAnimDelay = 100;
	private static final long mVideoWidthDownAnimDuration = 300;
	private static final long mVideoWidthUpAnimDuration = 700;
	public static final String CONST_CAMERA_DEEPLINK = "cameraDeepLink";
	public static final String CONST_CAMERA_ISPROFILE = "cameraIsProfile";
	/**
	 * Static, so the handle is shared by every instance of the fragment; onPause releases it and
	 * sets it to null, so code that runs later has to expect null.
	 */
	public static Camera sCamera;
	/**
	 * Posts onDownRunnable 400 ms after a photo touch-down; ACTION_UP removes it when the touch is
	 * shorter than that.
	 */
	private Handler downRunnableHandler;
	/**
	 * Result of the first permission request in create; if it is false, the camera is opened only
	 * after onRequestPermissionsResult reports a grant.
	 */
	private boolean mHasPermissions;
	private AnimationSet mAnimInSet;
	private AnimationSet mAnimOutSet;
	private View mBlackBarBtm;
	private View mBlackBarTop;
	private View mBottomBar;
	private ImageView mCapture;
	private ImageView mCaptureAnimationHolder;
	/**
	 * Capture-button width measured in StartVideoTask before the button widens; 0 means no video
	 * was ever started, and resumeCameraWithPermissions then skips restoring the width.
	 */
	private int mCaptureDefaultWidth = 0;
	/**
	 * Widened button width, 2.2 times the default: a 100 px button grows to 220 px.
	 */
	private int mCaptureVideoWidth = 0;
	private ImageView mClose;
	/**
	 * Index passed to Camera.open and getCameraInfo; -1 until getCameraInstance picks a camera,
	 * and the orientation listener ignores events while it is -1.
	 */
	private int mCurrentCameraIndex;
	private View mDividerBar;
	private ImageView mFlash;
	/**
	 * Position of the current flash mode in mFlashModes, or -1 when the camera reports no flash
	 * modes or its current mode is not in the list.
	 */
	private int mFlashMode;
	/**
	 * Holds whichever of "off", "on" and "auto" the camera supports, always in that order; the
	 * flash button steps through it.
	 */
	private List<String> mFlashModes;
	private TextView mForward;
	/**
	 * Written by SaveImageTask on its background thread and read by handlePhotoActivity once the
	 * status is SAVED_PICTURE.
	 */
	private File mImageFile;
	private boolean mIsProfile;
	private WorkspaceCameraListener mListener;
	private PermissionRequester mPermissionsHandler;
	private AlphaAnimation mPhotoAlphaInAnim;
	private AlphaAnimation mPhotoAlphaOutAnim;
	/**
	 * Together with SAVED_PICTURE, gates the hand-off, so the photo is delivered by whichever of
	 * the save and the animation finishes last.
	 */
	private boolean mPhotoIsAnimDone;
	private ScaleAnimation mPhotoScaleDownAnim;
	private ScaleAnimation mPhotoScaleUpAnim;
	private ScaleAnimation mPhotoTouchScaleUpAnim;
	private SurfaceView mPreview;
	private ImageView mRedDot;
	/**
	 * Rotation in degrees applied to JPEGs and to the recording hint; the orientation listener
	 * updates it, and it stays 90 until the first event.
	 */
	private int mRotation = 90;
	private ProgressBar mSpinningCircle;
	private ImageView mSwitch;
	private TextureView mTextureView;
	private View mTopBar;
	private ImageView mUndo;
	private File mVideoFile;
	private ValueAnimator mVideoFillAnim;
	private ValueAnimator mVideoWidthDownAnim;
	private ValueAnimator mVideoWidthUpAnim;
	private VideoProgressFillInterpolator mVideoProgressInterpolator;
	private ProgressBar mVideoProgress;
	private MediaRecorder mVideoRecorder;
	private TextView mVideoTag;
	private OrientationEventListener oeListener;
	/**
	 * Screen width in pixels; preview surfaces are sized from it as width by width * 4 / 3, or
	 * square.
	 */
	private int mScreenWidth;
	private MediaPlayer mShutterSound;
	private Context mCtx;
	/**
	 * Chosen once in create from the deep-link mode; it decides whether a touch-down takes a photo
	 * or starts a recording.
	 */
	private CameraMode mCameraMode;
	private CameraStatus mCameraStatus;
	private CameraDeepLinkMode mCameraDeepLinkMode;
	/**
	 * Hold the most recent start and stop tasks; the max-duration listener and the cancel path
	 * create further stop tasks that are not stored.
	 */
	private StartVideoTask startVideoTask;
	private StopVideoTask stopVideoTask;
	private TextureVideoView mVideoPlayer;
	private ExoPlayerWrapper.MediaSource mVideoRender;
	/**
	 * Maximum recording length in seconds; it also sets the progress bar maximum and the fill
	 * animation's range and duration, both in milliseconds.
	 */
	private int mMaxVideoDuration;

	/**
	 * Passed in by getInstance; only IMAGE gives photo mode, and VIDEO, a missing argument or null
	 * all give video mode.
	 */
	public enum CameraDeepLinkMode {
		IMAGE,
		VIDEO;
	}

	public enum CameraMode {
		IMAGE,
		VIDEO;
	}

	/**
	 * READY is the only state in which a capture can start, the flash can change, the camera can
	 * switch or tap-to-focus works. Photos run READY, TOUCH_DOWN, TAKING_PICTURE, SAVED_PICTURE,
	 * DONE_PICTURE and then READY again via finishFragment; videos run PREPPING_VIDEO,
	 * RECORDING_VIDEO and RECORDED_VIDEO, with CANCEL_VIDEO on an early release or a failure and
	 * MAX_LENGTH_VIDEO when the time limit is reached.
	 */
	private enum CameraStatus {
		READY,
		TOUCH_DOWN,
		TAKING_PICTURE,
		SAVED_PICTURE,
		DONE_PICTURE,
		CANCEL_VIDEO,
		PREPPING_VIDEO,
		RECORDING_VIDEO,
		MAX_LENGTH_VIDEO,
		RECORDED_VIDEO,
		PREVIEW_VIDEO;
	}

	/**
	 * Shows blocking dialogs when the camera permission is refused: after a plain denial the user
	 * can retry the request or leave, and after "never ask again" leaving is the only choice.
	 */
	private PermissionRequester.PermissionCallback mPermissionsCallback = new PermissionRequester.PermissionCallback() {

		@Override
		public void onDenied() {
			new AlertDialog.Builder(mCtx, android.R.style.Theme_Material_Light_Dialog_Alert).setTitle(R.string.permission_denied).setMessage(R.string.permissions_camera_denied_dialog).setCancelable(false)
					.setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// Requests the permission again; a grant then arrives through
							// onRequestPermissionsResult, which opens the camera.
							mPermissionsHandler.requestPermissions(CameraFragment.this);
						}
					}).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					onBackPressed();
				}
			}).show();
		}

		@Override
		public void onNeverAskAgain() {
			new AlertDialog.Builder(mCtx, android.R.style.Theme_Material_Light_Dialog_Alert).setTitle(R.string.permission_denied).setMessage(R.string.permissions_camera_never_ask_dialog)
					.setCancelable(false).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					onBackPressed();
				}
			}).show();
		}
	};

	/**
	 * Puts the mode and profile flag into the arguments, replaces fragment_container and adds the
	 * transaction to the back stack, so cancelFragment's popBackStackImmediate removes this
	 * screen. The fragment is returned so the caller can call setCameraListener; commit is
	 * asynchronous, so create runs later.
	 */
	public static CameraFragment getInstance(FragmentManager fm, CameraDeepLinkMode mode, boolean isProfile) {
		Bundle args = new Bundle();
		args.putSerializable(CONST_CAMERA_DEEPLINK, mode);
		args.putBoolean(CONST_CAMERA_ISPROFILE, isProfile);
		CameraFragment fragment = new CameraFragment();
		fragment.setArguments(args);

		fm.beginTransaction().replace(R.id.fragment_container, fragment).addToBackStack(null).commit();

		return fragment;
	}

	/**
	 * Reads the maximum video duration when the object is constructed, from the logged-in user if
	 * there is one, and falls back to 15 seconds otherwise.
	 */
	public CameraFragment() {
		super();
		if (model.getUserLogin() != null && model.isLoggedIn()) {
			mMaxVideoDuration = model.getUserLogin().getMaxVideoDuration();
		} else {
			mMaxVideoDuration = 15;
		}

	}

	/*
	 * This is an interpolator for the video progress bar while it is filling up.
	 */
	private class VideoProgressFillInterpolator implements TimeInterpolator {
		/**
		 * Exponent of the ease-out curve; the constructor always replaces this initial 1.5, and
		 * the fill animation passes 1.6.
		 */
		float exp = 1.5f;

		public VideoProgressFillInterpolator(float exp) {
			this.exp = exp;
		}

		@Override
		public float getInterpolation(float input) {
			// Ease-out curve 1 - (1 - t)^exp, which maps 0 to 0 and 1 to 1, so the bar still ends
			// exactly at the duration. With exp 1.6 and t = 0.5, it returns 1 - 0.33 = 0.67, so
			// the bar is two-thirds full halfway through.
			return (float) (1 - Math.pow(1 - input, exp));
		}
	}

	private Camera.PictureCallback mPhotoCallback = new Camera.PictureCallback() {

		@Override
		public void onPictureTaken(final byte[] data, Camera camera) {
			// Called when a picture is taken with the camera. Data holds the bytes of the image, which are saved in the background.

			new SaveImageTask(data).execute();
		}

	};

	@Override
	public boolean preparePlayer() {
		boolean prepared = false;
		if (mVideoPlayer != null) {
			try {
				mVideoRender = BaseVideoPlayer.createSourceFromFile(getActivity(), mVideoFile, false, mTextureView);
			} catch (IOException e) {
				AppUtils.handleError(e);
				return prepared;
			}
			mVideoPlayer.setMediaSource(mVideoRender);
			mVideoPlayer.prepare();
			prepared = true;
		}
		return prepared;
	}

	@Override
	public void handleVideoError() {
	}

	@Override
	public void releasePlayer() {
		if (mVideoPlayer != null) {
			mVideoPlayer.release();
			mVideoPlayer = null;
		}
	}

	@Override
	public void create(Bundle savedInstanceState) {
		Bundle b = getArguments();
		if (b != null) {
			mCameraDeepLinkMode = (CameraDeepLinkMode) b.getSerializable(CONST_CAMERA_DEEPLINK);
			mIsProfile = b.getBoolean(CONST_CAMERA_ISPROFILE);
		}
		if (mCameraDeepLinkMode == CameraDeepLinkMode.IMAGE) {
			mCameraMode = CameraMode.IMAGE;
		} else {
			mCameraMode = CameraMode.VIDEO;
		}
		downRunnableHandler = new Handler();
		mCameraStatus = CameraStatus.READY;
		mImageFile = null;
		mVideoFile = null;
		mCtx = getActivity();
		mScreenWidth = AppUtils.getScreenSize((Activity) mCtx).x;

		mPhotoAlphaInAnim = new AlphaAnimation(0.0f, 1.0f);
		mPhotoAlphaInAnim.setInterpolator(new DecelerateInterpolator());
		mPhotoAlphaInAnim.setDuration(mPhotoScaleAnimDuration);

		mPhotoAlphaOutAnim = new AlphaAnimation(1.0f, 0.0f);
		mPhotoAlphaOutAnim.setInterpolator(new AccelerateInterpolator());
		mPhotoAlphaOutAnim.setDuration(mPhotoScaleAnimDuration);

		mPhotoScaleUpAnim = new ScaleAnimation(1.0f, mMaxImageAnimationScale, 1.0f, mMaxImageAnimationScale, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		mPhotoScaleUpAnim.setInterpolator(new AccelerateInterpolator());
		mPhotoScaleUpAnim.setDuration(mPhotoScaleAnimDuration);

		mPhotoScaleDownAnim = new ScaleAnimation(mMaxImageAnimationScale, 1.0f, mMaxImageAnimationScale, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		mPhotoScaleDownAnim.setInterpolator(new DecelerateInterpolator());
		mPhotoScaleDownAnim.setDuration(mPhotoScaleAnimDuration);

		// Passing false lets each child keep its own interpolator, so the zoom accelerates while
		// the fade decelerates, both over 150 ms.
		mAnimInSet = new AnimationSet(false);
		mAnimInSet.addAnimation(mPhotoScaleUpAnim);
		mAnimInSet.addAnimation(mPhotoAlphaInAnim);

		mAnimOutSet = new AnimationSet(false);
		mAnimOutSet.addAnimation(mPhotoScaleDownAnim);
		mAnimOutSet.addAnimation(mPhotoAlphaOutAnim);

		mAnimInSet.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationEnd(Animation animation) {
				// Chains the out-set onto the in-set, so the holder zooms up and fades in, then
				// zooms back and fades out, while the real button is hidden.
				mCaptureAnimationHolder.startAnimation(mAnimOutSet);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationStart(Animation animation) {
				mCaptureAnimationHolder.setVisibility(View.VISIBLE);
				mCapture.setVisibility(View.INVISIBLE);
			}
		});

		mAnimOutSet.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationEnd(Animation animation) {
				mPhotoIsAnimDone = true;
				mCaptureAnimationHolder.setVisibility(View.INVISIBLE);
				mCapture.setVisibility(View.VISIBLE);
				// SaveImageTask.onPostExecute also calls this, and only the second of the two
				// calls finds both conditions met and hands the photo on.
				handlePhotoActivity();
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationStart(Animation animation) {

			}

		});

		mPhotoTouchScaleUpAnim = new ScaleAnimation(1.0f, mMaxPhotoTouchScale, 1.0f, mMaxPhotoTouchScale, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		mPhotoTouchScaleUpAnim.setInterpolator(new LinearInterpolator());
		// Ten seconds at a linear rate, so the button keeps growing while the finger is held;
		// SaveImageTask and StartVideoTask cancel and reset it.
		mPhotoTouchScaleUpAnim.setDuration(10000);

		// Created without values; handleUndo and StartVideoTask call setIntValues with the from
		// and to widths just before each start.
		mVideoWidthUpAnim = ValueAnimator.ofInt();
		mVideoWidthUpAnim.setDuration(mVideoWidthUpAnimDuration);
		mVideoWidthUpAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				ViewGroup.LayoutParams params = mCapture.getLayoutParams();
				params.width = (Integer) animation.getAnimatedValue();
				mCapture.requestLayout();
			}
		});
		mVideoWidthUpAnim.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationCancel(Animator animator) {

			}

			@Override
			public void onAnimationEnd(Animator animator) {
				// The progress ring is shown only once the button has reached its widened width.
				mVideoProgress.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animator animator) {

			}

			@Override
			public void onAnimationStart(Animator animator) {

			}
		});

		mVideoWidthDownAnim = ValueAnimator.ofInt();
		mVideoWidthDownAnim.setDuration(mVideoWidthDownAnimDuration);
		mVideoWidthDownAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				ViewGroup.LayoutParams params = mCapture.getLayoutParams();
				params.width = (Integer) animation.getAnimatedValue();
				mCapture.requestLayout();
			}
		});
		mVideoWidthDownAnim.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationCancel(Animator animator) {

			}

			@Override
			public void onAnimationEnd(Animator animator) {
				mVideoProgress.setProgress(0);
			}

			@Override
			public void onAnimationRepeat(Animator animator) {

			}

			@Override
			public void onAnimationStart(Animator animator) {

			}
		});

		// Range and duration are both the maximum in milliseconds, matching the progress-bar
		// maximum set in StartVideoTask, so each animated value is a direct progress value: 15 s
		// gives 0 to 15000 over 15000 ms.
		mVideoFillAnim = ValueAnimator.ofInt(0, mMaxVideoDuration * 1000);
		mVideoFillAnim.setDuration(mMaxVideoDuration * 1000);
		mVideoFillAnim.setStartDelay(mVideoFillAnimDelay);
		mVideoProgressInterpolator = new VideoProgressFillInterpolator(1.6f);
		mVideoFillAnim.setInterpolator(mVideoProgressInterpolator);
		mVideoFillAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				Integer value = (Integer) animation.getAnimatedValue();
				mVideoProgress.setProgress(value);
			}
		});
		mVideoFillAnim.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationCancel(Animator animator) {

			}

			@Override
			public void onAnimationEnd(Animator animator) {
				// Runs when the fill completes and also when it is cancelled; MAX_LENGTH_VIDEO
				// keeps ACTION_UP from starting another stop, and stopVideo later replaces it with
				// RECORDED_VIDEO or CANCEL_VIDEO.
				mCameraStatus = CameraStatus.MAX_LENGTH_VIDEO;
			}

			@Override
			public void onAnimationRepeat(Animator animator) {

			}

			@Override
			public void onAnimationStart(Animator animator) {

			}
		});

		mPermissionsHandler = new PermissionRequester(PermissionRequester.Permission.CAMERA, mPermissionsCallback);
		mHasPermissions = mPermissionsHandler.requestPermissions(this);
	}

	@Override
	public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Binds all views once; the listeners set up below read the fields assigned here.
		ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_camera, null);

		mTextureView = (TextureView) rootView.findViewById(R.id.activity_camera_video_preview);
		mPreview = (SurfaceView) rootView.findViewById(R.id.activity_camera_preview);
		mCapture = (ImageView) rootView.findViewById(R.id.activity_camera_capture_button);
		mClose = (ImageView) rootView.findViewById(R.id.activity_camera_close);
		mSwitch = (ImageView) rootView.findViewById(R.id.activity_camera_switch);
		mFlash = (ImageView) rootView.findViewById(R.id.activity_camera_flash);
		mUndo = (ImageView) rootView.findViewById(R.id.activity_camera_undo_button);
		mForward = (TextView) rootView.findViewById(R.id.activity_camera_forward_button);
		mVideoProgress = (ProgressBar) rootView.findViewById(R.id.activity_camera_video_progress);
		mSpinningCircle = (ProgressBar) rootView.findViewById(R.id.activity_camera_spinning_circle);
		mCaptureAnimationHolder = (ImageView) rootView.findViewById(R.id.activity_camera_capture_animation_holder);
		mVideoTag = (TextView) rootView.findViewById(R.id.activity_camera_video_tag);
		mTopBar = rootView.findViewById(R.id.activity_camera_top_bar);
		mBottomBar = rootView.findViewById(R.id.activity_camera_bottom_bar);
		mBlackBarTop = rootView.findViewById(R.id.activity_camera_preview_topblackbar);
		mBlackBarBtm = rootView.findViewById(R.id.activity_camera_preview_bottomblackbar);
		mRedDot = (ImageView) rootView.findViewById(R.id.activity_camera_capture_red_dot);
		mDividerBar = rootView.findViewById(R.id.activity_camera_divider);

		// The top and bottom bars absorb clicks without doing anything.
		View.OnClickListener l = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		};
		mTopBar.setOnClickListener(l);
		mBottomBar.setOnClickListener(l);
		// Registers this fragment for surface events, so surfaceCreated can attach the open camera
		// to the preview surface.
		mPreview.getHolder().addCallback(this);
		mVideoPlayer = new TextureVideoView(getActivity());
		mVideoPlayer.setView(mTextureView);
		Resources res = getResources();
		// Layer 0 of the progress drawable is made fully transparent and layer 1 is tinted with
		// the accent color, so only the filled part of the ring shows.
		LayerDrawable videoFillDrawable = (LayerDrawable) res.getDrawable(R.drawable.camera_video_fill_drawable);
		videoFillDrawable.getDrawable(0).setAlpha(0);
		videoFillDrawable.getDrawable(1).setColorFilter(UiHelper.accentColor, PorterDuff.Mode.SRC_ATOP);
		mVideoProgress.setProgressDrawable(videoFillDrawable);
		Drawable undoBG = res.getDrawable(R.drawable.circle_fill);
		undoBG.setColorFilter(res.getColor(R.color.video_camera_undo_bg), PorterDuff.Mode.SRC_ATOP);
		mUndo.setBackground(undoBG);

		// Turns the device angle into the rotation that photos and recordings receive. The angle
		// is first rounded to a multiple of 90: 100 becomes (145 / 90) * 90 = 90. A back camera
		// with sensor orientation 90 then gives (90 + 90) % 360 = 180, and a front camera with 270
		// gives (270 - 90 + 360) % 360 = 180.
		oeListener = new OrientationEventListener(getActivity(), SensorManager.SENSOR_DELAY_NORMAL) {

			@Override
			public void onOrientationChanged(int orientation) {
				if (orientation == ORIENTATION_UNKNOWN || mCurrentCameraIndex == -1) {
					return;
				}

				// Wraps a stale index back to 0 so getCameraInfo is always given a valid camera.
				if (mCurrentCameraIndex >= Camera.getNumberOfCameras()) {
					mCurrentCameraIndex = 0;
				}

				Camera.CameraInfo info = new Camera.CameraInfo();
				Camera.getCameraInfo(mCurrentCameraIndex, info);
				orientation = (orientation + 45) / 90 * 90;
				mRotation = 0;
				if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
					mRotation = (info.orientation - orientation + 360) % 360;
				} else { // back-facing camera
					mRotation = (info.orientation + orientation) % 360;
				}
			}
		};

		// Listener for the close button.
		mClose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View _v) {
				onBackPressed();
			}
		});

		// Listener for the undo button.
		mUndo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View _v) {
				handleUndo();
			}
		});

		// Listener for the forward button.
		mForward.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View _v) {
				finishFragment(mVideoFile, "video");
			}
		});

		// Listener for the capture button. This might be long or short clicked.
		mCapture.setOnTouchListener(captureListener);

		// Touch-to-focus
		mPreview.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View _v) {
				// Tap-to-focus works only while READY; any RuntimeException from the camera is
				// ignored, and the preview stays as it was.
				if (sCamera != null && mCameraStatus == CameraStatus.READY) {
					try {
						sCamera.cancelAutoFocus();
						Camera.Parameters params = sCamera.getParameters();
						if (params.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
							params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
							sCamera.setParameters(params);
						}
						sCamera.autoFocus(null);
					} catch (RuntimeException e) {
					}
				}
			}
		});

		// Listener for the switch camera button.
		mSwitch.setVisibility(View.GONE);
		// Makes resumeCameraWithPermissions choose a camera through getCameraInstance the first
		// time.
		mCurrentCameraIndex = -1;
		if (Camera.getNumberOfCameras() > 1) {
			mSwitch.setVisibility(View.VISIBLE);
			mSwitch.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View _v) {
					// Steps to the next camera and wraps around, so with two cameras the index
					// goes 0, 1, 0. The old handle is released before the new one is opened
					// because only one handle is held at a time; flash modes are rebuilt because
					// each camera reports its own.
					if (mCameraStatus == CameraStatus.READY) {
						sCamera.stopPreview();
						sCamera.release();
						mCurrentCameraIndex++;
						if (mCurrentCameraIndex >= Camera.getNumberOfCameras()) {
							mCurrentCameraIndex = 0;
						}
						sCamera = Camera.open(mCurrentCameraIndex);
						setupCamera();
						setupFlashModes();
						sCamera.startPreview();
					}
				}
			});
		}

		// Listener for the flash button.
		mFlashModes = new LinkedList<String>();
		mFlash.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View _v) {
				// Steps through the supported modes and wraps around, so with off, on and auto,
				// index 2 goes back to 0; the icon and the camera parameters are updated together.
				if (mCameraStatus == CameraStatus.READY && mFlashMode != -1 && mFlashModes != null && !mFlashModes.isEmpty()) {
					mFlashMode++;
					if (mFlashMode >= mFlashModes.size()) {
						mFlashMode = 0;
					}
					updateFlashIcon(mFlashModes.get(mFlashMode));

					// Update the camera params.
					Camera.Parameters params = sCamera.getParameters();
					params.setFlashMode(mFlashModes.get(mFlashMode));
					sCamera.setParameters(params);
				}
			}

		});

		mRedDot.setColorFilter(Color.RED);

		resetUI(true);
		return rootView;
	}

	/*
	 * The long click timer. If the capture button is still held down, it takes the picture.
	 */
	Runnable onDownRunnable = new Runnable() {

		@Override
		public void run() {
			if (mCameraStatus == CameraStatus.TOUCH_DOWN) {
				mCameraStatus = CameraStatus.TAKING_PICTURE;
				takePicture();
			}
		}
	};

	/**
	 * Resumes the camera if the permissions have been granted.
	 */
	@Override
	public void onResume() {
		super.onResume();
		// Without permission the camera stays closed here; onRequestPermissionsResult calls
		// resumeCameraWithPermissions once the grant arrives.
		if (mHasPermissions) {
			resumeCameraWithPermissions();
		}
	}

	/**
	 * Stops any running recording and releases the recorder, the camera and the shutter sound.
	 */
	@Override
	public void onPause() {
		super.onPause();
		if (mCameraStatus == CameraStatus.RECORDING_VIDEO)
		{
			// Stops on the main thread, synchronously, before the camera handle is released below.
			stopVideo();
		}
		releaseMediaPlayer();
		releaseCamera();
		if (mShutterSound != null) {
			mShutterSound.release();
			mShutterSound = null;
		}
		oeListener.disable();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		releasePlayer();
	}

	@Override
	public boolean onBackPressed() {
		// Clicks on the close button are equivalent to back-button presses.
		if (mCameraStatus == CameraStatus.RECORDED_VIDEO) {
			handleUndo();
		} else if (mCameraStatus == CameraStatus.READY) {
			cancelFragment();
		}

		return true;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// The camera is resumed only when the requester reports the result as a grant.
		if (mPermissionsHandler.handlePermissionResult(this, requestCode, grantResults)) {
			resumeCameraWithPermissions();
		}
	}

	/**
	 * Opens the camera only while READY, so a recorded video awaiting review is left alone. A
	 * stored index keeps a camera the user switched to. A failed open is swallowed and leaves
	 * sCamera unchanged, which is null after onPause, and setupCamera then reports the error and
	 * leaves the screen.
	 */
	public void resumeCameraWithPermissions() {
		// Prepare the sounds.
		if (mShutterSound == null) {
			mShutterSound = MediaPlayer.create(getActivity(), Uri.parse("file:///system/media/audio/ui/camera_click.ogg"));
		}

		oeListener.enable();

		if (mCameraStatus == CameraStatus.READY) {
			// Prepare the camera.
			if (mCurrentCameraIndex == -1) {
				sCamera = getCameraInstance();
			} else {
				try {
					sCamera = Camera.open(mCurrentCameraIndex);
				} catch (RuntimeException e) {
				}
			}

			setupCamera();
			setupFlashModes();
			resetUI(true);
			if (sCamera != null) {
				sCamera.startPreview();
			}

			// Restore the default width of the capture button.
			if (mCaptureDefaultWidth != 0 && mCapture != null) {
				ViewGroup.LayoutParams params = mCapture.getLayoutParams();
				params.width = mCaptureDefaultWidth;
				mCapture.requestLayout();
			}
		}
	}

	/**
	 * Notifies the listener and resets the status but does not pop the fragment, so removing the
	 * screen after success is up to the listener.
	 */
	public void finishFragment(File file, String id) {
		if (mListener != null) {
			mListener.onCameraDone(file, id);
		}
		mCameraStatus = CameraStatus.READY;
	}

	/**
	 * Pops this fragment first and then notifies the listener; without a running activity it does
	 * nothing, not even a status reset.
	 */
	public void cancelFragment() {
		final Activity activity = getActivity();
		if (activity == null || activity.isFinishing())
		{
			return; // Can't do anything while not attached to a running activity
		}
		getFragmentManager().popBackStackImmediate();
		if (mListener != null) {
			mListener.onCameraCancel();
		}
		mCameraStatus = CameraStatus.READY;
	}

	/**
	 * Performs cleanup after user decides to reject the video they have just
	 * recorded.
	 */
	private void handleUndo() {
		if (mVideoPlayer != null) {
			mVideoPlayer.removeListener(mExoPlayerCallback);
			mVideoPlayer.setCallbacks(null);
			mVideoPlayer.stopPlayback();
		}
		mCameraStatus = CameraStatus.READY;
		mVideoFile.delete();
		releaseCamera();
		sCamera = getCameraInstance();
		setupCamera();
		resetUI(true);
		mCapture.setVisibility(View.VISIBLE);
		mVideoProgress.setVisibility(View.INVISIBLE);
		ViewGroup.LayoutParams params = mCapture.getLayoutParams();
		params.width = mCaptureDefaultWidth;
		mCapture.setLayoutParams(params);
		mVideoWidthDownAnim.setIntValues(mCaptureVideoWidth, mCaptureDefaultWidth);
		mVideoWidthDownAnim.start();
	}

	/**
	 * Moves to DONE_PICTURE before finishing, so a second call cannot hand the same photo on
	 * twice.
	 */
	private void handlePhotoActivity() {
		// Both the image is saved and the animation finished, so the picture is handed on.
		if (mPhotoIsAnimDone && mCameraStatus == CameraStatus.SAVED_PICTURE) {
			mCameraStatus = CameraStatus.DONE_PICTURE;
			finishFragment(mImageFile, "image");
		}

	}

	/*
	 * Setup the picture parameters, and take the picture.
	 */
	private void takePicture() {
		// Makes the camera take a picture and send the bytes to memory. This is initiated by the capture button when you tap.
		try {
			mCameraStatus = CameraStatus.TAKING_PICTURE;
			int usedCamera = mCurrentCameraIndex;

			int rotation = mRotation;
			Camera.CameraInfo info = new Camera.CameraInfo();
			Camera.getCameraInfo(usedCamera, info);
			// On a front camera of one specific device model, rotations of 90 and 270 are swapped;
			// all other values pass through unchanged.
			if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT && Build.MODEL.compareTo("SAMSUNG-SGH-I537") == 0) {
				if (mRotation == 270) {
					rotation = 90;
				}
				if (mRotation == 90) {
					rotation = 270;
				}
			}

			Camera.Parameters params = sCamera.getParameters();
			params.setRotation(rotation);
			if (params.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
				params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
			}

			sCamera.setParameters(params);
			sCamera.takePicture(null, null, mPhotoCallback);

		} catch (RuntimeException e) {
			mCameraStatus = CameraStatus.READY;
		}
	}

	/**
	 * @brief Setup the camera for videotaking
	 */
	private void setupVideo() {
		try {
			String prep = "/Video-" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
			File picDir = getActivity().getExternalFilesDir(Environment.DIRECTORY_DCIM);
			String path;
			if (picDir != null) {
				path = picDir.getAbsolutePath() + "/Video";
				(new File(path)).mkdirs();
				mVideoFile = new File(path + prep + ".mp4");
			} else {
				path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/Video";
				(new File(path)).mkdirs();
				mVideoFile = new File(path + prep + ".mp4");
			}

			// Init video var
			releaseCamera();
			sCamera = Camera.open(mCurrentCameraIndex);
			Camera.Parameters params = sCamera.getParameters();
			int rotation = 0;
			Camera.CameraInfo info = new Camera.CameraInfo();
			Camera.getCameraInfo(mCurrentCameraIndex, info);

			sCamera.setDisplayOrientation(info.orientation);

			// For a front camera, a sensor orientation of 270 is displayed with 90 and 90 with
			// 270; every other value keeps the sensor orientation, as in setupCamera.
			if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
				if (info.orientation == 270) {
					sCamera.setDisplayOrientation(90);
				} else if (info.orientation == 90) {
					sCamera.setDisplayOrientation(270);
				}
			}

			List<String> modes = params.getSupportedFocusModes();

			// Prefers continuous video focus, then auto, and otherwise leaves the camera's focus
			// mode as it is.
			if (modes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
				params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
			} else if (modes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
				params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
			}

			params.set(CONST_MAGIC_GALAXYDEVICE_PARAM, 1);

			// MediaRecorder needs its sources set before setProfile, which also fixes the output
			// format and encoders, so this order matters.
			mVideoRecorder = new MediaRecorder();
			mVideoRecorder.setCamera(sCamera);

			mVideoRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
			mVideoRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);

			CamcorderProfile camProfile;
			// Uses the 480p profile if the camera has one, then the high profile, then the low
			// one.
			if (CamcorderProfile.hasProfile(mCurrentCameraIndex, CamcorderProfile.QUALITY_480P)) {
				camProfile = CamcorderProfile.get(mCurrentCameraIndex, CamcorderProfile.QUALITY_480P);
			} else if (CamcorderProfile.hasProfile(mCurrentCameraIndex, CamcorderProfile.QUALITY_HIGH)) {
				camProfile = CamcorderProfile.get(mCurrentCameraIndex, CamcorderProfile.QUALITY_HIGH);
			} else {
				camProfile = CamcorderProfile.get(mCurrentCameraIndex, CamcorderProfile.QUALITY_LOW);
			}
			mVideoRecorder.setProfile(camProfile);

			// Workaround to create square video frames
			List<Camera.Size> Ssize = params.getSupportedVideoSizes();
			List<Camera.Size> previewSize = params.getSupportedPreviewSizes();
			int ssize;
			int width, height;
			if (Ssize != null && Ssize.size() > 0) {
				ssize = getFirstSquareResolution(Ssize);
				if (ssize != -1) {
					// There are squares
					width = Ssize.get(ssize).width;
					height = Ssize.get(ssize).height;
					mVideoRecorder.setVideoSize(width, height);

					ssize = getFirstSquareResolution(previewSize);
					if (ssize != -1) {
						// There are square preview sizes too
						width = previewSize.get(ssize).width;
						height = previewSize.get(ssize).height;
						params.setPreviewSize(width, height);
						getActivity().runOnUiThread(new Runnable() {

							@Override
							public void run() {
								mPreview.getHolder().setFixedSize(mScreenWidth, mScreenWidth);
								addBlackBars(0);
							}
						});

					} else {
						// Pick the first one that's not wide screen
						ssize = getFirstNonWideResolution(previewSize);
						width = previewSize.get(ssize).width;
						height = previewSize.get(ssize).height;
						params.setPreviewSize(width, height);

						getActivity().runOnUiThread(new Runnable() {

							@Override
							public void run() {
								// With a screen width of 1080 the holder is 1080 by 1440, and each
								// bar is |1080 - 1440| / 2 = 180 px.
								mPreview.getHolder().setFixedSize(mScreenWidth, (mScreenWidth / 3 * 4));
								int blackBar = Math.abs(mScreenWidth - (mScreenWidth / 3 * 4)) / 2;
								addBlackBars(blackBar);
							}
						});
					}

				} else {
					// There are no squares, pick the best fitting non-widescreen
					ssize = getBestNoneWideFitResolution(Ssize, mScreenWidth, mScreenWidth);
					width = Ssize.get(ssize).width;
					height = Ssize.get(ssize).height;
					mVideoRecorder.setVideoSize(width, height);

					ssize = getFirstNonWideResolution(previewSize);
					width = previewSize.get(ssize).width;
					height = previewSize.get(ssize).height;
					params.setPreviewSize(width, height);

					getActivity().runOnUiThread(new Runnable() {

						@Override
						public void run() {
							mPreview.getHolder().setFixedSize(mScreenWidth, (mScreenWidth / 3 * 4));
							addBlackBars(0);
						}
					});
				}
			}
			// End of Work around

			params.setRecordingHint(true);
			// Turns a flash set to "on" into a torch for the whole recording; stopVideo sets it
			// back to "on".
			if (!mFlashModes.isEmpty() && mFlashMode != -1) {
				if (mFlashModes.get(mFlashMode).compareTo("on") == 0) {
					params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
				}
			}
			sCamera.setParameters(params);
			rotation = mRotation;
			// Uses the rotation current at setup time; turning the device during the recording
			// does not change the hint.
			mVideoRecorder.setOrientationHint(rotation);

			mVideoRecorder.setOutputFile(mVideoFile.getAbsolutePath());
			// After this many milliseconds the recorder stops itself and reports
			// MAX_DURATION_REACHED to mediaListener.
			mVideoRecorder.setMaxDuration(mMaxVideoDuration * 1000);

			// The preview is stopped so the recorder can take over and draw its own preview onto
			// the SurfaceView.
			sCamera.stopPreview();
			mVideoRecorder.setPreviewDisplay(mPreview.getHolder().getSurface());
		} catch (RuntimeException e) {
		}
	}

	/**
	 * @brief Start recording a video.
	 */
	private void startVideo() {
		try {
			sCamera.unlock();
			mVideoRecorder.setOnInfoListener(mediaListener);
			mVideoRecorder.setOnErrorListener(mediaErrorListener);
			mVideoRecorder.prepare();
			mVideoRecorder.start();
		} catch (IOException | RuntimeException e) {
			mCameraStatus = CameraStatus.CANCEL_VIDEO;
		}
	}

	/**
	 * @brief Stop recording a video. This requires the
	 *        backwards workflow of {@link #startVideo()}
	 */
	private void stopVideo() {
		try {
			if (!mFlashModes.isEmpty() && mFlashMode != -1) {
				if (mFlashModes.get(mFlashMode).compareTo("on") == 0) {
					final Camera.Parameters params = sCamera.getParameters();
					params.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
					sCamera.setParameters(params);
				}
			}

			// Detaching the info listener first keeps a late max-duration event from starting a
			// second stop.
			mVideoRecorder.setOnInfoListener(null);
			sCamera.lock();
			mVideoRecorder.stop();
			mVideoRecorder.reset();
			mVideoRecorder.release();
			mVideoRecorder = null;
			mCameraStatus = CameraStatus.RECORDED_VIDEO;
		} catch (RuntimeException e) {
			// Includes the IllegalStateException of a recorder that never started.
			mCameraStatus = CameraStatus.CANCEL_VIDEO;
		}
	}

	private void releaseCamera() {
		if (sCamera != null) {
			sCamera.release();
			sCamera = null;
		}
	}

	/**
	 * Releases the MediaRecorder, not a player, and nulls the field, so later cleanup skips it.
	 */
	private void releaseMediaPlayer() {
		if (mVideoRecorder != null) {
			mVideoRecorder.release();
			mVideoRecorder = null;
		}
	}

	/*
	 * SurfaceView Listener stuff.
	 */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (holder != null) {
			try {
				sCamera.setPreviewDisplay(holder);
				sCamera.startPreview();
			}
			catch (RuntimeException | IOException e) {
			}
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}

	/**
	 * @brief Configures the camera for taking pictures and sets up the preview.
	 */
	private void setupCamera() {
		if (sCamera == null) {
			cameraError();
		} else {

			// Prepare Camera settings.
			Camera.Parameters params = sCamera.getParameters();

			// JPEG pictures at quality 90.
			params.setPictureFormat(ImageFormat.JPEG);
			params.setJpegQuality(90);

			Camera.CameraInfo info = new Camera.CameraInfo();
			Camera.getCameraInfo(mCurrentCameraIndex, info);
			sCamera.setDisplayOrientation(info.orientation);
			if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
				if (info.orientation == 270) {
					sCamera.setDisplayOrientation(90);
				} else if (info.orientation == 90) {
					sCamera.setDisplayOrientation(270);
				}
			}

			// The preview is stopped before a new preview size is applied below.
			sCamera.stopPreview();

			List<Camera.Size> previewSize = params.getSupportedPreviewSizes();

			Camera.Size size;
			int width, height;
			int ssize = getFirstNonWideResolution(previewSize);

			size = previewSize.get(ssize);
			width = size.width;
			height = size.height;
			params.setPreviewSize(width, height);

			List<Camera.Size> pictureSize = params.getSupportedPictureSizes();

			if (pictureSize != null) {
				// A 640x480 preview with picture sizes 1600x1200 and 800x600 gives differences of
				// 960 and 160, so 800x600 is chosen.
				ssize = getBestNoneWideFitResolution(pictureSize, width, height);
				size = pictureSize.get(ssize);
				int pic_width = size.width;
				int pic_height = size.height;
				params.setPictureSize(pic_width, pic_height);
			}

			int screenWidth = mScreenWidth;
			// With a screen width of 1080, the height is 1080 / 3 * 4 = 1440 and each black bar is
			// (1440 - 1080) / 2 = 180 px.
			int screenHeight = (screenWidth / 3 * 4);
			mPreview.getHolder().setFixedSize(screenWidth, screenHeight);
			int blackBar = (screenHeight - screenWidth) / 2;
			addBlackBars(blackBar);

			// Set continuous picture focus, if it's supported
			List<String> FocusModes = params.getSupportedFocusModes();
			if (FocusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
				params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
			} else if (FocusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
				params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
			}

			try {
				sCamera.setParameters(params);
			} catch (RuntimeException e) {
				// If the camera rejects the parameters, the screen shows the error and is left
				// without attaching the preview.
				cameraError();
				return;
			}

			try {
				sCamera.setPreviewDisplay(mPreview.getHolder());
			} catch (IOException e) {
			}
		}
	}

	private void cameraError() {
		Toast.makeText(getActivity(), R.string.camera_error, Toast.LENGTH_SHORT).show();
		cancelFragment();
	}

	/**
	 * @brief Setup the Flash buttons, stores the flash modes in a list.
	 */
	private void setupFlashModes() {
		if (sCamera == null) {
			return;
		}
		Camera.Parameters p = sCamera.getParameters();
		List<String> flashModes = p.getSupportedFlashModes();
		String currentMode = p.getFlashMode();
		mFlashModes.clear();
		if (flashModes != null) {
			if (flashModes.contains(Camera.Parameters.FLASH_MODE_OFF)) {
				mFlashModes.add("off");
			}
			if (flashModes.contains(Camera.Parameters.FLASH_MODE_ON)) {
				mFlashModes.add("on");
			}
			if (flashModes.contains(Camera.Parameters.FLASH_MODE_AUTO)) {
				mFlashModes.add("auto");
			}

			mFlashMode = -1;
			for (int i = 0; i < mFlashModes.size() && mFlashMode == -1; i++) {
				if (currentMode.compareTo(mFlashModes.get(i)) == 0) {
					mFlashMode = i;
				}
			}

			if (mFlashMode >= mFlashModes.size() || mFlashMode < 0) {
				mFlashMode = -1;
				updateFlashIcon("off");
			} else {
				updateFlashIcon(mFlashModes.get(mFlashMode));
			}
		} else {
			mFlashMode = -1;
			updateFlashIcon("off");
		}
	}

	/**
	 * Orientation-independent 4:3 test done in integer arithmetic: for 640x480, 640 * 3 / 4 = 480
	 * matches, while for 1280x720, 960 does not. It returns the first match in list order, or -1
	 * when there is none.
	 */
	private int getFirstNonWideResolution(List<Camera.Size> resolution) {
		for (int i = 0; i < resolution.size(); i++) {
			int height = Math.max(resolution.get(i).height, resolution.get(i).width);
			int width = Math.min(resolution.get(i).height, resolution.get(i).width);
			if ((height * 3 / 4) == width) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Pick the 4:3 resolution whose longer side matches the given width best.
	 * Falls back to the first resolution if none is 4:3.
	 */
	private int getBestNoneWideFitResolution(List<Camera.Size> resolution, int width, int height) {
		int bestResolution = 0;
		// Differences of 10000 or more never replace the starting index 0, which is also what is
		// returned when no 4:3 size exists.
		int bestFit = 10000;
		for (int i = 0; i < resolution.size(); i++) {
			int max = Math.max(resolution.get(i).height, resolution.get(i).width);
			int min = Math.min(resolution.get(i).height, resolution.get(i).width);
			if (((max * 3 / 4) == min)) {
				// Stops at the first size whose longer side equals the target exactly; otherwise
				// the 4:3 size with the smallest difference wins, and on a tie the earlier one.
				if (max == width) {
					// perfect match, just use this one.
					bestResolution = i;
					break;
				}
				int x = Math.abs(max - width);
				if (x < bestFit) {
					bestFit = x;
					bestResolution = i;
				}
			}
		}
		return bestResolution;
	}

	/**
	 * Returns the index of the first square resolution, or -1 if there is none.
	 */
	private int getFirstSquareResolution(List<Camera.Size> resolution) {
		for (int i = 0; i < resolution.size(); i++) {
			// Only exact equality counts as square; the first square in list order wins.
			if (resolution.get(i).height == resolution.get(i).width) {
				return i;
			}
		}
		return -1;
	}

	/** A safe way to get an instance of the Camera object. */
	public Camera getCameraInstance() {
		Camera c = null;

		if (Camera.getNumberOfCameras() == 1 ) {
			mCurrentCameraIndex = 0;
			c = Camera.open(mCurrentCameraIndex);
		} else {
			try { // attempt to get a Camera instance
				int camIndex = -1;
				int camSize = Camera.getNumberOfCameras();
				for (int i = 0; i < camSize && camIndex == -1; i++) {
					Camera.CameraInfo camInfo = new Camera.CameraInfo();
					Camera.getCameraInfo(i, camInfo);
					if (mIsProfile) {
						if (camInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
							camIndex = i;
						}
					} else {
						if (camInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
							camIndex = i;
						}
					}
				}
				if (camIndex != -1) {
					c = Camera.open(camIndex); // attempt to get a Camera instance
					mCurrentCameraIndex = camIndex;
				} else {
					c = Camera.open();
					mCurrentCameraIndex = 0;
				}
			} catch (RuntimeException e) {
			}
		}

		return c;
	}

	/**
	 * @brief Update the flash state.
	 * @param mode
	 *            , the flash mode to show.
	 */
	private void updateFlashIcon(String mode) {
		// Any mode other than "auto" or "on" shows the off icon.
		if (mode.compareTo("off") == 0) {
			mFlash.setImageResource(R.drawable.camera_btn_flash_off);
		} else if (mode.compareTo("auto") == 0) {
			mFlash.setImageResource(R.drawable.camera_btn_flash_auto);
		} else if (mode.compareTo("on") == 0) {
			mFlash.setImageResource(R.drawable.camera_btn_flash_on);
		} else {
			mFlash.setImageResource(R.drawable.camera_btn_flash_off);
		}
	}

	/**
	 * Sets default layout state.
	 * 
	 * @param restartedCamera
	 *            , true if the camera preview should be made visible again.
	 */
	private void resetUI(boolean restartedCamera) {
		// Restores the capture layout and hides the review controls; passing false leaves the
		// preview's visibility as it was. Video mode also shows the red dot and the video tag.
		mSwitch.setVisibility(View.VISIBLE);
		mFlash.setVisibility(View.VISIBLE);
		mTextureView.setVisibility(View.INVISIBLE);
		if (restartedCamera) {
			mPreview.setVisibility(View.VISIBLE);
		}
		mUndo.setVisibility(View.INVISIBLE);
		mCapture.setVisibility(View.VISIBLE);
		mDividerBar.setVisibility(View.INVISIBLE);
		mForward.setVisibility(View.INVISIBLE);
		mVideoProgress.setVisibility(View.INVISIBLE);
		if (mCameraMode == CameraMode.VIDEO) {
			mRedDot.setVisibility(View.VISIBLE);
			mVideoTag.setVisibility(View.VISIBLE);
		} else {
			mRedDot.setVisibility(View.GONE);
			mVideoTag.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Sets the height of the black bars above and below the preview.
	 * 
	 * @param blackBar
	 *            , how much black bar we need.
	 */
	private void addBlackBars(int blackBar) {
		// Both bars get the same height, which centers the preview between them.
		mBlackBarTop.getLayoutParams().height = blackBar;
		mBlackBarTop.requestLayout();
		mBlackBarBtm.getLayoutParams().height = blackBar;
		mBlackBarBtm.requestLayout();
	}

	/*
	 * UI Listeners
	 */
	// Stops the recording once the maximum duration is reached.
	private MediaRecorder.OnInfoListener mediaListener = new MediaRecorder.OnInfoListener() {

		@Override
		public void onInfo(MediaRecorder mr, int what, int extra) {
			// Marks the maximum length so ACTION_UP no longer starts its own stop, runs an
			// unstored StopVideoTask, and shows the bar as full.
			if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
				mCameraStatus = CameraStatus.MAX_LENGTH_VIDEO;
				new StopVideoTask().execute();
				mVideoProgress.setProgress(mVideoProgress.getMax());
			}
		}
	};

	// An error listener that is attached to the video recorder.
	private MediaRecorder.OnErrorListener mediaErrorListener = new MediaRecorder.OnErrorListener() {

		@Override
		public void onError(MediaRecorder mr, int what, int extra) {
		}

	};

	// Listener for the capture button (both photos and videos).
	private View.OnTouchListener captureListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent e) {

			switch (e.getActionMasked()) {
				case MotionEvent.ACTION_DOWN: {
					if (mCameraStatus == CameraStatus.READY) {
						if (mCameraMode == CameraMode.IMAGE) {
							// A photo touch-down starts the 400 ms timer and the press animation;
							// releasing the finger before the timer fires takes the picture at
							// once.
							mCameraStatus = CameraStatus.TOUCH_DOWN;
							// Start a countdown of 400 ms
							downRunnableHandler.postDelayed(onDownRunnable, 400);
							mCapture.startAnimation(mPhotoTouchScaleUpAnim);
						} else if (mCameraMode == CameraMode.VIDEO) {
							mPhotoTouchScaleUpAnim.cancel();
							mPhotoTouchScaleUpAnim.reset();
							if (sCamera != null) {
								// execute runs onPreExecute on this thread before it returns, and
								// the status is set to PREPPING_VIDEO right after, so a release
								// during preparation can be detected.
								startVideoTask = new StartVideoTask();
								startVideoTask.execute();
								mCameraStatus = CameraStatus.PREPPING_VIDEO;
							}
						}
					}
					break;
				}

				// LISTEN FOR UP
				case MotionEvent.ACTION_UP: {
					switch (mCameraStatus) {
						case TOUCH_DOWN: {
							// This is a very short touch. If it was a photo, we just take a picture.
							if (mCameraMode == CameraMode.IMAGE) {
								takePicture();
								// takePicture has already left TOUCH_DOWN, so removing the timer
								// only drops a runnable that would no longer do anything.
								downRunnableHandler.removeCallbacks(onDownRunnable);
							}
							break;
						}

						case RECORDING_VIDEO: {
							// This is a very long click, and has begun recording.
							stopVideoTask = new StopVideoTask();
							stopVideoTask.execute();
							break;
						}

						case PREPPING_VIDEO: // This is an early click. Clicked
												// when it hasn't started to
												// record yet. so don't.
							mCameraStatus = CameraStatus.CANCEL_VIDEO;
							break;

						// In any other state, such as TAKING_PICTURE or MAX_LENGTH_VIDEO,
						// releasing the finger does nothing.
						default:
							break;
					}
					break;
				}

				default:
					break;
			}

			return true;
		}
	};

	/**
	 * @brief Set the Camera listener, which is told when the camera is done or cancelled.
	 * @param listener
	 *            , A WorkspaceCameraListener
	 */
	public void setCameraListener(WorkspaceCameraListener listener) {
		// Null is allowed; finishFragment and cancelFragment skip the callback when no listener is
		// set.
		mListener = listener;
	}

	/**
	 * @brief The Listener for the camera workspace.
	 */
	public interface WorkspaceCameraListener {
		/**
		 * Called when the Camera has been cancelled.
		 */
		public void onCameraCancel();

		/**
		 * Called when the Camera has successfully taken a photo, or video.
		 * 
		 * @param mediaFile
		 *            , the file created, as a File object.
		 */
		public void onCameraDone(File mediaFile, String type);
	}

	/**
	 * @brief creates the image file.
	 */
	private class SaveImageTask extends AsyncTask<Void, Void, Void> {
		/**
		 * JPEG bytes from the camera, written unchanged first and decoded again only when a
		 * rotation is needed.
		 */
		byte[] data;

		public SaveImageTask(byte[] d) {
			super();
			data = d;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Show the spinning circle.
			mSpinningCircle.setVisibility(View.VISIBLE);

			mPhotoTouchScaleUpAnim.cancel();
			mPhotoTouchScaleUpAnim.reset();

			final ViewGroup.LayoutParams imageParams = mCaptureAnimationHolder.getLayoutParams();
			// Gives the holder the button's current size, so the zoom starts from the button's own
			// footprint.
			imageParams.width = mCapture.getWidth();
			imageParams.height = mCapture.getHeight();
			mCaptureAnimationHolder.setLayoutParams(imageParams);

			mPhotoIsAnimDone = false;
			mCaptureAnimationHolder.startAnimation(mAnimInSet);
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (mCameraStatus == CameraStatus.TAKING_PICTURE) {
				mSpinningCircle.setVisibility(View.INVISIBLE);
				if (sCamera != null) {
					sCamera.startPreview();
				}
				mCameraStatus = CameraStatus.READY;
			}
			handlePhotoActivity();
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			// Keeps the preview stopped while saving; after a successful save it stays stopped
			// until the status returns to READY elsewhere.
			sCamera.stopPreview();

			try {
				Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
				// Saves the image, and rotates it based on
				// the data in the EXIF.
				mImageFile = AppUtils.createTempPhotoFile();
				FileOutputStream fos = new FileOutputStream(mImageFile);
				fos.write(data);
				fos.close();

				// Plays a sound effect. (use the native camera sound)
				AudioManager audio = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
				if (audio != null) {
					// The shutter sound plays only when notification volume is not zero and the
					// player was created.
					if (audio.getStreamVolume(AudioManager.STREAM_NOTIFICATION) != 0 && mShutterSound != null) {
						mShutterSound.start();
					}
				}

				ExifInterface exif = new ExifInterface(mImageFile.getAbsolutePath());
				String orientation = exif.getAttribute(ExifInterface.TAG_ORIENTATION);
				int orientationDeg = 0;
				// An EXIF value of "6" rotates by 90, "3" by 180 and "8" by 270; a missing tag,
				// "0" or any other value leaves the file as written.
				if ((orientation != null) && !(orientation.equalsIgnoreCase("0"))) {
					if (orientation.equalsIgnoreCase("6")) {// portrait
						orientationDeg = 90;
					} else if (orientation.equalsIgnoreCase("8")) {
						orientationDeg = 270;
					} else if (orientation.equalsIgnoreCase("3")) {// head-down
						orientationDeg = 180;
					}

					if (orientationDeg != 0) {
						Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);

						Matrix matrix = new Matrix();
						matrix.postRotate(orientationDeg);
						// Rotates the bitmap decoded from the original bytes, so a 4000x3000 image
						// tagged "6" becomes 3000x4000. Bitmap.compress writes no EXIF, so the
						// rotated file carries no orientation tag to be applied a second time.
						bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
						fos = new FileOutputStream(mImageFile);
						bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
						fos.close();
					}
				}

				// SAVED_PICTURE is set only after a full write; an IOException or
				// NullPointerException leaves the status at TAKING_PICTURE, and onPostExecute then
				// returns to READY without handing the photo on.
				mCameraStatus = CameraStatus.SAVED_PICTURE;

			} catch (IOException | NullPointerException e) {
			}

			return null;
		}
	}

	/**
	 * @brief actually starts the video recording.
	 */
	private class StartVideoTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mPhotoTouchScaleUpAnim.cancel();
			mPhotoTouchScaleUpAnim.reset();

			// With a 100 px button, the widened width is 220 px, and the progress bar becomes 222
			// px wide and 2 px taller than the button.
			mCaptureDefaultWidth = mCapture.getWidth();
			Float x = mCaptureDefaultWidth * 2.2f;
			mCaptureVideoWidth = x.intValue();

			mVideoWidthUpAnim.setIntValues(mCaptureDefaultWidth, mCaptureVideoWidth);
			mVideoWidthUpAnim.start();

			ViewGroup.LayoutParams lps = mVideoProgress.getLayoutParams();
			lps.width = mCaptureVideoWidth + 2;
			lps.height = mCapture.getHeight() + 2;
			mVideoProgress.setLayoutParams(lps);
			// Moves the bar 1 px on each axis to center the 2 px larger ring; StopVideoTask moves
			// it back.
			mVideoProgress.setX(mVideoProgress.getX() + 1);
			mVideoProgress.setY(mVideoProgress.getY() + 1);

			mVideoProgress.setProgress(0);
			// Show the spinning circle.
			mSpinningCircle.setVisibility(View.VISIBLE);
			mVideoTag.setVisibility(View.INVISIBLE);
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			setupVideo();
			startVideo();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			mSpinningCircle.setVisibility(View.INVISIBLE);
			// Still PREPPING_VIDEO means neither the user nor startVideo cancelled, so the fill
			// starts and the state becomes RECORDING_VIDEO.
			if (mCameraStatus == CameraStatus.PREPPING_VIDEO) {
				mVideoProgress.setIndeterminate(false);
				mVideoProgress.setMax(mMaxVideoDuration * 1000);
				mVideoProgress.setProgress(0);
				mVideoFillAnim.start();
				mCameraStatus = CameraStatus.RECORDING_VIDEO;
			} else if (mCameraStatus == CameraStatus.CANCEL_VIDEO) {
				mVideoWidthUpAnim.cancel();
				ViewGroup.LayoutParams params = mCapture.getLayoutParams();
				params.width = mCaptureDefaultWidth;
				mCapture.setLayoutParams(params);
				mCapture.requestLayout();
				mCapture.setVisibility(View.VISIBLE);
				mVideoProgress.setVisibility(View.INVISIBLE);
				// Leaves cleanup to a StopVideoTask; stopVideo's result then decides between
				// handleCancel and review.
				new StopVideoTask().execute();
			}
		}
	}

	/**
	 * @brief stops the video recording.
	 */
	private class StopVideoTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			mPreview.setVisibility(View.INVISIBLE);
			mSpinningCircle.setVisibility(View.VISIBLE);
			// Cancelling the fill also runs its end listener, which sets MAX_LENGTH_VIDEO;
			// stopVideo in the background then sets the final status.
			mVideoFillAnim.cancel();
		}

		@Override
		protected Void doInBackground(Void... params) {
			stopVideo();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			mSpinningCircle.setVisibility(View.INVISIBLE);

			mVideoProgress.setX(mVideoProgress.getX() - 1);
			mVideoProgress.setY(mVideoProgress.getY() - 1);

			// handleCancel sets READY, so the RECORDED_VIDEO branch below cannot also run.
			if (mCameraStatus == CameraStatus.CANCEL_VIDEO) {
				handleCancel();
			}

			if (mCameraStatus == CameraStatus.RECORDED_VIDEO) {
				MediaMetadataRetriever mediaRetriever = new MediaMetadataRetriever();
				String videoHeight = null;
				String videoWidth = null;
				String videoRotation = null;
				try {
					mediaRetriever.setDataSource(mVideoFile.getAbsolutePath());
					videoHeight = mediaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
					videoWidth = mediaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
					videoRotation = mediaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
				} catch (RuntimeException e) {
					AppUtils.handleError(e);
				} finally {
					try {
						mediaRetriever.release();
					} catch (IOException ignored) {
						// release() declares IOException in newer SDKs; there is nothing left to free.
					}
				}

				// A file without readable dimensions is treated as a failed recording: it is
				// deleted and the screen returns to the camera.
				if (videoHeight == null || videoWidth == null) {
					handleCancel();
					return;
				}

				resetUI(false);
				mPreview.setVisibility(View.INVISIBLE);
				mFlash.setVisibility(View.INVISIBLE);
				mTextureView.setVisibility(View.VISIBLE);
				mUndo.setVisibility(View.VISIBLE);
				mDividerBar.setVisibility(View.VISIBLE);
				mForward.setVisibility(View.VISIBLE);
				mVideoProgress.setVisibility(View.VISIBLE);
				mVideoTag.setVisibility(View.INVISIBLE);

				if (videoRotation == null) {
					videoRotation = "0";
				}

				// Adjust the size of TextureView
				int vw = 0;
				int vh = 0;
				// A 640x480 recording with rotation 90 gives vw 480 and vh 640, so on a 1080 px
				// screen the view becomes 810 px wide and 1080 px high.
				if (videoRotation.compareTo("90") == 0 || videoRotation.compareTo("270") == 0) { // Deal with video rotation
					vh = Integer.parseInt(videoWidth);
					vw = Integer.parseInt(videoHeight);
				} else {
					vh = Integer.parseInt(videoHeight);
					vw = Integer.parseInt(videoWidth);

				}
				ViewGroup.LayoutParams params = mTextureView.getLayoutParams();
				if (vh == vw) {
					params.width = params.height = mScreenWidth;
				} else if (vh > vw) {
					params.height = mScreenWidth;
					params.width = (int) (((float) vw / (float) vh) * mScreenWidth);
				} else {
					params.width = mScreenWidth;
					params.height = (int) (((float) vh / (float) vw) * mScreenWidth);
				}
				mTextureView.setLayoutParams(params);

				if (mVideoPlayer != null) {
					// Callbacks are registered before preparePlayer, so the listener sees
					// STATE_READY and starts playback.
					mVideoPlayer.setCallbacks(CameraFragment.this);
					mVideoPlayer.addListener(mExoPlayerCallback);
					preparePlayer();
				}
			}

		}

		/**
		 * Deletes the file, restores the button width, releases any recorder that is still held,
		 * and reconfigures and restarts the camera preview before returning to READY.
		 */
		private void handleCancel() {
			mVideoFile.delete();
			mVideoWidthUpAnim.cancel();
			ViewGroup.LayoutParams params = mCapture.getLayoutParams();
			params.width = mCaptureDefaultWidth;
			mCapture.setLayoutParams(params);
			mCapture.requestLayout();
			if (mVideoRecorder != null) {
				mVideoRecorder.setPreviewDisplay(null);
				mVideoRecorder.reset();
				mVideoRecorder.release();
				mVideoRecorder = null;
			}
			if (sCamera != null) {
				setupCamera();
				sCamera.startPreview();
			}
			mCameraStatus = CameraStatus.READY;
			resetUI(true);
		}
	}

	/**
	 * Plays the review as soon as the player is ready and rewinds to the start when it ends;
	 * errors are ignored.
	 */
	private ExoPlayerWrapper.ExoPlayerListener mExoPlayerCallback = new ExoPlayerWrapper.ExoPlayerListener() {
		@Override
		public void onError(Exception error) {
		}

		@Override
		public void onStateChanged(boolean playWhenReady, int playbackState) {
			if (mVideoPlayer != null) {
				if (playbackState == ExoPlayer.STATE_READY) {
					mVideoPlayer.play();
				}
				if (playbackState == ExoPlayer.STATE_ENDED) {
					mVideoPlayer.seekTo(0);
				}
			}
		}

		@Override
		public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
			// Applies the rotation the player did not apply itself to the TextureView, so portrait
			// recordings show upright.
			BaseVideoPlayer.setViewRotation(mTextureView, unappliedRotationDegrees);
		}
	};
}
