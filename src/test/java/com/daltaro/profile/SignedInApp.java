package com.daltaro.profile;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.creator.unicornisland.R;
import com.daltaro.AppLauncher;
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
import java.util.concurrent.CountDownLatch;

/**
 * For the profile and settings tests: the template loaded and accounts signed up through the app's own Model, as the
 * login screen does (the last one signed up stays logged in), then the app's screens driven with an AppLauncher.
 */
final class SignedInApp
{
    static final long WAIT_MILLIS = 20000;

    final AppLauncher launcher = new AppLauncher();
    private final List<ActivityController<ProfileWrapperActivity>> profiles = new ArrayList<>();

    SignedInApp() throws InterruptedException
    {
        Model model = Model.getInstance();
        model.setUserLogin(null);
        // Closed screens of earlier tests still listen to the Model, through weak references: collect them.
        System.gc();
        System.runFinalization();
        CountDownLatch loaded = new CountDownLatch(1);
        model.addListener(new Latch(loaded), Model.Event.INIT);
        TemplateDataLoadingHelper.loadRemoteInitData();
        await(loaded);
    }

    /**
     * Signs up (and so logs in) with the email, a display name and a tagline; returns the new user's id.
     */
    String signUp(String email, String name, String tagline) throws InterruptedException
    {
        Model model = Model.getInstance();
        User user = new User();
        user.setEmail(email);
        user.setPassword("secret1");
        user.setName(name);
        user.setProfileTagline(tagline);
        CountDownLatch loggedIn = new CountDownLatch(1);
        model.addListener(new Latch(loggedIn), Model.Event.LOGIN);
        model.register(user);
        await(loggedIn);
        assertTrue(model.isLoggedIn());
        return model.getUserLogin().getId();
    }

    /**
     * Logs in through the app's Model as the login screen does; true when logged in.
     */
    boolean logIn(String email, String password) throws InterruptedException
    {
        Model model = Model.getInstance();
        model.setUserLogin(null);
        CountDownLatch loggedIn = new CountDownLatch(1);
        model.addListener(new Latch(loggedIn), Model.Event.LOGIN);
        model.login(email, password);
        await(loggedIn);
        return model.isLoggedIn();
    }

    /**
     * Gives the logged-in user this username through the app's account update.
     */
    void chooseUsername(String username) throws InterruptedException
    {
        Model model = Model.getInstance();
        UserLogin login = model.getUserLogin();
        login.setUsername(username);
        CountDownLatch updated = new CountDownLatch(1);
        model.addListener(new Latch(updated), Model.Event.ACCOUNT_UPDATE);
        model.updateAccount(login);
        await(updated);
    }

    /**
     * Opens one's own profile and picks the settings menu item; returns the screen it opens.
     */
    Activity openFromOwnProfile(int menuItemId) throws Exception
    {
        Activity profile = startProfile("current_user");
        Toolbar toolbar = (Toolbar) profile.findViewById(R.id.toolbar);
        waitFor(() -> toolbar.getMenu().findItem(menuItemId) != null);
        toolbar.getMenu().performIdentifierAction(menuItemId, 0);
        return launcher.next(WAIT_MILLIS);
    }

    /**
     * Starts the profile of the user, kept until close(): the screens it opens come in front of it, as in the app.
     */
    Activity startProfile(String userId)
    {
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
        return new Intent(RuntimeEnvironment.getApplication(), ProfileWrapperActivity.class)
                .putExtra("current_user", userId).putExtra(ProfileFragment.SOURCE_KEY, "deeplink");
    }

    void await(CountDownLatch latch) throws InterruptedException
    {
        long end = System.currentTimeMillis() + WAIT_MILLIS;
        while (latch.getCount() > 0 && System.currentTimeMillis() < end)
        {
            launcher.runFor(50);
        }
    }

    void waitFor(Callable<Boolean> condition) throws Exception
    {
        long end = System.currentTimeMillis() + WAIT_MILLIS;
        while (!condition.call())
        {
            assertTrue("not within " + WAIT_MILLIS + " ms", System.currentTimeMillis() < end);
            launcher.runFor(50);
        }
    }

    static TextView findText(View view, String text)
    {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().equals(text))
        {
            return (TextView) view;
        }
        if (view instanceof ViewGroup)
        {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
            {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null)
                {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Closes the screens, profiles included: the Model outlives the tests of one JVM, and a profile left open would
     * go on listening to it for its own user after the next test logs in another.
     */
    void close()
    {
        launcher.close();
        for (ActivityController<ProfileWrapperActivity> profile : profiles)
        {
            profile.pause().stop().destroy();
        }
        profiles.clear();
        Model.getInstance().setUserLogin(null);
    }

    private static final class Latch implements Model.ModelListener
    {
        private final CountDownLatch latch;

        Latch(CountDownLatch latch)
        {
            this.latch = latch;
        }

        @Override
        public void onModelChanged(Model model, Model.Event event, Object arg)
        {
            model.removeListener(this, event);
            latch.countDown();
        }

        @Override
        public void onModelFailure(Model model, Model.Event event, Throwable throwable)
        {
            model.removeListener(this, event);
            latch.countDown();
        }
    }
}
