/*
 * Checks the login form's field rules without opening any activity. Two EditTexts in a themed
 * context get the ids the forms use, plus the focus helper and a FieldValidationWatcher each, and
 * submit() repeats the forms' submit check. The tests set text and fire focus changes by hand,
 * then read each field's error text.
 */
package com.daltaro.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.res.Resources;
import android.view.ContextThemeWrapper;
import android.widget.EditText;

import com.creator.unicornisland.R;
import com.daltaro.AppUtils;
import com.daltaro.utils.FieldValidationWatcher;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.daltaro.AppTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The email and password rules of the login and registration forms, with the fields wired as
 * their fragments wire them: the focus helper, a validation watcher on each field, and on submit
 * the general check for the email and the required check for the password.
 */
@RunWith(AppTestRunner.class)
@Config(application = Application.class)
public class EmailPasswordValidationTest {

    private EditText email;
    private EditText password;
    private Resources resources;
    private EditTextFocusHelper focusHelper;

    @Before
    public void wireTheFields() {
        // AppTheme gives the plain application context the theme the fields expect. Its resources
        // also supply the error messages that are asserted.
        ContextThemeWrapper context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        resources = context.getResources();
        email = new EditText(context);
        email.setId(R.id.enter_email);
        password = new EditText(context);
        password.setId(R.id.enter_password);

        focusHelper = new EditTextFocusHelper();
        focusHelper.initFocusListener(email, password, resources);
        // The helper exposes one listener for both fields, which it was given together in
        // initFocusListener.
        email.setOnFocusChangeListener(focusHelper.getFocusListener());
        password.setOnFocusChangeListener(focusHelper.getFocusListener());
        email.addTextChangedListener(new FieldValidationWatcher(email));
        password.addTextChangedListener(new FieldValidationWatcher(password));
    }

    private boolean submit() {
        // && short-circuits: while the email is invalid, the password is not checked, so no
        // password error is set on that submit.
        return AppUtils.validateField(email, resources) && AppUtils.validateRequiredField(password, resources);
    }

    @Test
    public void submitNeedsAValidEmailAndAnyPassword() {
        email.setText("fan@example");
        password.setText("x");
        // "fan@example" is rejected even though a password is present, so the failure comes from
        // the email alone.
        assertFalse(submit());
        assertEquals("Enter a valid email address", email.getError().toString());

        email.setText("fan@example.com");
        password.setText("");
        assertFalse(submit());
        assertEquals("Enter your password", password.getError().toString());

        password.setText("x");
        assertTrue(submit());
        // A passing submit leaves both errors cleared, including the two set by the earlier failed
        // submits.
        assertNull(email.getError());
        assertNull(password.getError());
    }

    @Test
    public void aBadEmailIsFlaggedOnLeavingTheFieldAndClearedOnceCorrected() {
        // Leaving an empty email sets no error; only non-empty text that fails the rule is
        // flagged.
        focusHelper.getFocusListener().onFocusChange(email, false);
        assertNull(email.getError());

        email.setText("fan.example.com");
        focusHelper.getFocusListener().onFocusChange(email, false);
        assertEquals("Enter a valid email address", email.getError().toString());

        // After the first flag, the watcher re-checks on every change with no focus change needed.
        // "fan@" stays flagged, and appending "example.com" clears the error.
        email.setText("fan@");
        assertEquals("Enter a valid email address", email.getError().toString());
        email.append("example.com");
        assertNull(email.getError());
    }
}
