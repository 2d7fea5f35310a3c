/*
 * Logs in a fresh account, then starts SplashPage with a profile app link. The next activity must
 * be the template's home handler holding the same link, and home must then start
 * ProfileWrapperActivity with the profile id and a deeplink source. The test then calls
 * DeepLinkListener with a deeplink value that is no app link and searches the backend's tracked
 * requests. Login and setup waits use the local waitFor, which runs the launcher in 50 ms steps
 * for up to 20 seconds.
 */
package com.daltaro.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.creator.unicornisland.R;
import com.daltaro.AppLauncher;
import com.daltaro.AppTestRunner;
import com.daltaro.activities.SplashPage;
import com.daltaro.model.ComponentFacade;
import com.daltaro.model.Model;
import com.daltaro.model.TemplateDataLoadingHelper;
import com.daltaro.model.festival.User;
import com.daltaro.profile.ProfileWrapperActivity;
import com.daltaro.verticalswipe.VerticalSwipePresenter;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;

/**
 * Deep links: the app link Android delivers to SplashPage is followed once home is open; Branch's deeplink
 * parameter goes the same way, and a link that is no app link is reported with the malformed-link ping.
 */
@RunWith(AppTestRunner.class)
public class DeepLinkTest
{
    private final AppLauncher launcher = new AppLauncher();

    @After
    public void closeApp()
    {
        launcher.close();
    }

    @Test
    public void aProfileLinkOpensTheProfileThroughHomeAndAMalformedBranchLinkIsReported() throws Exception
    {
        BackendServer backend = BackendServer.start();
        backend.setAppDisabled(false);
        logIn();
        // Built from the prod_scheme resource, so the link uses the app's own scheme.
        String link = RuntimeEnvironment.getApplication().getString(R.string.prod_scheme) + "://profile/u-77";

        launcher.start(new Intent(Intent.ACTION_VIEW, Uri.parse(link))
                .setClassName(RuntimeEnvironment.getApplication(), SplashPage.class.getName()));
        Activity home = launcher.next(30000);
        // The home class comes from the template, so it is compared with the home component's
        // handler rather than a fixed class.
        assertEquals(ComponentFacade.getHomeComponent().getHandler(), home.getClass());
        assertEquals(Uri.parse(link), home.getIntent().getData());
        // Half a second of main-loop time lets home act on the link before the start record is
        // read.
        launcher.runFor(500);
        Intent profile = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ProfileWrapperActivity.class.getName(), profile.getComponent().getClassName());
        // u-77, the last path segment of the link, arrives as the current_user extra.
        assertEquals("u-77", profile.getSerializableExtra("current_user"));
        assertEquals("deeplink", profile.getStringExtra("source"));

        // Passes a JSON object whose deeplink is nowhere, with a null error, straight to the
        // listener.
        new VerticalSwipePresenter.DeepLinkListener().onInitFinished(new JSONObject().put("deeplink", "nowhere"), null);
        launcher.runFor(2000);
        // Passes if any tracked request holds both 110 and the link text; on failure the message
        // lists every request.
        assertTrue(backend.trackedRequests().toString(),
                backend.trackedRequests().stream().anyMatch(r -> r.contains("110") && r.contains("nowhere")));
    }

    private void logIn() throws InterruptedException
    {
        Model model = Model.getInstance();
        model.setUserLogin(null);
        TemplateDataLoadingHelper.loadRemoteInitData();
        waitFor(() -> model.getInitData() != null);
        User user = new User();
        // nanoTime makes each e-mail unique, so registration never meets an existing account.
        user.setEmail("links-" + System.nanoTime() + "@example.com");
        user.setPassword("secret123");
        model.register(user);
        waitFor(model::isLoggedIn);
    }

    private void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException
    {
        // Returns quietly when time runs out, so a condition that is never met surfaces only in
        // the checks that follow.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end)
        {
            launcher.runFor(50);
        }
    }
}
