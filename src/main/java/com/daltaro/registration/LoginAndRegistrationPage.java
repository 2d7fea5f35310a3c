/*
 * Runs the login and registration flow in one activity: it reads the login and registration config
 * from the model's init data, shows a landing fragment and then swaps screens in a single fragment
 * container as each screen reports back through the callback interfaces. Registration screens are
 * built by position from the configured list, and each one stores that position in its arguments
 * so advanceToNextScreen can build the next one. When no screen remains, finishAndLaunch starts
 * the quick tour or the home activity and finishes. The toolbar's action text is shared by all
 * screens: its click goes to whichever fragment is current, and the back stack listener resets its
 * label and enabled state. A config with a video background loads a sequence and loops it behind
 * the layout, and a reset dialog leads to the token and change-password screens.
 */
package com.daltaro.registration;

import android.app.DownloadManager;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.TextureView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.creator.unicornisland.R;
import com.daltaro.AppUtils;
import com.daltaro.Screen2;
import com.daltaro.UserPreferences;
import com.daltaro.activities.BaseActivity;
import com.daltaro.activities.QuickTourActivity;
import com.daltaro.activities.WorkspaceActivity;
import com.daltaro.api.ApiException;
import com.daltaro.api.callback.ApiCallback;
import com.daltaro.application.VictoriousApp;
import com.daltaro.model.Asset;
import com.daltaro.model.Background;
import com.daltaro.model.ComponentFacade;
import com.daltaro.model.InitData;
import com.daltaro.model.PerfAnalytics;
import com.daltaro.model.Scaffold;
import com.daltaro.model.Screen;
import com.daltaro.model.Sequence;
import com.daltaro.model.registration.Landing;
import com.daltaro.model.registration.LoginAndRegistration;
import com.daltaro.model.room.WindowNavigationMediator;
import com.daltaro.net.Requests;
import com.daltaro.registration.changepassword.ChangePasswordFragment;
import com.daltaro.registration.email.EmailPasswordFragment.EmailPasswordCallbacks;
import com.daltaro.registration.landing.LandingFragment;
import com.daltaro.registration.login.EmailPasswordFragment;
import com.daltaro.registration.login.InterimLoginFragment;
import com.daltaro.registration.profilepicture.ProfilePictureFragment;
import com.daltaro.registration.resettoken.ResetTokenFragment;
import com.daltaro.registration.username.EnterNameFragment;
import com.daltaro.room.web.WebViewActivity;
import com.daltaro.thirdparty.exoplayer.ExoPlayerWrapper;
import com.daltaro.utils.Cancellable;
import com.daltaro.utils.FacebookLoginHelper;
import com.daltaro.video.BaseVideoPlayer;
import com.daltaro.video.TextureVideoView;
import com.daltaro.video.VideoDownloader;
import com.sileria.android.Resource;

import io.branch.referral.Branch;
import io.branch.referral.BranchError;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import com.crashlytics.android.Crashlytics;

/**
 * Takes the callbacks of every screen fragment, so each screen reports success or failure here and
 * this class decides what shows next.
 */
public class LoginAndRegistrationPage extends BaseActivity implements EmailPasswordCallbacks
        , LandingFragment.LandingCallbacks
        , InterimLoginFragment.InterimLoginScreenCallback
        , EmailPasswordFragment.EmailPasswordScreenCallbacks
        , EnterNameFragment.NameCallback
        , ProfilePictureFragment.ProfilePictureCallback
        , ChangePasswordFragment.ChangePasswordScreenCallbacks
        , ResetTokenFragment.ResetTokenScreenCallbacks
{
    /**
     * Set once in loadInitData. Read by getSignUpOptions, createRegistrationFragment and
     * showLoadingFragment, so it must be loaded before any of them run.
     */
    private LoginAndRegistration loginAndRegistration;
    /**
     * Null until sequenceCallback gets a non-empty result; the download receiver and preparePlayer
     * read it after that.
     */
    private Sequence sequence;
    /**
     * True only when the config has a landing screen and that screen has a logo; otherwise it
     * stays false.
     */
    private boolean showLogo;
    private Toolbar toolbar;
    private ImageView logo;
    private TextView actionText;
    /**
     * The pending login or registration request. It is cancelled by onBackPressed and cleared when
     * the loading fragment is popped.
     */
    private Cancellable activeTask;
    private String privacyUrl;

    /**
     * Set by BranchLinkHandler after a deep link is published, so finishAndLaunch skips the quick
     * tour.
     */
    private boolean deepLinkHandled = false;

    private static long startTimeMillis;

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Runs on every focus change, gained or lost, because hasFocus is not checked.
        PerfAnalytics.endTrackingFor(PerfAnalytics.Event.SHOW_REGISTRATION);
    }

    @Override
    protected void createPage(Bundle savedInstanceState) {
        model.setRegisterSessionInBackground(false);

        // nanoTime is a monotonic clock, not wall time, so this value only makes sense as a
        // difference; for example 5,000,000,000 ns becomes 5,000 ms.
        startTimeMillis = TimeUnit.MILLISECONDS.convert(System.nanoTime(), TimeUnit.NANOSECONDS);

        setContentView(R.layout.activity_modern_registration);

        startTrackingPerfEvents();
        // Must run before applyLandingBackground, loadBackgroundSequence and updateLogoVisibility,
        // which read loginAndRegistration and showLogo. The views below must be found before those
        // three calls because they use the toolbar and the logo.
        loadInitData();
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        actionText = (TextView) findViewById(R.id.action_text);
        logo = (ImageView) findViewById(R.id.logo);
        actionText.setOnClickListener(actionClickListener);

        // Read now so that onPrivacyPolicyClicked needs no second lookup.
        privacyUrl = model.getInitData().getPrivacyUrl();

        applyLandingBackground();
        loadBackgroundSequence();
        updateLogoVisibility();

        addFragment(new LandingFragment(), null, false);
        // Registered after the landing fragment is added, so the landing screen's logo state comes
        // from updateLogoVisibility above and not from the listener.
        getFragmentManager().addOnBackStackChangedListener(backStackListener);
    }

    private void startTrackingPerfEvents() {
        // Signup timing starts here; showEmailSignup and showFacebookSignup later mark the chosen
        // event as in flight.
        PerfAnalytics.startTrackingFor(PerfAnalytics.Event.SIGNUP_EMAIL);
        PerfAnalytics.startTrackingFor(PerfAnalytics.Event.SIGNUP_FACEBOOK);
        PerfAnalytics.startTrackingFor(PerfAnalytics.Event.SIGNUP_TWITTER);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the background player so it does not outlive the activity.
        releaseVideo();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        // A result with no data, or a cancelled one, skips all handlers. It only removes the
        // loading screen if that screen is on top, so a cancelled outside flow does not leave the
        // user stuck on it.
        if (data != null && resultCode != RESULT_CANCELED) {
            Screen2.findByRequestCode(requestCode);
            // The shared handler sees every result first; only the profile picture code is handled
            // locally below.
            activityResultHandler.handleResult(this, requestCode, resultCode, data);
            switch (requestCode) {
                // Matches the request code that onTakePictureClicked passes to WorkspaceActivity.
                case 9100:
                    File imageFile = AppUtils.getFileFromIntent(data);
                    Fragment fragment = getFragmentManager().findFragmentById(R.id.fragment_container);
                    // The picture is applied only if the profile picture screen is still current;
                    // otherwise it is dropped.
                    if (fragment instanceof ProfilePictureFragment) {
                        ((ProfilePictureFragment) fragment).applyPicture(imageFile);
                    }
                    break;
                default:
                    break;
            }
        } else {
            // no result: leave the loading screen if it is showing
            popLoadingFragment();
        }
    }

    private void loadInitData() {
        InitData initData = model.getInitData();
        final boolean debug = VictoriousApp.isAlternateAuthEnabled();
        // The nullness of each level is logged before it is dereferenced, so a crash report shows
        // which part of the config was missing.
        if (debug) Crashlytics.log("InitData = " + (initData != null));

        Scaffold scaffold = initData.getScaffold();
        if (debug) Crashlytics.log("Scaffold = " + (scaffold != null));

        loginAndRegistration = scaffold.getLoginAndRegistration();

        Landing landingScreen = loginAndRegistration.getLanding();
        if (debug) Crashlytics.log("landingScreen = " + (landingScreen != null));

        // A missing landing screen leaves showLogo at its default false.
        if (landingScreen != null) {
            showLogo = landingScreen.getLogo() != null;
        }
    }

    @Override
    public void onSignUpOptionSelected(final String option) {
        // Option strings come from the list returned by getSignUpOptions; any value other than
        // these two does nothing.
        switch (option) {
            case "facebook":
                showFacebookSignup();
                break;
            case "email":
                showEmailSignup();
                break;
            default:
                break;
        }
    }

    private void showEmailSignup() {
        PerfAnalytics.signalEventIsInFlight(PerfAnalytics.Event.SIGNUP_EMAIL);
        // Index 0 is the first configured registration screen.
        replaceFragmentWithFadeTransitions(createRegistrationFragment(0), null, true, null);
    }

    private void showFacebookSignup() {
        PerfAnalytics.signalEventIsInFlight(PerfAnalytics.Event.SIGNUP_FACEBOOK);
        FacebookLoginHelper.logInWithReadPermissions(this);
        // The loading screen covers the Facebook flow until onLoginResult or onActivityResult pops
        // it.
        showLoadingFragment();
    }

    @Override
    public void onTermsClicked() {
        // The request runs asynchronously; tosCallback opens the returned URL or reports the
        // error.
        Requests.getTos(tosCallback);
    }

    @Override
    public void onPrivacyPolicyClicked() {
        WebViewActivity.openUrl(this, "url", privacyUrl);
    }

    @Override
    public List<String> getSignUpOptions() {
        return loginAndRegistration.getSignInOptions();
    }

    @Override
    public void onLoginResult(final boolean success) {
        // On failure the loading screen is popped first, so advanceToNextScreen reads the screen
        // beneath it. The landing fragment has no arguments, so its index counts as 0 and the
        // screen at position 1 is built next. If none is left, the activity finishes anyway.
        if (success) {
            finishAndLaunch();
        } else {
            popLoadingFragment();
            if (!advanceToNextScreen()) {
                finishAndLaunch();
            }
        }
    }

    @Override
    public void onRegistrationComplete(final Cancellable task) {
        // Kept so a back press can cancel the request while the loading screen is on top.
        this.activeTask = task;
        showLoadingFragment();
    }

    @Override
    public void onLoginSubmitted(Cancellable task) {
        this.activeTask = task;
        showLoadingFragment();
    }

    /**
     * Same steps as onInvalidInput: removes the loading screen if it is on top and re-enables the
     * action text that actionClickListener disabled.
     */
    public void onInvalidInput2() {
        popLoadingFragment();
        actionText.setEnabled(true);
    }

    @Override
    public void onLoginFailed() {
        popLoadingFragment();
        actionText.setEnabled(true);
    }

    @Override
    public void onChangePasswordFailed() {
        // No loading screen is pushed on this path, so only the action text is re-enabled.
        actionText.setEnabled(true);
    }

    @Override
    public void onResetPasswordClicked() {
        showResetDialog();
    }

    @Override
    public void onInvalidInput() {
        popLoadingFragment();
        actionText.setEnabled(true);
    }

    @Override
    public void onNameAccepted() {
        // Moves to the screen after the current one by index, or leaves the flow if the list is
        // used up.
        if (!advanceToNextScreen()) {
            finishAndLaunch();
        }
    }

    @Override
    public void onNameRejected() {
        actionText.setEnabled(true);
    }

    @Override
    public void onTakePictureClicked() {
        // The chosen image comes back through onActivityResult under code 9100.
        WorkspaceActivity.launchForRequestCode(
                this,
                9100,
                WorkspaceActivity.WorkspaceMode.IMAGE_PROFILE
        );
    }

    @Override
    public void onUploadSucceeded() {
        if (!advanceToNextScreen()) {
            finishAndLaunch();
        }
    }

    @Override
    public void onUploadFailed() {
        actionText.setEnabled(true);
    }

    @Override
    public void onResetTokenSubmitted(final String token, final String password) {
        showChangePasswordFragment(token, password);
    }

    @Override
    public void onResetTokenFailed() {
        actionText.setEnabled(true);
    }

    @Override
    public void onChangePasswordSucceeded() {
        finishAndLaunch();
    }

    private AlertDialog resetDialog;
    private EditText emailField;
    private View progressContainer;

    /**
     * The dialog is built and shown on the first call only. Its inner views are looked up after
     * show because an AlertDialog installs its content view then. Later calls just show the same
     * dialog again, so emailField and progressContainer keep pointing at its views.
     */
    private void showResetDialog() {
        if (resetDialog == null) {
            createResetDialog();
            resetDialog.show();
            int color = getResources().getColor(R.color.modreg_default_textcolor);
            emailField = (EditText) resetDialog.findViewById(R.id.email);
            // Tints the field's background with the registration text color; SRC_ATOP keeps the
            // drawable's shape.
            emailField.getBackground().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            emailField.setOnEditorActionListener(emailEditorListener);
            progressContainer = resetDialog.findViewById(R.id.progress_container);
            ProgressBar progress = (ProgressBar) progressContainer.findViewById(R.id.progress_bar);
            progress.getIndeterminateDrawable().setColorFilter(color, PorterDuff.Mode.SRC_IN);
            resetDialog.findViewById(R.id.cancel).setOnClickListener(cancelClickListener);
            resetDialog.findViewById(R.id.reset).setOnClickListener(resetClickListener);
        } else {
            resetDialog.show();
        }
    }

    private void createResetDialog() {
        resetDialog = new AlertDialog.Builder(this)
                .setView(R.layout.reset_password)
                .create();
    }

    private void submitForgotPassword() {
        // Nothing is sent and the progress stays hidden when validation fails; otherwise the
        // progress stays up until forgotPasswordCallback hides it.
        if (AppUtils.validateField(emailField, getResources())) {
            progressContainer.setVisibility(View.VISIBLE);
            String email = emailField.getText().toString();
            Requests.forgotPwd(forgotPasswordCallback, email);
        }
    }

    private void showTokenFragment(final String email) {
        replaceFragmentWithFadeTransitions(
                ResetTokenFragment.createAndPrepareFragment(email),
                null,
                true,
                null
        );
    }

    private void showChangePasswordFragment(final String email, final String token) {
        replaceFragmentWithFadeTransitions(
                ChangePasswordFragment.createAndPrepareFragment(email, token),
                null,
                true,
                null
        );
    }

    /**
     * Returns true only when a next screen was shown. It returns false when the list is used up,
     * when the handler class could not be instantiated, or when the transaction throws
     * IllegalStateException. Example: the current screen has index 2 in a list of 3, so index 3 is
     * requested, 3 < 4 gives null, and the caller finishes.
     */
    private boolean advanceToNextScreen() {
        // Find the current fragment and get its registration index
        int index = 0;
        Fragment fragment = getFragmentManager().findFragmentById(R.id.fragment_container);
        Bundle args = fragment.getArguments();
        if (args != null) {
            // Only fragments built by createRegistrationFragment carry "index"; any other fragment
            // counts as 0.
            index = args.getInt("index");
        }
        // Create next screen fragment
        Fragment nextFragment = createRegistrationFragment(index + 1);
        if (nextFragment != null) {
            try {
                replaceFragmentWithFadeTransitions(nextFragment, null, true, null);
                return true;
            } catch (IllegalStateException e) {
                return false;
            }
        }
        return false;
    }

    private void showLoginOptions() {
        // Login timing starts when the login screen opens, just as signup timing starts in
        // createPage.
        PerfAnalytics.startTrackingFor(PerfAnalytics.Event.LOGIN_EMAIL);
        PerfAnalytics.startTrackingFor(PerfAnalytics.Event.LOGIN_FACEBOOK);
        PerfAnalytics.startTrackingFor(PerfAnalytics.Event.LOGIN_TWITTER);
        replaceFragmentWithFadeTransitions(new EmailPasswordFragment(), null, true, null);
    }

    private void showLoadingFragment() {
        // Pushed onto the back stack like the other screens, so popLoadingFragment can remove it
        // with a single pop.
        replaceFragmentWithFadeTransitions(
                InterimLoginFragment.createAndPrepareFragment(loginAndRegistration.getLoading()),
                null,
                true,
                null
        );
    }

    private void popLoadingFragment() {
        Fragment currentFragment = getFragmentManager().findFragmentById(R.id.fragment_container);
        // Checked first so that a pop never removes a real screen when the loading screen is not
        // on top.
        if (currentFragment instanceof InterimLoginFragment) {
            getFragmentManager().popBackStackImmediate();
            activeTask = null;
        }
    }

    private void applyLandingBackground() {
        if (loginAndRegistration != null && loginAndRegistration.getLanding() != null) {
            Background background = loginAndRegistration.getLanding().getBackground();
            // Only a solid color landing background colors the toolbar; any other kind is ignored.
            if (background != null && background instanceof Background.SolidColorBackground) {
                Background.SolidColorBackground scb = (Background.SolidColorBackground) background;
                toolbar.setBackgroundColor(scb.getColor());
            }
        }
    }

    private void loadBackgroundSequence() {
        Background background = loginAndRegistration.getBackground();
        if (background instanceof Background.VideoBackground) {
            Background.VideoBackground videoBackground = (Background.VideoBackground) background;
            String url = videoBackground.getSequenceURL();
            Uri uri = Uri.parse(url);
            // The sequence is requested by the last path segment of its URL; for example a URL
            // ending in /sequences/intro gives "intro". sequenceCallback starts the video when it
            // arrives.
            final String slug = uri.getLastPathSegment();
            Requests.getSequence(sequenceCallback, slug);
        }
    }

    TextureVideoView videoPlayer;
    private TextureView videoView;

    private void startVideoBackground() {
        videoPlayer = new TextureVideoView(LoginAndRegistrationPage.this);
        videoPlayer.setPlayerState(BaseVideoPlayer.PlayerState.MEDIA_PLAYER_PLAYING);
        videoView = new TextureView(getApplicationContext());
        videoPlayer.setScaleMode("center_crop");
        ((RelativeLayout) findViewById(R.id.layout)).addView(videoView, 0);
        videoPlayer.setView(videoView);
        videoPlayer.setPlayWhenReady(true);
        videoPlayer.setCallbacks(playerListener);
        videoPlayer.setPlayerListener(videoStateListener);
    }

    private void releaseVideo() {
        // The null check and reset make repeated calls from onDestroy and releasePlayer harmless.
        if (videoPlayer != null) {
            videoPlayer.release();
            videoPlayer = null;
        }
    }

    @Override
    public void onNewIntent(final Intent intent) {
        // Stores the new intent so that the Branch session in onStart and the extras passed on by
        // finishAndLaunch use it.
        setIntent(intent);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The Branch session starts on every onStart. The download receiver is registered here and
        // unregistered in onStop.
        initBranchDeepLink();
        registerReceiver(downloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    @Override
    protected void onStop() {
        super.onStop();
        try {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered; that case is ignored.
            unregisterReceiver(downloadReceiver);
        } catch (IllegalArgumentException e) {
            // ignore
        }
    }

    private void initBranchDeepLink() {
        BranchLinkHandler handler = new BranchLinkHandler(this);
        Branch.getInstance()
                .initSession(handler, getIntent().getData(), this);
    }

    /**
     * Static, so it holds the page only through its own explicit field.
     */
    private static class BranchLinkHandler implements Branch.BranchReferralInitListener {
        private LoginAndRegistrationPage page;

        private BranchLinkHandler(LoginAndRegistrationPage page) {
            this.page = page;
        }

        @Override
        public void onInitFinished(JSONObject referringParams, BranchError error) {
            if (error == null) {
                // The empty default makes a missing key behave like an empty link, which is
                // skipped.
                String deeplink = referringParams.optString("deeplink", "");
                if (!AppUtils.isEmpty(deeplink)) {
                    WindowNavigationMediator.getInstance().publishExternalLink(deeplink);
                    page.deepLinkHandled = true;
                }
            } else {
                // When Branch reports an error, only the error ping is sent and no link is
                // published.
                AppUtils.sendErrorTrackingPing(120, error.getMessage());
            }
        }
    }

    private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Runs for any finished download. If the first asset of the sequence is now cached, a
            // prepare is flagged, and the player runs it at the end of the current playback
            // instead of cutting it short.
            if (sequence != null) {
                File cachedVideoFile = VideoDownloader.getCacheFile(
                        AppUtils.getSequenceAssets(sequence).get(0).getId(), LoginAndRegistrationPage.this);
                if (cachedVideoFile != null && cachedVideoFile.exists()) {
                    videoStateListener.onPrepareDeferred();
                }
            }
        }
    };

    private Fragment createRegistrationFragment(final int index) {
        Screen screen;
        Fragment fragment;
        // Returns null past the end of the list; for example with 2 screens, index 2 gives 2 < 3,
        // so null.
        if (loginAndRegistration.getRegistration().size() < index + 1) {
            return null;
        }
        //creating and setting up screen fragment
        screen = loginAndRegistration.getRegistration().get(index);
        // Class.class.cast only checks that the handler is a Class object; whether it names a
        // Fragment subclass is not checked here.
        final Class<? extends Fragment> fragmentClass = Class.class.cast(screen.getHandler());
        fragment = AppUtils.newFragmentInstance(fragmentClass);
        if (fragment == null) {
            return null;
        }
        Bundle fragmentArguments = new Bundle();
        // advanceToNextScreen reads this "index" value to build the following screen.
        fragmentArguments.putInt("index", index);
        fragment.setArguments(fragmentArguments);

        return fragment;
    }

    /**
     * An inner class, so any subclass needs an enclosing page instance. It adds the hook the
     * download receiver uses to request a later prepare.
     */
    abstract class VideoStateListener implements ExoPlayerWrapper.ExoPlayerListener {
        public abstract void onPrepareDeferred();
    }

    BaseVideoPlayer.PlayerCallbacks playerListener = new BaseVideoPlayer.PlayerCallbacks() {

        @Override
        public boolean preparePlayer() {
            List<Asset> assetList = AppUtils.getSequenceAssets(sequence);
            // Skip m3u8 assets.
            for (int i = 0; i < assetList.size(); i++) {
                // After a removal i is stepped back, so the item that moved into slot i is checked
                // too; for [a.m3u8, b.m3u8, c.mp4] both playlists are removed and c.mp4 stays.
                if (assetList.get(i).getData().endsWith(".m3u8")) {
                    assetList.remove(i);
                    i--;
                }
            }
            try {
                ExoPlayerWrapper.MediaSource sampleSource = BaseVideoPlayer.createSourceFromAssets(
                        LoginAndRegistrationPage.this, assetList,
                        true, videoPlayer.getView(), 2);
                videoPlayer.setMediaSource(sampleSource);
                videoPlayer.prepare();
                // Returns true once a source is set and prepare is called, and false when building
                // the source throws IOException.
                return true;
            } catch (IOException e) {
                // The player could not be prepared
            }
            return false;
        }

        @Override
        public void releasePlayer() {
            releaseVideo();
        }

        @Override
        public void handleVideoError() {
            // No error handling if for whatever reason the video fails
        }
    };

    private VideoStateListener videoStateListener = new VideoStateListenerImpl(this);

    private ApiCallback<String> tosCallback = new ApiCallback<String>() {

        @Override
        public void onSuccess(String tosUrl) {
            openTosUrl(tosUrl);
        }

        @Override
        public void onFailure(ApiException error) {
            AppUtils.handleError(error);
        }

        public void openTosUrl(String tosUrl) {
            // The terms are opened with the "html" type, while the privacy policy uses "url".
            WebViewActivity.openUrl(LoginAndRegistrationPage.this, "html", tosUrl);
        }
    };

    private ApiCallback<List<Sequence>> sequenceCallback = new ApiCallback<List<Sequence>>() {
        @Override
        public void onSuccess(List<Sequence> resultList) {
            handleSequences(resultList);
        }

        @Override
        public void onFailure(ApiException error) {
            AppUtils.handleError(error);
        }

        public void handleSequences(List<Sequence> resultList) {
            // Only the first sequence is used; an empty result leaves the page with no video.
            if (!resultList.isEmpty()) {
                sequence = resultList.get(0);
                startVideoBackground();
            }
        }
    };

    private FragmentManager.OnBackStackChangedListener backStackListener = new FragmentManager.OnBackStackChangedListener() {

        @Override
        public void onBackStackChanged() {
            // Runs after every back stack change. It recomputes the action label from the new
            // current fragment and picks the toolbar mode: the landing screen gets its logo and no
            // icon, the loading screen depends on stack depth, and every other screen gets a back
            // arrow.
            Fragment fragment = getFragmentManager().findFragmentById(R.id.fragment_container);
            final String actionTextStr = getActionText(fragment);
            actionText.setText(actionTextStr);
            if (actionText.getText() == null) {
                actionText.setEnabled(false);
            } else {
                actionText.setEnabled(true);
            }
            if (fragment instanceof LandingFragment) {
                updateLogoVisibility();
            } else if (fragment instanceof InterimLoginFragment) {
                updateToolbarForStack();
            } else {
                updateToolbarDefault();
            }
        }
    };

    private void updateLogoVisibility() {
        if (showLogo) {
            logo.setVisibility(View.VISIBLE);
        } else {
            logo.setVisibility(View.GONE);
        }
        // Clears any navigation icon set by the other toolbar modes.
        toolbar.setNavigationIcon(null);
    }

    private void updateToolbarForStack() {
        // For example, 3 entries give a back arrow and no logo, while 2 or fewer give a cancel
        // icon and the logo.
        if (fragmentStack.size() > 2) {
            // If we're deep in the navigation stack, show a back arrow
            logo.setVisibility(View.GONE);
            toolbar.setNavigationIcon(R.drawable.toolbar_back_arrow);
        } else {
            // Otherwise, show a cancel icon
            logo.setVisibility(View.VISIBLE);
            toolbar.setNavigationIcon(R.drawable.toolbar_cancel);
        }
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                onBackPressed();
            }
        });
    }

    private void updateToolbarDefault() {
        logo.setVisibility(View.GONE);
        toolbar.setNavigationIcon(R.drawable.toolbar_back_arrow);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The screen is popped first, then any pending request is cancelled. activeTask is not
        // cleared here.
        super.onBackPressed();
        //stops the API call on going back
        if (activeTask != null) {
            activeTask.cancel();
        }
    }

    private void finishAndLaunch() {
        // shouldShowQuickTour runs first, so the welcome flag is consumed even when a deep link
        // then skips the tour. The activity finishes on both paths.
        if (shouldShowQuickTour() && !deepLinkHandled) {
            getIntent().putExtra("load_from_login_screen", true);
            AppUtils.startActivityWithFlags(this, QuickTourActivity.class, getIntent(), Intent.FLAG_ACTIVITY_CLEAR_TOP);
        } else {
            AppUtils.startHomeActivity(this, getIntent());
        }
        finish();
    }

    private boolean shouldShowQuickTour() {
        boolean shouldShow = false;
        UserPreferences userPreferences = UserPreferences.getInstance();
        // True means the welcome has not been played yet. It is cleared as soon as it is read, so
        // the tour is offered for it at most once, and only when quick tours exist.
        boolean returning = userPreferences.isPlayWelcome();
        if (returning) {
            userPreferences.setPlayWelcome(false);
            if (!AppUtils.isEmpty(ComponentFacade.getQuickTours())) {
                shouldShow = true;
            }
        }
        return shouldShow;
    }

    private String getActionText(Fragment fragment) {
        String s = null;
        // The login EmailPasswordFragment and ChangePasswordFragment get "done", while the
        // registration screens get "next". Any other fragment, including the loading screen, gets
        // null.
        if (fragment instanceof LandingFragment) {
            s = Resource.getString(R.string.login);
        } else if (fragment instanceof EmailPasswordFragment || fragment instanceof ChangePasswordFragment) {
            s = Resource.getString(R.string.modreg_action_done);
        } else if (fragment instanceof com.daltaro.registration.email.EmailPasswordFragment || fragment instanceof EnterNameFragment || fragment instanceof ProfilePictureFragment || fragment instanceof ResetTokenFragment) {
            s = Resource.getString(R.string.modreg_action_next);
        }
        return s;
    }

    private View.OnClickListener cancelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            resetDialog.cancel();
        }
    };

    private View.OnClickListener resetClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            submitForgotPassword();
        }
    };

    private ApiCallback<String> forgotPasswordCallback = new ApiCallback<String>() {

        @Override
        public void onSuccess(String email) {
            // The string the server returns is passed on as the email for the token screen.
            handleSuccess(email);
        }

        public void handleSuccess(String email) {
            showTokenFragment(email);
            // On success the dialog is dismissed; on failure it stays open with a toast so the
            // user can retry.
            progressContainer.setVisibility(View.GONE);
            resetDialog.dismiss();
        }

        @Override
        public void onFailure(ApiException error) {
            progressContainer.setVisibility(View.GONE);
            Toast.makeText(LoginAndRegistrationPage.this,
                    getResources().getString(R.string.modreg_failure_generic_toast), Toast.LENGTH_LONG).show();
        }
    };

    private TextView.OnEditorActionListener emailEditorListener = new TextView.OnEditorActionListener() {

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                submitForgotPassword();
            }
            // Returns false so the keyboard's default handling of the action still runs.
            return false;
        }
    };

    private View.OnClickListener actionClickListener = new View.OnClickListener() {

        @Override
        public void onClick(final View v) {
            // Disabled at once so a second tap cannot submit twice. The failure callbacks or the
            // next back stack change turn it back on.
            actionText.setEnabled(false);
            Fragment fragment = getFragmentManager().findFragmentById(R.id.fragment_container);
            if (fragment instanceof LandingFragment) {
                showLoginOptions();
            } else if (fragment instanceof com.daltaro.registration.email.EmailPasswordFragment) {
                ((com.daltaro.registration.email.EmailPasswordFragment) fragment).submitEmailPassword();
            } else if (fragment instanceof EnterNameFragment) {
                ((EnterNameFragment) fragment).submitName();
            } else if (fragment instanceof ProfilePictureFragment) {
                ((ProfilePictureFragment) fragment).submit();
            } else if (fragment instanceof EmailPasswordFragment) {
                ((EmailPasswordFragment) fragment).submitEmailPassword();
            } else if (fragment instanceof ResetTokenFragment) {
                ((ResetTokenFragment) fragment).submitToken();
            } else if (fragment instanceof ChangePasswordFragment) {
                ((ChangePasswordFragment) fragment).submitChangePassword();
            }
        }
    };
}
