/*
 * Forwards onCreate, onCreateView and onActivityCreated to overridable hooks that do nothing by
 * default. Because createView returns null by default, a subclass that does not override it has no
 * view. It also lets a subclass hide the host's action bar while resumed. autoHideActionBar is the
 * only state that changes over the fragment's life. onResume hides the bar and onPause shows it
 * again, and setAutoHideActionBar applies a change at once if the fragment is already resumed.
 */
package com.daltaro.fragments;

import android.app.ActionBar;
import android.app.Fragment;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.daltaro.model.Component;
import com.daltaro.model.ComponentAwareHandler;
import com.daltaro.model.Model;
import com.daltaro.model.Screen;

/**
 * Base of the registration and workspace fragments. The template screen whose handler is the
 * fragment's class is looked up (and its view tracked) when the fragment is built, so model and
 * screen are already set when a subclass's field initialisers and constructor run. Subclasses fill
 * in the create, createView and activityCreated hooks instead of the Fragment callbacks.
 */
public abstract class AbstractFragment extends Fragment implements ComponentAwareHandler
{
    protected Model model = Model.getInstance();

    /**
     * The template screen handled by this fragment class, or null when the template has none.
     */
    protected Screen screen;

    private boolean autoHideActionBar;

    public AbstractFragment()
    {
        // Runs on every construction, including Android's no-argument re-creation of a fragment on
        // restore, so the component is looked up and tracked again each time.
        Component component = Component.fetchAndTrackComponent(getClass());
        // Any component that is not a Screen is ignored, and screen stays null.
        if (component instanceof Screen)
        {
            screen = (Screen) component;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        create(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // No super call, because Fragment's own onCreateView returns null anyway; the hook alone
        // decides the view.
        return createView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        activityCreated(savedInstanceState);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Hiding on resume and showing on pause form a pair, so the bar is back whenever this
        // fragment stops being in front.
        if (autoHideActionBar)
        {
            showActionBar(false);
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
        if (autoHideActionBar)
        {
            showActionBar(true);
        }
    }

    protected void create(Bundle savedInstanceState)
    {
    }

    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return null;
    }

    protected void activityCreated(Bundle savedInstanceState)
    {
    }

    /**
     * Called by the host activity on a back press while this fragment is on top.
     *
     * @return true when the fragment handled the press, false to let the activity handle it
     */
    public boolean onBackPressed()
    {
        return false;
    }

    /**
     * Hides the host's action bar while this fragment is resumed, and shows it again on pause.
     */
    public void setAutoHideActionBar(boolean autoHide)
    {
        autoHideActionBar = autoHide;
        // When the fragment is not resumed, only the flag changes, and the next onResume or
        // onPause applies it.
        if (isResumed())
        {
            showActionBar(!autoHide);
        }
    }

    private void showActionBar(boolean show)
    {
        // An AppCompatActivity's bar comes from getSupportActionBar, so it is checked first, and
        // the framework bar is the fallback.
        if (getActivity() instanceof AppCompatActivity)
        {
            android.support.v7.app.ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            if (actionBar != null)
            {
                if (show) actionBar.show(); else actionBar.hide();
            }
        }
        else if (getActivity() != null)
        {
            ActionBar actionBar = getActivity().getActionBar();
            if (actionBar != null)
            {
                if (show) actionBar.show(); else actionBar.hide();
            }
        }
    }
}
