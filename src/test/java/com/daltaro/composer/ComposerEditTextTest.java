/*
 * Checks that ComposerEditText reports the soft keyboard's close to its listener only when the
 * back key is released, not when it is pressed. It also checks that onKeyPreIme claims that
 * release, and that the hint built from the caption string resources reads as expected.
 */
package com.daltaro.composer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;

import com.creator.unicornisland.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import com.daltaro.AppTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.atomic.AtomicInteger;

@RunWith(AppTestRunner.class)
@Config(application = Application.class)
public class ComposerEditTextTest {

    @Test
    public void backKeyUpClosesTheComposerKeyboardOnce() {
        ContextThemeWrapper context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        ComposerEditText editText = new ComposerEditText(context);
        editText.setHint(context.getString(R.string.msg_type_x_here, context.getString(R.string.caption)));
        // An AtomicInteger lets the lambda count calls, because a lambda can only capture
        // effectively final locals.
        AtomicInteger closed = new AtomicInteger();
        editText.setOnSoftKeyboardCloseListener(view -> closed.incrementAndGet());

        // The press alone must leave the counter at 0; only the ACTION_UP below may fire the
        // listener.
        editText.onKeyPreIme(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(0, closed.get());
        assertTrue(editText.onKeyPreIme(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
        assertEquals(1, closed.get());
        assertEquals("Type a Caption here, #hashtags welcome", editText.getHint().toString());
    }
}
