/*
 * Drives the home screen through AppLauncher against the backend and compares what it shows with
 * the model's window menu. Every test signs up a fresh user and then sends the launcher intent
 * through openHomeLoggedIn, optionally with the backend clock pinned to a chosen time. It then
 * reads rows of the menu list on pager page 1 and the fragment on page 2. The windows() helper
 * rebuilds the list of menu rows from ComponentFacade, so a row index can be mapped to its Window.
 * Model, UserPreferences and the backend clock all outlive a test, so closeApp resets them after
 * each one.
 */
package com.daltaro.verticalswipe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.creator.unicornisland.R;
import com.daltaro.AppLauncher;
import com.daltaro.ModelLatch;
import com.daltaro.UserPreferences;
import com.daltaro.model.ComponentFacade;
import com.daltaro.model.Model;
import com.daltaro.model.TemplateDataLoadingHelper;
import com.daltaro.model.Window;
import com.daltaro.model.WindowGroup;
import com.daltaro.model.room.ChatRoom;
import com.daltaro.model.room.ContentRoom;
import com.daltaro.model.room.LiveStreamRoom;
import com.daltaro.model.room.ProfileRoom;
import com.daltaro.model.room.Room;
import com.daltaro.model.room.VipChatRoom;
import com.daltaro.model.room.WebRoom;
import com.daltaro.profile.ProfileFragment;
import com.daltaro.registration.LoginAndRegistrationPage;
import com.daltaro.room.chat.ChatRoomFragment;
import com.daltaro.room.content.ContentRoomFragment;
import com.daltaro.room.livestream.LiveStreamFragment;
import com.daltaro.room.vipchat.VipFragment;
import com.daltaro.room.web.WebViewFragment;
import com.daltaro.windownav.WindowNavFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.daltaro.AppTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import backend.BackendServer;

/**
 * Home after login: the window menu on page 1 of the vertical pager, the rooms it opens on page 2,
 * windows by time, and deep links into the menu. Against the backend stand-in.
 */
@RunWith(AppTestRunner.class)
public class HomeTest
{
    /** 2020-06-01: before the live group's start (2021), inside the other groups' times. */
    private static final long BEFORE_LIVE = 1590969600000L;
    /** 2099-06-01: after the live group's end (2099-01-01), inside the other groups' times. */
    private static final long AFTER_LIVE = 4084041600000L;
    /** 2021-01-01: the live group's start. */
    private static final long LIVE_START = 1609459200000L;
    /**
     * Time limit in milliseconds for launches, model loading and login waits.
     */
    private static final long WAIT = 30000;

    private final AppLauncher launcher = new AppLauncher();

    @After
    public void closeApp() throws Exception
    {
        // Runs after every test, pass or fail. It clears the stored server timestamp, the backend
        // clock (0 means real time) and the login, because Model and UserPreferences are
        // singletons that the next test would otherwise inherit.
        launcher.close();
        UserPreferences.getInstance().setServerTimestamp(0);
        BackendServer.start().setServerTime(0);
        Model.getInstance().setUserLogin(null);
    }

    @Test
    public void homeAfterLoginShowsTheWindowMenu() throws Exception
    {
        Activity home = openHomeLoggedIn("home-menu@example.com");

        ViewPager pager = (ViewPager) home.findViewById(R.id.window_vertical_pager);
        // Page 1 is the window menu, and home opens on it; page 2 shows the room picked from the
        // menu.
        assertEquals(1, pager.getCurrentItem());
        RecyclerView menu = menuList(pager);
        // One row per window group of the main event (its sections carry no title).
        List<String> expected = new ArrayList<>();
        for (WindowGroup group : ComponentFacade.getWindowMenu().get(0).getWindowGroups())
        {
            expected.add(group.getActiveWindow().getTitle());
        }
        // The row count is compared first, so that the title loop below cannot read past the last
        // row.
        assertEquals(expected.size(), menu.getAdapter().getItemCount());
        for (int i = 0; i < expected.size(); i++)
        {
            assertEquals(expected.get(i), title(row(menu, i)));
        }
    }

    @Test
    public void choosingEachRoomShowsThatRoom() throws Exception
    {
        // Maps each room model class to the fragment that must show it. Each class is removed from
        // notShown once it is seen, so a room type the menu never opens fails the last assertion.
        Map<Class<?>, Class<?>> handlers = new HashMap<>();
        handlers.put(ChatRoom.class, ChatRoomFragment.class);
        handlers.put(ContentRoom.class, ContentRoomFragment.class);
        handlers.put(WebRoom.class, WebViewFragment.class);
        handlers.put(LiveStreamRoom.class, LiveStreamFragment.class);
        handlers.put(VipChatRoom.class, VipFragment.class);
        handlers.put(ProfileRoom.class, ProfileFragment.class);
        Set<Class<?>> notShown = new HashSet<>(handlers.keySet());
        Activity home = openHomeLoggedIn("home-rooms@example.com");
        ViewPager pager = (ViewPager) home.findViewById(R.id.window_vertical_pager);

        List<Window> windows = windows();
        for (int i = 0; i < windows.size(); i++)
        {
            Room room = windows.get(i).getDestination();
            // Goes back to the menu page before every click, because the previous click moved the
            // pager to page 2.
            pager.setCurrentItem(1);
            // Row i opens windows.get(i), since windows() lists the windows in row order.
            row(menuList(pager), i).performClick();
            // 1500 ms covers the 500 ms delay before a window change reaches the menu.
            launcher.runFor(1500);

            // The room id is the assertion message, so a failure names the room.
            assertEquals(room.getId(), 2, pager.getCurrentItem());
            Fragment shown = ((VerticalPagerAdapter) pager.getAdapter()).getItem(2);
            assertEquals(room.getId(), handlers.get(room.getClass()), shown.getClass());
            notShown.remove(room.getClass());
            String header = header(room);
            // The live stream room has no header, so the text check is skipped for it.
            if (header != null)
            {
                assertNotNull(header, AppLauncher.findText(shown.getView(), header));
            }
            if (room instanceof WebRoom)
            {
                WebView web = (WebView) shown.getView().findViewById(R.id.web_view);
                // Robolectric's WebView shadow records the last URL loaded; it must be the room's
                // content URL.
                assertEquals(((WebRoom) room).getContentURL(), shadowOf(web).getLastLoadedUrl());
            }
        }
        assertTrue("rooms not in the menu: " + notShown, notShown.isEmpty());
    }

    @Test
    public void theContentRoomShowsThePostedContentFifteenAtATime() throws Exception
    {
        BackendServer backend = BackendServer.start();
        Activity home = openHomeLoggedIn("home-content@example.com");
        String userId = Model.getInstance().getUserLogin().getId();
        // Sixteen posts is one more than the page size of 15, so a count of 15 shows the feed
        // loads a page rather than everything.
        for (int i = 0; i < 16; i++)
        {
            backend.addPost(userId, "videos", "text", "Video note " + i, false);
        }

        ViewPager pager = (ViewPager) home.findViewById(R.id.window_vertical_pager);
        RecyclerView menu = menuList(pager);
        // Clicks the row whose window leads to the room with id "videos".
        row(menu, positionOfRoom(menu, "videos")).performClick();
        launcher.runFor(2000);

        ContentRoomFragment room = (ContentRoomFragment) ((VerticalPagerAdapter) pager.getAdapter()).getItem(2);
        RecyclerView feed = (RecyclerView) room.getView().findViewById(R.id.content_feed);
        assertEquals(15, feed.getAdapter().getItemCount());
    }

    @Test
    public void aWindowGroupOutsideItsTimeShowsItsPreOrPostWindow() throws Exception
    {
        Activity home = openHomeLoggedIn("home-time@example.com", BEFORE_LIVE);
        RecyclerView menu = menuList((ViewPager) home.findViewById(R.id.window_vertical_pager));
        WindowGroup live = liveGroup();
        // At BEFORE_LIVE the live group's current window is its pre window, and its row is located
        // through windows().
        int position = positionOfWindow(menu, live.getCurrentWindow());
        assertEquals("window.live.pre", windowAt(menu, position).getId());
        assertEquals(live.getCurrentWindow().getSubtitles().get(0), subtitle(row(menu, position)));

        // Relaunches the activity with the backend clock after the group's end, keeping the stored
        // login. liveGroup() is looked up again rather than reusing live, so the check uses the
        // group as the new launch sees it.
        launcher.close();
        BackendServer.start().setServerTime(AFTER_LIVE);
        home = launcher.start(new Intent(RuntimeEnvironment.getApplication(), VerticalSwipeActivity.class));
        launcher.runFor(1000);
        menu = menuList((ViewPager) home.findViewById(R.id.window_vertical_pager));
        position = positionOfWindow(menu, liveGroup().getCurrentWindow());
        assertEquals("window.live.post", windowAt(menu, position).getId());
        // The post window's subtitle is fixed text.
        assertEquals("The live event has ended", subtitle(row(menu, position)));
    }

    @Test
    public void aWindowGroupWhoseStartPassesWhileHomeIsOpenShowsItsActiveWindow() throws Exception
    {
        // The server's clock a few seconds before the live group's start: the menu's service times the start.
        Activity home = openHomeLoggedIn("home-start@example.com", LIVE_START - 8000);
        RecyclerView menu = menuList((ViewPager) home.findViewById(R.id.window_vertical_pager));
        WindowGroup live = liveGroup();
        int position = positionOfWindow(menu, live.getCurrentWindow());
        assertEquals("window.live.pre", windowAt(menu, position).getId());

        String active = live.getActiveWindow().getSubtitles().get(0);
        // Waits up to 20 s, well past the 8 s gap, for the same row to change to the active
        // window's first subtitle without a relaunch.
        launcher.waitFor(() -> active.equals(subtitle(row(menu, position))), 20000);
    }

    @Test
    public void loggingOutFromTheProfileRoomOpensTheLoginPageOnce() throws Exception
    {
        // The nanoTime suffix keeps this account new on each run, since this test logs the user
        // out.
        Activity home = openHomeLoggedIn("home-logout" + System.nanoTime() + "@example.com");
        ViewPager pager = (ViewPager) home.findViewById(R.id.window_vertical_pager);
        List<Window> windows = windows();
        int profile = 0;
        // Finds the first window leading to the profile room. If there is none, get eventually
        // throws IndexOutOfBoundsException.
        while (!(windows.get(profile).getDestination() instanceof ProfileRoom))
        {
            profile++;
        }
        pager.setCurrentItem(1);
        row(menuList(pager), profile).performClick();
        launcher.runFor(1500);
        Fragment shown = ((VerticalPagerAdapter) pager.getAdapter()).getItem(2);
        Menu menu = ((Toolbar) shown.getView().findViewById(R.id.toolbar)).getMenu();
        // The log-out item is not in the toolbar menu at once, so the test waits for it before
        // performing the action.
        launcher.waitFor(() -> menu.findItem(R.id.log_out) != null, WAIT);

        // The login page opens at once; the logout's answer comes while home is paused behind it.
        menu.performIdentifierAction(R.id.log_out, 0);
        // getNextStartedActivity removes the intent it returns, so the check at the end sees only
        // activities started after this one.
        Intent login = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginAndRegistrationPage.class.getName(), login.getComponent().getClassName());
        // Real time passes here, not looper time.
        Thread.sleep(2000);
        launcher.start(login);
        launcher.waitFor(() -> !Model.getInstance().isLoggedIn(), WAIT);
        launcher.runFor(1000);
        // Null means the logout's answer started no second login page, which is the "once" in the
        // test name.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void aRoomDeepLinkLandsOnThatRoom() throws Exception
    {
        // Logs in and then closes, so the deep link starts a new activity that runs on the stored
        // session.
        openHomeLoggedIn("home-link@example.com");
        launcher.close();

        String scheme = RuntimeEnvironment.getApplication().getString(R.string.prod_scheme);
        Intent link = new Intent(RuntimeEnvironment.getApplication(), VerticalSwipeActivity.class)
                .setData(Uri.parse(scheme + "://room/news"));
        Activity home = launcher.start(link);
        // The window change event reaches the menu 500 ms after it is published.
        launcher.runFor(1500);

        ViewPager pager = (ViewPager) home.findViewById(R.id.window_vertical_pager);
        assertEquals(2, pager.getCurrentItem());
        Fragment room = ((VerticalPagerAdapter) pager.getAdapter()).getItem(2);
        assertTrue(String.valueOf(room), room instanceof WebViewFragment);
    }

    // ------------------------------------------------------------------------------------------

    /**
     * Makes the account on the stand-in through the app's own register call (which stores the
     * login), then sends the launcher intent, which restores the session and opens home.
     */
    private Activity openHomeLoggedIn(String email) throws Exception
    {
        // A server time of 0 leaves the backend on its real clock.
        return openHomeLoggedIn(email, 0);
    }

    /**
     * As above, with the server's clock at this time (0: the real time) from the launch on.
     */
    private Activity openHomeLoggedIn(String email, long serverTime) throws Exception
    {
        // Turns off the backend's app-disabled flag before anything loads.
        BackendServer.start().setAppDisabled(false);
        // The latch is created before the load starts, so an INIT event that arrives quickly is
        // not missed.
        ModelLatch templateLoaded = new ModelLatch(Model.Event.INIT);
        TemplateDataLoadingHelper.loadRemoteInitData();
        launcher.await(templateLoaded, WAIT);

        ModelLatch.signUp(launcher, email, "Home");
        assertTrue(Model.getInstance().isLoggedIn());

        // The clock is set only after sign-up, so only the launch and later calls see the chosen
        // time.
        BackendServer.start().setServerTime(serverTime);
        launcher.start(AppLauncher.launcherIntent());
        Activity home = launcher.next(WAIT);
        // Landing on VerticalSwipeActivity rather than a login screen shows that the session was
        // restored from the sign-up.
        assertTrue(String.valueOf(home), home instanceof VerticalSwipeActivity);
        launcher.runFor(1000);
        return home;
    }

    /**
     * The header title a room shows: the VIP room the VIP screen's title, the profile room the
     * user's name (signed up as "Home"), the others the room's title; the live room has none (its
     * stream fills the page).
     */
    private static String header(Room room)
    {
        if (room instanceof LiveStreamRoom)
        {
            return null;
        }
        if (room instanceof VipChatRoom)
        {
            return ComponentFacade.getVipForumScreen().getVipTitle();
        }
        // The profile room shows the name given at sign-up, which openHomeLoggedIn always passes
        // as "Home".
        return room instanceof ProfileRoom ? "Home" : room.getTitle();
    }

    private static RecyclerView menuList(ViewPager pager)
    {
        // Page 1 of the adapter must be the window menu fragment; its list is read from that
        // fragment's view.
        Fragment menu = ((VerticalPagerAdapter) pager.getAdapter()).getItem(1);
        assertTrue(String.valueOf(menu), menu instanceof WindowNavFragment);
        return (RecyclerView) menu.getView().findViewById(R.id.window_nav_list);
    }

    private View row(RecyclerView list, int position) throws InterruptedException
    {
        // RecyclerView only lays out rows near the visible area, and
        // findViewHolderForAdapterPosition gives null for a row that is not laid out. So the
        // method scrolls first and lets 100 ms of layout run.
        list.scrollToPosition(position);
        launcher.runFor(100);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("row " + position, holder);
        return holder.itemView;
    }

    private static String title(View row)
    {
        return ((TextView) row.findViewById(R.id.window_title)).getText().toString();
    }

    private static String subtitle(View row)
    {
        return ((TextView) row.findViewById(R.id.window_subtitle)).getText().toString();
    }

    /**
     * The windows of the menu in row order.
     */
    private static List<Window> windows()
    {
        List<Window> windows = new ArrayList<>();
        for (WindowGroup group : ComponentFacade.getWindowMenu().get(0).getWindowGroups())
        {
            // A group with no current window has no row, so skipping it keeps each list index
            // equal to a row position.
            if (group.getCurrentWindow() != null)
            {
                windows.add(group.getCurrentWindow());
            }
        }
        return windows;
    }

    private static Window windowAt(RecyclerView menu, int position)
    {
        // Fails if the model's window count and the menu's row count disagree, so a position
        // always refers to the same window in both.
        assertEquals(windows().size(), menu.getAdapter().getItemCount());
        return windows().get(position);
    }

    private static int positionOfRoom(RecyclerView menu, String roomId)
    {
        List<Window> windows = windows();
        for (int i = 0; i < windows.size(); i++)
        {
            if (windows.get(i).getDestination().getId().equals(roomId))
            {
                return i;
            }
        }
        throw new AssertionError("no window opens room " + roomId);
    }

    private static int positionOfWindow(RecyclerView menu, Window window)
    {
        // indexOf compares with Window.equals, and -1 (window not in the menu) fails the
        // assertion.
        int position = windows().indexOf(window);
        assertTrue(position >= 0);
        return position;
    }

    private static WindowGroup liveGroup()
    {
        for (WindowGroup group : ComponentFacade.getWindowMenu().get(0).getWindowGroups())
        {
            // The live group is found by its id, "group.live", and a menu without it fails the
            // test.
            if (group.getId().equals("group.live"))
            {
                return group;
            }
        }
        throw new AssertionError("no live group");
    }
}
