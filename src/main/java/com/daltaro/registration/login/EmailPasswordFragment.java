/*
 * Builds a login screen where the user enters an email and password, styles it from the screen
 * model's colors and fonts, and starts a login through the model. The host activity must implement
 * EmailPasswordScreenCallbacks, which onAttach enforces. Through those callbacks the activity
 * learns of a started login request, invalid input, or a tap on the reset-password link.
 * createView looks up the views, and activityCreated then wires focus handling, validation
 * watchers, styling and the keyboard. Pressing Done on the password keyboard runs
 * submitEmailPassword, which validates both fields before calling model.login.
 */
package com.daltaro.registration.login;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.UnderlineSpan;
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
import com.daltaro.model.ComponentFacade;
import com.daltaro.model.Font;
import com.daltaro.model.registration.login.LoginEmailAndPassword;
import com.daltaro.utils.Cancellable;
import com.daltaro.utils.FieldValidationWatcher;
import com.sileria.android.Resource;

/**
 * Login screen with email and password fields.
 */
public class EmailPasswordFragment extends AbstractFragment
{
    private EmailPasswordScreenCallbacks mCallback;

    private EditText mEmail;

    private EditText mPassword;

    private TextView mDescriptionText;

    private TextView mForgotPasswordPrompt;

    private RelativeLayout mRoot;

    private EditTextFocusHelper mFocusChangeListener = new EditTextFocusHelper();

    /**
     * Initialized when the fragment is constructed, so it holds whatever the inherited screen
     * field refers to at that moment, cast to the login-specific type.
     */
    private LoginEmailAndPassword loginEmailAndPassword = (LoginEmailAndPassword) screen;

    public interface EmailPasswordScreenCallbacks
    {
        void onLoginSubmitted(Cancellable request);

        void onResetPasswordClicked();

        void onInvalidInput();
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);

        try
        {
            // A failed cast is rethrown with a message naming the activity, so a wrong host fails
            // at attach time instead of at the first callback.
            mCallback = (EmailPasswordScreenCallbacks) activity;
        }
        catch (ClassCastException e)
        {
            throw new ClassCastException(activity.toString() + " must implement EmailPasswordScreenCallbacks");
        }
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        mRoot = (RelativeLayout) inflater.inflate(R.layout.fragment_modreg_login_screen, container, false);

        mDescriptionText = (TextView) mRoot.findViewById(R.id.description_text);

        mEmail = (EditText) mRoot.findViewById(R.id.enter_email);

        mPassword = (EditText) mRoot.findViewById(R.id.enter_password);

        mForgotPasswordPrompt = (TextView) mRoot.findViewById(R.id.forgot_password_prompt);

        return mRoot;
    }

    @Override
    protected void activityCreated(Bundle savedInstanceState)
    {
        // Must run before prePopulateEmail, which calls the helper's focus listener directly.
        mFocusChangeListener.initFocusListener(mEmail, mPassword, getResources());

        applyPrompt();

        applyBackground();

        applyTextStylings();

        applyLinkifiedForgotPasswordPrompt();

        // Runs before the focus listeners are attached below, which is why prePopulateEmail fires
        // the password focus callback by hand.
        prePopulateEmail();

        mEmail.setOnFocusChangeListener(mFocusChangeListener.getFocusListener());

        mPassword.setOnFocusChangeListener(mFocusChangeListener.getFocusListener());

        mEmail.addTextChangedListener(new FieldValidationWatcher(mEmail));

        mPassword.addTextChangedListener(new FieldValidationWatcher(mPassword));

        mPassword.setOnEditorActionListener(mPasswordEditActionListener);

        // These filters are set after applyTextStylings on the same background drawables, so they
        // are the line colors that remain in effect.
        mEmail.getBackground().setColorFilter(getResources().getColor(R.color.modreg_default_textcolor), PorterDuff.Mode.SRC_ATOP);

        mPassword.getBackground().setColorFilter(getResources().getColor(R.color.modreg_default_textcolor), PorterDuff.Mode.SRC_ATOP);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        AppUtils.hideKeyboard(getActivity(), mPassword);
    }

    public void submitEmailPassword()
    {
        // Because && short-circuits, the password is not validated at all when the email check
        // fails; the email gets full validation, while the password is only checked for presence.
        if (AppUtils.validateField(mEmail, getResources()) && AppUtils.validateRequiredField(mPassword, getResources()))
        {
            // The Cancellable is passed to the activity so it can cancel the pending login.
            Cancellable request = model.login(mEmail.getText().toString(), mPassword.getText().toString());

            AppUtils.hideKeyboard(getActivity(), mPassword);

            mCallback.onLoginSubmitted(request);
        }
        else
        {
            mCallback.onInvalidInput();
        }
    }

    /**
     * Returns false so the Done action is not consumed and the default editor handling still runs
     * after submission.
     */
    private TextView.OnEditorActionListener mPasswordEditActionListener = new TextView.OnEditorActionListener()
    {
        @Override
        public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent)
        {
            if (actionId == EditorInfo.IME_ACTION_DONE)
            {
                submitEmailPassword();
            }

            return false;
        }
    };

    private void applyPrompt()
    {
        // A null or whitespace-only prompt clears the text, so "   " shows as an empty
        // description.
        String prompt = ComponentFacade.getPrompt(screen);

        if (prompt != null && !prompt.trim().isEmpty())
        {
            mDescriptionText.setText(prompt);
        }
        else
        {
            mDescriptionText.setText("");
        }
    }

    private void prePopulateEmail()
    {
        // If an account email is found, it is filled in and focus goes to the password field. The
        // focus listener is called manually because it has not been attached yet when this runs.
        // Otherwise the email field gets focus and the keyboard.
        String email = AppUtils.getGoogleAccountEmail(getActivity());

        if (email != null)
        {
            mEmail.setText(email);

            mPassword.requestFocus();

            mFocusChangeListener.getFocusListener().onFocusChange(mPassword, true);

            AppUtils.showKeyboard(getActivity(), mPassword);
        }
        else
        {
            mEmail.requestFocus();

            AppUtils.showKeyboard(getActivity(), mEmail);
        }
    }

    private void applyBackground()
    {
        Background background = screen.getBackground();

        // Only solid-color backgrounds are applied; any other type leaves the layout's own
        // background.
        if (background != null && background instanceof Background.SolidColorBackground)
        {
            mRoot.setBackgroundColor(((Background.SolidColorBackground) background).getColor());
        }
    }

    private void applyTextStylings()
    {
        // Content color is shared by both fields and the forgot-password prompt and its link.
        int textColor = loginEmailAndPassword.getColorTextContent().getColor();
        mEmail.setTextColor(textColor);
        mPassword.setTextColor(textColor);

        // set hint colors and styling
        int hintColor = loginEmailAndPassword.getColorTextPlaceholder().getColor();
        mEmail.setHintTextColor(hintColor);
        mPassword.setHintTextColor(hintColor);

        Font font = ComponentFacade.getFontLabel1(screen);

        if (font != null)
        {
            UiHelper.applyFont(mEmail, font);

            UiHelper.applyFont(mPassword, font);
        }

        // set edit text line colors
        int lineColor = loginEmailAndPassword.getColorAccentSecondary().getColor();
        mEmail.getBackground().setColorFilter(lineColor, PorterDuff.Mode.SRC_ATOP);
        mPassword.getBackground().setColorFilter(lineColor, PorterDuff.Mode.SRC_ATOP);

        // apply styling for description prompt
        int descriptionColor = loginEmailAndPassword.getColorText().getColor();
        mDescriptionText.setTextColor(descriptionColor);

        Font descriptionFont = ComponentFacade.getFontHeading1(screen);

        if (descriptionFont != null)
        {
            UiHelper.applyFont(mDescriptionText, descriptionFont);
        }

        // apply styling for forgot password prompt
        mForgotPasswordPrompt.setTextColor(textColor);

        mForgotPasswordPrompt.setLinkTextColor(textColor);

        // The highlight color shows while the link is being pressed.
        mForgotPasswordPrompt.setHighlightColor(lineColor);

        Font promptFont = ComponentFacade.getFontParagraph(screen);

        if (promptFont != null)
        {
            UiHelper.applyFont(mForgotPasswordPrompt, promptFont);
        }
    }

    private void applyLinkifiedForgotPasswordPrompt()
    {
        // The clickable phrase is inserted into the full sentence, and indexOf locates its first
        // occurrence. For example, if the phrase starts at 17 and has length 10, both spans cover
        // 17 to 27.
        String clickable = getResources().getString(R.string.reset_here);

        String completeText = Resource.getString(R.string.forgot_password_x, clickable);

        int startIndex = completeText.indexOf(clickable);

        int endIndex = startIndex + clickable.length();

        SpannableString span = new SpannableString(completeText);

        // Tapping the phrase only notifies the activity; any reset flow is left to it.
        ClickableSpan clickableSpan = new ClickableSpan()
        {
            @Override
            public void onClick(View view)
            {
                mCallback.onResetPasswordClicked();
            }
        };

        span.setSpan(clickableSpan, startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        span.setSpan(new UnderlineSpan(), startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        mForgotPasswordPrompt.setText(span);

        // Without LinkMovementMethod the TextView would not pass taps on to the ClickableSpan.
        mForgotPasswordPrompt.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
