/*
 * Brings a fresh user to a chat room on the home screen and then drives that room's composer and
 * the backend's view of its feed. open() must run first: it sets home, room and composer, and
 * every instance helper reads them. Static helpers fetch the room's feed from the backend as JSON,
 * so tests can check what was actually posted. answerWorkspace plays out the WorkspaceActivity
 * round trip for a result, and workspaceFinished records how it ended; close() ends the app again.
 */
package com.daltaro.composer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import com.creator.unicornisland.R;
import com.daltaro.AppLauncher;
import com.daltaro.ModelLatch;
import com.daltaro.activities.WorkspaceActivity;
import com.daltaro.model.Model;
import com.daltaro.room.chat.ChatRoomFragment;
import com.daltaro.room.vipchat.VipFragment;
import com.daltaro.verticalswipe.VerticalSwipeActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import backend.BackendServer;

/**
 * Brings a test to the chat room of home as a signed-in user: a new account made through the app's Model (as the
 * registration screen does), the launcher again (SplashPage restores the session and opens home) and a tap on the
 * window list's "Chat" row.
 */
final class ChatRoomVisit
{
    final AppLauncher launcher = new AppLauncher();
    BackendServer backend;
    String email;
    Activity home;
    Fragment room;
    ComposerFragment composer;

    ChatRoomVisit open() throws Exception
    {
        return open("Chat", null);
    }

    /**
     * Opens the room of the window with this title as a new user; when a fan's email is given, that fan signs up
     * first, and the user is made the creator (API_OWNER) and logs in again.
     */
    ChatRoomVisit open(String window, String fanEmail) throws Exception
    {
        backend = BackendServer.start();
        backend.setAppDisabled(false);
        Model model = Model.getInstance();
        // Cleared before the first launch, so the splash page starts signed out whatever an
        // earlier test left in the Model singleton.
        model.setUserLogin(null);
        launcher.start(AppLauncher.launcherIntent());
        // Waits up to 30 s for the first screen; only the app's start matters here, not which
        // screen it is.
        launcher.next(30000);

        if (fanEmail != null)
        {
            ModelLatch.signUp(launcher, fanEmail, "Fan");
            // The fan signs out again, so the composer's own sign-up starts with no one logged in.
            model.setUserLogin(null);
        }
        // An 8-character UUID prefix keeps each run's email new on the long-lived server.
        email = "composer-" + UUID.randomUUID().toString().substring(0, 8) + "@example.com";
        ModelLatch.signUp(launcher, email, "Composer");
        if (fanEmail != null)
        {
            // The user is made creator on the backend after signing up, then logs in again so the
            // app picks up the new role; the latch exists before login() so the LOGIN event is
            // caught.
            backend.setCreator(email);
            ModelLatch loggedIn = new ModelLatch(Model.Event.LOGIN);
            model.login(email, "secret1");
            launcher.await(loggedIn, ModelLatch.WAIT_MILLIS);
        }
        launcher.close();
        // Cleared, so the getNextStartedActivity polling in answerWorkspace sees only activities
        // started after this point.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        launcher.start(AppLauncher.launcherIntent());
        home = launcher.next(30000);
        // Any other screen means the session was not restored on launch.
        if (!(home instanceof VerticalSwipeActivity))
        {
            throw new AssertionError("home is " + home);
        }
        launcher.runFor(500);
        launcher.tapRow((RecyclerView) home.findViewById(R.id.window_nav_list), window);
        // Waits up to 10 s for the room fragment and its view, because the composer is looked up
        // among its child fragments.
        launcher.waitFor(() -> findRoom() != null && findRoom().getView() != null, 10000);
        room = findRoom();
        composer = (ComposerFragment) room.getChildFragmentManager().findFragmentById(R.id.composer_fragment);
        launcher.runFor(500);
        return this;
    }

    /**
     * The first ChatRoomFragment or VipFragment among home's support fragments, or null while
     * neither is added.
     */
    private Fragment findRoom()
    {
        for (Fragment f : ((FragmentActivity) home).getSupportFragmentManager().getFragments())
        {
            if (f instanceof ChatRoomFragment || f instanceof VipFragment)
            {
                return f;
            }
        }
        return null;
    }

    /**
     * The room's chat feed (ForumChatFragment's list).
     */
    RecyclerView feed()
    {
        return (RecyclerView) room.getChildFragmentManager().findFragmentById(R.id.chat_fragment).getView()
                .findViewById(R.id.live_events_list);
    }

    View composerView(int id)
    {
        return composer.getView().findViewById(id);
    }

    /**
     * The chat room's feed as the stand-in serves it to anyone (its newest 50 posts), as JSON.
     */
    static String servedFeed() throws Exception
    {
        URL url = new URL("https://api.backend.example/api/feed/room/main/" + System.currentTimeMillis() + "/0/50");
        try (InputStream in = url.openStream())
        {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * The content of the newest post the stand-in serves in the chat room's feed whose title or text is the given
     * one, or null.
     */
    static JSONObject servedPost(String text) throws Exception
    {
        JSONArray items = new JSONObject(servedFeed()).getJSONObject("payload").getJSONArray("viewed_contents");
        for (int i = 0; i < items.length(); i++)
        {
            JSONObject content = items.getJSONObject(i).getJSONObject("content");
            JSONObject body = content.optJSONObject("text");
            // A post matches on its title or on its text body's data; one without a text object
            // can match only by title.
            if (text.equals(content.optString("title")) || (body != null && text.equals(body.optString("data"))))
            {
                return content;
            }
        }
        return null;
    }

    /**
     * The contents of the posts of this type the stand-in serves in the chat room's feed, newest first.
     */
    static List<JSONObject> servedPosts(String type) throws Exception
    {
        List<JSONObject> found = new ArrayList<>();
        JSONArray items = new JSONObject(servedFeed()).getJSONObject("payload").getJSONArray("viewed_contents");
        for (int i = 0; i < items.length(); i++)
        {
            JSONObject content = items.getJSONObject(i).getJSONObject("content");
            if (type.equals(content.optString("type")))
            {
                found.add(content);
            }
        }
        return found;
    }

    /**
     * Checked exceptions become an AssertionError, so callers need no throws clause, for example
     * inside a lambda.
     */
    static int servedCount(String type)
    {
        try
        {
            return servedPosts(type).size();
        }
        catch (Exception e)
        {
            throw new AssertionError(e);
        }
    }

    static byte[] download(String url) throws Exception
    {
        try (InputStream in = new URL(url).openStream())
        {
            return in.readAllBytes();
        }
    }

    /**
     * Taps the composer's '+' and, in the menu it opens, the option with this title.
     */
    void choose(int titleRes) throws InterruptedException
    {
        composerView(R.id.composer_post_menu_button).performClick();
        launcher.runFor(300);
        // The menu is a dialog fragment found by its tag in the room's child fragments; the option
        // is chosen by the title's index in the menu's titles list.
        ComposerFlowSelectorFragment menu = (ComposerFlowSelectorFragment) room.getChildFragmentManager()
                .findFragmentByTag("ComposerFlowSelectionDialog");
        ListView options = menu.optionsList;
        int position = menu.titles.indexOf(home.getString(titleRes));
        // The clicked view is built from the adapter at that position, and the position also
        // serves as the item id.
        options.performItemClick(options.getAdapter().getView(position, null, options), position, position);
        launcher.runFor(300);
    }

    /**
     * Opens the tray of this '+' menu option in the composer and returns its list once it shows the given number of
     * items.
     */
    RecyclerView openTray(int titleRes, int listId, int items) throws Exception
    {
        choose(titleRes);
        RecyclerView list = (RecyclerView) composerView(listId);
        // Waits up to 10 s for exactly that item count, then 300 ms more for the tray to settle.
        launcher.waitFor(() -> list.getAdapter().getItemCount() == items, 10000);
        launcher.runFor(300);
        return list;
    }

    /**
     * The workspace the composer starts for a result: runs it, answers what it starts for a result (the gallery's
     * ACTION_PICK, the camera's capture) with the given result, and hands the workspace's result to the composer.
     */
    void answerWorkspace(String action, int resultCode, Intent answer) throws Exception
    {
        answerWorkspace(action, resultCode, answer, null);
    }

    /**
     * As above; the camera app asked writes the captured bytes to the output the workspace gives it.
     */
    void answerWorkspace(String action, int resultCode, Intent answer, byte[] captured) throws Exception
    {
        Intent[] next = new Intent[1];
        // Polls up to 10 s for the next started activity, which must be WorkspaceActivity because
        // earlier starts were cleared in open().
        launcher.waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null,
                10000);
        Intent started = next[0];
        if (!WorkspaceActivity.class.getName().equals(started.getComponent().getClassName()))
        {
            throw new AssertionError("started " + started);
        }
        // The workspace is built and set up here from the started intent, not by the launcher, so
        // the test controls both its lifecycle and its results.
        ActivityController<WorkspaceActivity> workspace = Robolectric.buildActivity(WorkspaceActivity.class, started)
                .setup();
        try
        {
            // The first thing the workspace started for a result must carry the expected action,
            // such as the gallery's pick or the camera's capture.
            ShadowActivity.IntentForResult asked = shadowOf(workspace.get()).getNextStartedActivityForResult();
            if (asked == null || !action.equals(asked.intent.getAction()))
            {
                throw new AssertionError("the workspace asked for " + (asked == null ? null : asked.intent));
            }
            // The app asked for is the only screen: the workspace shows none of its own under it.
            android.app.Fragment shown = workspace.get().getFragmentManager().findFragmentById(R.id.fragment_container);
            if (shown != null)
            {
                throw new AssertionError("the workspace also shows " + shown);
            }
            if (captured != null)
            {
                // The output is the app's FileProvider URI of a file in its external cache (root external_cache).
                Uri output = asked.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
                try (OutputStream out = workspace.get().getContentResolver().openOutputStream(output))
                {
                    out.write(captured);
                }
            }
            // The answer goes to the workspace first; its own result is then delivered to home
            // with the original started intent, as the framework would return it.
            shadowOf(workspace.get()).receiveResult(asked.intent, resultCode, answer);
            launcher.runFor(300);
            // Read while the workspace is still alive, before the finally block tears it down.
            workspaceFinished = workspace.get().isFinishing();
            shadowOf(home).receiveResult(started, shadowOf(workspace.get()).getResultCode(),
                    shadowOf(workspace.get()).getResultIntent());
            launcher.runFor(300);
        }
        finally
        {
            // Torn down even when an assertion fails, so no workspace is left over for the next
            // call.
            workspace.pause().stop().destroy();
            // FileProvider keeps the roots it read, which are this test's directories; the next test has others.
            java.lang.reflect.Field roots = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((java.util.Map<?, ?>) roots.get(null)).clear();
        }
    }

    /**
     * Set by answerWorkspace to whether the workspace was finishing once it had handled the
     * answer; false until then.
     */
    boolean workspaceFinished;

    void close()
    {
        // Closes the app after the test; open() can then start everything again.
        launcher.close();
    }
}
