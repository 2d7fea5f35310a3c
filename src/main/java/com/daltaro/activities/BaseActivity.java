/*
 * Lifecycle order matters here. onCreate registers the back stack listener before createPage, so
 * fragments added while the page is built are already counted. The session listener is added in
 * onResume and removed in onPause, so only the resumed page reacts to a session ending. Every
 * activity result goes through the framework first and then to the shared ActivityResultHandler.
 * fragmentStack is kept in step from two sides: add and replace push onto it, and the back stack
 * listener pops from it as entries go.
 */
package com.daltaro.activities;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.creator.unicornisland.R;
import com.daltaro.ActivityResultHandler;
import com.daltaro.AppUtils;
import com.daltaro.fragments.AbstractFragment;
import com.daltaro.model.Model;
import com.daltaro.registration.LoginAndRegistrationPage;

import java.util.Stack;

/**
 * Base of the app's pages. onCreate hands over to createPage; the page's fragments go into
 * R.id.fragment_container, and fragmentStack holds them in the order they were shown (a fragment
 * leaves it when its back stack entry is popped). A back press goes to the fragment on top first.
 * While a page is in front, an ended session (logout, or a token the server refused) sends the
 * user to the login page.
 */
public abstract class BaseActivity extends AppCompatActivity
{
    /**
     * The shared model, taken once when the activity is constructed.
     */
    protected Model model = Model.getInstance();

    protected Toolbar toolbar;

    protected ActivityResultHandler activityResultHandler = new ActivityResultHandler();

    /**
     * Tracks only fragments shown through addFragment or replaceFragmentWithFadeTransitions;
     * fragments added any other way are not in it.
     */
    protected final Stack<Fragment> fragmentStack = new Stack<>();

    /**
     * The back stack entry count seen at the last change, used to work out how many entries were
     * popped; it starts at 0.
     */
    private int backStackCount;

    protected abstract void createPage(Bundle savedInstanceState);

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        getFragmentManager().addOnBackStackChangedListener(backStackListener);
        createPage(savedInstanceState);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Added here and removed in onPause, so a paused page never reacts and resuming never
        // registers the listener twice.
        model.addListener(sessionListener, Model.Event.LOGOUT);
        model.addListener(sessionListener, Model.Event.SESSION_RESET);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        model.removeListener(sessionListener, Model.Event.LOGOUT);
        model.removeListener(sessionListener, Model.Event.SESSION_RESET);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result reaches the handler whatever its request code.
        activityResultHandler.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed()
    {
        Fragment fragment = getFragmentManager().findFragmentById(R.id.fragment_container);
        // Only an AbstractFragment in the container is asked, and returning true consumes the
        // press.
        if (fragment instanceof AbstractFragment && ((AbstractFragment) fragment).onBackPressed())
        {
            return;
        }
        super.onBackPressed();
    }

    /**
     * Adds the fragment to R.id.fragment_container, on the back stack (under the tag) if asked.
     */
    public void addFragment(Fragment fragment, String tag, boolean addToBackStack)
    {
        FragmentTransaction transaction = getFragmentManager().beginTransaction()
                .add(R.id.fragment_container, fragment, tag);
        if (addToBackStack)
        {
            // Without a back stack entry, the fragment stays on fragmentStack, since no pop will
            // ever remove it.
            transaction.addToBackStack(tag);
        }
        transaction.commit();
        fragmentStack.push(fragment);
    }

    /**
     * Replaces the fragment in R.id.fragment_container, fading the old one out and the new one
     * in (and back again when the entry is popped). A shared element, when given, moves across
     * under its transition name.
     */
    public void replaceFragmentWithFadeTransitions(Fragment fragment, String tag, boolean addToBackStack, View sharedElement)
    {
        FragmentTransaction transaction = getFragmentManager().beginTransaction()
                .setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out,
                        android.R.animator.fade_in, android.R.animator.fade_out)
                .replace(R.id.fragment_container, fragment, tag);
        if (sharedElement != null)
        {
            // The new fragment's view needs the same transition name for the element to move
            // across.
            transaction.addSharedElement(sharedElement, sharedElement.getTransitionName());
        }
        if (addToBackStack)
        {
            transaction.addToBackStack(tag);
        }
        else if (!fragmentStack.isEmpty())
        {
            fragmentStack.pop();
        }
        transaction.commit();
        fragmentStack.push(fragment);
    }

    public static void hideSoftKeyboard(Activity activity)
    {
        View view = activity.getCurrentFocus();
        if (view == null)
        {
            // With nothing focused, the decor view still supplies the window's token.
            view = activity.getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Each popped back stack entry takes the fragment it showed off fragmentStack.
     */
    private final FragmentManager.OnBackStackChangedListener backStackListener = new FragmentManager.OnBackStackChangedListener()
    {
        @Override
        public void onBackStackChanged()
        {
            int count = getFragmentManager().getBackStackEntryCount();
            // Pops one fragment per entry lost: from a count of 3 down to 1, i runs over 1 and 2
            // and pops twice. A rise in the count pops nothing, since add and replace have already
            // pushed.
            for (int i = count; i < backStackCount && !fragmentStack.isEmpty(); i++)
            {
                fragmentStack.pop();
            }
            backStackCount = count;
        }
    };

    private final Model.ModelListener sessionListener = new Model.ModelListener()
    {
        @Override
        public void onModelChanged(Model model, Model.Event event, Object arg)
        {
            // The splash and login pages are where an ended session leads; they stay.
            if (!(BaseActivity.this instanceof SplashPage) && !(BaseActivity.this instanceof LoginAndRegistrationPage))
            {
                // The login page starts in a new, cleared task, and finish removes this page as
                // well.
                AppUtils.openLoginPage();
                finish();
            }
        }

        // Failures of the logout and session reset events are ignored.
        @Override
        public void onModelFailure(Model model, Model.Event event, Throwable t)
        {
        }
    };
}
