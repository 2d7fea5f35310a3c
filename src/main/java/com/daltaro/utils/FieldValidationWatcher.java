/*
 * Re-runs a form field's validation after each edit, but only while the field shows an error.
 * Which check runs depends on the field's view id.
 */
package com.daltaro.utils;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.creator.unicornisland.R;
import com.daltaro.AppUtils;

/**
 * Checks a form field again while the user edits it after it failed validation, so its error goes
 * away as soon as the input is right. A field showing no error is left alone while typing.
 */
public class FieldValidationWatcher implements TextWatcher {

    private final EditText field;

    public FieldValidationWatcher(EditText field) {
        this.field = field;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Edits to a field without an error are ignored, so typing never raises an error before
        // the form is submitted.
        if (field.getError() == null) {
            return;
        }
        // The same checks the form runs on submit: the general one for the email, the required
        // one for the password.
        if (field.getId() == R.id.enter_password) {
            AppUtils.validateRequiredField(field, field.getResources());
        } else {
            AppUtils.validateField(field, field.getResources());
        }
    }
}
