/*
 * Opens ProfileWrapperActivity for one's own, a creator's and another user's profile, checking
 * which card and menu each shows. It also taps the related content strip and checks that the
 * viewer intent names the right post. The bump test toggles the same menu item twice across
 * reopened profiles, then blocks the user. setUp and closeApp give each test a fresh BackendServer
 * and SignedInApp and close everything afterwards.
 */
package com.daltaro.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.creator.unicornisland.R;
import com.daltaro.AppLauncher;
import com.daltaro.AppTestRunner;
import com.daltaro.cinema.CinemaActivity;
import com.daltaro.model.festival.ViewedContent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;

/**
 * The profile (ProfileWrapperActivity with its ProfileFragment) against the backend stand-in.
 */
@RunWith(AppTestRunner.class)
public class ProfileTest
{
    private SignedInApp app;
    private BackendServer backend;
    /**
     * The full clock value, so every email in a run differs.
     */
    private final String tag = Long.toString(System.nanoTime());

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
    public void showsOwnAnothersAndTheCreatorsProfileAndOpensRelatedContentInTheViewer() throws Exception
    {
        String creatorEmail = "creator" + tag + "@example.com";
        // The creator signs up first, and only its id and tagline are needed later.
        String creatorId = app.signUp(creatorEmail, "The Creator", "Singer of songs");
        backend.setCreator(creatorEmail);
        String otherId = app.signUp("other" + tag + "@example.com", "Other Fan", null);
        // The other user's single post fills the related strip, and its id is compared with what
        // the viewer receives.
        String postId = backend.addPost(otherId, "chat", "image", "Sunset", false);
        // Signed up last, so "Me Myself" is the logged-in user that "current_user" stands for.
        app.signUp("me" + tag + "@example.com", "Me Myself", null);

        // One's own profile: the user card and the settings menu.
        Activity own = app.launcher.start(SignedInApp.profileIntent("current_user"));
        // The name shows up only after the profile loads, which also means the menu is in place.
        app.waitFor(() -> AppLauncher.findText(own.getWindow().getDecorView(), "Me Myself") != null);
        Toolbar toolbar = (Toolbar) own.findViewById(R.id.toolbar);
        // The edit_profile item is asserted only on one's own profile.
        assertNotNull(toolbar.getMenu().findItem(R.id.edit_profile));
        app.launcher.close();

        // The creator's: the creator card with the tagline.
        Activity creator = app.launcher.start(SignedInApp.profileIntent(creatorId));
        app.waitFor(() -> AppLauncher.findText(creator.getWindow().getDecorView(), "Singer of songs") != null);
        // The creator's profile uses the creator card, while another user's uses profile_card
        // below.
        assertEquals(View.VISIBLE, creator.findViewById(R.id.creator_profile_card).getVisibility());
        assertNotNull(AppLauncher.findText(creator.getWindow().getDecorView(), "The Creator"));
        app.launcher.close();

        // Another user's: the card with the bump counts and the related content strip of their posts.
        Activity other = app.launcher.start(SignedInApp.profileIntent(otherId));
        app.waitFor(() -> AppLauncher.findText(other.getWindow().getDecorView(), "Other Fan") != null);
        assertEquals(View.VISIBLE, other.findViewById(R.id.profile_card).getVisibility());
        // A freshly signed-up user has received no bumps.
        assertEquals("0", ((TextView) other.findViewById(R.id.bumps_received_count)).getText().toString());
        RecyclerView related = (RecyclerView) other.findViewById(R.id.profile_recyclerview);
        // The strip is filled asynchronously with the other user's posts.
        app.waitFor(() -> related.getChildCount() > 0);

        // Tapping a related item fetches it and opens it in the viewer.
        related.getChildAt(0).performClick();
        // The tap first fetches the post, so the viewer starts later; peek leaves the intent
        // queued for the get that follows.
        app.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent viewer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CinemaActivity.class.getName(), viewer.getComponent().getClassName());
        ViewedContent shown = (ViewedContent) viewer.getSerializableExtra(CinemaActivity.EXTRA_VIEWED_CONTENT);
        // The viewer's content has to be the post added at the start.
        assertEquals(postId, shown.getContent().getId());
    }

    @Test
    public void bumpingAndUnbumpingAnotherUserIsCountedAndBlockingThemClosesTheProfile() throws Exception
    {
        String otherId = app.signUp("bumped" + tag + "@example.com", "Bumped Fan", null);
        String myId = app.signUp("bumper" + tag + "@example.com", "Bumper", null);

        // Waits for the count "0" before bumping, so the bump is made on a loaded profile.
        Activity profile = openProfile(otherId, "0");
        bump(profile);
        // Runs the main loop for a second so the bump request is sent before the screens close.
        app.launcher.runFor(1000);
        app.launcher.close();

        // Reopening shows "1" only once the server has counted the bump; the same menu item then
        // takes it back.
        Activity bumped = openProfile(otherId, "1");
        bump(bumped);
        app.launcher.runFor(1000);
        app.launcher.close();

        Activity unbumped = openProfile(otherId, "0");
        ((Toolbar) unbumped.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.block_user, 0);
        // Blocking both closes the profile and adds the user to the blocker's list on the backend.
        app.waitFor(() -> unbumped.isFinishing() && backend.blockedBy(myId).contains(otherId));
    }

    /**
     * Waits for the expected count and the name "Bumped Fan", so it only suits accounts signed up
     * under that name.
     */
    private Activity openProfile(String userId, String bumpsReceived) throws Exception
    {
        Activity profile = app.launcher.start(SignedInApp.profileIntent(userId));
        TextView count = (TextView) profile.findViewById(R.id.bumps_received_count);
        app.waitFor(() -> bumpsReceived.equals(count.getText().toString())
                && AppLauncher.findText(profile.getWindow().getDecorView(), "Bumped Fan") != null);
        return profile;
    }

    /**
     * Bumping and unbumping use this same menu item.
     */
    private static void bump(Activity profile)
    {
        ((Toolbar) profile.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.bump, 0);
    }
}
