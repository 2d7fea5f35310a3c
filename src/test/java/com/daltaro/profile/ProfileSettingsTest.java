/*
 * Drives the screens that the signed-in user's own profile menu opens: edit profile, change
 * password and push notification settings, plus the help, privacy, feedback, terms and log out
 * items. Each test checks both what the screen shows and what the backend then holds. setUp starts
 * a BackendServer and a fresh SignedInApp, and closeApp closes every screen and clears the login,
 * so no test inherits another's screens or user. Accounts come from SignedInApp.signUp with tag in
 * their emails and usernames, and the last account signed up is the one logged in. The helpers at
 * the end find preference rows by object identity and build the picture files that are handed back
 * as activity results.
 */
package com.daltaro.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.SwitchPreference;
import android.provider.Settings;
import android.support.customtabs.CustomTabsIntent;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.widget.Button;
import android.widget.ListView;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import com.creator.unicornisland.R;
import com.daltaro.AppLauncher;
import com.daltaro.AppTestRunner;
import com.daltaro.UserPreferences;
import com.daltaro.activities.ChangePasswordActivity;
import com.daltaro.activities.PushNotificationActivity;
import com.daltaro.activities.EditProfileActivity;
import com.daltaro.activities.WorkspaceActivity;
import com.daltaro.model.InitData;
import com.daltaro.model.Model;
import com.daltaro.registration.LoginAndRegistrationPage;
import com.daltaro.room.web.WebViewActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Map;

import backend.BackendServer;

/**
 * The screens the own profile's settings menu opens, against the backend stand-in.
 */
@RunWith(AppTestRunner.class)
public class ProfileSettingsTest
{
    /**
     * Rebuilt before every test, and it owns the launcher and any profile screens that must be
     * closed afterwards.
     */
    private SignedInApp app;
    private BackendServer backend;
    /**
     * Keeps at most the last eight digits of the clock, e.g. 123456789012 gives "56789012", so a
     * username reads "taken_56789012".
     */
    private final String tag = Long.toString(System.nanoTime() % 100000000L);

    @Before
    public void setUp() throws Exception
    {
        // Started before SignedInApp, whose constructor loads the template data and waits for it.
        backend = BackendServer.start();
        app = new SignedInApp();
    }

    @After
    public void closeApp()
    {
        // Closes the profiles, then the launcher, then clears the Model's login.
        app.close();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the start command's graphics, in which the avatar is decoded for real
    public void editProfileRefusesATakenUsernameAndSavesNameUsernameTaglineAndAvatar() throws Exception
    {
        // A first account takes the username that the editor later tries, so the first save below
        // meets a name already in use.
        app.signUp("taker" + tag + "@example.com", "Taker", null);
        app.chooseUsername("taken_" + tag);
        String email = "editor" + tag + "@example.com";
        // Signed up last, so the editor is the logged-in user whose "current_user" profile opens.
        String myId = app.signUp(email, "Editor", "Old tagline");
        backend.setCreator(email);

        Activity edit = app.openFromOwnProfile(R.id.edit_profile);
        // Passing the activity as the message shows which screen, or null, came up when the check
        // fails.
        assertTrue(String.valueOf(edit), edit instanceof EditProfileActivity);
        EditText userName = (EditText) edit.findViewById(R.id.edit_user_name);
        userName.setText("taken_" + tag);
        edit.findViewById(R.id.save_text).performClick();
        String taken = edit.getString(R.string.user_exists);
        // String.valueOf turns a null error into "null", so polling never throws before the server
        // answers.
        app.waitFor(() -> taken.equals(String.valueOf(userName.getError())));

        // The avatar comes from the workspace in profile picture mode.
        ((View) edit.findViewById(R.id.user_avatar).getParent()).performClick();
        // The click only queued the WorkspaceActivity start; taking it off the shadow
        // application's queue lets the test check it and answer it itself instead of running it.
        Intent workspace = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WorkspaceActivity.class.getName(), workspace.getComponent().getClassName());
        // The result carries a requestCode extra, the generated PNG's file Uri under "data" and an
        // image/png mime type.
        shadowOf(edit).receiveResult(workspace, Activity.RESULT_OK,
                new Intent().putExtra("requestCode", 9100).putExtra("data", Uri.fromFile(picture())).putExtra("mimeType", "image/png"));

        ((EditText) edit.findViewById(R.id.edit_display_name)).setText("Edited Name");
        // Moves off the taken username, otherwise this save would be refused again.
        userName.setText("edited_" + tag);
        ((EditText) edit.findViewById(R.id.edit_user_tagline)).setText("New tagline");
        edit.findViewById(R.id.save_text).performClick();
        // The backend is read only after the profile_saved toast shows, so the stored user
        // reflects this save.
        app.waitFor(() -> edit.getString(R.string.profile_saved).equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        Map<String, Object> saved = backend.user(myId);
        assertEquals("Edited Name", saved.get("name"));
        assertEquals("edited_" + tag, saved.get("username"));
        // The uploaded avatar's address must contain the user's id followed by a dash, e.g.
        // "/api/media/u42-" for id "u42".
        assertTrue(String.valueOf(saved.get("preview")), String.valueOf(saved.get("preview")).contains("/api/media/" + myId + "-"));
        // Closes what the launcher opened before the profile is started again below.
        app.launcher.close();

        // The profile shows the saved account.
        Activity profile = app.startProfile("current_user");
        // The tagline is not read from the backend, so it is checked here on the reloaded profile
        // next to the new name.
        app.waitFor(() -> AppLauncher.findText(profile.getWindow().getDecorView(), "New tagline") != null
                && AppLauncher.findText(profile.getWindow().getDecorView(), "Edited Name") != null);
    }

    @Test
    public void changePasswordRefusesAWrongOldPasswordAndAMismatchThenChangesIt() throws Exception
    {
        // SignedInApp.signUp always sets the password "secret1", which is why that is the correct
        // old password below.
        String email = "changer" + tag + "@example.com";
        app.signUp(email, "Changer", null);

        // The returned screen is whatever the launcher saw start next, so its type is checked
        // before the casts.
        Activity change = app.openFromOwnProfile(R.id.change_password);
        assertTrue(String.valueOf(change), change instanceof ChangePasswordActivity);
        Button save = (Button) change.findViewById(R.id.save_button);

        // A mismatch is refused on the spot.
        enterPasswords(change, "secret1", "newsecret1", "newsecret2");
        // The mismatch dialog is checked right after the click with no waiting, so it is shown
        // before any request is made.
        save.performClick();
        assertEquals(change.getString(R.string.passwords_dont_match),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // A wrong old password is refused by the server.
        enterPasswords(change, "wrong-one", "newsecret1", "newsecret1");
        save.performClick();
        // Any toast counts here, because the refusal's text is not compared, only that the screen
        // stays open.
        app.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertFalse(change.isFinishing());

        enterPasswords(change, "secret1", "newsecret1", "newsecret1");
        save.performClick();
        // The screen finishing is the sign that the server accepted the change.
        app.waitFor(change::isFinishing);
        assertEquals(change.getString(R.string.password_updated), ShadowToast.getTextOfLatestToast());
        // logIn clears the current login first, so true can only come from the new password.
        assertTrue(app.logIn(email, "newsecret1"));
    }

    @Test
    public void pushSettingsShowTheTemplatesSwitchesAndStoreEachChange() throws Exception
    {
        app.signUp("pusher" + tag + "@example.com", "Pusher", null);
        // The backend keeps push preferences per device, keyed by this id.
        String device = UserPreferences.getInstance().getUuid();

        Activity push = app.openFromOwnProfile(R.id.push_notification_settings);
        assertTrue(String.valueOf(push), push instanceof PushNotificationActivity);
        // A freshly signed-up user starts with the likes switch on.
        SwitchPreference likes = likesSwitch(push);
        assertTrue(likes.isChecked());

        // Clicking the row rather than calling setChecked lets the preference's own click handling
        // toggle and store it.
        clickPreference(push, likes);
        assertFalse(likes.isChecked());
        // Boolean.FALSE.equals stays false while the key is still missing, so the poll waits until
        // the request lands.
        app.waitFor(() -> Boolean.FALSE.equals(backend.devicePreferences(device).get("notification_like_post")));
        // Closed so the second screen reads the stored state afresh rather than reusing this one.
        app.launcher.close();

        // Shown again on return.
        Activity again = app.openFromOwnProfile(R.id.push_notification_settings);
        // The switch shows off again, and with notifications allowed the enabled container is
        // visible.
        assertFalse(likesSwitch(again).isChecked());
        assertEquals(View.VISIBLE, again.findViewById(R.id.push_notification_enabled).getVisibility());
    }

    @Test
    public void withNotificationsBlockedPushSettingsOfferTheAppsSystemSettings() throws Exception
    {
        app.signUp("blocked" + tag + "@example.com", "Blocked", null);
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // The shadow NotificationManager now reports notifications as disabled for the app.
        shadowOf(notifications).setNotificationsEnabled(false);

        Activity push = app.openFromOwnProfile(R.id.push_notification_settings);
        assertEquals(View.VISIBLE, push.findViewById(R.id.notification_disabled_view).getVisibility());
        push.findViewById(R.id.notification_disabled_btn).performClick();
        // The button's click is taken from the queue unrun, and it must target this app's details
        // page as "package:" plus the package name.
        Intent settings = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + push.getPackageName(), settings.getDataString());
    }

    @Test
    public void settingsOpenHelpAndPrivacyInACustomTabFeedbackInMailTermsInTheWebViewAndLogOut() throws Exception
    {
        app.signUp("reader" + tag + "@example.com", "Reader", null);
        // The loaded template holds the help, privacy and support addresses that the menu items
        // are expected to use.
        InitData template = Model.getInstance().getInitData();
        Activity profile = app.startProfile("current_user");
        Menu menu = ((Toolbar) profile.findViewById(R.id.toolbar)).getMenu();
        // Menu items show up only once the profile has loaded, so the test waits for them.
        app.waitFor(() -> menu.findItem(R.id.help) != null);

        menu.performIdentifierAction(R.id.help, 0);
        // Each assertCustomTab call takes one started intent off the queue, so help has to be
        // checked before privacy is clicked.
        assertCustomTab(template.getHelpCenterUrl());
        menu.performIdentifierAction(R.id.privacy_policy, 0);
        assertCustomTab(template.getPrivacyUrl());

        menu.performIdentifierAction(R.id.feedback, 0);
        Intent mail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertEquals(template.getEmailSupport(), mail.getData().getSchemeSpecificPart());

        menu.performIdentifierAction(R.id.terms_of_service, 0);
        // Terms open in the app's own WebViewActivity, whose intent carries the page as an html
        // string.
        Activity terms = app.launcher.next(SignedInApp.WAIT_MILLIS);
        assertTrue(String.valueOf(terms), terms instanceof WebViewActivity);
        assertTrue(terms.getIntent().getStringExtra("html").contains("<html"));
        app.launcher.close();

        // The terms row of the push settings (StaticContentPreference) opens them too.
        Activity push = app.openFromOwnProfile(R.id.push_notification_settings);
        // The preference fragment sits in the push_notification_enabled container.
        PreferenceFragment fragment = (PreferenceFragment) push.getFragmentManager().findFragmentById(R.id.push_notification_enabled);
        // "tos" is the key of the terms row.
        clickPreference(push, fragment.findPreference("tos"));
        Activity pushTerms = app.launcher.next(SignedInApp.WAIT_MILLIS);
        assertTrue(String.valueOf(pushTerms), pushTerms instanceof WebViewActivity);
        app.launcher.close();

        Activity own = app.startProfile("current_user");
        Menu ownMenu = ((Toolbar) own.findViewById(R.id.toolbar)).getMenu();
        // The own profile's menu also loads later, so the log out item is waited for.
        app.waitFor(() -> ownMenu.findItem(R.id.log_out) != null);
        ownMenu.performIdentifierAction(R.id.log_out, 0);
        Activity login = app.launcher.next(SignedInApp.WAIT_MILLIS);
        assertTrue(String.valueOf(login), login instanceof LoginAndRegistrationPage);
        // The logout finishes on its own schedule, so the logged-out state is polled for rather
        // than asserted at once.
        app.waitFor(() -> !Model.getInstance().isLoggedIn());
    }

    /**
     * Takes the next started activity and expects a VIEW intent for the url with a custom tabs
     * session extra.
     */
    private static void assertCustomTab(String url)
    {
        Intent tab = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, tab.getAction());
        assertEquals(url, tab.getDataString());
        assertTrue(tab.hasExtra(CustomTabsIntent.EXTRA_SESSION));
    }

    /**
     * Looked up again on every call, because each opened screen has its own fragment and switch.
     */
    private static SwitchPreference likesSwitch(Activity push)
    {
        PreferenceFragment fragment = (PreferenceFragment) push.getFragmentManager().findFragmentById(R.id.push_notification_enabled);
        return (SwitchPreference) fragment.findPreference("notification_like_post");
    }

    /**
     * Finds the preference's row by identity, since adapter items are the Preference objects
     * themselves, and clicks it with a freshly built row view; throws an AssertionError when no
     * row holds it.
     */
    private static void clickPreference(Activity push, Preference preference)
    {
        ListView list = (ListView) push.findViewById(android.R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++)
        {
            if (list.getAdapter().getItem(i) == preference)
            {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
                return;
            }
        }
        throw new AssertionError("no row for " + preference.getKey());
    }

    /**
     * Fills the old, new and confirm fields; nothing is validated until save is clicked.
     */
    private static void enterPasswords(Activity change, String old, String password, String confirmation)
    {
        ((EditText) change.findViewById(R.id.current_password)).setText(old);
        ((EditText) change.findViewById(R.id.new_password)).setText(password);
        ((EditText) change.findViewById(R.id.confirm_new_password)).setText(confirmation);
    }

    /**
     * A 64 by 64 bitmap erased to one color and written as PNG, whose quality argument has no
     * effect because PNG is lossless.
     */
    private static File picture() throws Exception
    {
        File file = File.createTempFile("avatar", ".png");
        Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff336699);
        try (OutputStream out = new FileOutputStream(file))
        {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
