/*
 * Edit text for the composer that changes the IME options it reports to the keyboard, and turns a
 * released back key into a keyboard-close callback.
 */
package com.daltaro.composer;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

public class ComposerEditText extends AppCompatEditText {

    private SoftKeyboardCloseListener mOnSoftKeyboardCloseListener;

    public ComposerEditText(Context context) {
        super(context);
    }

    public ComposerEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ComposerEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
            InputConnection connection = super.onCreateInputConnection(outAttrs);
            // The low byte of imeOptions holds the IME action, the range
            // EditorInfo.IME_MASK_ACTION covers.
            int imeActions = outAttrs.imeOptions & 0x000000ff;
            if ((imeActions & 0) != 0) {
                // clear the existing action
                outAttrs.imeOptions ^= imeActions;
                outAttrs.imeOptions |= 0;
            }
            // Clearing IME_FLAG_NO_ENTER_ACTION lets the keyboard show its action key instead of a
            // plain enter key.
            if ((outAttrs.imeOptions & EditorInfo.IME_FLAG_NO_ENTER_ACTION) != 0) {
                outAttrs.imeOptions &= ~EditorInfo.IME_FLAG_NO_ENTER_ACTION;
            }
            if ((outAttrs.imeOptions & EditorInfo.IME_FLAG_NO_EXTRACT_UI) == 0) {
                // IME_FLAG_NO_EXTRACT_UI keeps the keyboard from opening its full-screen extract
                // editor, for example in landscape.
                outAttrs.imeOptions |= EditorInfo.IME_FLAG_NO_EXTRACT_UI;
            }
            return connection;
    }

    @Override public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // The super call runs first, and its result is kept for every key that is not handled
        // below.
        boolean result = super.onKeyPreIme(keyCode, event);
        // Only the release of the back key is acted on, and only with a listener set. The event is
        // then reported as consumed.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_UP
                && mOnSoftKeyboardCloseListener != null) {
            mOnSoftKeyboardCloseListener.onSoftKeyboardClose(this);
            result = true;
        }
        return result;
    }

    /**
     * Set a listener for when the keyboard is closed.
     *
     * @param listener the listener to callback on
     */
    public void setOnSoftKeyboardCloseListener(SoftKeyboardCloseListener listener) {
        this.mOnSoftKeyboardCloseListener = listener;
    }

    /**
     * A callback invoked when the keyboard it closed
     */
    public interface SoftKeyboardCloseListener {
        void onSoftKeyboardClose(EditText editText);
    }
}
