/*
 * Hosts a vertical pager of up to three pages: the top navigation room at page 0, a fixed
 * navigation fragment at page 1 and a replaceable bottom room at page 2. It acts as the
 * presenter's view. The presenter chooses rooms and pages, and the activity builds room fragments
 * from their handler classes and drives the adapter and pager. Lifecycle methods tie the
 * presenter's subscriptions to start and stop, and the logout listener to resume and pause. Deep
 * links arrive from launch and new intents, from the Branch session and from the mediator's
 * external-link stream.
 */
package com.daltaro.verticalswipe;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewTreeObserver;

import com.creator.unicornisland.R;
import com.daltaro.AppUtils;
import com.daltaro.model.Background;
import com.daltaro.model.Model;
import com.daltaro.model.room.Room;
import com.daltaro.model.room.WindowNavigationMediator;
import com.daltaro.room.RoomReceiver;
import com.daltaro.thirdparty.verticalviewpager.VerticalViewPager;
import com.daltaro.transition.ParallaxPageTransformer;
import com.daltaro.utils.DeepLinkHandler;
import com.daltaro.view.animation.CircularRevealAnimator;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.branch.referral.Branch;

import java.lang.ref.WeakReference;

/**
 * T is the kind of fragment the room handler classes are cast to: a support Fragment that can
 * receive a Room.
 */
public class VerticalSwipeActivity<T extends Fragment & RoomReceiver<Room>> extends AppCompatActivity
        implements VerticalSwipeView {

    public static final int REVEAL_ANIMATION_DELAY = 200;
    public static final int REVEAL_ANIMATION_DURATION = 1000;

    private ViewPager verticalViewPager;
    private VerticalSwipePresenter presenter;
    private DeepLinkHandler deepLinkManager;
    private Disposable externalLinkSubscription;
    private int animationPivotX;
    private int animationPivotY;
    private VerticalPagerAdapter verticalPagerAdapter;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_window_home);

        verticalViewPager = (VerticalViewPager) findViewById(R.id.window_vertical_pager);
        // The adapter must be attached before the presenter is built, because the presenter's
        // constructor immediately sets the top room and selects page 1 through this view.
        verticalPagerAdapter = new VerticalPagerAdapter(getSupportFragmentManager());
        verticalViewPager.setPageTransformer(true, new ParallaxPageTransformer(this));
        verticalViewPager.setOverScrollMode(View.OVER_SCROLL_NEVER);
        verticalViewPager.setAdapter(verticalPagerAdapter);

        presenter = new VerticalSwipePresenter(this);
        deepLinkManager = new DeepLinkHandler(this);
        deepLinkManager.handleIntent(getIntent());

        // The reveal starts from these coordinates, and a missing extra defaults to 0.
        animationPivotX = getIntent().getIntExtra("reveal_pivot_x", 0);
        animationPivotY = getIntent().getIntExtra("reveal_pivot_y", 0);

        externalLinkSubscription = WindowNavigationMediator.getInstance().addExternalLinkListener(new DeepLinkConsumer(deepLinkManager));

        // The reveal or plain show runs only on first creation, not when the activity is rebuilt
        // from saved state.
        if (savedInstanceState == null) {
            boolean revealAnimation = getIntent().getBooleanExtra("reveal_home_screen", false);
            presenter.showInitialView(revealAnimation);
        }
    }

    @Override
    public void startRevealAnimation() {

        // The view needs its layout width before calling circularReveal.
        ViewTreeObserver viewTreeObserver = verticalViewPager.getViewTreeObserver();
        if (viewTreeObserver.isAlive()) {

            // The root gets its background before the pager is revealed over it.
            Background background = (Background) getIntent().getSerializableExtra("background_url");
            background.stylizeViewBackground(findViewById(R.id.window_root));

            // The reveal is deferred until the next global layout, when the pager has its size.
            viewTreeObserver.addOnGlobalLayoutListener(new LayoutListener(this));
        }
    }

    private void circularRevealActivity() {
        // Reveals the pager in a circle from the pivot read in onCreate, over
        // REVEAL_ANIMATION_DURATION (1000 ms).
        CircularRevealAnimator.reveal(verticalViewPager, animationPivotX, animationPivotY, REVEAL_ANIMATION_DURATION);
    }

    @Override
    public void showViewPager() {
        verticalViewPager.setVisibility(View.VISIBLE);
    }

    @Override
    public void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent means later getIntent calls, such as the Branch session in
        // onStart, read this intent's data.
        setIntent(intent);
        deepLinkManager.handleIntent(intent);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Each start opens a Branch session for the current intent, then subscribes the presenter.
        // onStop undoes the subscription.
        createBranchSession();
        presenter.subscribe();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The logout listener is registered only while the activity is resumed and is removed in
        // onPause.
        Model.getInstance().addListener(logoutListener, Model.Event.LOGOUT);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Model.getInstance().removeListener(logoutListener, Model.Event.LOGOUT);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (presenter != null) {
            presenter.unsubscribe();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The mediator's link relay takes one listener at a time, so this one is removed for the
        // next instance.
        externalLinkSubscription.dispose();
    }

    /**
     * Sets the view for the top-most room (Window Navigation).
     *
     * @param roomHandler   Class of a room fragment handler.
     * @param rooms         Window Navigation room containing configuration.
     * @throws IllegalAccessException if the default constructor is not accessible.
     * @throws InstantiationException  if it is not instantiable.
     */
    @Override
    public void setTopRoomView(Class<?> roomHandler, Room rooms)
            throws IllegalAccessException, InstantiationException {

        // Erasure makes this cast check only Fragment. setRoom goes through RoomReceiver, so a
        // handler class that is not a RoomReceiver throws ClassCastException there. newInstance
        // needs an accessible no-argument constructor.
        T roomView = (T) roomHandler.newInstance();
        roomView.setRoom(rooms);
        verticalPagerAdapter.setTopFragment(roomView);
        // Once a top room exists, the adapter's count becomes 2, or 3 with a bottom room, so the
        // pager must be told to re-query.
        verticalPagerAdapter.notifyDataSetChanged();
    }

    /**
     * Sets the view for a lower room (Main Feed, Market, Profile, etc).
     *
     * @param fragmentClass  Class of a room fragment handler.
     * @param room  Room containing its configuration.
     * @throws IllegalAccessException if the default constructor is not accessible.
     * @throws InstantiationException  if it is not instantiable.
     */
    @Override
    public void setRoomView(Class<?> fragmentClass, Room room)
            throws IllegalAccessException, InstantiationException {
        T roomView = (T) fragmentClass.newInstance();
        roomView.setRoom(room);
        // The old bottom fragment gets POSITION_NONE from the adapter, so this refresh replaces
        // page 2 with the new room.
        verticalPagerAdapter.setBottomFragment(roomView);
        verticalPagerAdapter.notifyDataSetChanged();
    }

    /**
     * Removes the view for a lower room (Main Feed, Market, Profile, etc).
     */
    @Override
    public void removeRoomView() {
        // Dropping the bottom slot takes the count from 3 to 2, and the refresh removes page 2.
        verticalPagerAdapter.removeBottomFragment();
        verticalPagerAdapter.notifyDataSetChanged();
    }

    @Override
    public void setSelectedPage(int page) {
        verticalViewPager.setCurrentItem(page);
    }

    @Override
    public int getSelectedPage() {
        return verticalViewPager.getCurrentItem();
    }

    @Override
    public void onBackPressed() {
        // The presenter decides whether back changes page or falls through to navigateBack.
        presenter.handleBack();
    }

    @Override
    public void navigateBack() {
        // Calls the activity's default back handling, bypassing the override above.
        super.onBackPressed();
    }

    /**
     * A logout (the profile room's menu) leads to the login page, as it does from the pages that
     * extend BaseActivity.
     */
    private final Model.ModelListener logoutListener = new Model.ModelListener() {
        @Override
        public void onModelChanged(Model model, Model.Event event, Object arg) {
            // Any LOGOUT event opens the login page and closes this activity.
            AppUtils.openLoginPage();
            finish();
        }

        @Override
        public void onModelFailure(Model model, Model.Event event, Throwable t) {
        }
    };

    private void createBranchSession() {
        // The listener publishes any "deeplink" parameter of the link that opened the app to the
        // mediator, where DeepLinkConsumer picks it up.
        Branch.getInstance().initSession(
                new VerticalSwipePresenter.DeepLinkListener(),
                getIntent().getData(),
                this
        );
    }

    /**
     * Holds the activity only weakly, so a listener still waiting on layout does not keep a
     * destroyed activity in memory.
     */
    private static class LayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

        private WeakReference<VerticalSwipeActivity> activityRef;

        private LayoutListener(VerticalSwipeActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onGlobalLayout() {
            VerticalSwipeActivity activity = activityRef.get();
            if (activity != null) {
                // Posts the reveal REVEAL_ANIMATION_DELAY (200 ms) after the first layout, then
                // removes itself so the reveal is scheduled only once.
                Handler h = new Handler();
                h.postDelayed(new RevealRunnable(activity), REVEAL_ANIMATION_DELAY);

                ViewTreeObserver observer = activity.verticalViewPager.getViewTreeObserver();
                observer.removeOnGlobalLayoutListener(this);
            }
        }
    }

    /**
     * Also holds the activity weakly. If the activity is gone when the delay ends, nothing runs.
     */
    private static class RevealRunnable implements Runnable {

        private WeakReference<VerticalSwipeActivity> activityRef;

        private RevealRunnable(VerticalSwipeActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

         @Override
        public void run() {
             VerticalSwipeActivity activity = activityRef.get();
             if (activity != null) {
                 activity.circularRevealActivity();
             }
        }
    }

    /**
     * Forwards each link string from the mediator's external-link stream to the deep-link handler.
     * A non-String item throws ClassCastException in accept.
     */
    private static class DeepLinkConsumer implements Consumer {

        private DeepLinkHandler deepLinkManager;

        @Override
        public void accept(Object o) throws Exception {
            openDeepLink((String) o);
        }

        private DeepLinkConsumer(DeepLinkHandler deepLinkManager) {
            this.deepLinkManager = deepLinkManager;
        }

        public void openDeepLink(String s) throws Exception {
            deepLinkManager.handleLinkString(s);
        }
    }
}
