/*
 * Hosts a chat room screen built from three child fragments declared in the layout: a collapsible
 * stage, a chat feed and a composer. It also acts as the ChatRoomView that a ChatRoomPresenter
 * drives. onCreateView finds the children, links the stage's collapse machinery and builds the
 * presenter from the room stored by setRoom. onResume and onPause attach and detach the presenter,
 * and visibility hints reach the presenter only while resumed. Static nested helpers hold the
 * fragment through weak references to forward optimistic posts, to detect the keyboard from layout
 * heights, and to route touches to the vertical scroll handler.
 */
package com.daltaro.room.chat;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.creator.unicornisland.R;
import com.daltaro.AppUtils;
import com.daltaro.UiHelper;
import com.daltaro.activities.CollapsibleStageController;
import com.daltaro.activities.StageAnimator;
import com.daltaro.activities.StageHost;
import com.daltaro.chat.ForumChatFragment;
import com.daltaro.composer.ComposerFragment;
import com.daltaro.fragments.StageFragment;
import com.daltaro.model.Background;
import com.daltaro.model.Font;
import com.daltaro.model.MainStageAlert;
import com.daltaro.model.Screen;
import com.daltaro.model.festival.NetworkResources;
import com.daltaro.model.festival.ViewedContent;
import com.daltaro.model.room.ChatRoom;
import com.daltaro.net.OptimistPostCallback;
import com.daltaro.room.RoomReceiver;
import com.daltaro.utils.ScrollTouchHandler;
import com.daltaro.utils.SheetStateCallback;
import com.daltaro.view.VipAccessOverlay;

import java.lang.ref.WeakReference;

/**
 * Fragment that controls ChatRooms by including a Stage above the ComposerFragment and ForumCHatFragment.
 */
public class ChatRoomFragment extends Fragment implements RoomReceiver<ChatRoom>, ChatRoomView {
    /**
     * Bundle key under which setRoom stores the room and onCreateView reads it back.
     */
    private static final String ROOM_KEY = "ROOM_KEY";

    ForumChatFragment chatFragment;
    /**
     * Created in onCreateView; onResume, onPause, setUserVisibleHint (once resumed) and the close
     * button all dereference it.
     */
    ChatRoomPresenter chatRoomPresenter;

    private FragmentManager childFragmentManager;
    private ComposerFragment composerFragment;
    private StageHost stageController;
    private ChatRoomLayout chatRoomLayout;
    /**
     * Receives every touch that passes through ChatRoomLayout and feeds it to the same
     * StageAnimator that keyboard openings use.
     */
    private ScrollTouchHandler verticalTouchListenerHelper;
    private StageAnimator chatScrollCallback;
    private ViewGroup fragmentContainer;
    private View rootView;
    private Toolbar toolbar;
    private TextView toolbarText;
    /**
     * Last value from setUserVisibleHint, kept so onResume can decide whether to track a room
     * view.
     */
    private boolean isVisibleToUser;
    /**
     * Animated drawable of the top swipe indicator, started in onResume and stopped in onPause.
     */
    private Animatable swipeDrawable;

    /**
     * Stores the room as a serializable argument, so it survives fragment recreation; it must be
     * called before onCreateView, which casts and dereferences it.
     */
    @Override
    public void setRoom(ChatRoom room) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(ROOM_KEY, room);
        setArguments(bundle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_chat_room, container, false);
        // initViews must run first, because every later step uses the child fragments and views it
        // looks up.
        initViews();
        chatRoomLayout.setFragment(this);
        setKeyboardVisibilityListener();
        setupToolbar();
        chatFragment.setComposerFragment(composerFragment);

        stageController.setTouchDelegatorView(fragmentContainer);
        composerFragment.setOptimistPostCallback(new PostCallback(this));
        // Builds a two-way link: the SheetStateCallback wraps the stage host and is handed the
        // StageAnimator built on it, and the host gets the callback as its collapse controller.
        // ScrollTouchHandler then drives the same animator, so keyboard openings and vertical
        // drags act on one shared stage.
        CollapsibleStageController simpleController = new SheetStateCallback(stageController);
        chatScrollCallback = new StageAnimator(simpleController);
        simpleController.setStageAnimator(chatScrollCallback);
        stageController.setCollapsibleStageController(simpleController);
        verticalTouchListenerHelper = new ScrollTouchHandler(chatScrollCallback);
        // getArguments is null if setRoom was never called, so this line requires setRoom to have
        // run first.
        ChatRoom room = (ChatRoom) getArguments().get(ROOM_KEY);
        chatRoomPresenter = new ChatRoomPresenter(this, room);
        FrameLayout vipAccessOverlay = (FrameLayout) rootView.findViewById(R.id.vip_access_overlay);
        // Wraps the overlay frame together with the room's VIP flag; the wrapper object is not
        // stored anywhere.
        new VipAccessOverlay(vipAccessOverlay, room.isVip());

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Listener registration lasts only while resumed, since onPause calls detach. A room view
        // is tracked here only if the stored visibility hint is also true.
        chatRoomPresenter.attach();
        chatRoomPresenter.trackRoomView(isResumed(), isVisibleToUser);
        swipeDrawable.start();
    }

    @Override
    public void onPause() {
        super.onPause();
        chatRoomPresenter.detach();
        swipeDrawable.stop();
    }

    /**
     * The hint can arrive while paused or before the view exists, so the flag is stored first and
     * the presenter and chat feed are touched only when resumed. Example: a true hint while paused
     * stores true and returns, and the next onResume sends one tracking ping.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.isVisibleToUser = isVisibleToUser;

        if (!isResumed()) {
            return;
        }
        chatRoomPresenter.setVisibleToUser(isVisibleToUser);
        chatRoomPresenter.trackRoomView(isResumed(), isVisibleToUser);
        chatFragment.onVisibilityChanged(isVisibleToUser);
    }

    @Override
    public void updateMainStage(MainStageAlert alert) {
        stageController.getStageContentController().updateContent(alert);
    }

    @Override
    public void enableComposer() {
        // Enable shows and disable hides the same fragment.
        childFragmentManager.beginTransaction().show(composerFragment).commit();
    }

    @Override
    public void disableComposer() {
        childFragmentManager.beginTransaction().hide(composerFragment).commit();
    }

    /**
     * The stage is held as a StageHost, so it is cast to StageFragment for the transaction.
     */
    @Override
    public void enableStage() {
        childFragmentManager.beginTransaction().show((StageFragment) stageController).commit();
    }

    /**
     * Besides hiding the stage, this forces the fragment container visible.
     */
    @Override
    public void disableStage() {
        childFragmentManager.beginTransaction().hide((StageFragment) stageController).commit();
        fragmentContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void setTitle(String title) {
        toolbar.setTitle(title);
    }

    @Override
    public void setHeader(String title, int color, Font font) {
        toolbarText.setText(title);
        UiHelper.applyStyle(toolbarText, font, color);
    }

    @Override
    public void setBackground(Background background) {
        background.stylizeViewBackground(rootView);
    }

    @Override
    public void setupComposer(Screen.ComposerScreen composerScreen, NetworkResources networkResources) {
        composerFragment.setComposerScreen(composerScreen, networkResources, false);
    }

    /**
     * A null icon removes the navigation button; setupToolbar starts the toolbar in this state.
     */
    @Override
    public void disableCloseButton() {
        toolbar.setNavigationIcon(null);
    }

    @Override
    public void setCloseButton() {
        toolbar.setNavigationIcon(R.drawable.subscription_icon_close);
    }

    @Override
    public void navigateBack() {
        getActivity().onBackPressed();
    }

    @Override
    public void tryClosingKeyboard() {
        AppUtils.hideKeyboardForActivity(getActivity());
    }

    /**
     * The child fragments come from the child fragment manager by their layout ids; each cast
     * assumes the layout declares these exact types.
     */
    private void initViews() {
        childFragmentManager = getChildFragmentManager();
        composerFragment = (ComposerFragment) childFragmentManager.findFragmentById(R.id.composer_fragment);
        chatFragment = (ForumChatFragment) childFragmentManager.findFragmentById(R.id.chat_fragment);
        stageController = (StageHost) childFragmentManager.findFragmentById(R.id.top_stage);
        chatRoomLayout = (ChatRoomLayout) rootView.findViewById(R.id.main_page);
        fragmentContainer = (ViewGroup) rootView.findViewById(R.id.fragment_container);
        toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        toolbarText = (TextView)toolbar.findViewById(R.id.toolbar_title);
        // Assumes the indicator image's drawable implements Animatable.
        swipeDrawable = (Animatable) ((ImageView) rootView.findViewById(R.id.swipe_indicator_top)).getDrawable();
    }

    /**
     * Close clicks go to the presenter, which either resets the room view or navigates back.
     */
    private void setupToolbar() {
        disableCloseButton();
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chatRoomPresenter.onCloseClicked();
            }
        });
    }

    /**
     * On each layout pass, KeyboardLayoutListener compares heights to detect the keyboard.
     */
    private void setKeyboardVisibilityListener() {
        chatRoomLayout.getViewTreeObserver().addOnGlobalLayoutListener(new KeyboardLayoutListener(this));
    }

    /**
     * Collapses the stage through the shared StageAnimator when the keyboard grows.
     */
    private void onKeyboardOpened() {
        chatScrollCallback.collapse();
    }

    private void closeKeyboard() {
        AppUtils.hideKeyboardForActivity(getActivity());
    }

    /**
     * Given to the composer so a just-posted item appears in the chat feed through onContentViewed
     * with true. The weak reference lets the fragment be collected, and calls after that are
     * ignored.
     */
    private static class PostCallback implements OptimistPostCallback {

        private WeakReference<ChatRoomFragment> fragmentRef;

        private PostCallback(ChatRoomFragment chatRoomFragment) {
            fragmentRef = new WeakReference<>(chatRoomFragment);
        }

        @Override
        public void optimisticallyPostToFeed(ViewedContent viewedContent) {
            ChatRoomFragment chatRoomFragment = fragmentRef.get();
            if (chatRoomFragment == null) {
                return;
            }

            chatRoomFragment.chatFragment.getFeedAdapter().onContentViewed(viewedContent, true);
        }
    }

    /**
     * Infers the keyboard height as the window root view's height minus this fragment's root
     * height, and compares it with the previous pass.
     */
    private static class KeyboardLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

        private int viewHeight;
        private int keyboardHeight;
        private int lastKeyboardHeight = -1;// use -1 as a signal that it isn't initialized
        WeakReference<ChatRoomFragment> fragmentRef;

        private KeyboardLayoutListener(ChatRoomFragment chatRoomFragment) {
            fragmentRef = new WeakReference<>(chatRoomFragment);
        }

        @Override
        public void onGlobalLayout() {
            ChatRoomFragment chatRoomFragment = fragmentRef.get();
            if (chatRoomFragment == null) {
                return;
            }
            View rootView = chatRoomFragment.rootView;
            viewHeight = rootView.getHeight();
            // Example: a window root 1920 tall and a fragment root 1200 tall give keyboardHeight
            // 720.
            keyboardHeight = rootView.getRootView().getHeight() - viewHeight;

            // The first pass only records a baseline, so any height difference already present at
            // start does not count as an opening.
            if (lastKeyboardHeight < 0) {
                // init lastKeyboardHeight
                lastKeyboardHeight = keyboardHeight;
            }

            // Only growth triggers onKeyboardOpened; shrinking just lowers the baseline, so a
            // later reopening is detected again. Example: baseline 0, then 720 collapses the
            // stage, then 0 resets the baseline, then 720 collapses it again.
            if (keyboardHeight > lastKeyboardHeight) {
                chatRoomFragment.onKeyboardOpened();
                lastKeyboardHeight = keyboardHeight;
            } else if (keyboardHeight < lastKeyboardHeight) {
                lastKeyboardHeight = keyboardHeight;
            }

            // Runs on every layout pass, so the composer's scroll limit follows the current
            // height, the toolbar height and the collapsed stage height.
            chatRoomFragment.composerFragment.setMaxScrollViewHeight(viewHeight,
                    chatRoomFragment.toolbar.getLayoutParams().height,
                    chatRoomFragment.stageController.getCollapsedStageHeight());
        }
    }

    /**
     * Custom root layout, found by the id main_page; setFragment must be called before touches
     * arrive, because dispatchTouchEvent dereferences fragmentRef.
     */
    public static class ChatRoomLayout extends FrameLayout {

        private WeakReference<ChatRoomFragment> fragmentRef;

        public ChatRoomLayout(Context context) {
            super(context);
        }

        public ChatRoomLayout(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public void setFragment(ChatRoomFragment chatRoomFragment) {
            fragmentRef = new WeakReference<>(chatRoomFragment);
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent event) {
            ChatRoomFragment chatRoomFragment = fragmentRef.get();
            if (chatRoomFragment == null) {
                return super.dispatchTouchEvent(event);
            }

            // The scroll handler sees every event first, including events that children later
            // consume.
            chatRoomFragment.verticalTouchListenerHelper.onTouchEvent(event);

            View composerView = chatRoomFragment.composerFragment.getView();

            if (composerView != null) {
                // Touches above the top of the composer's visible rectangle close the keyboard and
                // the composer plugins. Example: with the composer top at 1500, a touch at raw Y
                // 900 closes them and a touch at 1600 does not.
                Rect rect = new Rect();
                composerView.getGlobalVisibleRect(rect);

                if ((int) event.getRawY() < rect.top) {
                    chatRoomFragment.closeKeyboard();
                    chatRoomFragment.composerFragment.tryCloseComposerPlugins();
                }
            }

            // After these side effects, the event is still dispatched to the children as usual.
            return super.dispatchTouchEvent(event);
        }

        /**
         * Asks ancestors not to intercept, so they leave the current gesture to this layout.
         */
        @Override
        public boolean onInterceptTouchEvent(MotionEvent event) {
            getParent().requestDisallowInterceptTouchEvent(true);
            return super.onInterceptTouchEvent(event);
        }
    }

}
