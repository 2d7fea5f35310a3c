package com.daltaro.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.creator.unicornisland.R;
import com.daltaro.AppLauncher;
import com.daltaro.AppTestRunner;
import com.daltaro.activities.NotificationListActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import backend.BackendServer;

/**
 * The notification list, opened from the bell on one's own profile, against the backend stand-in.
 */
@RunWith(AppTestRunner.class)
public class NotificationListTest
{
    private SignedInApp app;
    private BackendServer backend;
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
    public void listsBumpsAndLikesMarksThemReadRefreshesAndFollowsTheTappedOnesLink() throws Exception
    {
        String fanId = app.signUp("fan" + tag + "@example.com", "Fan", null);
        app.chooseUsername("fan_" + tag.substring(tag.length() - 8));
        String myId = app.signUp("noticed" + tag + "@example.com", "Noticed", null);
        String postId = backend.addPost(myId, "chat", "image", "My photo", false);
        backend.bumpUser(fanId, myId);

        Activity profile = app.startProfile("current_user");
        // The bell's badge counts the unread notifications.
        TextView badge = (TextView) profile.findViewById(R.id.notification_badge_text);
        app.waitFor(() -> badge.getVisibility() == View.VISIBLE && "1".equals(badge.getText().toString()));
        profile.findViewById(R.id.profile_notification_icon).performClick();
        Activity list = app.launcher.next(SignedInApp.WAIT_MILLIS);
        assertTrue(String.valueOf(list), list instanceof NotificationListActivity);
        String bumped = "fan_" + tag.substring(tag.length() - 8) + " bumped you";
        app.waitFor(() -> AppLauncher.findText(list.getWindow().getDecorView(), bumped) != null);
        app.waitFor(() -> backend.unreadNotifications(myId) == 0);

        // A like comes in; pulling the list down shows it on top.
        backend.likePost(fanId, postId);
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) list.findViewById(R.id.notification_list_swipe_refresh);
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
        RecyclerView rows = (RecyclerView) list.findViewById(R.id.notification_list_rv);
        app.waitFor(() -> rows.getAdapter().getItemCount() == 2 && !swipe.isRefreshing());
        app.waitFor(() -> backend.unreadNotifications(myId) == 0);
        TextView first = (TextView) rows.getChildAt(0).findViewById(R.id.notification_list_message);
        assertTrue(first.getText().toString(), first.getText().toString().endsWith("liked your post"));

        // Tapping the bump follows its deep link to the fan's profile.
        rows.getChildAt(1).findViewById(R.id.notification_list_container).performClick();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ProfileWrapperActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(fanId, opened.getStringExtra("current_user"));

        // Once the list has been seen, one's own profile shows no badge.
        TextView seen = (TextView) app.startProfile("current_user").findViewById(R.id.notification_badge_text);
        app.launcher.runFor(2000);
        assertEquals(View.INVISIBLE, seen.getVisibility());
    }
}
