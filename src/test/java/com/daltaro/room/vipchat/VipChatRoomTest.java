/*
 * Checks the VIP chat room, opened from the home menu, for a fan and for the creator against
 * BackendServer's chat socket. Setup loads the template, signs up the creator account and marks it
 * as the creator on the backend, then signs up another fan who chats from the backend side. Each
 * test logs in its user and opens the room through openVipRoom. That method taps the menu row and
 * waits for page 2 of the vertical pager and one socket member. The test then uses the composer
 * through send and polls backend state until the room closes back to page 1.
 */
package com.daltaro.room.vipchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.creator.unicornisland.R;
import com.daltaro.AppLauncher;
import com.daltaro.AppTestRunner;
import com.daltaro.ModelLatch;
import com.daltaro.model.ComponentFacade;
import com.daltaro.model.Model;
import com.daltaro.model.TemplateDataLoadingHelper;
import com.daltaro.model.WindowGroup;
import com.daltaro.model.WindowSection;
import com.daltaro.model.room.VipChatRoom;
import com.daltaro.verticalswipe.VerticalSwipeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;

/**
 * The VIP chat room (VipFragment on the home's room page) over the chat web socket of the backend
 * stand-in, for a fan and for the creator.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class VipChatRoomTest
{
    private static final String ROOM_ID = "vip";
    /**
     * Both accounts speak from the backend side; after setUp, CREATOR is also the creator the
     * backend knows.
     */
    private static final String CREATOR = "vip.creator@example.com";
    private static final String OTHER = "vip.other@example.com";
    /**
     * Every wait here shares ModelLatch's timeout.
     */
    private static final long WAIT = ModelLatch.WAIT_MILLIS;

    private final AppLauncher launcher = new AppLauncher();
    private BackendServer backend;

    @Before
    public void setUp() throws Exception
    {
        backend = BackendServer.start();
        Model.getInstance().setUserLogin(null);
        ModelLatch templateLoaded = new ModelLatch(Model.Event.INIT);
        TemplateDataLoadingHelper.loadRemoteInitData();
        launcher.await(templateLoaded, WAIT);
        ModelLatch.signUp(launcher, CREATOR, "Creator");
        // Marked only after the sign-up above has created the account.
        backend.setCreator(CREATOR);
        // Signed up last, so this account holds the session until a test logs in another user.
        ModelLatch.signUp(launcher, OTHER, "Other fan");
    }

    @After
    public void closeApp()
    {
        launcher.close();
        Model.getInstance().setUserLogin(null);
    }

    @Test
    public void aFanChatsWithOthersAndTheCreatorReconnectsAndLeavesWhenTheEventEnds() throws Exception
    {
        // Signs up a third account and keeps its id, which outgoing chat frames must carry.
        String userId = ModelLatch.signUp(launcher, "vip.fan@example.com", "Fan");
        View room = openVipRoom();

        // Others' messages go to the chat list, the creator's to the stage caption.
        backend.chatInRoom(OTHER, ROOM_ID, "Hi everyone");
        // The view a message lands in tells whose it is: other users' text goes to the livechat
        // list and the creator's goes to vip_stage.
        launcher.waitFor(() -> AppLauncher.findText(room.findViewById(R.id.livechat_fragment), "Hi everyone") != null, WAIT);
        backend.chatInRoom(CREATOR, ROOM_ID, "Thanks for coming");
        launcher.waitFor(() -> AppLauncher.findText(room.findViewById(R.id.vip_stage), "Thanks for coming") != null, WAIT);

        // One's own message goes out and shows at once.
        send(room, "Hello from a fan");
        launcher.waitFor(() -> backend.chatReceived(ROOM_ID).contains("CHAT " + userId + " Hello from a fan"), WAIT);
        // Checked without a further wait: by the time the backend has the frame, the message is
        // already in the list.
        assertNotNull(AppLauncher.findText(room.findViewById(R.id.livechat_fragment), "Hello from a fan"));

        // A lost connection comes back by itself.
        backend.dropChatRoom(ROOM_ID);
        // dropChatRoom empties the room at once, as this assert shows; the wait below then sees
        // the app rejoin on its own.
        assertEquals(0, backend.chatMembers(ROOM_ID));
        launcher.waitFor(() -> backend.chatMembers(ROOM_ID) == 1, WAIT);

        // The creator ends the event: the room closes.
        backend.endVipEvent();
        // Taken from the current activity, since the pager belongs to home.
        ViewPager pager = (ViewPager) launcher.current().findViewById(R.id.window_vertical_pager);
        // Page 1 together with zero members means the app left both the room page and its socket.
        launcher.waitFor(() -> pager.getCurrentItem() == 1 && backend.chatMembers(ROOM_ID) == 0, WAIT);
    }

    @Test
    public void theCreatorChatsOnTheStageAndEndsTheEventFromTheMenu() throws Exception
    {
        // Armed before login, so the LOGIN event cannot fire unseen.
        ModelLatch loggedIn = new ModelLatch(Model.Event.LOGIN);
        Model.getInstance().login(CREATOR, "secret1");
        launcher.await(loggedIn, WAIT);
        View room = openVipRoom();

        // The creator's own message shows at once on the stage.
        send(room, "Welcome to the VIP event");
        launcher.waitFor(() -> AppLauncher.findText(room.findViewById(R.id.vip_stage), "Welcome to the VIP event") != null, WAIT);

        // Read before the tap, so the check below demands exactly one more end.
        int ends = backend.vipEventEnds();
        room.findViewById(R.id.action_close_vip_session).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // The close action asks for confirmation, and only the positive button ends the event.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        ViewPager pager = (ViewPager) launcher.current().findViewById(R.id.window_vertical_pager);
        launcher.waitFor(() -> pager.getCurrentItem() == 1 && backend.chatMembers(ROOM_ID) == 0, WAIT);
        launcher.waitFor(() -> backend.vipEventEnds() == ends + 1, WAIT);
    }

    /**
     * Opens home (the session restored by the launcher) and taps the VIP window of the menu;
     * returns the room once its socket joined.
     */
    private View openVipRoom() throws Exception
    {
        launcher.start(AppLauncher.launcherIntent());
        // Waits up to 30 seconds for the activity that follows the launcher intent, which must be
        // home.
        Activity home = launcher.next(30000);
        assertTrue(String.valueOf(home), home instanceof VerticalSwipeActivity);
        // Gives home a second of main-loop time before its menu is used.
        launcher.runFor(1000);

        RecyclerView menu = (RecyclerView) home.findViewById(R.id.window_nav_list);
        launcher.tapRow(menu, vipWindowTitle());

        ViewPager pager = (ViewPager) home.findViewById(R.id.window_vertical_pager);
        // Page 2 with one socket member marks the room as open and joined.
        launcher.waitFor(() -> pager.getCurrentItem() == 2 && backend.chatMembers(ROOM_ID) == 1, WAIT);
        // Returns the root view of the window holding vip_content, so callers can find any view on
        // that screen.
        return home.findViewById(R.id.vip_content).getRootView();
    }

    /**
     * Gives the title of the first menu window whose destination is a VipChatRoom; tapRow finds
     * the row by this text.
     */
    private static String vipWindowTitle()
    {
        for (WindowSection section : ComponentFacade.getWindowMenu())
        {
            for (WindowGroup group : section.getWindowGroups())
            {
                if (group.getActiveWindow().getDestination() instanceof VipChatRoom)
                {
                    return group.getActiveWindow().getTitle();
                }
            }
        }
        throw new AssertionError("The template has no VIP chat room");
    }

    private static void send(View room, String text)
    {
        ((EditText) room.findViewById(R.id.composer_input_et)).setText(text);
        // Fills the composer and presses send; callers then wait on the backend or the stage for
        // the result.
        room.findViewById(R.id.composer_send_button).performClick();
    }
}
