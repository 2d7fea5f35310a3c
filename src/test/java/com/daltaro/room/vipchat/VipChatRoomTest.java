package com.daltaro.room.vipchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.creator.unicornisland.R;
import com.daltaro.AppLauncher;
import com.daltaro.model.ComponentFacade;
import com.daltaro.model.Model;
import com.daltaro.model.TemplateDataLoadingHelper;
import com.daltaro.model.WindowGroup;
import com.daltaro.model.WindowSection;
import com.daltaro.model.festival.User;
import com.daltaro.model.room.Room;
import com.daltaro.model.room.VipChatRoom;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.daltaro.AppTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import backend.BackendServer;

/**
 * The VIP chat room (VipFragment) over the chat web socket of the backend stand-in.
 */
@RunWith(AppTestRunner.class)
public class VipChatRoomTest
{
    private static final String ROOM_ID = "vip";
    private static final long WAIT_MILLIS = 20000;

    private final AppLauncher launcher = new AppLauncher();
    private ActivityController<Host> host;
    private BackendServer backend;

    /**
     * Shows the template's VIP room the way the home pager does: a VipFragment given its room.
     */
    public static class Host extends AppCompatActivity
    {
        @Override
        protected void onCreate(Bundle savedInstanceState)
        {
            super.onCreate(savedInstanceState);
            FrameLayout container = new FrameLayout(this);
            container.setId(R.id.content_container);
            setContentView(container);
            VipFragment fragment = new VipFragment();
            fragment.setRoom(templateRoom());
            getSupportFragmentManager().beginTransaction().replace(R.id.content_container, fragment).commitNow();
        }
    }

    @Before
    public void logIn() throws Exception
    {
        backend = BackendServer.start();
        Model model = Model.getInstance();
        model.setUserLogin(null);
        CountDownLatch templateLoaded = new CountDownLatch(1);
        model.addListener(new Latch(templateLoaded), Model.Event.INIT);
        TemplateDataLoadingHelper.loadRemoteInitData();
        await(templateLoaded);
        register("vip.creator@example.com", "secret1");
        backend.setCreator("vip.creator@example.com");
        register("vip.other@example.com", "secret1");
        register("vip.fan@example.com", "secret1");
        assertTrue(model.isLoggedIn());
    }

    @After
    public void closeRoom()
    {
        if (host != null)
        {
            host.pause().stop().destroy();
        }
        Model.getInstance().setUserLogin(null);
    }

    @Test
    public void chatsWithOthersAndTheCreatorAndReconnectsAfterADrop() throws Exception
    {
        host = Robolectric.buildActivity(Host.class).setup();
        View room = host.get().getWindow().getDecorView();
        waitFor(() -> backend.chatMembers(ROOM_ID) == 1);

        // Others' messages go to the chat list, the creator's to the stage caption.
        backend.chatInRoom("vip.other@example.com", ROOM_ID, "Hi everyone");
        waitFor(() -> findText(room, "Hi everyone") != null);
        backend.chatInRoom("vip.creator@example.com", ROOM_ID, "Thanks for coming");
        waitFor(() -> findText(room, "Thanks for coming") != null);
        assertTrue(isInside(findText(room, "Thanks for coming"), R.id.vip_stage));

        // One's own message goes out and shows at once.
        ((EditText) room.findViewById(R.id.composer_input_et)).setText("Hello from a fan");
        room.findViewById(R.id.composer_send_button).performClick();
        String userId = Model.getInstance().getUserLogin().getId();
        waitFor(() -> backend.chatReceived(ROOM_ID).contains("CHAT " + userId + " Hello from a fan"));
        waitFor(() -> findText(room.findViewById(R.id.livechat_fragment), "Hello from a fan") != null);

        // A lost connection comes back by itself.
        backend.dropChatRoom(ROOM_ID);
        assertEquals(0, backend.chatMembers(ROOM_ID));
        waitFor(() -> backend.chatMembers(ROOM_ID) == 1);
    }

    private static VipChatRoom templateRoom()
    {
        for (WindowSection section : ComponentFacade.getWindowMenu())
        {
            for (WindowGroup group : section.getWindowGroups())
            {
                Room destination = group.getActiveWindow().getDestination();
                if (destination instanceof VipChatRoom)
                {
                    return (VipChatRoom) destination;
                }
            }
        }
        throw new AssertionError("The template has no VIP chat room");
    }

    private void register(String email, String password) throws InterruptedException
    {
        Model model = Model.getInstance();
        User user = new User();
        user.setEmail(email);
        user.setPassword(password);
        CountDownLatch loggedIn = new CountDownLatch(1);
        model.addListener(new Latch(loggedIn), Model.Event.LOGIN);
        model.register(user);
        await(loggedIn);
    }

    private void await(CountDownLatch latch) throws InterruptedException
    {
        long end = System.currentTimeMillis() + WAIT_MILLIS;
        while (latch.getCount() > 0 && System.currentTimeMillis() < end)
        {
            launcher.runFor(50);
        }
    }

    private void waitFor(Callable<Boolean> condition) throws Exception
    {
        long end = System.currentTimeMillis() + WAIT_MILLIS;
        while (!condition.call())
        {
            assertTrue("not within " + WAIT_MILLIS + " ms", System.currentTimeMillis() < end);
            launcher.runFor(50);
        }
    }

    private static boolean isInside(View view, int ancestorId)
    {
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null)
        {
            if (v.getId() == ancestorId)
            {
                return true;
            }
        }
        return false;
    }

    private static TextView findText(View view, String text)
    {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text))
        {
            return (TextView) view;
        }
        if (view instanceof ViewGroup)
        {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
            {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null)
                {
                    return found;
                }
            }
        }
        return null;
    }

    private static final class Latch implements Model.ModelListener
    {
        private final CountDownLatch latch;

        Latch(CountDownLatch latch)
        {
            this.latch = latch;
        }

        @Override
        public void onModelChanged(Model model, Model.Event event, Object arg)
        {
            model.removeListener(this, event);
            latch.countDown();
        }

        @Override
        public void onModelFailure(Model model, Model.Event event, Throwable t)
        {
            model.removeListener(this, event);
            latch.countDown();
        }
    }
}
