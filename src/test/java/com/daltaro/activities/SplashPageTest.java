/*
 * Two launch tests that differ only in BackendServer's app-disabled switch. Each test starts the
 * launcher intent and checks the first activity the splash opens. With the switch off, that is the
 * login page, whose landing fragment must match the template's login data. With it on, that is
 * DormantActivity, with the dormant image list saved in UserPreferences.
 */
package com.daltaro.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.TextView;

import com.creator.unicornisland.R;
import com.daltaro.AppLauncher;
import com.daltaro.UserPreferences;
import com.daltaro.model.Model;
import com.daltaro.model.registration.Landing;
import com.daltaro.model.registration.LoginAndRegistration;
import com.daltaro.registration.LoginAndRegistrationPage;
import com.daltaro.registration.landing.LandingFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.daltaro.AppTestRunner;

import backend.BackendServer;

/**
 * The start: the manifest's launcher intent against the backend stand-in.
 */
@RunWith(AppTestRunner.class)
public class SplashPageTest
{
    /**
     * One launcher per test instance. closeApp closes what it started, so the next test begins
     * with no open activities.
     */
    private final AppLauncher launcher = new AppLauncher();

    @Before
    public void newInstall()
    {
        // Each test gets a new install's app data, but the app's singletons live on through the
        // tests of one JVM, and the model may still hold another test's login.
        Model.getInstance().setUserLogin(null);
    }

    @After
    public void closeApp()
    {
        launcher.close();
    }

    @Test
    public void newInstallOpensTheLoginPageWithTheTemplatesLandingScreen() throws Exception
    {
        BackendServer.start().setAppDisabled(false);
        launcher.start(AppLauncher.launcherIntent());

        // 30 s covers the splash's template load before it opens the next page.
        Activity page = launcher.next(30000);
        assertTrue(String.valueOf(page), page instanceof LoginAndRegistrationPage);
        // Runs the app for 500 ms so the landing fragment and its views are in place before they
        // are read.
        launcher.runFor(500);

        Fragment fragment = page.getFragmentManager().findFragmentById(R.id.fragment_container);
        assertTrue(String.valueOf(fragment), fragment instanceof LandingFragment);

        LoginAndRegistration view = Model.getInstance().getInitData().getScaffold().getLoginAndRegistration();
        Landing landing = view.getLanding();
        ViewPager prompts = (ViewPager) fragment.getView().findViewById(R.id.view_pager);
        // The pager must hold one page per template prompt, with the first prompt on its first
        // child. The sign-up row must hold one button per sign-in option.
        assertEquals(landing.getPrompts().size(), prompts.getAdapter().getCount());
        assertEquals(landing.getPrompts().get(0), ((TextView) prompts.getChildAt(0)).getText().toString());
        ViewGroup signUpButtons = (ViewGroup) fragment.getView().findViewById(R.id.sign_up_buttons);
        assertEquals(view.getSignInOptions().size(), signUpButtons.getChildCount());
    }

    @Test
    public void withTheDormantSwitchOnTheLauncherOpensDormantActivityWithTheStoredImage() throws Exception
    {
        BackendServer backend = BackendServer.start();
        // The switch is backend state that outlives this test, so the finally block turns it off
        // even when an assertion fails, and later tests are not left dormant.
        backend.setAppDisabled(true);
        try
        {
            launcher.start(AppLauncher.launcherIntent());

            Activity page = launcher.next(30000);
            assertTrue(String.valueOf(page), page instanceof DormantActivity);
            // Only the file name at the end of the URL is checked, whatever precedes it.
            assertTrue(UserPreferences.getInstance().getDormantAssetList().getImageSet().get(0).getImageUrl()
                    .endsWith("/dormant.png"));
        }
        finally
        {
            backend.setAppDisabled(false);
        }
    }
}
