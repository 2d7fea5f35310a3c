/*
 * Drives the screen where a user sets a new password, carrying a user token and a device token
 * handed in through fragment arguments. onAttach reads the tokens back, create registers the model
 * listener and onDestroy removes it. createView finds the views, and activityCreated styles them
 * and wires their listeners, so those steps rely on that lifecycle order. Submitting, from the
 * keyboard's done action or a direct call, validates both fields, shows the progress overlay and
 * calls model.resetPwd. The LOGIN event's outcome then hides the overlay and reports success or
 * failure to the host activity.
 */
package com.daltaro.registration.changepassword;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.creator.unicornisland.R;
import com.daltaro.AppUtils;
import com.daltaro.UiHelper;
import com.daltaro.api.ApiException;
import com.daltaro.fragments.AbstractFragment;
import com.daltaro.model.Background;
import com.daltaro.model.ComponentFacade;
import com.daltaro.model.Font;
import com.daltaro.model.Model;
import com.daltaro.model.registration.reset.ResetPassword;
import com.daltaro.utils.Validator;

/**
 * UI for the Change Password Screen.
 */
public class ChangePasswordFragment extends AbstractFragment {

    private RelativeLayout mRoot;
    private TextView mDescriptionText;
    private EditText mNewPassword;
    private EditText mConfirmPassword;
    private FrameLayout mProgressContainer;
    private String mUserToken;
    private String mDeviceToken;
    private ChangePasswordScreenCallbacks mCallback;
    /**
     * Field initializers run during construction, so this cast reads whatever the inherited screen
     * holds at that moment. applyTextStylings calls methods on it, so it must be a non-null
     * ResetPassword by then.
     */
    private ResetPassword resetPassword = (ResetPassword) screen;

    /**
     * The host activity must implement this, since onAttach rejects any activity that does not.
     * submitChangePassword and the model listener call these methods.
     */
    public interface ChangePasswordScreenCallbacks {
        void onChangePasswordSucceeded();

        void onChangePasswordFailed();
    }

    /**
     * The tokens go into the argument bundle so they survive the system recreating the fragment.
     * onAttach reads them back under the same keys.
     */
    public static ChangePasswordFragment createAndPrepareFragment(String userToken,
                                                                  String deviceToken) {
        ChangePasswordFragment fragment = new ChangePasswordFragment();
        Bundle args = new Bundle();
        args.putString("user_token", userToken);
        args.putString("device_token", deviceToken);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mCallback = (ChangePasswordScreenCallbacks) activity;
            mUserToken = getArguments().getString("user_token");
            mDeviceToken = getArguments().getString("device_token");

        } catch (ClassCastException e) {
            // A failed cast is rethrown with a message naming the interface the host must
            // implement.
            throw new ClassCastException(activity.toString() +
                    " must implement ChangePasswordScreenCallbacks");
        }
    }

    @Override
    protected void create(Bundle savedInstanceState) {
        // It is paired with the removal in onDestroy, so replies to resetPwd reach
        // mPasswordUpdatedListener for the fragment's whole lifetime. Only the LOGIN event is
        // listened to.
        model.addListener(mPasswordUpdatedListener, Model.Event.LOGIN);
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRoot = (RelativeLayout) inflater.inflate(R.layout.fragment_modreg_changepassword_screen,
                container, false);
        mDescriptionText = (TextView) mRoot.findViewById(R.id.description_text);
        mNewPassword = (EditText) mRoot.findViewById(R.id.enter_new_password);
        mConfirmPassword = (EditText) mRoot.findViewById(R.id.confirm_new_password);
        mProgressContainer = (FrameLayout) mRoot.findViewById(R.id.progress_container);

        return mRoot;
    }

    @Override
    protected void activityCreated(Bundle savedInstanceState) {
        applyPrompt();
        applyBackground();
        applyTextStylings();
        applyProgressColor();
        mNewPassword.requestFocus();
        AppUtils.showKeyboard(getActivity(), mNewPassword);
        mNewPassword.setOnFocusChangeListener(mFocusChangeListener);
        mConfirmPassword.setOnFocusChangeListener(mFocusChangeListener);
        mConfirmPassword.setOnEditorActionListener(mConfirmPasswordEditListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AppUtils.hideKeyboard(getActivity(), mConfirmPassword);
        model.removeListener(mPasswordUpdatedListener, Model.Event.LOGIN);
    }

    /**
     * This is public, so it can be triggered from outside as well as by the done action. Because
     * && short-circuits, a failing new-password check skips the match check, so an invalid new
     * password with a mismatched confirmation marks only mNewPassword. On failure no request is
     * sent and the host is told at once.
     */
    public void submitChangePassword() {
        if (checkNewPassword() && checkPasswordMatch()) {
            mProgressContainer.setVisibility(View.VISIBLE);
            // The overlay stays visible until mPasswordUpdatedListener hides it on either outcome.
            model.resetPwd(mNewPassword.getText().toString(), mUserToken, mDeviceToken);
        } else {
            mCallback.onChangePasswordFailed();
        }
    }

    private boolean checkNewPassword() {
        boolean isValid = true;
        // A non-null ValidationError means the input is invalid, and its message resource becomes
        // the field's inline error.
        Validator.ValidationError e = Validator.validatePassword(mNewPassword, true);
        if (e != null) {
            mNewPassword.setError(getString(e.messageResId));
            isValid = false;
        }
        return isValid;
    }

    private boolean checkPasswordMatch() {
        boolean isValid = true;
        // Both fields are compared, and a mismatch error is shown on the confirmation field rather
        // than the new one.
        Validator.ValidationError e = Validator.validatePasswords(mNewPassword, mConfirmPassword);
        if (e != null) {
            mConfirmPassword.setError(getString(e.messageResId));
            isValid = false;
        }
        return isValid;
    }

    private void applyPrompt() {
        String prompt = ComponentFacade.getPrompt(screen);
        // A null or whitespace-only prompt clears the text instead of showing blanks.
        if (prompt == null || prompt.trim().isEmpty()) {
            mDescriptionText.setText("");
        } else {
            mDescriptionText.setText(prompt);
        }
    }

    private void applyBackground() {
        Background bgd = screen.getBackground();
        // Only solid-colour backgrounds are applied. Any other Background type leaves the inflated
        // layout's own background in place.
        if (bgd != null && bgd instanceof Background.SolidColorBackground) {
            Background.SolidColorBackground bgdColor = (Background.SolidColorBackground) bgd;
            mRoot.setBackgroundColor(bgdColor.getColor());
        }
    }

    private void applyProgressColor() {
        ProgressBar progressBar = (ProgressBar) mProgressContainer.findViewById(R.id.progress_bar);
        // SRC_IN recolours the spinner's visible pixels with the accent colour while keeping its
        // shape.
        progressBar.getIndeterminateDrawable().setColorFilter(UiHelper.accentSecondaryColor,
                PorterDuff.Mode.SRC_IN);
    }

    private void applyTextStylings() {
        // The content colour is shared by the typed text, the description and the underline tint
        // at the end. The placeholder colour affects only the two inputs' hints.
        int color = resetPassword.getColorTextContent().getColor();
        mNewPassword.setTextColor(color);
        mConfirmPassword.setTextColor(color);
        mDescriptionText.setTextColor(color);

        int hintColor = resetPassword.getColorTextPlaceholder().getColor();
        mNewPassword.setHintTextColor(hintColor);
        mConfirmPassword.setHintTextColor(hintColor);

        Font secondary = resetPassword.getFontLabel1();
        UiHelper.applyFont(mNewPassword, secondary);
        UiHelper.applyFont(mConfirmPassword, secondary);

        Font primary = resetPassword.getFontHeading1();
        UiHelper.applyFont(mDescriptionText, primary);

        mNewPassword.getBackground().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        mConfirmPassword.getBackground().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
    }

    private View.OnFocusChangeListener mFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Entering a field clears its old error, and leaving it re-runs only that field's
            // check, so errors appear as the user moves between fields. Other view ids fall
            // through the switch unchecked.
            if (hasFocus) {
                ((EditText) v).setError(null);
            } else {
                switch (v.getId()) {
                    case R.id.enter_new_password:
                        checkNewPassword();
                        break;
                    case R.id.confirm_new_password:
                        checkPasswordMatch();
                        break;
                }
            }
        }
    };

    private TextView.OnEditorActionListener mConfirmPasswordEditListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                submitChangePassword();
            }
            // Returning false leaves the action unconsumed, so the system's default handling of
            // done still runs after submission starts.
            return false;
        }
    };

    private Model.ModelListener mPasswordUpdatedListener = new Model.ModelListener() {
        @Override
        public void onModelFailure(Model model, Model.Event event, Throwable t) {
            mProgressContainer.setVisibility(View.GONE);
            mCallback.onChangePasswordFailed();
            // Only an ApiException shows its error code's message as a toast. Other throwables
            // reach the host only through onChangePasswordFailed.
            if (t instanceof ApiException) {
                ApiException ae = (ApiException) t;
                String errorMsg = ae.getErrorCode().getMessage();
                Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onModelChanged(Model model, Model.Event event, Object obj) {
            // Any change notification for the LOGIN event counts as success, and obj is not
            // inspected.
            mProgressContainer.setVisibility(View.GONE);
            mCallback.onChangePasswordSucceeded();
        }
    };
}
