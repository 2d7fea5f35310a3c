/*
 * Drives the post viewer (CinemaActivity) in Robolectric against a BackendServer that outlives
 * single tests, so each test uses a fresh user and a room of its own. signIn waits for the init
 * template and then signs up. Each test seeds posts through the backend and opens the viewer with
 * open(), which fetches the post the way the app does and launches CinemaLauncher. Assertions then
 * read the viewer's rows: focusedRow finds the row whose focus mask is gone, contentIds lists the
 * adapter's real post ids, choose drives the overflow popup, and swipe plays a slow drag. closeApp
 * closes the launcher and clears the login, so the next test starts signed out.
 */
package com.daltaro.cinema;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.creator.unicornisland.R;
import com.daltaro.AppLauncher;
import com.daltaro.ModelLatch;
import com.daltaro.api.ViewedContentListener;
import com.daltaro.cinema.holders.CinemaVideoHolder;
import com.daltaro.fullscreen.FullScreenLauncher;
import com.daltaro.fullscreen.youtube.FullScreenYoutubeVideoActivity;
import com.daltaro.model.Model;
import com.daltaro.model.TemplateDataLoadingHelper;
import com.daltaro.model.festival.ViewedContent;
import com.daltaro.paygate.VipPayGateActivity;
import com.daltaro.profile.ProfileWrapperActivity;
import com.daltaro.utils.ViewedContentLoader;
import com.daltaro.video.BaseVideoPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.daltaro.AppTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.lang.ref.Reference;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import backend.BackendServer;

/**
 * The content viewer and the content room's player against the backend stand-in.
 */
@RunWith(AppTestRunner.class)
public class CinemaActivityTest
{
    /**
     * Shared by setup, tests and helpers: it starts activities, advances the main looper through
     * runFor and waits for started screens; it is closed after every test and once in the middle
     * of the like/flag test.
     */
    private final AppLauncher launcher = new AppLauncher();
    private BackendServer backend;
    /**
     * The id signUp returns for this test's user; seeded posts use it as author, and the profile
     * test expects it back in the profile intent.
     */
    private String me;
    /** A room of this test's own: the stand-in lives on through the tests of one JVM. */
    private final String room = "room" + System.nanoTime();

    @Before
    public void signIn() throws Exception
    {
        // The flag is set on every start because the server instance lasts across tests, so a
        // value left by another test would otherwise carry over.
        backend = BackendServer.start();
        backend.setAppDisabled(false);
        // The latch is made before loadRemoteInitData is called, so an INIT event that fires at
        // once is still counted; await then waits up to WAIT_MILLIS.
        ModelLatch template = new ModelLatch(Model.Event.INIT);
        TemplateDataLoadingHelper.loadRemoteInitData();
        launcher.await(template, ModelLatch.WAIT_MILLIS);
        // nanoTime makes the name and email new on every run, so sign-up never meets an account
        // left by an earlier test on the same server.
        String viewer = "viewer" + System.nanoTime();
        me = ModelLatch.signUp(launcher, viewer + "@example.com", viewer);
    }

    @After
    public void closeApp()
    {
        launcher.close();
        // Model is a singleton, so without this the next test's signIn would start with this user
        // still logged in.
        Model.getInstance().setUserLogin(null);
    }

    // Opened on a post, the viewer shows it and pages older posts above and newer below,
    // 15 at a time by time window, with the end row at each end of the feed.
    @Test
    public void viewerShowsThePostAndPagesTheFeedAroundItToItsEnds() throws Exception
    {
        // Even indexes become image posts and odd ones text, captioned "post i"; the list keeps
        // creation order, so index 0 is the oldest.
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < 40; i++)
        {
            ids.add(backend.addPost(me, room, i % 2 == 0 ? "image" : "text", "post " + i, false));
        }

        CinemaActivity viewer = open(ids.get(20), "main_feed");
        launcher.runFor(3000);

        // 15 older (5..19) above, the post, 15 newer (21..35) below: neither end reached yet.
        assertEquals(ids.subList(5, 36), contentIds(viewer));
        // Focus lands on the opened post, not on the first row, even though 15 older posts sit
        // above it.
        assertEquals("post 20", focusedCaption(viewer));

        // Scrolling to either end asks for the next page; the last ones are shorter than 15.
        RecyclerView list = (RecyclerView) viewer.findViewById(R.id.cinema_recycler_view);
        // The top scroll asks for the older page: only posts 0..4 are left, 5 being fewer than 15,
        // so the end row appears there; the bottom scroll then loads 36..39, 4 posts, and reaches
        // the other end.
        list.smoothScrollToPosition(0);
        launcher.runFor(3000);
        list.smoothScrollToPosition(list.getAdapter().getItemCount() - 1);
        launcher.runFor(3000);

        // With both ends loaded, the real ids are all 40 in order, and the first and last adapter
        // rows carry the same marker id instead of a post.
        assertEquals(ids, contentIds(viewer));
        assertEquals("-101", viewer.getContentIdAtIndex(0));
        assertEquals("-101", viewer.getContentIdAtIndex(viewer.getAdapterSize() - 1));
    }

    // Like, flag, delete and share from the viewer.
    @Test
    public void likeFlagDeleteAndShareActOnThePost() throws Exception
    {
        // A second account made directly on the backend, so the signed-in user has someone else's
        // post to like and flag.
        String other = otherUser("other" + System.nanoTime() + "@example.com");
        String theirs = backend.addPost(other, room, "image", "theirs", false);
        String mine = backend.addPost(me, room, "image", "mine", false);

        CinemaActivity viewer = open(theirs, "main_feed");
        launcher.runFor(2000);
        View row = focusedRow(viewer);

        // The like goes through to the backend: the row's count reads 1, and a fresh fetch reports
        // the viewer as liking.
        row.findViewById(R.id.cinema_vote_icon).performClick();
        launcher.runFor(1000);
        assertEquals("1", ((TextView) row.findViewById(R.id.cinema_vote_number)).getText().toString());
        assertTrue(fetch(theirs).getViewerEngagements().isLiking());

        // Share starts a chooser; the actual share intent is its EXTRA_INTENT, whose text must
        // equal the share URL the backend reports for the post.
        choose(viewer, row, viewer.getString(R.string.menu_share));
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(fetch(theirs).getContent().getShareUrl(), share.getStringExtra(Intent.EXTRA_TEXT));

        choose(viewer, row, viewer.getString(R.string.menu_report));
        launcher.runFor(1000);
        assertEquals(viewer.getString(R.string.flag_successful), ShadowToast.getTextOfLatestToast());

        // The viewer is closed and opened again on the user's own post, so the feed is loaded
        // afresh after the flag.
        launcher.close();
        viewer = open(mine, "main_feed");
        launcher.runFor(2000);
        // The flagged post is gone from this user's feed.
        assertFalse(contentIds(viewer).contains(theirs));

        // Deleting removes the row from the adapter and the post from the backend, so fetch gets
        // nothing back and returns null.
        choose(viewer, focusedRow(viewer), viewer.getString(R.string.delete));
        launcher.runFor(1000);
        assertEquals(viewer.getString(R.string.delete_successful), ShadowToast.getTextOfLatestToast());
        assertFalse(contentIds(viewer).contains(mine));
        assertEquals(null, fetch(mine));
    }

    // The author opens the profile; a VIP post shows the VIP button, which opens the
    // paywall (the billing stand-in answers unpaid).
    @Test
    public void authorOpensTheProfileAndAVipPostOpensThePaywall() throws Exception
    {
        // The last argument marks the post as VIP, which is what makes the row's VIP container
        // visible.
        String vip = backend.addPost(me, room, "image", "for vips", true);

        CinemaActivity viewer = open(vip, "main_feed");
        launcher.runFor(2000);
        View row = focusedRow(viewer);

        // A tap on the avatar starts the profile wrapper, and the author's id travels as the
        // serializable current_user extra.
        row.findViewById(R.id.cinema_avatar).performClick();
        Intent profile = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ProfileWrapperActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(me, profile.getSerializableExtra("current_user"));

        assertEquals(View.VISIBLE, row.findViewById(R.id.vip_container).getVisibility());
        row.findViewById(R.id.vip_button).performClick();
        Intent paywall = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(VipPayGateActivity.class.getName(), paywall.getComponent().getClassName());
        // access_type is read with a default of 0, so a 1 can only come from the paywall launch
        // itself.
        assertEquals(1, paywall.getIntExtra("access_type", 0));
    }

    // A content room's YouTube item plays full screen in the stand-in's embed page.
    @Test
    public void contentRoomYoutubeItemOpensTheEmbedPageFullScreen() throws Exception
    {
        String id = backend.addPost(me, room, "youtube", "clip one", false);
        ViewedContent item = fetch(id);

        // The page is loaded as the player is made; onResume then calls into it
        // (javascript:victoriousResume()), so the URL is read just before the activity resumes.
        final List<String> loaded = new ArrayList<>();
        // Before each resume, the callback takes the web view's last loaded URL, before onResume
        // loads the javascript resume call over it.
        android.app.Application.ActivityLifecycleCallbacks beforeResume = new android.app.Application.ActivityLifecycleCallbacks()
        {
            @Override
            public void onActivityPreResumed(Activity activity)
            {
                WebView web = (WebView) activity.findViewById(R.id.web_view);
                // Other activities that resume during the wait, such as the viewer, are skipped,
                // so only the player's URL is recorded.
                if (activity instanceof FullScreenYoutubeVideoActivity && web != null)
                {
                    loaded.add(shadowOf(web).getLastLoadedUrl());
                }
            }

            @Override public void onActivityCreated(Activity a, android.os.Bundle b) { }
            @Override public void onActivityStarted(Activity a) { }
            @Override public void onActivityResumed(Activity a) { }
            @Override public void onActivityPaused(Activity a) { }
            @Override public void onActivityStopped(Activity a) { }
            @Override public void onActivitySaveInstanceState(Activity a, android.os.Bundle b) { }
            @Override public void onActivityDestroyed(Activity a) { }
        };
        // Registered before the launch so that it sees the player's very first resume.
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(beforeResume);

        // The content room's tile tap (room.content.ContentRoomPresenter) from an activity.
        FullScreenLauncher.create(open(id, "main_feed")).launch(item);
        Activity player = launcher.next(5000);
        // Unregistered at once, so later resumes add nothing; the list must then hold exactly one
        // URL.
        RuntimeEnvironment.getApplication().unregisterActivityLifecycleCallbacks(beforeResume);
        assertTrue(String.valueOf(player), player instanceof FullScreenYoutubeVideoActivity);

        // The embed page URL carries the video id, a seek position of 0 and controls switched on
        // as query parameters.
        String url = "https://cdn.example/_static/product/youtube-embed.html?contentId=clip_one&seekToPosition=0&controls=1";
        assertEquals(java.util.Collections.singletonList(url), loaded);
        try (InputStream in = new URL(url).openStream())
        {
            // The page calls the player's bridge by the name it is added under.
            String page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(page.contains("window.ClientCallback") && page.contains("onYTReady()"));
        }
    }

    // The deep link content/<id> opens the viewer on that post.
    @Test
    public void contentDeepLinkOpensTheViewerOnThePost() throws Exception
    {
        String id = backend.addPost(me, room, "text", "linked", false);

        // The launcher intent turned into a VIEW of the app's prod scheme with a content/<id>
        // path, as an outside link would arrive.
        Intent link = AppLauncher.launcherIntent().setAction(Intent.ACTION_VIEW)
                .setData(Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.prod_scheme) + "://content/" + id));
        Activity screen = launcher.start(link);
        // Collections run during the wait: the loader of the linked post must not be dropped.
        for (int i = 0; i < 300 && !(screen instanceof CinemaActivity); i++)
        {
            System.gc();
            Activity next = launcher.next(100);
            screen = next != null ? next : screen;
        }
        assertTrue(String.valueOf(screen), screen instanceof CinemaActivity);
        launcher.runFor(2000);
        assertEquals("linked", focusedCaption((CinemaActivity) screen));
    }

    // A video card plays while it is the page in focus, a tap pauses and plays it, and it
    // pauses when the user pages away.
    @Test
    public void videoCardPlaysWhileFocusedAndPausesOnTapOrWhenPagedAway() throws Exception
    {
        String clip = backend.addPost(me, room, "video", "clip", false);
        // Two text posts after the clip give the viewer a next page to swipe to.
        backend.addPost(me, room, "text", "next", false);
        backend.addPost(me, room, "text", "last", false);

        CinemaActivity viewer = open(clip, "main_feed");
        launcher.runFor(2000);
        View row = focusedRow(viewer);
        // Robolectric draws no surface: the card's texture is given the one the display would give.
        TextureView texture = row.findViewById(R.id.texture_container);
        // 360 by 640 is the surface size handed to the card; once it has a texture, the card can
        // prepare its player.
        texture.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(false), 360, 640);
        // The progress bar going away is taken as the clip being ready; the wait lasts up to 15 s.
        launcher.waitFor(() -> row.findViewById(R.id.progressbar).getVisibility() == View.GONE, 15000);
        BaseVideoPlayer player = playerOf(viewer, row);
        launcher.runFor(1000);
        assertTrue(player.getPlayerControl().isPlaying());
        // One second of runFor must move playback to at least 1000 ms, so the clip really advances
        // and does not merely report playing.
        assertTrue(player.getCurrentPosition() >= 1000);

        // A tap on the card pauses it (and shows the title over it); a tap on the title plays on.
        row.findViewById(R.id.interceptor).performClick();
        assertFalse(player.getPlayerControl().isPlaying());
        row.findViewById(R.id.caption).performClick();
        assertTrue(player.getPlayerControl().isPlaying());

        // An upward swipe moves to the next post, "next".
        swipe((RecyclerView) viewer.findViewById(R.id.cinema_recycler_view), true);
        launcher.runFor(2000);
        assertEquals("next", focusedCaption(viewer));
        assertFalse(player.getPlayerControl().isPlaying());
        // The position is compared again after another second: an equal value shows that playback
        // stopped, beyond the isPlaying flag.
        long held = player.getCurrentPosition();
        launcher.runFor(1000);
        assertEquals(held, player.getCurrentPosition());
    }

    // Paging to the oldest and to the newest post focuses it, whatever its height (on the start command's screen).
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void pagingToTheFirstAndTheLastPostFocusesIt() throws Exception
    {
        List<String> ids = new ArrayList<>();
        for (String kind : new String[] {"text", "image", "image", "image", "text"})
        {
            ids.add(backend.addPost(me, room, kind, "post " + ids.size(), false));
        }
        // The viewer opens on post 2. Two swipes down reach post 0 and the third checks that the
        // list stops there; four swipes up then reach post 4 and the fifth checks the other end.
        CinemaActivity viewer = open(ids.get(2), "main_feed");
        launcher.runFor(2000);
        RecyclerView list = (RecyclerView) viewer.findViewById(R.id.cinema_recycler_view);
        for (int i = 0; i < 3; i++)
        {
            swipe(list, false);
            launcher.runFor(1500);
        }
        assertEquals("post 0", focusedCaption(viewer));
        for (int i = 0; i < 5; i++)
        {
            swipe(list, true);
            launcher.runFor(1500);
        }
        assertEquals("post 4", focusedCaption(viewer));
    }

    // --- helpers -------------------------------------------------------------------------------

    /**
     * Another account, made on the stand-in directly (POST /api/account/create); returns its id.
     */
    private static String otherUser(String email) throws Exception
    {
        // A form-encoded POST; the new id is the first "id" string field in the JSON answer, and
        // the assertion fails when there is none.
        java.net.HttpURLConnection post = (java.net.HttpURLConnection)
                new URL("https://api.backend.example/api/account/create").openConnection();
        post.setRequestMethod("POST");
        post.setDoOutput(true);
        post.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        post.getOutputStream().write(("email=" + java.net.URLEncoder.encode(email, "UTF-8") + "&password=secret2")
                .getBytes(StandardCharsets.UTF_8));
        try (InputStream in = post.getInputStream())
        {
            java.util.regex.Matcher id = java.util.regex.Pattern.compile("\"id\":\"([^\"]+)\"")
                    .matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            assertTrue(id.find());
            return id.group(1);
        }
    }

    private CinemaActivity open(String contentId, String source) throws Exception
    {
        // Fetching first gives the launch the same ViewedContent object the app itself would
        // build.
        ViewedContent viewedContent = fetch(contentId);
        // As the deep link handler does, from the application's context.
        CinemaLauncher.launch(RuntimeEnvironment.getApplication(), viewedContent, source);
        // next waits up to 5 s for the started screen; any other screen fails with its description
        // in the message.
        Activity viewer = launcher.next(5000);
        assertTrue(String.valueOf(viewer), viewer instanceof CinemaActivity);
        return (CinemaActivity) viewer;
    }

    /**
     * The post as the app loads it (utils.ViewedContentLoader, GET contentFetchURL); null when the
     * stand-in has no such post.
     */
    private ViewedContent fetch(String contentId) throws Exception
    {
        // The array lets the anonymous listener hand back its result, and the latch, awaited
        // through the launcher, opens when onViewed runs; result[0] stays null unless it ran.
        final ViewedContent[] result = new ViewedContent[1];
        final CountDownLatch done = new CountDownLatch(1);
        ViewedContentLoader loader = new ViewedContentLoader(new ViewedContentListener()
        {
            @Override
            public void onViewed(ViewedContent viewedContent)
            {
                result[0] = viewedContent;
                done.countDown();
            }
        });
        loader.loadContentById(contentId);
        launcher.await(done, 5000);
        // Its callback holds the loader weakly: kept until the answer is in, or a collection drops the answer.
        Reference.reachabilityFence(loader);
        return result[0];
    }

    private static List<String> contentIds(CinemaActivity viewer)
    {
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < viewer.getAdapterSize(); i++)
        {
            String id = viewer.getContentIdAtIndex(i);
            // Ids beginning with "-" are the viewer's marker rows, such as the end row; only real
            // posts are kept, in adapter order.
            if (!id.startsWith("-"))
            {
                ids.add(id);
            }
        }
        return ids;
    }

    /**
     * The row without its focus mask (the one in the middle of the screen), once there is one.
     */
    private View focusedRow(CinemaActivity viewer) throws Exception
    {
        RecyclerView list = (RecyclerView) viewer.findViewById(R.id.cinema_recycler_view);
        // Polls for up to 10 s, running the looper 100 ms between passes, since a fresh layout may
        // not show any row unmasked yet.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end)
        {
            for (int i = 0; i < list.getChildCount(); i++)
            {
                View mask = list.getChildAt(i).findViewById(R.id.focus_mask);
                // A child without a mask view gives null here and is never taken as the focused
                // row.
                if (mask != null && mask.getVisibility() == View.GONE)
                {
                    return list.getChildAt(i);
                }
            }
            launcher.runFor(100);
        }
        throw new AssertionError("no focused row");
    }

    /**
     * The pooled player the video card holds (the card shows no controls of its own).
     */
    private static BaseVideoPlayer playerOf(CinemaActivity viewer, View row) throws Exception
    {
        RecyclerView list = (RecyclerView) viewer.findViewById(R.id.cinema_recycler_view);
        // Reflection reads CinemaVideoHolder's private player field from the row's view holder, so
        // the row must be bound to a video holder.
        java.lang.reflect.Field player = CinemaVideoHolder.class.getDeclaredField("player");
        player.setAccessible(true);
        return (BaseVideoPlayer) player.get(list.getChildViewHolder(row));
    }

    /**
     * The user's swipe up the list, to the next page (or down, to the one before).
     */
    private static void swipe(RecyclerView list, boolean up)
    {
        // The drag starts three quarters down for up, a quarter down for down, and moves 10 steps
        // of 3/80 of the height, 3/8 in all; for a 640 px list that is 24 px a step, from 480 to
        // 240.
        long time = android.os.SystemClock.uptimeMillis();
        int x = list.getWidth() / 2;
        int y = up ? list.getHeight() * 3 / 4 : list.getHeight() / 4;
        int step = (up ? -3 : 3) * list.getHeight() / 80;
        list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++)
        {
            // Moves are 10 ms apart, 100 ms in all, before the pause at 320 ms.
            list.dispatchTouchEvent(MotionEvent.obtain(time, time + i * 10, MotionEvent.ACTION_MOVE, x, y + i * step, 0));
        }
        // Held there before it lets go: no fling, the list comes to rest on the row nearest the middle.
        list.dispatchTouchEvent(MotionEvent.obtain(time, time + 320, MotionEvent.ACTION_MOVE, x, y + 10 * step, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(time, time + 330, MotionEvent.ACTION_UP, x, y + 10 * step, 0));
    }

    private String focusedCaption(CinemaActivity viewer) throws Exception
    {
        return ((TextView) focusedRow(viewer).findViewById(R.id.caption)).getText().toString();
    }

    /**
     * Opens the row's overflow menu and picks the item with this title.
     */
    private void choose(CinemaActivity viewer, View row, String title) throws Exception
    {
        // The overflow click opens a popup; after 200 ms the latest popup window is taken and its
        // ListView is searched for.
        row.findViewById(R.id.cinema_overflow).performClick();
        launcher.runFor(200);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView items = findList(popup.getContentView());
        for (int i = 0; i < items.getAdapter().getCount(); i++)
        {
            // Items match when their string form equals the title; when none match, the
            // AssertionError names the missing title.
            if (title.equals(String.valueOf(items.getAdapter().getItem(i))))
            {
                items.performItemClick(items.getChildAt(i), i, items.getAdapter().getItemId(i));
                return;
            }
        }
        throw new AssertionError("no menu item " + title);
    }

    /**
     * Depth-first search of the view tree that returns the first ListView met, or null when there
     * is none.
     */
    private static ListView findList(View view)
    {
        if (view instanceof ListView)
        {
            return (ListView) view;
        }
        if (view instanceof ViewGroup)
        {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
            {
                ListView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null)
                {
                    return found;
                }
            }
        }
        return null;
    }
}
