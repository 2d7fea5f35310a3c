/*
 * Collects an email and password during registration and starts the register call. createView
 * inflates the layout. activityCreated then styles the views from the RegisterEmailAndPassword
 * screen model, pre-fills the email from the device account, and wires focus, validation and
 * editor listeners. Submitting, by the done key or a direct call to submitEmailPassword, validates
 * both fields. Valid input starts model.register and hands the returned task to the host; anything
 * else reports invalid input. onAttach requires the host activity to implement
 * EmailPasswordCallbacks.
 */
package com.daltaro.registration.email;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.creator.unicornisland.R;
import com.daltaro.AppUtils;
import com.daltaro.UiHelper;
import com.daltaro.api.EditTextFocusHelper;
import com.daltaro.fragments.AbstractFragment;
import com.daltaro.model.Background;
import com.daltaro.model.Font;
import com.daltaro.model.festival.User;
import com.daltaro.model.registration.registration.RegisterEmailAndPassword;
import com.daltaro.utils.Cancellable;
import com.daltaro.utils.FieldValidationWatcher;

/**
 * A {@link com.daltaro.fragments.AbstractFragment} that renders an email and password prompt
 * in a registration flow.
 */
public class EmailPasswordFragment extends AbstractFragment {

    /**
     * Typed view of the inherited screen, cast once in the constructor. applyPrompt and
     * applyTextStylings read it without a null check, so it must be set by the time
     * activityCreated runs.
     */
    private RegisterEmailAndPassword registerEmailAndPassword;

    /**
     * Host activity, assigned in onAttach. submitEmailPassword reports every outcome through it.
     */
    private EmailPasswordCallbacks mCallback;
    /**
     * One helper whose focus listener is installed on both fields. prePopulateEmail also calls
     * that listener directly, so initFocusListener must run first.
     */
    private EditTextFocusHelper mFocusChangeListener = new EditTextFocusHelper();
    private EditText mEmail;
    private EditText mPassword;
    private TextView mDescriptionText;

    private RelativeLayout mRoot;

    public EmailPasswordFragment() {
        // The cast happens at construction, so whatever screen holds then decides the model. A
        // screen of another type throws ClassCastException here.
        registerEmailAndPassword = (RegisterEmailAndPassword) screen;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement the interface fails here, at attach time, with a
            // message naming the activity, rather than later on first use.
            mCallback = (EmailPasswordCallbacks) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement EmailPasswordScreenCallbacks");
        }
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching, since the framework adds the returned view. The root is kept
        // as a RelativeLayout so applyBackground can color it.
        mRoot = (RelativeLayout) inflater.inflate(R.layout.fragment_modreg_emailpassword_screen, container, false);
        mDescriptionText = (TextView) mRoot.findViewById(R.id.description_text);
        mEmail = (EditText) mRoot.findViewById(R.id.enter_email);
        mPassword = (EditText) mRoot.findViewById(R.id.enter_password);
        return mRoot;
    }

    @Override
    protected void activityCreated(Bundle savedInstanceState) {
        // Must run before prePopulateEmail and the setOnFocusChangeListener calls below, all of
        // which use getFocusListener.
        mFocusChangeListener.initFocusListener(mEmail, mPassword, getResources());

        applyPrompt();
        applyBackground();
        applyTextStylings();
        prePopulateEmail();

        mEmail.setOnFocusChangeListener(mFocusChangeListener.getFocusListener());
        mPassword.setOnFocusChangeListener(mFocusChangeListener.getFocusListener());
        mEmail.addTextChangedListener(new FieldValidationWatcher(mEmail));
        mPassword.addTextChangedListener(new FieldValidationWatcher(mPassword));

        // Submit when the IME done action is pressed on the password field
        mPassword.setOnEditorActionListener(mPasswordEditActionListener());

        // Tint the field underlines with the default text color
        mEmail.getBackground().setColorFilter(
                getResources().getColor(R.color.modreg_default_textcolor),
                PorterDuff.Mode.SRC_ATOP);
        // This runs after applyTextStylings, and a drawable holds one color filter. So this
        // default-color filter replaces the accent tint set there on both fields.
        mPassword.getBackground().setColorFilter(
                getResources().getColor(R.color.modreg_default_textcolor),
                PorterDuff.Mode.SRC_ATOP);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Uses the password field's window to close the soft keyboard when the fragment is
        // destroyed.
        AppUtils.hideKeyboard(getActivity(), mPassword);
    }

    private TextView.OnEditorActionListener mPasswordEditActionListener() {

        TextView.OnEditorActionListener editTextListener = new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the done action submits; next, go and other actions are ignored here.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    submitEmailPassword();
                }

                // Returning false leaves the action unconsumed, so the framework's default
                // handling still runs even after a submit.
                return false;
            }
        };
        return editTextListener;
    }

    public void submitEmailPassword() {
        Cancellable task;
        // && short-circuits: if the email fails validateField, the password is never checked. The
        // password only has to pass the required-field check. For example, a valid email with an
        // empty password goes to onInvalidInput.
        if(AppUtils.validateField(mEmail, getResources()) && AppUtils.validateRequiredField(mPassword, getResources())) {
            User user = new User();
            user.setEmail(mEmail.getText().toString());
            user.setPassword(mPassword.getText().toString());
            // model is inherited from AbstractFragment. The Cancellable it returns is passed
            // straight to the host.
            task = model.register(user);
            AppUtils.hideKeyboard(getActivity(), mPassword);

            // Called as soon as register returns, with its task, after the keyboard is hidden.
            mCallback.onRegistrationComplete(task);
        } else {
            mCallback.onInvalidInput();
        }
    }

    private void applyPrompt() {
        String prompt = registerEmailAndPassword.getPrompt();
        mDescriptionText.setText(prompt);
    }

    /**
     * Pre-populate the email field with the device's email. If an email exists, set focus to the password field
     * and display the keyboard.
     */
    private void prePopulateEmail() {
        // Null when no device account email is found. That case focuses the email field instead.
        String email = AppUtils.getGoogleAccountEmail(getActivity());
        if (email != null) {
            mEmail.setText(email);
            mPassword.requestFocus();
            // Calls the listener by hand with hasFocus true, so the helper's focus handling runs
            // for the password field now.
            mFocusChangeListener.getFocusListener().onFocusChange(mPassword, true);
            AppUtils.showKeyboard(getActivity(), mPassword);
        } else {
            mEmail.requestFocus();
            AppUtils.showKeyboard(getActivity(), mEmail);
        }
    }

    private void applyBackground() {
        Background background = screen.getBackground();
        // Only solid-color backgrounds are applied; any other type leaves the layout's own
        // background.
        if (background != null && background instanceof Background.SolidColorBackground) {
            mRoot.setBackgroundColor(((Background.SolidColorBackground) background).getColor());
        }
    }

    private void applyTextStylings() {
        // Apply text color to email and password
        int textColor = registerEmailAndPassword.getColorTextContent().getColor();
        mEmail.setTextColor(textColor);
        mPassword.setTextColor(textColor);

        // Apply hint color
        int placeholderColor = registerEmailAndPassword.getColorTextPlaceholder().getColor();
        mEmail.setHintTextColor(placeholderColor);
        mPassword.setHintTextColor(placeholderColor);

        // Apply font to email and password
        Font fieldFont = registerEmailAndPassword.getFontLabel1();
        UiHelper.applyFont(mEmail, fieldFont);
        UiHelper.applyFont(mPassword, fieldFont);

        // Theme the edit text underlines
        int accentColor = registerEmailAndPassword.getColorAccentSecondary().getColor();
        mEmail.getBackground().setColorFilter(accentColor, PorterDuff.Mode.SRC_ATOP);
        mPassword.getBackground().setColorFilter(accentColor, PorterDuff.Mode.SRC_ATOP);

        // Apply text color and font to description text
        int descTextColor = registerEmailAndPassword.getColorText().getColor();
        mDescriptionText.setTextColor(descTextColor);
        Font descFont = registerEmailAndPassword.getFontHeading1();
        UiHelper.applyFont(mDescriptionText, descFont);
    }

    /**
     * Contract the host activity must implement, enforced by the cast in onAttach.
     */
    public interface EmailPasswordCallbacks {
        void onRegistrationComplete(Cancellable task);
        void onInvalidInput();
    }

}
