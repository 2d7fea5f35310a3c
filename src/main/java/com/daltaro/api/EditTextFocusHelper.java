/*
 * Builds one focus listener shared by an email field and a password field, validating each as its
 * focus changes. initFocusListener must run before getFocusListener, which returns null until
 * then.
 */
package com.daltaro.api;

import android.content.res.Resources;
import android.view.View;
import android.widget.EditText;

import com.creator.unicornisland.R;
import com.daltaro.AppUtils;

public class EditTextFocusHelper
{
    private View.OnFocusChangeListener focusListener;

    public View.OnFocusChangeListener getFocusListener()
    {
        return focusListener;
    }

    public void initFocusListener(final EditText emailField, final EditText passwordField, final Resources resources)
    {
        focusListener = new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View view, boolean hasFocus)
            {
                // Views that are not EditText, or whose id matches neither field, are ignored.
                if (view instanceof EditText)
                {
                    switch (view.getId())
                    {
                        case R.id.enter_email:
                            // Email is validated only when focus leaves a non-empty field.
                            if (!hasFocus && emailField.getText().length() != 0)
                            {
                                AppUtils.validateField(emailField, resources);
                            }
                            break;

                        case R.id.enter_password:
                            // An empty password only toggles its hint with focus; a non-empty one
                            // is validated on both gaining and losing focus.
                            if (passwordField.getText().length() == 0)
                            {
                                AppUtils.setPasswordHint(passwordField, hasFocus);
                            }
                            else
                            {
                                AppUtils.validateRequiredField(passwordField, resources);
                            }
                            break;

                        default:
                            break;
                    }
                }
            }
        };
    }
}
