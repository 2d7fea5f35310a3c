/*
 * Hosts a VIP chat room screen: it reads the room from its arguments, wires child chat, composer
 * and stage fragments to a socket chat controller, and styles the toolbar, title and error toast
 * from the VIP forum screen config. Lifecycle and visibility callbacks connect, disconnect or stop
 * the socket controller and pass visibility to a VipPresenter for tracking. A global layout
 * listener spots the soft keyboard and collapses the stage, while a custom root layout sends every
 * touch to a vertical scroll handler and closes the keyboard for touches above the composer. The
 * nested helpers hold the fragment only weakly.
 */
package com.daltaro.room.vipchat;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.creator.unicornisland.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.daltaro.AppUtils;
import com.daltaro.UiHelper;
import com.daltaro.activities.CollapsibleStageController;
import com.daltaro.activities.StageAnimator;
import com.daltaro.chat.ForumChatFragment;
import com.daltaro.composer.ComposerFragment;
import com.daltaro.fragments.StageFragment;
import com.daltaro.model.CloseButton;
import com.daltaro.model.ComponentFacade;
import com.daltaro.model.Model;
import com.daltaro.model.Screen;
import com.daltaro.model.TemplateImageHelper;
import com.daltaro.model.festival.EndVipButton;
import com.daltaro.model.festival.ErrorToast;
import com.daltaro.model.room.VipChatRoom;
import com.daltaro.room.RoomReceiver;
import com.daltaro.utils.ForumChatController;
import com.daltaro.utils.ScrollTouchHandler;
import com.daltaro.utils.SheetStateCallback;

import java.lang.ref.WeakReference;

public class VipFragment extends Fragment implements RoomReceiver<VipChatRoom>, VipView {
    /**
     * Argument key under which setRoom stores the room for onCreateView to read back.
     */
    private static final String ROOM_KEY = "ROOM_KEY";
    /**
     * Last value given to setUserVisibleHint, so onResume can tell the presenter whether the page
     * is showing.
     */
    private boolean isVisibleToUser;

    private View rootView;
    private Toolbar toolbar;
    private TextView screenTitle;
    private TextView errorView;

    private VipFeedLayout vipFeedLayout;
    private View vipChatTint;
    private ScrollTouchHandler verticalTouchListenerHelper;
    private ImageView vipLiveIcon;

    private ForumChatFragment forumChatFragment;
    private ComposerFragment composerFragment;
    private StageFragment stageFragment;

    private Animatable swipeDrawable;
    private StageAnimator chatScrollCallback;

    private Screen.ForumScreen forumScreen;
    /**
     * Stays null unless the screen's network layer is the web socket one, which is why the
     * lifecycle methods null-check it.
     */
    private ForumChatController socketForumManager;
    private Model model = Model.getInstance();
    private VipPresenter vipPresenter;

    @Override
    public void setRoom(VipChatRoom room) {
        Bundle args = new Bundle();
        args.putSerializable(ROOM_KEY, room);
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_vip_chat, container, false);
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new KeyboardLayoutListener(this));

        // Must run before setLiveChat and the stage wiring below, which use the child fragments
        // found here.
        initViews();

        vipFeedLayout.setFragment(this);

        forumScreen = ComponentFacade.getVipForumScreen();
        Bundle args = getArguments();
        VipChatRoom room = null;
        if (args != null && args.get(ROOM_KEY) != null) {
            room = (VipChatRoom) args.get(ROOM_KEY);
        }
        String roomId = room.getId();
        // Creates socketForumManager, so it must come before handleEvent on the next lines passes
        // it on.
        setLiveChat(roomId);

        forumScreen.getBackground().stylizeViewBackground(rootView);

        stylizeScreenTitle();
        stylizeErrorView();

        setToolBar();

        forumChatFragment.handleEvent(socketForumManager);

        // The controller and the animator refer to each other: the animator is built on the
        // controller and then handed back to it, and the stage fragment gets the same controller.
        CollapsibleStageController collapsibleStageController = new SheetStateCallback(stageFragment);
        chatScrollCallback = new StageAnimator(collapsibleStageController);
        collapsibleStageController.setStageAnimator(chatScrollCallback);
        stageFragment.setCollapsibleStageController(collapsibleStageController);

        // Touches seen by VipFeedLayout are fed through this handler into the same stage animator.
        verticalTouchListenerHelper = new ScrollTouchHandler(chatScrollCallback);

        // Built last, so onResume and setUserVisibleHint can only use it once the view exists.
        vipPresenter = new VipPresenter(forumScreen, room);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sends a tracking ping only if the page is also visible; setUserVisibleHint covers the
        // case where it becomes visible later.
        vipPresenter.onResumeVisibility(isResumed(), isVisibleToUser);
        // Reconnects only when this page is the one shown, so hidden pages stay offline.
        if (socketForumManager != null && getUserVisibleHint()) {
            socketForumManager.reconnect();
        }
        // The swipe indicator animation runs only between onResume and onPause.
        swipeDrawable.start();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (socketForumManager != null) {
            socketForumManager.disconnect();
        }
        swipeDrawable.stop();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (socketForumManager != null) {
            socketForumManager.stop();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.isVisibleToUser = isVisibleToUser;
        // The presenter is only created in onCreateView, so it is only used once the fragment is
        // resumed; the keyboard is hidden when the page leaves the screen.
        if (isResumed()) {
            vipPresenter.onResumeVisibility(isResumed(), isVisibleToUser);
            vipPresenter.onVisibilityChanged(isVisibleToUser);
            if (!isVisibleToUser) {
                AppUtils.hideKeyboardForActivity(getActivity());
            }
        }

        // Runs whether or not the fragment is resumed: shown pages reconnect, hidden pages stop
        // the controller.
        if (socketForumManager != null) {
            if (isVisibleToUser) {
                socketForumManager.reconnect();
            }
            else {
                socketForumManager.stop();
            }
        }
    }

    @Override
    public void setErrorToastVisibility(final boolean visible) {
        // Does nothing if the view already has the wanted state; off the main thread the change is
        // posted to the UI thread, and it is dropped if no activity is attached.
        if (errorView.getVisibility() != ((visible) ? View.VISIBLE : View.GONE)) {
            if (AppUtils.isMainThread()) {
                errorView.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
            else if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        errorView.setVisibility(visible ? View.VISIBLE : View.GONE);
                    }
                });
            }
        }
    }

    /**
     * The event is over: the room closes as its close button does, back to the window navigation.
     */
    @Override
    public void closeVipScreen() {
        if (getActivity() != null) {
            getActivity().onBackPressed();
        }
    }

    @Override
    public void setCloseVipButton() {

        // Shows the menu item that setToolBar inflated, then labels its button from the end-VIP
        // config.
        toolbar.getMenu().findItem(R.id.item_close_vip_session).setVisible(true);

        Button button = (Button) rootView.findViewById(R.id.action_close_vip_session);
        button.setText(forumScreen.getEndVipButton().getTextTitle());
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The controller decides whether to show the dialog; showCloseVipDialog is the
                // view side it can call.
                socketForumManager.showCloseDialog();
            }
        });
    }

    @Override
    public void showCloseVipDialog() {
        EndVipButton endVipButton = forumScreen.getEndVipButton();

        // The listener holds the fragment weakly, so an open dialog does not keep a destroyed
        // fragment alive.
        UiHelper.showConfirmDialog(getActivity(),
                endVipButton.getTextTitle(),
                endVipButton.getGetTextConfirmationBody(),
                endVipButton.getTextConfirmationTitle(),
                new CloseDialogListener(this)
        );
    }

    @Override
    public void startAnimation(boolean show, Animation.AnimationListener animationListener) {
        // show true plays the untint animation, which reveals the chat; false plays the tint.
        Animation animation = getTintingAnimation(show ? R.anim.vip_chat_untint : R.anim.vip_chat_tint);
        animation.setAnimationListener(animationListener);
        vipChatTint.startAnimation(animation);
    }

    @Override
    public void hideChat() {
        // A visible, clickable tint covers the chat and absorbs touches so the chat below cannot
        // be used.
        vipChatTint.setVisibility(View.VISIBLE);
        vipChatTint.setClickable(true);
    }

    @Override
    public void showChat() {
        vipChatTint.setVisibility(View.GONE);
        vipChatTint.setClickable(false);
    }

    private void initViews() {
        FragmentManager fragmentManager = getChildFragmentManager();
        forumChatFragment = (ForumChatFragment) fragmentManager.findFragmentById(R.id.livechat_fragment);
        composerFragment = (ComposerFragment) fragmentManager.findFragmentById(R.id.composer_fragment);
        stageFragment = (StageFragment) fragmentManager.findFragmentById(R.id.vip_stage);

        // Views
        vipFeedLayout = (VipFeedLayout) rootView.findViewById(R.id.vip_content);
        toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        screenTitle = (TextView) rootView.findViewById(R.id.screen_title);
        errorView = (TextView) rootView.findViewById(R.id.connection_progress_view);
        vipChatTint = rootView.findViewById(R.id.vip_chat_tint);
        vipLiveIcon = (ImageView) rootView.findViewById(R.id.vip_live_icon);
        ImageView swipeUpImage = (ImageView) rootView.findViewById(R.id.swipe_indicator_top);
        // Assumes the layout gives this image an animatable drawable; onResume and onPause start
        // and stop it.
        swipeDrawable = (Animatable) swipeUpImage.getDrawable();
        View stageAndChatContainer = rootView.findViewById(R.id.chat_and_composer_container);
        // The container is handed to the stage fragment as its touch delegator view.
        stageFragment.setTouchDelegatorView(stageAndChatContainer);
    }

    private void stylizeErrorView() {
        ErrorToast errorToast = Model.getInstance().getInitData().getErrorToast();

        UiHelper.applyStyle(errorView, errorToast.getFontTitle(), errorToast.getColorTitle());

        errorToast.getBackground().stylizeViewBackground(errorView);
    }

    private void stylizeScreenTitle() {
        UiHelper.applyStyle(screenTitle, forumScreen.getFontTitleVip(), forumScreen.getColorTitleVip());
        screenTitle.setText(forumScreen.getVipTitle());
    }

    @Override
    public void setToolBar() {
        // Inflates the menu on every call, so calling it twice adds the items again.
        toolbar.inflateMenu(R.menu.menu_vip_screen);

        CloseButton closeButton = forumScreen.getCloseButton();

        // Without a close button in config the toolbar has no navigation icon or back action; the
        // remote image falls back to the local x icon.
        if (closeButton != null) {
            Drawable closeDrawable = TemplateImageHelper.getRemoteImage(closeButton.getImageForeground(),
                    R.drawable.x_icon);

            toolbar.setNavigationIcon(closeDrawable);

            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().onBackPressed();
                }
            });
        }


        ComponentFacade.getVipForumScreen().getNavigationBarAppearance()
                .getBackground().stylizeViewBackground(toolbar);

        // Chooses the live indicator image that matches the screen density and loads it
        // asynchronously.
        String resUrl = UiHelper.getImageUrlForDensity(forumScreen.getVipLiveIndicatorIcon().getImageSet());
        ImageLoader.getInstance().displayImage(resUrl, vipLiveIcon);

    }

    private void onKeyboardOpened() {
        chatScrollCallback.collapse();
    }

    private void closeKeyboard() {
        AppUtils.hideKeyboardForActivity(getActivity());
    }

    private Animation getTintingAnimation(int animRes) {
        Animation animation = AnimationUtils.loadAnimation(getContext(), animRes);
        // Keeps the view in the animation's end state, so the tint stays shown or hidden after it
        // ends.
        animation.setFillAfter(true);
        return animation;
    }


    private void setLiveChat(String roomId) {
        // Shows the empty state until the feed receives messages.
        forumChatFragment.getFeedAdapter().showEmptyView();
        // Compares against a fixed source name; any other network layer leaves socketForumManager
        // null.
        if ("webSocket.networkLayer".equals(forumScreen.getNetworkLayerSource().getName())) {
            socketForumManager = ForumChatController.create(forumChatFragment, composerFragment, stageFragment,
                    AppUtils.getAndroidId(getContext().getApplicationContext()),
                    roomId,
                    forumScreen.getNetworkResources(),
                    model.getUserLogin(),
                    this);
        }
        // The composer is set up whether or not a socket controller was created.
        composerFragment.setComposerScreen(forumScreen.getComposer(), forumScreen.getNetworkResources(), true);
    }

    private static class CloseDialogListener implements DialogInterface.OnClickListener {
        private WeakReference<VipFragment> fragmentRef;

        private CloseDialogListener(VipFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            VipFragment vipFragment = fragmentRef.get();
            if (vipFragment != null) {
                switch (which) {
                    // Only the positive button ends the event through the controller; every other
                    // button just dismisses the dialog.
                    case DialogInterface.BUTTON_POSITIVE:
                        vipFragment.socketForumManager.closeVipEvent();
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                    default:
                        dialog.dismiss();
                        break;
                }
            }
        }
    }

    private static class KeyboardLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
        private WeakReference<VipFragment> fragmentRef;

        private int viewHeight;
        private int keyboardHeight;
        /**
         * A value of -1 marks that no layout has been measured yet, so the first pass only records
         * a baseline.
         */
        private int previousKeyboardHeight = -1;

        private KeyboardLayoutListener(VipFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }


        @Override
        public void onGlobalLayout() {
            VipFragment vipFragment = fragmentRef.get();
            if (vipFragment != null) {
                View view = vipFragment.rootView;

                viewHeight = view.getHeight();
                int heightMinusKeyboard = viewHeight;
                int availableHeight = view.getRootView().getHeight();
                // The keyboard height is the window root height minus this fragment's view height;
                // e.g. a 1920 root with a 1920 view gives 0, and after the keyboard shrinks the
                // view to 1100 it gives 820.
                keyboardHeight = availableHeight - heightMinusKeyboard;

                boolean isInitialLayout = previousKeyboardHeight < 0;
                if (isInitialLayout) {
                    previousKeyboardHeight = keyboardHeight;
                }

                // A rise over the last recorded height, e.g. 0 to 820, counts as the keyboard
                // opening and collapses the stage; a drop only lowers the baseline, so the next
                // open is seen again.
                boolean keyboardVisible = keyboardHeight > previousKeyboardHeight;
                if (keyboardVisible) {
                    vipFragment.onKeyboardOpened();
                    previousKeyboardHeight = keyboardHeight;
                } else if (keyboardHeight < previousKeyboardHeight) {
                    previousKeyboardHeight = keyboardHeight;
                }
                // Runs on every layout so the composer's scroll limit follows the view height
                // minus toolbar and collapsed stage.
                vipFragment.composerFragment.setMaxScrollViewHeight(viewHeight,
                        vipFragment.toolbar.getLayoutParams().height,
                        vipFragment.stageFragment.getCollapsedStageHeight());
            }
        }
    }

    public static class VipFeedLayout extends FrameLayout {
        private WeakReference<VipFragment> fragmentRef;

        public VipFeedLayout(Context context) {
            super(context);
        }

        public VipFeedLayout(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public void setFragment(VipFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent ev) {
            // With the fragment gone, touches pass through untouched.
            VipFragment vipFragment = fragmentRef.get();
            if (vipFragment == null) {
                return super.dispatchTouchEvent(ev);
            }
            // The scroll handler sees every touch before the children, so vertical drags can drive
            // the stage animator.
            vipFragment.verticalTouchListenerHelper.onTouchEvent(ev);

            View composerView = vipFragment.composerFragment.getView();
            if (composerView != null) {
                Rect bounds = new Rect();
                composerView.getGlobalVisibleRect(bounds);
                int touchY = (int) ev.getRawY();
                // Compares raw screen Y with the composer's on-screen top: touches above the
                // composer close the keyboard and composer plugins, and the event is still
                // dispatched below.
                if (touchY < bounds.top) {
                    vipFragment.closeKeyboard();
                    vipFragment.composerFragment.tryCloseComposerPlugins();
                }
            }

            return super.dispatchTouchEvent(ev);
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            // Keep the parent from intercepting the touch event.
            getParent().requestDisallowInterceptTouchEvent(true);
            return super.onInterceptTouchEvent(ev);
        }
    }
}
