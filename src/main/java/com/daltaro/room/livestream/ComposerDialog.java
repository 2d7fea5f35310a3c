/*
 * Runs a bottom-anchored comment dialog that borrows text from an outside EditText and gives it
 * back. show moves any draft from that field into the dialog, places the dialog and forces the
 * keyboard open. Closing the keyboard, Back or Enter returns non-blank text to the field and
 * dismisses the dialog. Enter first tries to send the text as a ForumChat through a weakly held
 * listener. The shown flag, cleared in onDismiss, stops show from stacking a second dialog.
 */
package com.daltaro.room.livestream;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.creator.unicornisland.R;
import com.daltaro.UiHelper;
import com.daltaro.composer.ComposerEditText;
import com.daltaro.model.Model;
import com.daltaro.model.Screen;
import com.daltaro.model.festival.ForumChat;
import com.daltaro.model.festival.ForumUser;
import com.daltaro.model.festival.UserLogin;

import java.lang.ref.WeakReference;

public class ComposerDialog
        implements DialogInterface.OnDismissListener, DialogInterface.OnKeyListener, ComposerEditText.SoftKeyboardCloseListener
{
    public interface CommentSubmitListener
    {
        void onCommentSubmitted( ForumChat composerComment );
    }
    private Activity activity;
    /**
     * Held weakly so the dialog does not keep the listener alive. Once the listener is collected,
     * sendComment returns without sending.
     */
    private WeakReference<CommentSubmitListener> listenerRef;
    private Dialog dialog;
    private ComposerEditText editText;
    private Screen.ComposerScreen screen;
    private EditText inputField;
    private boolean shown = false;

    public ComposerDialog( final Activity activity, final CommentSubmitListener listener, final Screen.ComposerScreen screen, final EditText inputField )
    {
        configure( activity, listener, screen, inputField );
    }

    /**
     * Only swaps references; the new values take effect at the next show, send or close.
     */
    public void configure( final Activity activity, final CommentSubmitListener listener, final Screen.ComposerScreen screen, final EditText inputField )
    {
        this.activity = activity;
        this.listenerRef = new WeakReference<>( listener );
        this.screen = screen;
        this.inputField = inputField;
    }

    public void show()
    {
        if (shown)
        {
            return;
        }
        else
        {
            shown = true;
        }

        // Keeps the activity window from resizing or panning when the keyboard opens.
        activity.getWindow().setSoftInputMode( WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING );
        dialog = new Dialog( activity, R.style.NoPaddingDialogTheme );
        dialog.requestWindowFeature( Window.FEATURE_NO_TITLE );
        dialog.setContentView( R.layout.live_stream_comment_dialog );

        if ( dialog.getWindow() != null )
        {
            dialog.getWindow().setBackgroundDrawable( new ColorDrawable( Color.TRANSPARENT ) );
        }

        editText = ( ComposerEditText ) dialog.findViewById( R.id.comment_text );
        editText.setImeOptions( EditorInfo.IME_ACTION_SEND );
        styleInput( editText );
        editText.setOnSoftKeyboardCloseListener( this );

        // The draft is moved, not copied: the input field is emptied, so the text exists in only
        // one place while the dialog is open.
        if (!inputField.getText().toString().isEmpty())
        {
            editText.setText( inputField.getText() );
            inputField.setText( "" );
        }

        Window window = dialog.getWindow();
        WindowManager.LayoutParams windowParams = window.getAttributes();
        windowParams.gravity = Gravity.BOTTOM;
        windowParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        windowParams.verticalMargin = 0.0f;
        // Without the dim flag the screen behind stays fully visible. MATCH_PARENT width and
        // BOTTOM gravity stretch the dialog along the bottom edge.
        windowParams.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes( windowParams );

        dialog.setOnDismissListener( this );
        // Touches outside do not close it; only the keyboard-close callback, Back or Enter do.
        dialog.setCanceledOnTouchOutside( false );
        dialog.setOnKeyListener( this );
        dialog.show();
        editText.requestFocus();
        final InputMethodManager imm = ( InputMethodManager ) activity.getSystemService( Context.INPUT_METHOD_SERVICE );
        imm.toggleSoftInput( InputMethodManager.SHOW_FORCED, 0 );
    }

    @Override
    public void onSoftKeyboardClose( final EditText editText )
    {
        // Only the check trims. Non-blank text goes back exactly as typed, and blank text leaves
        // the input field empty, as show left it.
        if (!editText.getText().toString().trim().isEmpty())
        {
            this.inputField.setText( editText.getText() );
        }

        hideKeyboard();
        dialog.dismiss();
    }

    @Override
    public boolean onKey( final DialogInterface dialogInterface, final int keyCode, final KeyEvent keyEvent )
    {
        if ( keyCode == KeyEvent.KEYCODE_BACK )
        {
            // Back keeps the draft, because confirmComment moves it to the input field before the
            // dialog closes.
            confirmComment();
            dialog.cancel();
            dialog.dismiss();
            return true;
        }
        else if( keyCode == KeyEvent.KEYCODE_ENTER)
        {
            // Order matters. sendComment clears the dialog field only after a successful send, so
            // the confirmComment that follows copies nothing. If no user is logged in or the
            // listener is gone, the text stays and is moved back to the input field.
            sendComment();
            confirmComment();
            hideKeyboard();
            dialog.dismiss();
            return true;
        }

        // Other keys are not consumed, so they reach the edit field.
        return false;
    }

    @Override
    public void onDismiss( final DialogInterface dialogInterface )
    {
        // Lets the next show build a new dialog, however this one was closed.
        shown = false;
    }

    /**
     * Moves any text typed in the dialog back to the input field,
     * hides the keyboard and dismisses the dialog.
     */
    public void confirmComment()
    {
        // dialog is null until the first show, so calls before then do nothing.
        if (dialog != null)
        {
            if (!editText.getText().toString().trim().isEmpty())
            {
                this.inputField.setText( editText.getText() );
                editText.setText( "" );
            }

            hideKeyboard();
            dialog.dismiss();
        }
    }

    private void hideKeyboard()
    {
        if ( dialog != null )
        {
            InputMethodManager imm = ( InputMethodManager ) activity.getSystemService( Activity.INPUT_METHOD_SERVICE );
            imm.hideSoftInputFromWindow( editText.getWindowToken(), 0 );
        }
    }

    private void styleInput( EditText editText )
    {
        if (screen == null)
        {
            return;
        }

        editText.setBackgroundColor( Color.WHITE );
        UiHelper.applyFontAndColor( editText, screen.getFontText(), Color.BLACK );
        editText.setHint( screen.getInputTextPrompt() );
        editText.setHintTextColor( Color.LTGRAY );

        int maxLength = screen.getMaximumTextLength();

        // Zero means no limit and becomes Integer.MAX_VALUE, since a LengthFilter of 0 would
        // reject every character.
        if ( maxLength == 0 )
        {
            maxLength = Integer.MAX_VALUE;
        }

        InputFilter[] filterArray = new InputFilter[1];

        filterArray[0] = new InputFilter.LengthFilter( maxLength );

        // Replaces any filters the field already had, leaving only this length limit.
        editText.setFilters( filterArray );
    }

    public void sendComment()
    {
        final String editTextText = editText.getText().toString().trim();
        CommentSubmitListener listener = listenerRef.get();

        // Whitespace-only text counts as empty. It is the trimmed text that gets sent.
        if ( ( editTextText.length() == 0 ) || ( listener == null ) )
        {
            return;
        }

        try
        {
            ForumUser currentForumUser = currentForumUser();

            // With no logged-in user, nothing is sent and the text stays in the field.
            if ( currentForumUser != null )
            {
                ForumChat comment = new ForumChat();
                comment.setUser( currentForumUser );
                comment.setText( editTextText );
                comment.setType( "TEXT" );
                listener.onCommentSubmitted( comment );
                editText.setText( "" );
            }
        }
        catch ( Exception e )
        {
            // Failures are only printed. Because clearing comes after the listener call, the text
            // stays in the field when the listener throws.
            e.printStackTrace();
        }
    }

    public ForumUser currentForumUser()
    {
        UserLogin currentUserLogin = Model.getInstance().getUserLogin();
        // null when no user is logged in.
        return currentUserLogin != null ? currentUserLogin.toForumUser() : null;
    }
}
