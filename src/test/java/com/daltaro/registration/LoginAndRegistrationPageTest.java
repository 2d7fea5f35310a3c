/*
 * Starts the app from the launcher intent and walks the login page's fragments: landing, email
 * login, email and Facebook sign-up, password reset, logout, and restoring a stored login. Each
 * test gets a fresh BackendServer with the app enabled and nobody logged in, and the launcher's
 * screens are closed afterwards. openLoginPage sets page, and the other helpers read the current
 * fragment from page's fragment container, so they work only after it. pressAction clicks the
 * shared action button and runs the loop for 300 ms, while waitUntil polls for up to 30 s for
 * results that depend on the server. unique adds base-36 clock digits so accounts never clash.
 */
package com.daltaro.registration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.creator.unicornisland.R;
import com.daltaro.AppLauncher;
import com.daltaro.AppUtils;
import com.daltaro.AppTestRunner;
import com.daltaro.DeviceWebViewShadow;
import com.daltaro.UserPreferences;
import com.daltaro.activities.QuickTourActivity;
import com.daltaro.activities.WorkspaceActivity;
import com.daltaro.model.ComponentFacade;
import com.daltaro.model.Model;
import com.daltaro.registration.changepassword.ChangePasswordFragment;
import com.daltaro.registration.landing.LandingFragment;
import com.daltaro.registration.profilepicture.ProfilePictureFragment;
import com.daltaro.registration.resettoken.ResetTokenFragment;
import com.daltaro.registration.username.EnterNameFragment;
import com.daltaro.room.web.WebViewActivity;
import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookSdk;
import com.facebook.login.FacebookLoginReply;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Comparator;
import java.util.concurrent.Callable;

import backend.BackendServer;

/**
 * The login page's jobs, from the launcher against the backend stand-in: landing, login, email
 * sign-up, Facebook sign-up, password reset, logout, and a stored login restored on the next start.
 */
@RunWith(AppTestRunner.class)
@Config(shadows = DeviceWebViewShadow.class)
public class LoginAndRegistrationPageTest
{
    /**
     * JUnit builds a new instance for each test, so every test gets its own launcher.
     */
    private final AppLauncher launcher = new AppLauncher();

    private BackendServer backend;

    /**
     * Set by openLoginPage and read by every helper that finds fragments or views.
     */
    private Activity page;

    @Before
    public void newInstall() throws Exception
    {
        backend = BackendServer.start();
        // Each test starts with the app enabled, whatever an earlier test set.
        backend.setAppDisabled(false);
        // No login is left over, so the launcher leads to the login page.
        Model.getInstance().setUserLogin(null);
    }

    @After
    public void closeApp()
    {
        launcher.close();
    }

    @Test
    public void landingOffersOneSignUpButtonPerOptionAndItsLegalLinksOpenTheTermsAndPrivacy() throws Exception
    {
        openLoginPage();
        // The sign-up buttons are told apart by their view tags "email" and "facebook".
        ViewGroup buttons = (ViewGroup) fragment().getView().findViewById(R.id.sign_up_buttons);
        assertEquals(page.getString(R.string.modreg_signup_with_email), title(buttons.findViewWithTag("email")));
        assertEquals(page.getString(R.string.modreg_signup_with_facebook), title(buttons.findViewWithTag("facebook")));

        // Sorted by position, so the first link in the text is terms and the second is privacy.
        ClickableSpan[] links = legalLinks();
        links[0].onClick(null);
        Activity terms = launcher.next(10000);
        assertTrue(String.valueOf(terms), terms instanceof WebViewActivity);
        WebView web = (WebView) terms.findViewById(R.id.web_view);
        // Terms come as HTML data loaded into the WebView, not from a URL.
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("<h1>Terms of Service</h1>"));

        links[1].onClick(null);
        Activity privacy = launcher.next(10000);
        assertTrue(String.valueOf(privacy), privacy instanceof WebViewActivity);
        // Privacy is loaded from the template's URL instead.
        assertEquals(Model.getInstance().getInitData().getPrivacyUrl(),
                shadowOf((WebView) privacy.findViewById(R.id.web_view)).getLastLoadedUrl());
    }

    @Test
    public void loginRefusesAnEmptyFieldShowsTheErrorForAWrongPasswordAndGoesOnWithTheRightOne() throws Exception
    {
        String email = unique("login") + "@example.com";
        backend.addAccount(email, "secret123", unique("log"));
        openLoginPage();
        // On the landing page the action opens the email login fragment.
        pressAction();
        assertTrue(fragment() instanceof com.daltaro.registration.login.EmailPasswordFragment);

        pressAction();
        // With the email empty, the field shows an error and the page does not go on to
        // InterimLoginFragment.
        assertNotNull(field(R.id.enter_email).getError());
        assertFalse(fragment() instanceof com.daltaro.registration.login.InterimLoginFragment);

        type(R.id.enter_email, email);
        type(R.id.enter_password, "wrong-password");
        pressAction();
        // The wrong password is refused by the server, so the test waits for its toast.
        waitUntil(() -> page.getString(R.string.invalid_credentials).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(fragment() instanceof com.daltaro.registration.login.EmailPasswordFragment);

        type(R.id.enter_password, "secret123");
        pressAction();
        // Either the quick tour or the home screen may follow a login.
        assertHomeOrQuickTour(launcher.next(10000));
        assertEquals(email, Model.getInstance().getUserLogin().getEmail());
    }

    @Test
    public void emailSignUpChecksTheUsernameTakesAProfilePictureAndEndsLoggedInAsANewUser() throws Exception
    {
        String taken = unique("taken");
        // Another account holds this username, so choosing it must be refused.
        backend.addAccount(unique("other") + "@example.com", "secret123", taken);
        String email = unique("new") + "@example.com";
        openLoginPage();
        fragment().getView().findViewById(R.id.sign_up_buttons).findViewWithTag("email").performClick();
        // Gives the fragment change time to happen before it is checked.
        runFor(300);
        assertTrue(String.valueOf(fragment()), fragment() instanceof com.daltaro.registration.email.EmailPasswordFragment);

        type(R.id.enter_email, email);
        type(R.id.enter_password, "secret123");
        pressAction();
        // Creating the account is asynchronous, so the test waits for the name step.
        waitUntil(() -> fragment() instanceof EnterNameFragment);

        type(R.id.enter_name, taken);
        pressAction();
        // String.valueOf turns a missing error into "null", so the poll waits without throwing.
        waitUntil(() -> page.getString(R.string.user_exists).equals(String.valueOf(field(R.id.enter_name).getError())));
        // The taken name is refused, so the account keeps none of it.
        assertNotEquals(taken, Model.getInstance().getUserLogin().getUsername());

        String name = unique("me");
        type(R.id.enter_name, name);
        pressAction();
        waitUntil(() -> fragment() instanceof ProfilePictureFragment);

        // The picture comes back from WorkspaceActivity's profile mode as its result: the
        // launching intent with the taken file.
        fragment().getView().findViewById(R.id.take_profile_container).performClick();
        // The workspace start must be in profile picture mode.
        ShadowActivity.IntentForResult workspace = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(WorkspaceActivity.class.getName(), workspace.intent.getComponent().getClassName());
        assertEquals(WorkspaceActivity.WorkspaceMode.IMAGE_PROFILE, workspace.intent.getSerializableExtra("workspaceMode"));
        shadowOf(page).getNextStartedActivity(); // the same start, answered here rather than run
        // A real JPEG file, because the page receives its Uri as the picture.
        File picture = AppUtils.createTempPhotoFile();
        try (OutputStream out = new FileOutputStream(picture))
        {
            Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The result is a copy of the launching intent with the request code, the file's Uri and a
        // mime type added.
        shadowOf(page).receiveResult(workspace.intent, Activity.RESULT_OK, new Intent(workspace.intent)
                .putExtra("requestCode", workspace.requestCode).putExtra("data", Uri.fromFile(picture))
                .putExtra("mimeType", "image"));
        // The description changing is what shows that the picture was accepted.
        assertEquals("Looking good!", ((TextView) fragment().getView().findViewById(R.id.description_text)).getText().toString());

        pressAction();
        // First run: the quick tour, and nothing started over it.
        Activity next = launcher.next(10000);
        // A new user's first screen is the quick tour.
        assertTrue(String.valueOf(next), next instanceof QuickTourActivity);
        // No other screen starts within two seconds over the tour.
        assertNull(launcher.next(2000));
        assertEquals(email, Model.getInstance().getUserLogin().getEmail());
        assertEquals(name, Model.getInstance().getUserLogin().getUsername());
        // The chosen picture reached the backend as the account's avatar.
        assertNotNull(backend.avatarOf(email));
    }

    @Test
    public void facebookSignUpWithTheSdksAccessTokenCreatesTheAccountAndGoesOnToTheUsername() throws Exception
    {
        openLoginPage();
        fragment().getView().findViewById(R.id.sign_up_buttons).findViewWithTag("facebook").performClick();
        ShadowActivity.IntentForResult login = shadowOf(page).getNextStartedActivityForResult();
        // The Facebook login has to be started with this request code.
        assertEquals(64206, login.requestCode);

        // The token has unique ids so each run is a new Facebook user, with the public_profile and
        // email permissions.
        AccessToken token = new AccessToken(unique("fb-token"), FacebookSdk.getApplicationId(), unique("fb-user"),
                Arrays.asList("public_profile", "email"), null, AccessTokenSource.FACEBOOK_APPLICATION_WEB,
                null, null, null);
        // The result intent is built as the Facebook SDK's login activity would return it.
        shadowOf(page).receiveResult(login.intent, Activity.RESULT_OK, FacebookLoginReply.success(login.intent, token));
        waitUntil(() -> fragment() instanceof EnterNameFragment);
        assertTrue(Model.getInstance().isLoggedIn());
        // A new account goes on to choose its username.
        assertTrue(Model.getInstance().getUserLogin().isNewUser());
    }

    @Test
    public void forgottenPasswordIsResetWithTheMailedCodeAfterAWrongCodeIsRefused() throws Exception
    {
        String email = unique("forgot") + "@example.com";
        backend.addAccount(email, "oldsecret1", unique("fg"));
        openLoginPage();
        // The action on the landing page leads to the login fragment, which holds the
        // forgot-password prompt.
        pressAction();
        // The prompt's first link opens the reset dialog.
        linksOf((TextView) fragment().getView().findViewById(R.id.forgot_password_prompt))[0].onClick(null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.email)).setText(email);
        dialog.findViewById(R.id.reset).performClick();
        waitUntil(() -> fragment() instanceof ResetTokenFragment);

        type(R.id.enter_code, "wrong");
        pressAction();
        // A wrong code is refused with a toast, and the page stays on the code step.
        waitUntil(() -> page.getString(R.string.msg_code_incorrect).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(fragment() instanceof ResetTokenFragment);

        // Keeps only the digits of the last mail, e.g. "Your code: 4821" gives "4821".
        type(R.id.enter_code, backend.lastMailTo(email).replaceAll("\\D", ""));
        pressAction();
        waitUntil(() -> fragment() instanceof ChangePasswordFragment);
        type(R.id.enter_new_password, "newsecret1");
        type(R.id.confirm_new_password, "newsecret1");
        pressAction();
        // After the new password the user is logged in and moves on.
        assertHomeOrQuickTour(launcher.next(10000));
        assertEquals(email, Model.getInstance().getUserLogin().getEmail());
        assertTrue(Model.getInstance().isLoggedIn());
    }

    @Test
    public void logoutEndsTheSessionAndReturnsToTheLoginPageAlsoOnTheNextStart() throws Exception
    {
        Activity home = logInAsReturningUser();

        // What the profile settings menu's "Log out" calls (ProfilePresenter.logout).
        Model.getInstance().logout();
        // Logging out starts the login page and finishes the home screen.
        Activity next = launcher.next(10000);
        assertTrue(String.valueOf(next), next instanceof LoginAndRegistrationPage);
        assertTrue(home.isFinishing());
        assertFalse(Model.getInstance().isLoggedIn());

        // Closes all screens, so the next start is like starting the app anew.
        launcher.close();
        launcher.start(AppLauncher.launcherIntent());
        Activity again = launcher.next(30000);
        // The logout also removed the stored login, so a new start still lands on the login page.
        assertTrue(String.valueOf(again), again instanceof LoginAndRegistrationPage);
    }

    @Test
    public void aStoredLoginIsRestoredOnTheNextStart() throws Exception
    {
        logInAsReturningUser();
        // Kept to prove that the same session comes back.
        String token = Model.getInstance().getUserLogin().getToken();
        launcher.close();

        // A new process: the model holds nothing until it reads the stored login.
        Field field = Model.class.getDeclaredField("userLogin");
        // Clearing the private field leaves the Model with nothing in memory, so the only source
        // left is the stored login.
        field.setAccessible(true);
        field.set(Model.getInstance(), null);
        launcher.start(AppLauncher.launcherIntent());
        Activity home = launcher.next(30000);
        // The restored login goes straight to home, with the same token as before.
        assertEquals(ComponentFacade.getHomeComponent().getHandler(), home.getClass());
        assertEquals(token, Model.getInstance().getUserLogin().getToken());
    }

    private Activity logInAsReturningUser() throws Exception
    {
        String email = unique("back") + "@example.com";
        backend.addAccount(email, "secret123", unique("bk"));
        openLoginPage();
        // The welcome is turned off before logging in, and this login is then expected to land
        // directly on the home screen.
        UserPreferences.getInstance().setPlayWelcome(false);
        pressAction();
        type(R.id.enter_email, email);
        type(R.id.enter_password, "secret123");
        pressAction();
        Activity home = launcher.next(10000);
        assertEquals(ComponentFacade.getHomeComponent().getHandler(), home.getClass());
        return home;
    }

    private void openLoginPage() throws Exception
    {
        launcher.start(AppLauncher.launcherIntent());
        // The first start can take longer, so it is given 30 s.
        page = launcher.next(30000);
        assertTrue(String.valueOf(page), page instanceof LoginAndRegistrationPage);
        // Lets the landing fragment attach before it is checked.
        runFor(300);
        assertTrue(fragment() instanceof LandingFragment);
    }

    /**
     * Either screen may follow a login, depending on whether the welcome is still to be played.
     */
    private static void assertHomeOrQuickTour(Activity next)
    {
        assertNotNull(next);
        assertTrue(String.valueOf(next), next instanceof QuickTourActivity
                || next.getClass() == ComponentFacade.getHomeComponent().getHandler());
    }

    /**
     * The fragment in the container changes as the flow moves on, so it is looked up anew each
     * time.
     */
    private Fragment fragment()
    {
        return page.getFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private EditText field(int id)
    {
        return (EditText) fragment().getView().findViewById(id);
    }

    private void type(int id, String text)
    {
        field(id).setText(text);
    }

    private void pressAction() throws InterruptedException
    {
        // Every step uses the same action button on the page, not one inside the fragment.
        page.findViewById(R.id.action_text).performClick();
        runFor(300);
    }

    private ClickableSpan[] legalLinks()
    {
        return linksOf((TextView) fragment().getView().findViewById(R.id.legal_text));
    }

    /**
     * getSpans does not promise any order, so links are sorted by where they start in the text.
     */
    private static ClickableSpan[] linksOf(TextView text)
    {
        final Spanned spanned = (Spanned) text.getText();
        ClickableSpan[] links = spanned.getSpans(0, spanned.length(), ClickableSpan.class);
        Arrays.sort(links, Comparator.comparingInt(spanned::getSpanStart));
        return links;
    }

    private static String title(View button)
    {
        return ((TextView) button.findViewById(R.id.sign_up_button_title)).getText().toString();
    }

    private void runFor(long millis) throws InterruptedException
    {
        launcher.runFor(millis);
    }

    /**
     * Checks the condition before each 100 ms run and fails after 30 s; a condition that is
     * already true returns at once.
     */
    private void waitUntil(Callable<Boolean> condition) throws Exception
    {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.call())
        {
            assertTrue("timed out", System.currentTimeMillis() < end);
            runFor(100);
        }
    }

    /**
     * Appends the clock in base 36, e.g. 1000 gives "rs", so "login" becomes "loginrs".
     */
    private static String unique(String prefix)
    {
        return prefix + Long.toString(System.nanoTime(), 36);
    }
}
