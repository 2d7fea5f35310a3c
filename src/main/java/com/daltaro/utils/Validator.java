/*
 * Checks sign-up and login form fields. Each validate method reads the text of an EditText and
 * returns null when the text passes, or a ValidationError holding that field and a string resource
 * for the message. Checks run in a fixed order, and the first one that fails decides the message.
 * validatePasswords chains the password check and the confirmation check in the same way.
 */
package com.daltaro.utils;

import android.util.Patterns;
import android.widget.EditText;

import com.creator.unicornisland.R;
import com.sileria.util.Utils;

import java.util.regex.Pattern;

public class Validator {

    public static class ValidationError {
        public EditText view;
        public int messageResId;

        public ValidationError(EditText editText, int messageResId) {
            this.view = editText;
            this.messageResId = messageResId;
        }

        public void focusView() {
            if (this.view != null) {
                this.view.requestFocus();
            }
        }
    }

    /**
     * String.matches must match the whole text against the platform EMAIL_ADDRESS pattern, so an
     * address with extra text around it fails.
     */
    public static boolean isValidEmail(String text) {
        Pattern emailPattern = Patterns.EMAIL_ADDRESS;
        String emailPatternString = emailPattern.pattern();
        return text.matches(emailPatternString);
    }

    /**
     * Counts characters only: "abcdefg" (7) fails and "abcdefgh" (8) passes.
     */
    public static boolean isValidPassword(String text) {
        return text.length() >= 8;
    }

    public static ValidationError validatePassword(EditText passwordView, boolean checkLength) {
        String password = passwordView.getText().toString();

        // The empty check runs first, so an empty field gives password_empty even when checkLength
        // is false.
        if (Utils.isEmpty(password)) {
            return new ValidationError(passwordView, R.string.password_empty);
        }

        if (checkLength && !isValidPassword(password)) {
            return new ValidationError(passwordView, R.string.enter_valid_password_length);
        }

        return null;
    }

    public static ValidationError validatePasswordMatch(EditText confirmPasswordView, String originalPassword) {
        String confirmPassword = confirmPasswordView.getText().toString();

        // An empty confirmation gets the same mismatch message as a differing one.
        if (Utils.isEmpty(confirmPassword)) {
            return new ValidationError(confirmPasswordView, R.string.passwords_dont_match);
        }

        if (!confirmPassword.equals(originalPassword)) {
            return new ValidationError(confirmPasswordView, R.string.passwords_dont_match);
        }

        return null;
    }

    public static ValidationError validatePasswords(EditText passwordView, EditText confirmPasswordView) {
        // The confirmation is checked only after the password itself passes, so the password error
        // takes priority.
        ValidationError error = validatePassword(passwordView, true);

        if (error != null) {
            return error;
        }

        return validatePasswordMatch(confirmPasswordView, passwordView.getText().toString());
    }

    public static ValidationError validateEmail(EditText emailView) {
        String email = emailView.getText().toString();

        if (Utils.isEmpty(email)) {
            return new ValidationError(emailView, R.string.email_empty);
        }

        if (!isValidEmail(email)) {
            return new ValidationError(emailView, R.string.email_address_invalid);
        }

        return null;
    }
}
