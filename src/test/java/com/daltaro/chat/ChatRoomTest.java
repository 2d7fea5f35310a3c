package com.daltaro.chat;

import static com.daltaro.AppLauncher.findText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ImageView;
import com.daltaro.activities.BumpedPostsActivity;
import com.daltaro.cinema.CinemaActivity;
import com.daltaro.paygate.VipPayGateActivity;
import com.daltaro.profile.ProfileFragment;
import com.daltaro.profile.ProfileWrapperActivity;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.creator.unicornisland.R;
import com.daltaro.AppLauncher;
import com.daltaro.AppTestRunner;
import com.daltaro.ModelLatch;
import com.daltaro.model.Model;
import com.daltaro.model.TemplateDataLoadingHelper;
import com.daltaro.model.festival.ViewedContent;
import com.daltaro.room.chat.ChatRoomFragment;
import com.daltaro.verticalswipe.VerticalSwipeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.List;

import backend.BackendServer;

/**
 * The chat room of the template (room "main"): its feed (ForumChatFragment) under the stage, against the backend
 * stand-in. Fan A posts; fan B, signed in, uses the app.
 */
@RunWith(AppTestRunner.class)
public class ChatRoomTest
{
    private static final String ROOM_ID = "main";
    /** The template's second chat room, where nobody posts but the empty-room test. */
    private static final String QUIET_ROOM_ID = "quiet";
    private static final long WAIT_MILLIS = 20000;
    private static int fans;

    private final AppLauncher launcher = new AppLauncher();
    private BackendServer backend;
    private String fanA;
    private String nameA;

    @Before
    public void signIn() throws Exception
    {
        backend = BackendServer.start();
        backend.setAppDisabled(false);
        Model model = Model.getInstance();
        model.setUserLogin(null);
        ModelLatch templateLoaded = new ModelLatch(Model.Event.INIT);
        TemplateDataLoadingHelper.loadRemoteInitData();
        launcher.await(templateLoaded, WAIT_MILLIS);
        int n = ++fans;
        nameA = "Ann Poster " + n;
        fanA = ModelLatch.signUp(launcher, "chat.a" + n + "." + System.nanoTime() + "@example.com", nameA);
        model.setUserLogin(null);
        ModelLatch.signUp(launcher, "chat.b" + n + "." + System.nanoTime() + "@example.com", "Bob Reader " + n);
        assertTrue(model.isLoggedIn());
    }

    @After
    public void closeApp()
    {
        backend.setMainStage(null);
        launcher.close();
        Model.getInstance().setUserLogin(null);
    }

    @Test
    public void showsTheRoomsPostsNewestFirstAndNewerOnesWhenPolled() throws Exception
    {
        backend.addPost(fanA, ROOM_ID, "poll", "a poll", false);
        backend.addPost(fanA, ROOM_ID, "quiz", "a quiz", false);
        backend.addPost(fanA, ROOM_ID, "text", "hello", false);
        String image = backend.addPost(fanA, ROOM_ID, "image", "a photo", false);
        String gif = backend.addPost(fanA, ROOM_ID, "gif", "a gif", false);
        String video = backend.addPost(fanA, ROOM_ID, "video", "a video", false);

        RecyclerView feed = openChatRoom();
        launcher.waitFor(() -> feed.getAdapter() != null && feed.getAdapter().getItemCount() >= 6, WAIT_MILLIS);
        List<ViewedContent> rows = ((ChatAdapter) feed.getAdapter()).getContents();
        assertEquals(video, rows.get(0).getContent().getId());
        assertEquals(gif, rows.get(1).getContent().getId());
        assertEquals(image, rows.get(2).getContent().getId());
        View textRow = launcher.row(feed, 3, WAIT_MILLIS);
        assertEquals("hello", ((TextView) textRow.findViewById(R.id.text)).getText().toString());
        assertEquals(nameA, ((TextView) textRow.findViewById(R.id.eventcreator_name)).getText().toString());
        assertFalse(((TextView) textRow.findViewById(R.id.eventcreator_time)).getText().toString().isEmpty());
        // A poll shows in a text row; a post of a type the app does not know takes an empty row.
        assertNull(launcher.row(feed, 4, WAIT_MILLIS).findViewById(R.id.text));
        assertEquals("a poll", ((TextView) launcher.row(feed, 5, WAIT_MILLIS).findViewById(R.id.text)).getText().toString());

        // A newer post shows after the next poll (every 5 s), at the top.
        String newer = backend.addPost(fanA, ROOM_ID, "text", "newer one", false);
        View pill = launcher.current().findViewById(R.id.new_messages_pill);
        launcher.waitFor(() -> pill.getVisibility() == View.VISIBLE || newer.equals(((ChatAdapter) feed.getAdapter())
                .getContents().get(0).getContent().getId()), WAIT_MILLIS);
        if (pill.getVisibility() == View.VISIBLE)
        {
            pill.performClick();
        }
        launcher.waitFor(() -> newer.equals(((ChatAdapter) feed.getAdapter()).getContents().get(0).getContent().getId()),
                WAIT_MILLIS);
    }

    @Test
    public void likingAPostFillsTheHeartAndCountsItUntilUnliked() throws Exception
    {
        String post = backend.addPost(fanA, ROOM_ID, "text", "like me", false);
        RecyclerView feed = openChatRoom();
        View row = rowOf(feed, post);
        row.findViewById(R.id.like_instream_container).performClick();
        assertEquals(R.drawable.heart_selected, heart(row));
        assertEquals("1", likes(row));

        // Still liked after the room is opened again.
        launcher.close();
        feed = openChatRoom();
        row = rowOf(feed, post);
        launcher.runFor(500);
        assertEquals(R.drawable.heart_selected, heart(row));
        assertEquals("1", likes(row));

        row.findViewById(R.id.like_instream_container).performClick();
        assertEquals(R.drawable.heart_deselected, heart(row));
        assertEquals("", likes(row));
    }

    @Test
    public void longPressFlagsOthersPostsAndDeletesOnesOwn() throws Exception
    {
        String othersPost = backend.addPost(fanA, ROOM_ID, "text", "flag me", false);
        String ownPost = backend.addPost(Model.getInstance().getUserLogin().getId(), ROOM_ID, "text", "delete me", false);
        String kept = backend.addPost(fanA, ROOM_ID, "text", "keep me", false);
        RecyclerView feed = openChatRoom();

        ChatActionDialogFragment actions = longPress(feed, othersPost);
        assertEquals(java.util.Arrays.asList("Like", "Flag"), actions.optionLabels);
        actions.optionsList.performItemClick(null, 1, 1);
        launcher.runFor(500);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.flag_successful),
                ShadowToast.getTextOfLatestToast());

        actions = longPress(feed, ownPost);
        assertEquals(java.util.Arrays.asList("Like", "Delete"), actions.optionLabels);
        actions.optionsList.performItemClick(null, 1, 1);
        launcher.runFor(500);
        assertEquals(-1, positionOf(feed, ownPost));

        // Opened again: the flagged post is gone for this fan, the deleted one for everyone.
        launcher.close();
        RecyclerView again = openChatRoom();
        rowOf(again, kept);
        assertEquals(-1, positionOf(again, othersPost));
        assertEquals(-1, positionOf(again, ownPost));
    }

    @Test
    public void tappingAnAuthorOpensTheirProfile() throws Exception
    {
        String post = backend.addPost(fanA, ROOM_ID, "text", "who wrote this", false);
        RecyclerView feed = openChatRoom();
        rowOf(feed, post).findViewById(R.id.avatar).performClick();

        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ProfileWrapperActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(fanA, started.getSerializableExtra("current_user"));
    }

    @Test
    public void theStageShowsTheRoomsStageContentAndOpensItWhenTapped() throws Exception
    {
        String image = backend.addPost(fanA, ROOM_ID, "image", "on stage", false);
        String vip = backend.addPost(fanA, ROOM_ID, "image", "for VIPs", true);
        String text = backend.addPost(fanA, ROOM_ID, "text", "stage words", false);
        backend.setMainStage(image);
        openChatRoom();
        View stage = chatRoom().getChildFragmentManager().findFragmentById(R.id.top_stage).getView();
        ViewGroup content = (ViewGroup) stage.findViewById(R.id.stage_content_container);
        launcher.waitFor(() -> content.findViewById(R.id.stage_imageview) != null, WAIT_MILLIS);
        tap(stage.findViewById(R.id.stage_cover));
        Intent viewer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CinemaActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(image, ((ViewedContent) viewer.getSerializableExtra(CinemaActivity.EXTRA_VIEWED_CONTENT))
                .getContent().getId());

        // VIP content opens the paywall for a fan without VIP.
        launcher.close();
        backend.setMainStage(vip);
        openChatRoom();
        View vipStage = chatRoom().getChildFragmentManager().findFragmentById(R.id.top_stage).getView();
        launcher.waitFor(() -> vipStage.findViewById(R.id.stage_imageview) != null, WAIT_MILLIS);
        tap(vipStage.findViewById(R.id.stage_cover));
        assertEquals(VipPayGateActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());

        // A text post shows its text.
        launcher.close();
        backend.setMainStage(text);
        openChatRoom();
        View textStage = chatRoom().getChildFragmentManager().findFragmentById(R.id.top_stage).getView();
        launcher.waitFor(() -> textStage.findViewById(R.id.stage_text_view) != null, WAIT_MILLIS);
        assertEquals("stage words", ((TextView) textStage.findViewById(R.id.stage_text_view)).getText().toString());

        // A cleared stage (the next poll's answer says so) shows the stay-tuned image.
        backend.setMainStage(null);
        launcher.waitFor(() -> textStage.findViewById(R.id.stage_text_view) == null
                && textStage.findViewById(R.id.stage_imageview) != null, WAIT_MILLIS);
    }

    @Test
    public void thePostsILikedListShowsOnlyThePostsTheFanLiked() throws Exception
    {
        String liked = backend.addPost(fanA, ROOM_ID, "text", "liked one", false);
        String other = backend.addPost(fanA, ROOM_ID, "text", "not liked", false);
        RecyclerView feed = openChatRoom();
        rowOf(feed, liked).findViewById(R.id.like_instream_container).performClick();
        launcher.runFor(1000);
        launcher.close();

        // Home, the profile window, then "posts I liked" in the profile's settings menu.
        openWindow("Profile");
        launcher.waitFor(() -> room(ProfileFragment.class) != null && room(ProfileFragment.class).getView() != null,
                WAIT_MILLIS);
        Toolbar toolbar = (Toolbar) room(ProfileFragment.class).getView().findViewById(R.id.toolbar);
        launcher.waitFor(() -> toolbar.getMenu().findItem(R.id.bumped_posts) != null, WAIT_MILLIS);
        toolbar.getMenu().performIdentifierAction(R.id.bumped_posts, 0);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(BumpedPostsActivity.class.getName(), started.getComponent().getClassName());
        launcher.close();
        Activity likedPosts = launcher.start(started);
        RecyclerView list = (RecyclerView) likedPosts.findViewById(R.id.live_events_list);
        launcher.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1, WAIT_MILLIS);
        assertEquals(liked, ((ChatAdapter) list.getAdapter()).getContents().get(0).getContent().getId());
        assertEquals(-1, positionOf(list, other));
    }

    @Test
    public void aRoomWithoutPostsShowsAnEmptyFeedUntilItsFirstPost() throws Exception
    {
        RecyclerView feed = openChatRoom("Quiet");
        launcher.runFor(1000);
        assertEquals(0, feed.getAdapter().getItemCount());

        // The first post shows after the next poll.
        String first = backend.addPost(fanA, QUIET_ROOM_ID, "text", "first words", false);
        assertEquals("first words", ((TextView) rowOf(feed, first).findViewById(R.id.text)).getText().toString());
    }

    /**
     * Opens the app on home and taps the chat room's window; returns the room's feed.
     */
    private RecyclerView openChatRoom() throws Exception
    {
        return openChatRoom("Chat");
    }

    /**
     * Opens the app on home and taps the window of the chat room with this title; returns the room's feed.
     */
    private RecyclerView openChatRoom(String title) throws Exception
    {
        openWindow(title);
        launcher.waitFor(() -> chatRoom() != null && chatRoom().getView() != null, WAIT_MILLIS);
        Fragment chat = chatRoom().getChildFragmentManager().findFragmentById(R.id.chat_fragment);
        return (RecyclerView) chat.getView().findViewById(R.id.live_events_list);
    }

    /**
     * Opens the app on home and taps the window with this title in the window menu, scrolled down to it.
     */
    private void openWindow(String title) throws Exception
    {
        launcher.start(AppLauncher.launcherIntent());
        Activity home = launcher.next(30000);
        assertTrue(String.valueOf(home), home instanceof VerticalSwipeActivity);
        RecyclerView windows = (RecyclerView) home.findViewById(R.id.window_nav_list);
        launcher.waitFor(() -> findText(windows, "Chat") != null, WAIT_MILLIS);
        launcher.tapRow(windows, title);
    }

    private ChatRoomFragment chatRoom()
    {
        return room(ChatRoomFragment.class);
    }

    /**
     * The room of this type the home shows, or null.
     */
    private <T extends Fragment> T room(Class<T> type)
    {
        for (Fragment fragment : ((FragmentActivity) launcher.current()).getSupportFragmentManager().getFragments())
        {
            if (type.isInstance(fragment))
            {
                return type.cast(fragment);
            }
        }
        return null;
    }

    private int positionOf(RecyclerView feed, String contentId)
    {
        List<ViewedContent> contents = ((ChatAdapter) feed.getAdapter()).getContents();
        for (int i = 0; i < contents.size(); i++)
        {
            if (contentId.equals(contents.get(i).getContent().getId()))
            {
                return i;
            }
        }
        return -1;
    }

    private View rowOf(RecyclerView feed, String contentId) throws Exception
    {
        launcher.waitFor(() -> feed.getAdapter() instanceof ChatAdapter && positionOf(feed, contentId) >= 0,
                WAIT_MILLIS);
        return launcher.row(feed, positionOf(feed, contentId), WAIT_MILLIS);
    }

    private ChatActionDialogFragment longPress(RecyclerView feed, String contentId) throws Exception
    {
        // A text post's long press is on its message bubble.
        assertTrue(rowOf(feed, contentId).findViewById(R.id.text).performLongClick());
        launcher.runFor(300);
        ChatActionDialogFragment dialog = (ChatActionDialogFragment) chatRoom().getChildFragmentManager()
                .findFragmentByTag("ChatActionFragmentDialog");
        assertNotNull(dialog);
        return dialog;
    }

    private static int heart(View row)
    {
        return shadowOf(((ImageView) row.findViewById(R.id.like_icon)).getDrawable()).getCreatedFromResId();
    }

    private static String likes(View row)
    {
        return ((TextView) row.findViewById(R.id.number_likes)).getText().toString();
    }

    private void tap(View view) throws InterruptedException
    {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 200, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 200, 0));
        launcher.runFor(300);
    }
}
