/*
 * Runs the app under Robolectric through the VIP pay gate and the quick tour against a backend
 * server started on this machine. Each test registers a fresh user through logIn, which first
 * loads the remote template, then waits for the model's INIT and LOGIN events. It then starts
 * activities through the shared AppLauncher and checks which activity starts next, what the gate
 * shows, and whether VipManager still asks for the gate. setUp and closeApp reset billing, backend
 * and login state around each test, and the private helpers find buttons, rows and thumbnails in
 * the view tree and read the user back from the backend.
 */
package com.daltaro.paygate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.android.vending.billing.InAppBillingService;
import com.creator.unicornisland.R;
import com.daltaro.AppLauncher;
import com.daltaro.AppTestRunner;
import com.daltaro.ModelLatch;
import com.daltaro.AppUtils;
import com.daltaro.activities.QuickTourActivity;
import com.daltaro.api.ApiException;
import com.daltaro.api.callback.ApiCallback;
import com.daltaro.cinema.CinemaActivity;
import com.daltaro.fullscreen.video.FullScreenVideoActivity;
import com.daltaro.model.Model;
import com.daltaro.model.TemplateDataLoadingHelper;
import com.daltaro.model.festival.ContentReference;
import com.daltaro.model.festival.User;
import com.daltaro.model.festival.UserLogin;
import com.daltaro.net.Requests;
import com.daltaro.room.web.WebViewActivity;
import com.daltaro.verticalswipe.VerticalSwipeActivity;
import com.daltaro.vip.VipManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

import backend.BackendServer;

/**
 * The VIP pay gate (for a VIP post, and from the welcome flow) and the quick tour, for a logged-in
 * user and the Play billing stand-in (unpaid unless a test grants a purchase).
 */
@RunWith(AppTestRunner.class)
public class PayGateAndQuickTourTest
{
    /**
     * One launcher serves all activity starts of a test and is closed after it, so each test
     * begins with no activities open.
     */
    private final AppLauncher launcher = new AppLauncher();
    private BackendServer backend;

    @Before
    public void setUp() throws Exception
    {
        // Resets billing before every test so a purchase granted in an earlier test does not carry
        // over; purchases stay unpaid until grantPurchaseForTest is called.
        InAppBillingService.resetForTest();
        // start returns the server already running in this JVM, so accounts and posts persist
        // across tests, which is why every test signs up with its own email.
        backend = BackendServer.start();
        // The dormant switch is turned off because another test may have left it on, and the
        // status endpoint would then report the app as disabled.
        backend.setAppDisabled(false);
    }

    @After
    public void closeApp()
    {
        launcher.close();
        // Model is a singleton, so its login would otherwise carry into the next test.
        Model.getInstance().setUserLogin(null);
    }

    @Test
    public void thePaygateShowsTheProductsWithTheirPrices() throws Exception
    {
        Activity gate = openPaygate("paygate-products@example.com");

        ViewGroup products = (ViewGroup) gate.findViewById(R.id.pay_gate_button_container);
        // Index 0 holds the monthly product and index 1 the yearly one; each assertion's message
        // is the button text, so a failure shows what was rendered.
        assertEquals(2, products.getChildCount());
        String monthly = productButton(products, 0).getText().toString();
        String yearly = productButton(products, 1).getText().toString();
        assertTrue(monthly, monthly.contains("$4.99"));
        assertTrue(yearly, yearly.contains("$39.99"));
        // Each button holds its product's two lines (name and price, then the billing period).
        for (int i = 0; i < 2; i++)
        {
            Button button = productButton(products, i);
            assertEquals(2, button.getLineCount());
            // Both lines fit only if the button is at least as tall as its text layout plus its
            // top and bottom compound padding; for example, a layout 80 px tall with 12 px padding
            // on each side needs a height of at least 104.
            assertTrue(button.getHeight() + " < " + button.getLayout().getHeight(), button.getHeight()
                    >= button.getLayout().getHeight() + button.getCompoundPaddingTop() + button.getCompoundPaddingBottom());
        }
    }

    @Test
    public void buyingUnpaidFailsAndTheContentStaysLocked() throws Exception
    {
        Activity gate = openPaygate("paygate-unpaid@example.com");

        // Clicks the yearly product with no purchase granted, so billing reports it unpaid.
        productButton((ViewGroup) gate.findViewById(R.id.pay_gate_button_container), 1).performClick();
        launcher.runFor(1500);

        // An unpaid purchase only closes the gate: no activity starts and the gate is still
        // required.
        assertTrue(gate.isFinishing());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertTrue(VipManager.needsPaygate());
    }

    @Test
    public void aGrantedPurchaseUnlocksTheContent() throws Exception
    {
        Activity gate = openPaygate("paygate-paid@example.com");
        // The purchase is granted before the click, and for the same product that index 1 buys.
        InAppBillingService.grantPurchaseForTest("vip.yearly");

        productButton((ViewGroup) gate.findViewById(R.id.pay_gate_button_container), 1).performClick();

        // Waits up to 10 seconds for the unlocked post to open in the cinema, carrying the viewed
        // content as an extra.
        Activity next = launcher.next(10000);
        assertTrue(String.valueOf(next), next instanceof CinemaActivity);
        assertTrue(next.getIntent().hasExtra("viewed_content"));
        assertFalse(VipManager.needsPaygate());
        // Gives the app a second to report the purchase before the backend's copy of the user is
        // read.
        launcher.runFor(1000);
        assertTrue(backendUserInfo().getVip().isActive());
    }

    @Test
    public void inTheVideosRoomAVipVideoOpensThePaygateAndAFreeOneThePlayer() throws Exception
    {
        logIn("paygate-videos@example.com");
        String userId = Model.getInstance().getUserLogin().getId();
        // Adds a free video, a VIP video and a free photo to the videos room, in that order.
        backend.addPost(userId, "videos", "video", "Free clip", false);
        backend.addPost(userId, "videos", "video", "VIP clip", true);
        backend.addPost(userId, "videos", "image", "A photo", false);
        launcher.start(AppLauncher.launcherIntent());
        Activity home = launcher.next(30000);
        launcher.runFor(1000);
        launcher.tapRow((RecyclerView) home.findViewById(R.id.window_nav_list), "Videos");
        launcher.runFor(2000);

        tapThumbnail(home, "VIP clip");
        // nextStarted takes one intent off Robolectric's queue of started activities, so each
        // assertion sees only the activity started by the tap before it.
        assertEquals(VipPayGateActivity.class.getName(), nextStarted().getComponent().getClassName());
        tapThumbnail(home, "Free clip");
        assertEquals(FullScreenVideoActivity.class.getName(), nextStarted().getComponent().getClassName());

        // A row that showed the clip and is bound again to the photo no longer opens the clip.
        RecyclerView feed = (RecyclerView) home.findViewById(R.id.content_feed);
        int clip = positionOf(feed, "Free clip");
        int photo = positionOf(feed, "A photo");
        // Binds the photo's row to the clip and then back to the photo, checking that a rebind
        // replaces the clip's click handling; tapping the photo must then start nothing.
        RecyclerView.ViewHolder row = feed.findViewHolderForAdapterPosition(photo);
        feed.getAdapter().bindViewHolder(row, clip);
        feed.getAdapter().bindViewHolder(row, photo);
        row.itemView.findViewById(R.id.content_thumbnail).performClick();
        assertNull(nextStarted());
    }

    private int positionOf(RecyclerView feed, String title) throws Exception
    {
        // The loop has no bound of its own; it returns the first index whose row, as launcher.row
        // gives it with a 5000 ms wait, contains the title.
        for (int i = 0; ; i++)
        {
            if (AppLauncher.findText(launcher.row(feed, i, 5000), title) != null)
            {
                return i;
            }
        }
    }

    @Test
    public void fromTheWelcomeFlowExploreFirstGoesHomeAndTermsPrivacyAndTourOpen() throws Exception
    {
        logIn("paygate-welcome@example.com");
        // This intent opens the gate as the welcome flow does, and it is started again before each
        // click because each click leaves the gate.
        Intent welcome = new Intent(RuntimeEnvironment.getApplication(), VipPayGateActivity.class)
                .putExtra(VipPayGateActivity.IS_CALLED_FROM_TUTORIAL, true)
                .putExtra("load_from_login_screen", true);
        Activity gate = launcher.start(welcome);
        launcher.runFor(1000);
        gate.findViewById(R.id.terms).performClick();
        assertTrue(String.valueOf(launcher.current()), launcher.next(10000) instanceof WebViewActivity);

        gate = launcher.start(welcome);
        launcher.runFor(1000);
        gate.findViewById(R.id.privacy).performClick();
        assertTrue(String.valueOf(launcher.current()), launcher.next(10000) instanceof WebViewActivity);

        gate = launcher.start(welcome);
        launcher.runFor(1000);
        gate.findViewById(R.id.explore_first_button).performClick();
        assertTrue(String.valueOf(launcher.current()), launcher.next(10000) instanceof VerticalSwipeActivity);

        // The tour button is checked on a gate started without the welcome extras.
        gate = launcher.start(new Intent(RuntimeEnvironment.getApplication(), VipPayGateActivity.class));
        launcher.runFor(1000);
        gate.findViewById(R.id.take_tour_button).performClick();
        assertTrue(String.valueOf(launcher.current()), launcher.next(10000) instanceof QuickTourActivity);
    }

    @Test
    public void theQuickTourHasTwoPagesAndLeadsHomeOrToThePaygate() throws Exception
    {
        logIn("quicktour@example.com");
        Intent tour = new Intent(RuntimeEnvironment.getApplication(), QuickTourActivity.class)
                .putExtra("load_from_login_screen", true);
        Activity page = launcher.start(tour);
        launcher.runFor(500);
        ViewPager pager = (ViewPager) page.findViewById(R.id.sub_flow_pager);
        assertEquals(2, pager.getAdapter().getCount());

        // Explore first closes the tour and goes on to the home swipe screen.
        page.findViewById(R.id.sub_flow_explore_first).performClick();
        assertTrue(page.isFinishing());
        assertTrue(String.valueOf(launcher.current()), launcher.next(10000) instanceof VerticalSwipeActivity);

        page = launcher.start(tour);
        launcher.runFor(500);
        page.findViewById(R.id.sub_flow_vip_button).performClick();
        assertTrue(String.valueOf(launcher.current()), launcher.next(10000) instanceof VipPayGateActivity);
    }

    // ------------------------------------------------------------------------------------------

    /**
     * Logs a new user in and opens the pay gate for a VIP post, waiting for its products.
     */
    private Activity openPaygate(String email) throws Exception
    {
        logIn(email);
        Model model = Model.getInstance();
        // A freshly registered user must still need the gate, otherwise the tests that use this
        // gate would prove nothing.
        assertTrue(VipManager.needsPaygate());

        // The VIP post exists on the backend, while its reference is built locally with only its
        // id, VIP flag and type, without validation.
        String postId = backend.addPost(model.getUserLogin().getId(), "videos", "text", "VIP note", true);
        ContentReference post = new ContentReference.Builder().id(postId).isVip(true).type(ContentReference.TEXT)
                .buildWithoutValidation();

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VipPayGateActivity.class);
        intent.putExtra("access_type", 1);
        intent.putExtra("content_reference", post);
        Activity gate = launcher.start(intent);
        // Two seconds lets the gate load its products before the caller inspects the buttons.
        launcher.runFor(2000);
        return gate;
    }

    /**
     * Registers a new user through the model, as the login flow does, after the template is loaded.
     */
    private void logIn(String email) throws Exception
    {
        Model model = Model.getInstance();
        // Each latch is created before its triggering call, so an event fired during that call is
        // not missed.
        ModelLatch templateLoaded = new ModelLatch(Model.Event.INIT);
        TemplateDataLoadingHelper.loadRemoteInitData();
        await(templateLoaded);

        User user = new User();
        user.setEmail(email);
        user.setPassword("secret1");
        ModelLatch loggedIn = new ModelLatch(Model.Event.LOGIN);
        model.register(user);
        await(loggedIn);
        assertTrue(model.isLoggedIn());
    }

    private static void tapThumbnail(Activity home, String title)
    {
        View row = AppLauncher.findText(home.findViewById(R.id.content_feed), title);
        // Climbs from the matched text view to the first ancestor that holds a thumbnail; if the
        // title is absent, findText gives null and the loop throws.
        while (row.findViewById(R.id.content_thumbnail) == null)
        {
            row = (View) row.getParent();
        }
        row.findViewById(R.id.content_thumbnail).performClick();
    }

    private static Intent nextStarted()
    {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static Button productButton(ViewGroup products, int index)
    {
        // Returns the first Button among the product's direct children, and throws an
        // AssertionError if there is none.
        ViewGroup product = (ViewGroup) products.getChildAt(index);
        for (int i = 0; i < product.getChildCount(); i++)
        {
            if (product.getChildAt(i) instanceof Button)
            {
                return (Button) product.getChildAt(i);
            }
        }
        throw new AssertionError("No button in product " + index);
    }

    private UserLogin backendUserInfo() throws Exception
    {
        final AtomicReference<UserLogin> result = new AtomicReference<>();
        // The latch is counted down on both success and failure, so a failed request returns null
        // instead of blocking until the timeout.
        final CountDownLatch done = new CountDownLatch(1);
        Requests.getUserDetails(new ApiCallback<UserLogin>()
        {
            @Override
            public void onSuccess(UserLogin user)
            {
                result.set(user);
                done.countDown();
            }

            @Override
            public void onFailure(ApiException exception)
            {
                done.countDown();
            }
        }, AppUtils.getUserInfoUrl(), Model.getInstance().getUserLogin().getId());
        await(done);
        return result.get();
    }

    private void await(CountDownLatch latch) throws InterruptedException
    {
        // Every wait in this class is bounded at 30 seconds through the launcher.
        launcher.await(latch, 30000);
    }
}
