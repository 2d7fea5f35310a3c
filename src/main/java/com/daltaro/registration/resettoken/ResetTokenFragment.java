/*
 * Drives the screen where a user types a reset code, using a device token passed in through
 * fragment arguments. onAttach reads the token and casts the host activity to the callbacks.
 * createView finds the views, and activityCreated styles them, focuses the code field and wires
 * the keyboard's done action to submitToken. Submission checks that the trimmed code is non-empty,
 * shows the progress overlay and calls Requests.resetPwd with it. resetTokenCallback then hides
 * the overlay and either hands the code and device token to the host or reports failure with error
 * messages.
 */
package com.daltaro.registration.resettoken;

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
import com.daltaro.api.callback.ApiCallback;
import com.daltaro.fragments.AbstractFragment;
import com.daltaro.model.Background;
import com.daltaro.model.ComponentFacade;
import com.daltaro.model.Font;
import com.daltaro.model.festival.UserLogin;
import com.daltaro.model.registration.reset.ResetToken;
import com.daltaro.net.Requests;
import com.sileria.util.Utils;

/**
 * UI for the Reset Token Screen.
 */
public class ResetTokenFragment extends AbstractFragment {

    private RelativeLayout mRoot;
    private TextView mDescriptionText;
    private EditText mEnterCode;
    private FrameLayout mProgressContainer;
    private String mDeviceToken;
    private ResetTokenScreenCallbacks mCallback;
    /**
     * Field initializers run during construction, so this cast reads whatever the inherited screen
     * holds then. applyTextStylings needs it to be a non-null ResetToken.
     */
    private ResetToken resetToken = (ResetToken) screen;

    public interface ResetTokenScreenCallbacks {
        /**
         * On success this receives the trimmed code and the device token this fragment was created
         * with.
         */
        void onResetTokenSubmitted(String resetToken, String deviceToken);

        void onResetTokenFailed();
    }

    /**
     * Only the device token is stored, because the code comes from user input.
     */
    public static ResetTokenFragment createAndPrepareFragment(String deviceToken) {
        ResetTokenFragment fragment = new ResetTokenFragment();
        Bundle args = new Bundle();
        args.putString("device_token", deviceToken);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mCallback = (ResetTokenScreenCallbacks) activity;
            mDeviceToken = getArguments().getString("device_token");

        } catch (ClassCastException e) {
            // A failed cast is rethrown with a message naming the interface the host must
            // implement.
            throw new ClassCastException(activity.toString() +
                    " must implement ResetTokenScreenCallbacks");
        }
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRoot = (RelativeLayout) inflater.inflate(R.layout.fragment_modreg_resettoken_screen,
                container, false);
        mDescriptionText = (TextView) mRoot.findViewById(R.id.description_text);
        mEnterCode = (EditText) mRoot.findViewById(R.id.enter_code);
        mProgressContainer = (FrameLayout) mRoot.findViewById(R.id.progress_container);

        return mRoot;
    }

    @Override
    protected void activityCreated(Bundle savedInstanceState) {
        applyPrompt();
        applyBackground();
        applyTextStylings();
        applyProgressColor();
        mEnterCode.requestFocus();
        AppUtils.showKeyboard(getActivity(), mEnterCode);
        mEnterCode.setOnEditorActionListener(mEnterCodeEditActionListener);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hiding the keyboard on pause dismisses it whenever the screen leaves the foreground, not
        // only when it is destroyed.
        AppUtils.hideKeyboard(getActivity(), mEnterCode);
    }

    private boolean checkToken() {
        boolean isValid = true;
        // Trimming comes first, so a code made only of spaces counts as empty and gets the inline
        // error.
        if (Utils.isEmpty(mEnterCode.getText().toString().trim())) {
            mEnterCode.setError(getString(R.string.modreg_empty_code));
            isValid = false;
        }
        return isValid;
    }

    private void applyPrompt() {
        String prompt = ComponentFacade.getPrompt(screen);
        if (prompt == null || prompt.trim().isEmpty()) {
            mDescriptionText.setText("");
        } else {
            mDescriptionText.setText(prompt);
        }
    }

    private void applyBackground() {
        Background bgd = screen.getBackground();
        if (bgd != null && bgd instanceof Background.SolidColorBackground) {
            Background.SolidColorBackground bgdColor = (Background.SolidColorBackground) bgd;
            mRoot.setBackgroundColor(bgdColor.getColor());
        }
    }

    private void applyProgressColor() {
        ProgressBar progressBar = (ProgressBar) mProgressContainer.findViewById(R.id.progress_bar);
        progressBar.getIndeterminateDrawable().setColorFilter(UiHelper.accentSecondaryColor,
                PorterDuff.Mode.SRC_IN);
    }

    private void applyTextStylings() {
        int color = resetToken.getColorTextContent().getColor();
        mEnterCode.setTextColor(color);
        // SRC_ATOP tints the field's background with the content colour, while the hint uses the
        // separate placeholder colour.
        mEnterCode.getBackground().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        mDescriptionText.setTextColor(color);

        int hintColor = resetToken.getColorTextPlaceholder().getColor();
        mEnterCode.setHintTextColor(hintColor);

        Font primary = resetToken.getFontHeading1();
        UiHelper.applyFont(mDescriptionText, primary);

        Font secondary = resetToken.getFontLabel1();
        UiHelper.applyFont(mEnterCode, secondary);
    }

    /**
     * This is public, so it can be triggered from outside as well as by the done action. An empty
     * code reports failure to the host without sending any request.
     */
    public void submitToken() {
        if (!checkToken()) {
            mCallback.onResetTokenFailed();
            return;
        }

        mProgressContainer.setVisibility(View.VISIBLE);
        // The code is trimmed, so "  1234 " is sent as "1234". null is passed as the second
        // argument.
        Requests.resetPwd(resetTokenCallback, null, mEnterCode.getText().toString().trim(),
                mDeviceToken);
    }

    private TextView.OnEditorActionListener mEnterCodeEditActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent keyEvent) {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                submitToken();
            }
            // Returning false leaves the action unconsumed, so default handling of done still
            // runs.
            return false;
        }
    };

    private ApiCallback<UserLogin> resetTokenCallback = new ApiCallback<UserLogin>() {
        @Override
        public void onSuccess(UserLogin userLogin) {
            mProgressContainer.setVisibility(View.GONE);
            // The code is re-read from the field and trimmed the same way submitToken built the
            // request.
            mCallback.onResetTokenSubmitted(mEnterCode.getText().toString().trim(), mDeviceToken);
        }

        @Override
        public void onFailure(ApiException e) {
            mProgressContainer.setVisibility(View.GONE);
            // Failure notifies the host and lets AppUtils.handleErrorInActivity process the
            // exception. It then shows the incorrect-code toast whatever the error was.
            mCallback.onResetTokenFailed();
            Activity a = getActivity();
            AppUtils.handleErrorInActivity(e, a);
            Toast.makeText(a, getString(R.string.msg_code_incorrect), Toast.LENGTH_LONG).show();
        }
    };
}
