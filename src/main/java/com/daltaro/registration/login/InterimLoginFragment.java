/*
 * Shows a waiting screen with an animated ellipsis while a login completes, then reports the
 * outcome to the host activity. A listener for the model's LOGIN event is registered in create and
 * removed in onDestroy. A result that arrives while the fragment is paused is recorded in
 * mAccountCreateState, along with the error in mModelError, and replayed in onResume. Otherwise it
 * goes straight to InterimLoginScreenCallback. The ellipsis handler and the listener hold the
 * fragment only weakly and do nothing once it has been collected.
 */
package com.daltaro.registration.login;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.creator.unicornisland.R;
import com.daltaro.UiHelper;
import com.daltaro.api.ApiException;
import com.daltaro.fragments.AbstractFragment;
import com.daltaro.model.Font;
import com.daltaro.model.Model;
import com.daltaro.model.festival.UserLogin;
import com.daltaro.model.registration.Loading;

import java.lang.ref.WeakReference;

public class InterimLoginFragment extends AbstractFragment
{
    /**
     * DEFAULT, FAILED and SUCCESS are the values of mAccountCreateState; DEFAULT means no result
     * is pending.
     */
    public static final int DEFAULT = 0;

    public static final int FAILED = 1;

    public static final int SUCCESS = 2;

    private static final String KEY_SCREEN = "screen";

    private static final int UPDATE_ELLIPSES = 1;

    /**
     * Milliseconds between ellipsis frames.
     */
    private static final int ELLIPSES_ANIM_DELAY = 300;

    /**
     * Frames shown in order, then wrapping back to the empty one.
     */
    private static final String[] mEllipses = new String[]{ "", ".", "..", "..." };

    InterimLoginScreenCallback mCallback;

    private TextView mPrompt;

    private TextView mEllipsesText;

    private View mRoot;

    private int mEllipsesIndex;

    Handler mHandler;

    AccountCreateListener mAccountCreateListener;

    /**
     * True between onPause and onResume; the listener stores results instead of delivering them
     * while it is set.
     */
    boolean mPaused;

    // login result that arrived while paused, delivered again in onResume
    int mAccountCreateState = DEFAULT;

    private Throwable mModelError;

    /**
     * The screen travels in the arguments Bundle as a Serializable and is read back in
     * activityCreated.
     */
    public static InterimLoginFragment createAndPrepareFragment(Loading screen)
    {
        InterimLoginFragment fragment = new InterimLoginFragment();

        Bundle args = new Bundle();

        args.putSerializable(KEY_SCREEN, screen);

        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        try
        {
            mCallback = (InterimLoginScreenCallback) activity;
        } catch (ClassCastException e)
        {
            throw new ClassCastException(activity.toString() + " must implement InterimLoginScreenCallback");
        }
    }

    @Override
    protected void create(Bundle savedInstanceState)
    {
        super.create(savedInstanceState);

        mAccountCreateListener = new AccountCreateListener(this);

        // Registered here and removed in onDestroy, so it covers the fragment's whole lifetime,
        // not just its view.
        model.addListener(mAccountCreateListener, Model.Event.LOGIN);
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        mRoot = inflater.inflate(R.layout.fragment_interrim_login, container, false);

        mPrompt = (TextView) mRoot.findViewById(R.id.interim_login_text);

        mEllipsesText = (TextView) mRoot.findViewById(R.id.ellipses);

        mHandler = new EllipsesHandler(this);

        return mRoot;
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Cleared before the replay below, so the listener delivers the stored result instead of
        // storing it again.
        mPaused = false;

        if (mAccountCreateState == SUCCESS)
        {
            // On success the current login is reread from the model, because only the state flag
            // was stored.
            mAccountCreateListener.onModelChanged(model, Model.Event.LOGIN, model.getUserLogin());
        }
        else if (mAccountCreateState == FAILED)
        {
            mAccountCreateListener.onModelFailure(model, Model.Event.LOGIN, mModelError);
        }

        // Reset so a later resume does not deliver the same result twice.
        mAccountCreateState = DEFAULT;

        // Starting at the last index makes the first frame "..."; the next call wraps to index 0.
        mEllipsesIndex = mEllipses.length - 1;

        mHandler.sendEmptyMessageDelayed(UPDATE_ELLIPSES, ELLIPSES_ANIM_DELAY);
    }

    @Override
    public void onPause()
    {
        super.onPause();

        mPaused = true;

        // Removing the pending message stops the self-rescheduling loop until onResume starts it
        // again.
        mHandler.removeMessages(UPDATE_ELLIPSES);
    }

    @Override
    protected void activityCreated(Bundle savedInstanceState)
    {
        Loading screen = (Loading) getArguments().getSerializable(KEY_SCREEN);

        // Styling is skipped when the arguments hold no screen.
        if (screen != null)
        {
            screen.getBackground().stylizeViewBackground(mRoot);

            mPrompt.setText(screen.getPrompt());

            int color = screen.getColorText().getColor();

            mPrompt.setTextColor(color);

            mEllipsesText.setTextColor(color);

            Font font = screen.getFontHeading1();

            UiHelper.applyFont(mPrompt, font);

            UiHelper.applyFont(mEllipsesText, font);
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        model.removeListener(mAccountCreateListener, Model.Event.LOGIN);
    }

    private void updateEllipses()
    {
        // With 4 frames, index 4 wraps to 0, so the frames cycle 3, 0, 1, 2, 3, and so on.
        if (mEllipsesIndex >= mEllipses.length)
        {
            mEllipsesIndex = 0;
        }

        mEllipsesText.setText(mEllipses[mEllipsesIndex++]);
    }

    public interface InterimLoginScreenCallback
    {
        void onLoginResult(boolean isExistingUser);

        void onLoginFailed();
    }

    private static class EllipsesHandler extends Handler
    {
        private final WeakReference<InterimLoginFragment> fragmentRef;

        private EllipsesHandler(InterimLoginFragment fragment)
        {
            fragmentRef = new WeakReference<InterimLoginFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg)
        {
            InterimLoginFragment fragment = fragmentRef.get();
            if (fragment != null)
            {
                fragment.updateEllipses();
                // Reschedules itself, so the single message sent in onResume keeps the animation
                // going. The loop ends when the fragment has been collected, since nothing is
                // rescheduled then.
                sendEmptyMessageDelayed(UPDATE_ELLIPSES, ELLIPSES_ANIM_DELAY);
            }
        }
    }

    static class AccountCreateListener implements Model.ModelListener
    {
        private WeakReference<InterimLoginFragment> fragmentRef;

        private AccountCreateListener(InterimLoginFragment fragment)
        {
            fragmentRef = new WeakReference<InterimLoginFragment>(fragment);
        }

        @Override
        public void onModelChanged(Model model, Model.Event event, Object value)
        {
            InterimLoginFragment fragment = fragmentRef.get();

            if (fragment == null)
            {
                return;
            }

            if (fragment.mPaused)
            {
                // Only the flag is kept; onResume fetches the value from the model again.
                fragment.mAccountCreateState = InterimLoginFragment.SUCCESS;
            }
            else
            {
                UserLogin userLogin = (UserLogin) value;

                // The user counts as existing only when the login is complete and not new; a
                // complete login for a new user yields false.
                boolean result = userLogin.isComplete() && !userLogin.isNewUser();

                fragment.mCallback.onLoginResult(result);
            }
        }

        @Override
        public void onModelFailure(Model model, Model.Event event, Throwable error)
        {
            InterimLoginFragment fragment = fragmentRef.get();

            if (fragment == null)
            {
                return;
            }

            if (fragment.mPaused)
            {
                fragment.mAccountCreateState = InterimLoginFragment.FAILED;
                // The error is kept so onResume can pass it back to this method.
                fragment.mModelError = error;
            }
            else
            {
                fragment.mCallback.onLoginFailed();

                // Only an ApiException produces a toast, using its error code's message; other
                // errors only trigger the callback.
                if (error instanceof ApiException)
                {
                    Toast.makeText(fragment.getActivity(), ((ApiException) error).getErrorCode().getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        }
    }
}
