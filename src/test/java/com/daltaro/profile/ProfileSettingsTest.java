package com.daltaro.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import com.creator.unicornisland.R;
import com.daltaro.AppTestRunner;
import com.daltaro.activities.EditProfileActivity;
import com.daltaro.activities.WorkspaceActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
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
    private SignedInApp app;
    private BackendServer backend;
    private final String tag = Long.toString(System.nanoTime() % 100000000L);

    @Before
    public void setUp() throws Exception
    {
        backend = BackendServer.start();
        app = new SignedInApp();
    }

    @After
    public void closeApp()
    {
        app.close();
    }

    @Test
    public void editProfileRefusesATakenUsernameAndSavesNameUsernameTaglineAndAvatar() throws Exception
    {
        app.signUp("taker" + tag + "@example.com", "Taker", null);
        app.chooseUsername("taken_" + tag);
        String email = "editor" + tag + "@example.com";
        String myId = app.signUp(email, "Editor", "Old tagline");
        backend.setCreator(email);

        Activity edit = app.openFromOwnProfile(R.id.edit_profile);
        assertTrue(String.valueOf(edit), edit instanceof EditProfileActivity);
        EditText userName = (EditText) edit.findViewById(R.id.edit_user_name);
        userName.setText("taken_" + tag);
        edit.findViewById(R.id.save_text).performClick();
        String taken = edit.getString(R.string.user_exists);
        app.waitFor(() -> taken.equals(String.valueOf(userName.getError())));

        // The avatar comes from the workspace in profile picture mode.
        ((View) edit.findViewById(R.id.user_avatar).getParent()).performClick();
        Intent workspace = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WorkspaceActivity.class.getName(), workspace.getComponent().getClassName());
        shadowOf(edit).receiveResult(workspace, Activity.RESULT_OK,
                new Intent().putExtra("requestCode", 9100).putExtra("data", Uri.fromFile(picture())).putExtra("mimeType", "image/png"));

        ((EditText) edit.findViewById(R.id.edit_display_name)).setText("Edited Name");
        userName.setText("edited_" + tag);
        ((EditText) edit.findViewById(R.id.edit_user_tagline)).setText("New tagline");
        edit.findViewById(R.id.save_text).performClick();
        app.waitFor(() -> edit.getString(R.string.profile_saved).equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        Map<String, Object> saved = backend.user(myId);
        assertEquals("Edited Name", saved.get("name"));
        assertEquals("edited_" + tag, saved.get("username"));
        assertTrue(String.valueOf(saved.get("preview")), String.valueOf(saved.get("preview")).contains("/api/media/" + myId + "-"));
        app.launcher.close();

        // The profile shows the saved account.
        Activity profile = app.launcher.start(SignedInApp.profileIntent("current_user"));
        app.waitFor(() -> SignedInApp.findText(profile.getWindow().getDecorView(), "New tagline") != null
                && SignedInApp.findText(profile.getWindow().getDecorView(), "Edited Name") != null);
    }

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
