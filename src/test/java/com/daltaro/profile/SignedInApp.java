/*
 * Prepares the Model and drives screens for the profile and settings tests. The constructor clears
 * any login, collects closed screens, loads the template and waits for the INIT event. signUp,
 * logIn and chooseUsername each create their ModelLatch before triggering the Model, so the event
 * they await cannot be missed. Profiles started here are kept and closed in close() before the
 * launcher, and close() ends with no login.
 */
package com.daltaro.profile;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.Toolbar;

import com.creator.unicornisland.R;
import com.daltaro.AppLauncher;
import com.daltaro.ModelLatch;
import com.daltaro.model.Model;
import com.daltaro.model.TemplateDataLoadingHelper;
import com.daltaro.model.festival.User;
import com.daltaro.model.festival.UserLogin;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import java.util.concurrent.Callable;

/**
 * For the profile and settings tests: the template loaded and accounts signed up through the app's own Model, as the
 * login screen does (the last one signed up stays logged in), then the app's screens driven with an AppLauncher.
 */
final class SignedInApp
{
    /**
     * The upper bound for every wait this class and its tests make.
     */
    static final long WAIT_MILLIS = 20000;

    final AppLauncher launcher = new AppLauncher();
    /**
     * Profiles are built directly rather than through the launcher, so they are kept here to be
     * closed.
     */
    private final List<ActivityController<ProfileWrapperActivity>> profiles = new ArrayList<>();

    SignedInApp() throws InterruptedException
    {
        Model model = Model.getInstance();
        // Each test starts logged out, whatever the previous one left.
        model.setUserLogin(null);
        // Closed screens of earlier tests still listen to the Model, through weak references: collect them.
        System.gc();
        System.runFinalization();
        // Created before the load call, so an INIT event sent during the call is still seen.
        ModelLatch loaded = new ModelLatch(Model.Event.INIT);
        TemplateDataLoadingHelper.loadRemoteInitData();
        launcher.await(loaded, WAIT_MILLIS);
    }

    /**
     * Signs up (and so logs in) with the email, a display name and a tagline; returns the new user's id.
     */
    String signUp(String email, String name, String tagline) throws InterruptedException
    {
        Model model = Model.getInstance();
        User user = new User();
        user.setEmail(email);
        // Every account gets this same password.
        user.setPassword("secret1");
        user.setName(name);
        user.setProfileTagline(tagline);
        ModelLatch loggedIn = new ModelLatch(Model.Event.LOGIN);
        // Registering also logs the new user in, so the LOGIN event is awaited.
        model.register(user);
        launcher.await(loggedIn, WAIT_MILLIS);
        // Fails the test if the wait ended without a login.
        assertTrue(model.isLoggedIn());
        return model.getUserLogin().getId();
    }

    /**
     * Logs in through the app's Model as the login screen does; true when logged in.
     */
    boolean logIn(String email, String password) throws InterruptedException
    {
        Model model = Model.getInstance();
        // Clearing first means a true result can only come from this login.
        model.setUserLogin(null);
        ModelLatch loggedIn = new ModelLatch(Model.Event.LOGIN);
        model.login(email, password);
        launcher.await(loggedIn, WAIT_MILLIS);
        return model.isLoggedIn();
    }

    /**
     * Gives the logged-in user this username through the app's account update.
     */
    void chooseUsername(String username) throws InterruptedException
    {
        Model model = Model.getInstance();
        UserLogin login = model.getUserLogin();
        // Changes the Model's own UserLogin object and then sends it as the update.
        login.setUsername(username);
        ModelLatch updated = new ModelLatch(Model.Event.ACCOUNT_UPDATE);
        model.updateAccount(login);
        launcher.await(updated, WAIT_MILLIS);
    }

    /**
     * Opens one's own profile and picks the settings menu item; returns the screen it opens.
     */
    Activity openFromOwnProfile(int menuItemId) throws Exception
    {
        Activity profile = startProfile("current_user");
        Toolbar toolbar = (Toolbar) profile.findViewById(R.id.toolbar);
        // Menu items appear only after the profile loads.
        waitFor(() -> toolbar.getMenu().findItem(menuItemId) != null);
        toolbar.getMenu().performIdentifierAction(menuItemId, 0);
        // Whatever the item starts is taken from the launcher as the next screen.
        return launcher.next(WAIT_MILLIS);
    }

    /**
     * Starts the profile of the user, kept until close(): the screens it opens come in front of it, as in the app.
     */
    Activity startProfile(String userId)
    {
        // setup() takes the activity through create, start and resume, so it is visible like a
        // real screen.
        ActivityController<ProfileWrapperActivity> profile =
                Robolectric.buildActivity(ProfileWrapperActivity.class, profileIntent(userId)).setup();
        profiles.add(profile);
        return profile.get();
    }

    /**
     * The intent ProfileWrapperActivity.startProfileWrapperActivity sends (chat avatars, stage, deep link
     * profile/&lt;id&gt;); "current_user" is one's own profile.
     */
    static Intent profileIntent(String userId)
    {
        // "current_user" is both the key and, as a value, the marker for one's own profile; the
        // source is always "deeplink".
        return new Intent(RuntimeEnvironment.getApplication(), ProfileWrapperActivity.class)
                .putExtra("current_user", userId).putExtra(ProfileFragment.SOURCE_KEY, "deeplink");
    }

    void waitFor(Callable<Boolean> condition) throws Exception
    {
        launcher.waitFor(condition, WAIT_MILLIS);
    }

    /**
     * Closes the screens, profiles included: the Model outlives the tests of one JVM, and a profile left open would
     * go on listening to it for its own user after the next test logs in another. The launcher closes last, so it
     * finishes the requests the screens' ends send (the last one stopped sends the session's end).
     */
    void close()
    {
        for (ActivityController<ProfileWrapperActivity> profile : profiles)
        {
            // Taken through the lifecycle in order, so each profile stops listening to the Model.
            profile.pause().stop().destroy();
        }
        profiles.clear();
        // The launcher closes after the profiles, so it can finish the requests their ends sent.
        launcher.close();
        // Leaves no login for the next test.
        Model.getInstance().setUserLogin(null);
    }
}
