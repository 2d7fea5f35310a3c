/*
 * Profile screen that acts as the passive view for ProfilePresenter. It builds the presenter from
 * the ProfileRoom stored in its arguments, and the presenter then drives the profile card, toolbar
 * menus, notification badge and navigation through the ProfileView callbacks. Related content
 * appears in a horizontal two-row grid. appendData feeds that grid, and an endless scroll listener
 * pages it by asking the presenter for items after the last reference. Visibility reported by
 * onResume and by setUserVisibleHint is forwarded to the presenter, and the hint also switches
 * adapter tracking. Toolbar and button listeners hold the fragment only weakly.
 */
package com.daltaro.profile;

import android.animation.Animator;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.creator.unicornisland.R;
import com.daltaro.AppConfig;
import com.daltaro.AppHelper;
import com.daltaro.UiHelper;
import com.daltaro.adapters.viewholders.ProfileCardViewHolder;
import com.daltaro.application.VictoriousApp;
import com.daltaro.cinema.CinemaLauncher;
import com.daltaro.model.Background;
import com.daltaro.model.ComponentFacade;
import com.daltaro.model.Screen;
import com.daltaro.model.TemplateImage;
import com.daltaro.model.TemplateImageHelper;
import com.daltaro.model.Tracking;
import com.daltaro.model.festival.ContentReference;
import com.daltaro.model.festival.ViewedContent;
import com.daltaro.model.room.ProfileRoom;
import com.daltaro.mvp.view.BumpsProfileView;
import com.daltaro.mvp.view.TaglineProfileView;
import com.daltaro.vip.VipManager;
import com.daltaro.profile.related.RelatedContentViewHolder;
import com.daltaro.room.RoomReceiver;
import com.daltaro.room.web.WebViewActivity;
import com.daltaro.utils.AnalyticsUtils;
import com.daltaro.utils.EndlessScrollListener;
import com.daltaro.view.animation.ViewAnimations;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ProfileFragment extends Fragment implements ProfileView, RoomReceiver<ProfileRoom> {
    public static final String SIDE_NAV = "side_nav";
    public static final String SOURCE_KEY = "source";
    /**
     * Argument key under which setRoom stores the serialized room and initializePresenter reads it
     * back.
     */
    private static final String ROOM_KEY = "ROOM_KEY_PROFILE_FRAGMENT";
    /**
     * Compared with the upvote icon's image URL; when they match, the bumped-posts menu item is
     * relabeled as liked posts.
     */
    private static final String HEART_SELECTED = "upvote_heart_icon_selected";
    private static final int ENDLESS_SCROLL_VISIBLE_THRESHOLD = 12;
    /**
     * Milliseconds, as passed to Handler.postDelayed, before blockUser runs after the menu click.
     */
    private static final int BLOCK_USER_DELAY = 250;
    private static final String SCHEME = "mailto";
    public static final String USER = "User";

    private RelativeLayout rootRelativeLayout;
    private Toolbar toolbar;
    private ImageView topSwipeIndicator;
    private ImageView bottomSwipeIndicator;
    private ProfileCardViewHolder profileCardViewHolder;
    private ProfilePresenter profilePresenter;
    /**
     * Starts empty and is handed to the adapter at construction.
     */
    private List<ProfileCell> cells = new ArrayList<>();
    private RelatedContentAdapter profileFragmentAdapter;
    private ViewGroup profileCardView;
    private ViewGroup creatorProfileCardView;
    /**
     * Last hint from setUserVisibleHint, false until one arrives; onResume passes it to the
     * presenter.
     */
    private boolean isVisibleToUser;

    /**
     * Replaces the argument bundle, so this must be called before the view is created, because
     * initializePresenter reads the room back from the arguments.
     */
    @Override
    public void setRoom(ProfileRoom room) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(ROOM_KEY, room);
        setArguments(bundle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile_horizontal_scroll, container, false);
        // The fragment's view is this right_nav layout rather than the inflated root, and every
        // later findViewById goes through it.
        rootRelativeLayout = (RelativeLayout) view.findViewById(R.id.right_nav);
        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        topSwipeIndicator = (ImageView) rootRelativeLayout.findViewById(R.id.swipe_indicator_top);
        bottomSwipeIndicator = (ImageView) rootRelativeLayout.findViewById(R.id.swipe_indicator_bottom);
        profileCardView = (ViewGroup) rootRelativeLayout.findViewById(R.id.profile_card);
        creatorProfileCardView = (ViewGroup) rootRelativeLayout.findViewById(R.id.creator_profile_card);
        // The order matters: the presenter must exist before the card is set up and before the
        // adapter, which takes the presenter. The adapter must exist before the recycler view
        // attaches it and runs its first scroll check.
        initializePresenter();
        profilePresenter.initializeCard();
        initializeAdapter();
        initializeRecyclerView();

        return rootRelativeLayout;
    }

    @Override
    public void onBackPressed() {
        getActivity().onBackPressed();
        profilePresenter.applyTransition();
    }

    /**
     * Goes false once the fragment is detached, which lets the presenter check before touching the
     * activity.
     */
    @Override
    public boolean isActivityValid() {
        return getActivity() != null;
    }

    @Override
    public void setTopSwipeIndicatorGone() {
        topSwipeIndicator.setVisibility(View.GONE);
    }

    @Override
    public void setTopSwipeIndicatorVisible() {
        topSwipeIndicator.setVisibility(View.VISIBLE);
    }

    @Override
    public void setBottomSwipeIndicatorVisible() {
        bottomSwipeIndicator.setVisibility(View.VISIBLE);
    }

    @Override
    public void setBottomSwipeIndicatorGone() {
        bottomSwipeIndicator.setVisibility(View.GONE);
    }

    @Override
    public void overrideTransitionForSideNav() {
        // Side-nav exit slides the profile out to the right with no enter animation; the other
        // path below fades it out instead.
        getActivity().overridePendingTransition(R.anim.slide_none, R.anim.slide_out_to_right);
    }

    @Override
    public void overrideTransitionForOtherNav() {
        getActivity().overridePendingTransition(R.anim.none, R.anim.fade_out);
    }

    @Override
    public void setupToolbar(int navBarColor) {
        toolbar.setNavigationIcon(R.drawable.top_bar_back_arrow);
        // The toolbar back arrow goes through this fragment's onBackPressed, so the presenter's
        // applyTransition also runs for it.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        toolbar.setBackgroundColor(navBarColor);
        toolbar.setOverflowIcon(TemplateImageHelper.getLocalImage(R.drawable.overflow));
    }

    @Override
    public void appendData(List<ContentReference> data) {
        profileFragmentAdapter.appendItems(data);
    }

    @Override
    public void setLoading(boolean visible) {
        // The adapter's footer serves as the loading indicator while more related content is
        // requested.
        profileFragmentAdapter.setFooterVisible(visible);
    }

    @Override
    public void startCinemaActivity(ViewedContent viewedContent, String creator) {
        // Sets the analytics feed to "user" before the player opens.
        AnalyticsUtils.setCurrentFeed("user");
        CinemaLauncher.launch(getContext(), viewedContent, creator);
    }

    @Override
    public void launchPaygate(ContentReference reference, String currentFLight, String eventMetadata) {
        VipManager.openPaygate(getContext(), 1, reference);
    }

    @Override
    public void launchPaygate() {
        VipManager.openPaygateForType(getContext(), 2);
    }

    @Override
    public void setBackground(Background background) {
        background.stylizeViewBackground(rootRelativeLayout);
    }

    /**
     * The string passed in becomes the button's label. The menu item must exist in the currently
     * inflated menu, or findItem returns null.
     */
    @Override
    public void setGoVipButton(String textColor) {
        toolbar.getMenu().findItem(R.id.item_go_vip).setVisible(true);
        Button goVIPButton = (Button) rootRelativeLayout.findViewById(R.id.action_go_vip_button);
        goVIPButton.setText(textColor);
        goVIPButton.setOnClickListener(new GoVipClickListener(this));
    }

    @Override
    public void setSelfProfileNavigation() {
        // Clearing first keeps repeated calls from stacking menu items. handleBumpAndLike must
        // come after inflation because it looks up an item in the new menu.
        toolbar.getMenu().clear();
        toolbar.inflateMenu(R.menu.menu_profile_user);
        handleBumpAndLike();
        toolbar.setOnMenuItemClickListener(new SelfMenuListener(this));
    }

    /**
     * Needs the self-profile menu to be inflated, since change_password is looked up in the
     * current menu.
     */
    @Override
    public void setChangePasswordVisible(boolean visible) {
        toolbar.getMenu().findItem(R.id.change_password).setVisible(visible);
    }

    @Override
    public void setUserProfileNavigation() {
        toolbar.getMenu().clear();
        toolbar.inflateMenu(R.menu.menu_profile_user_other);
        toolbar.setOnMenuItemClickListener(new OtherUserMenuListener(this));
    }

    @Override
    public void setCreatorProfileNavigation() {
        toolbar.getMenu().clear();
        toolbar.inflateMenu(R.menu.menu_profile_creator);
    }

    @Override
    public void navigateToActivity(Class clazz) {
        startActivity(new Intent(getActivity(), clazz));
    }

    @Override
    public void navToActivityClearHistory(Class clazz) {
        Intent intent = new Intent(getActivity(), clazz);
        // CLEAR_TASK with NEW_TASK removes the activities already in the task, so the target
        // becomes the root and back cannot return to this screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    /**
     * Does nothing when the current menu has no bump item. With a profile screen model, it uses
     * the model's selected or unselected template icon and falls back to the bundled drawable when
     * the icon is absent or does not load. Without a model, it uses the bundled drawable directly.
     * Example: bumped is true and getUpvoteIcon is null, so the icon is upvote_icon_selected.
     */
    @Override
    public void refreshVoteIcon(boolean bumpedByCurrentUser) {
        MenuItem menuItem = toolbar.getMenu().findItem(R.id.bump);
        if (menuItem != null) {
            Screen.ForumProfileScreen model = ComponentFacade.getProfileScreen();
            Drawable drawable = null;
            if (model != null) {
                if (bumpedByCurrentUser) {
                    TemplateImage image = model.getUpvoteIcon();
                    if (image != null) {
                        drawable = TemplateImageHelper.getLocalImage(image.getImageUrl());
                    }
                    if (drawable == null) {
                        drawable = TemplateImageHelper.getLocalImage(R.drawable.upvote_icon_selected);
                    }
                } else {
                    TemplateImage image = model.getUnUpvoteIcon();
                    if (image != null) {
                        drawable = TemplateImageHelper.getLocalImage(image.getImageUrl());
                    }
                    if (drawable == null) {
                        drawable = TemplateImageHelper.getLocalImage(R.drawable.upvote_icon_unselected);
                    }
                }
            } else {
                if (bumpedByCurrentUser) {
                    drawable = TemplateImageHelper.getLocalImage(R.drawable.upvote_icon_selected);
                } else {
                    drawable = TemplateImageHelper.getLocalImage(R.drawable.upvote_icon_unselected);
                }
            }
            menuItem.setIcon(drawable);
        }
    }

    @Override
    public void showFollowToast(String text) {
        // Skipped while the fragment is being removed or is detached, when getContext can return
        // null.
        if (isRemoving() || isDetached()) {
            return;
        }

        UiHelper.showLikedToast(getContext(), text);
    }

    @Override
    public void navigateToWebPage(String url) {
        AppHelper.openUrlInCustomTab(url, getContext());
    }

    @Override
    public void navigateToWebPageWithHtml(String htmlBody) {
        WebViewActivity.openUrl(getContext(), "html", htmlBody);
    }

    /**
     * Builds a support email. The subject holds the app label. The body is formatted with the
     * device model and board, the OS release, the app label, the version name and the build
     * number.
     */
    @Override
    public void navigateToEmail(String emailAddress) {
        Resources resources = getResources();
        String appName = resources.getString(getContext().getApplicationInfo().labelRes);

        String appVersionName = VictoriousApp.getAppVersionName();
        String body = resources.getString(R.string.settings_support_body,
                Build.MODEL + " " + Build.BOARD,
                Build.VERSION.RELEASE,
                appName,
                appVersionName,
                AppConfig.buildNumber);

        // ACTION_SENDTO with a mailto URI limits the chooser to apps that handle mailto addresses.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(SCHEME, emailAddress, null));
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.settings_support_subject, appName));
        intent.putExtra(Intent.EXTRA_TEXT, body);
        startActivity(intent);
    }

    @Override
    public void setNotificationIcon(String iconId) {
        Drawable drawable = TemplateImageHelper.getLocalImage(iconId);
        ImageView badgeIcon = (ImageView) rootRelativeLayout.findViewById(R.id.profile_notification_icon);
        badgeIcon.setImageDrawable(drawable);
        // Tapping the icon opens the same notifications screen as the self menu's notifications
        // item.
        badgeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                profilePresenter.openAccessoryNotifications();
            }
        });
    }

    @Override
    public void setNotificationBadge() {
        TextView notificationBadgeTextView = (TextView) rootRelativeLayout.findViewById(R.id.notification_badge_text);
        // The cast needs the badge background to be a GradientDrawable. The stroke is the dp_two
        // dimension wide and drawn in the nav bar background color.
        GradientDrawable background = (GradientDrawable) notificationBadgeTextView.getBackground();
        background.setColor(ContextCompat.getColor(getContext(), R.color.modreg_indicator_fillcolor));
        background.setStroke((int)getResources().getDimension(R.dimen.dp_two), ComponentFacade.getNavBarBackgroundColor());
    }

    @Override
    public void updateNotificationBadge(int count) {
        TextView notificationBadgeTextView = (TextView) rootRelativeLayout.findViewById(R.id.notification_badge_text);
        // A count of zero or less hides the badge with INVISIBLE, which keeps its layout space.
        // Above 99 the badge shows max_badge_count_text, so 150 shows that text and 7 shows "7".
        if (count <= 0) {
            notificationBadgeTextView.setVisibility(View.INVISIBLE);
        } else {
            if (count > 99) {
                notificationBadgeTextView.setText(R.string.max_badge_count_text);
            } else {
                notificationBadgeTextView.setText(Integer.toString(count));
            }
            // Pop the badge in when it was hidden before
            if (notificationBadgeTextView.getVisibility() != View.VISIBLE) {
                notificationBadgeTextView.setVisibility(View.VISIBLE);
                // Scale starts at 0 so the badge animation grows it in from nothing. A badge that
                // is already visible only gets new text and is not animated again.
                notificationBadgeTextView.setScaleX(0);
                notificationBadgeTextView.setScaleY(0);
                Animator badgeAnimator = ViewAnimations.createBadgeAnimation(notificationBadgeTextView);
                badgeAnimator.start();
            }
        }
    }

    @Override
    public void setToolbarIconColor(int color) {
        UiHelper.tintToolbar(toolbar, color);
    }

    /**
     * The indicator drawable must be Animatable, or the cast fails; start plays its animation.
     */
    @Override
    public void setTopIndicatorDown() {
        ((Animatable) topSwipeIndicator.getDrawable()).start();
    }

    @Override
    public void setBottomIndicatorDown() {
        ((Animatable) bottomSwipeIndicator.getDrawable()).start();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports the resumed state together with the stored hint. The same call in
        // setUserVisibleHint covers the case where the hint arrives after resume.
        profilePresenter.onProfileVisible(isResumed(), isVisibleToUser);
    }

    private void initializePresenter() {
        // Fails if setRoom was never called, since getArguments is then null. The presenter is
        // initialized before it loads user details.
        ProfileRoom room = (ProfileRoom) getArguments().get(ROOM_KEY);
        profilePresenter = new ProfilePresenter(this, room);
        profilePresenter.initialize();
        profilePresenter.loadUserDetails();
    }

    @Override
    public void initializeUserCard() {
        profileCardView.setVisibility(View.VISIBLE);
        creatorProfileCardView.setVisibility(View.GONE);
        Screen.ForumProfileScreen.UserAppearance userAppearance = profilePresenter.createScreenModel().getUserAppearance();
        profileCardViewHolder = new ProfileCardViewHolder(profileCardView, userAppearance);
        profilePresenter.bindUserCard((BumpsProfileView) profileCardViewHolder);
    }

    @Override
    public void initializeCreatorCard() {
        creatorProfileCardView.setVisibility(View.VISIBLE);
        profileCardView.setVisibility(View.GONE);
        Screen.ForumProfileScreen.CreatorAppearance creatorAppearance = profilePresenter.createScreenModel().getCreatorAppearance();
        profileCardViewHolder = new ProfileCardViewHolder(creatorProfileCardView, creatorAppearance);
        profilePresenter.bindCreatorCard((TaglineProfileView) profileCardViewHolder);
    }

    /**
     * A pager can call this before onCreateView, so the presenter and adapter may still be null.
     * The stored flag is picked up later by onResume.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.isVisibleToUser = isVisibleToUser;
        if (profilePresenter != null) {
            profilePresenter.onProfileVisible(isResumed(), isVisibleToUser);
        }

        if (profileFragmentAdapter != null) {
            profileFragmentAdapter.setTrackingEnabled(isVisibleToUser);
        }
    }

    private void initializeAdapter() {
        // The adapter shares the cells list and the presenter. A click opens the content first and
        // then reports that reference's tracking data.
        profileFragmentAdapter = new RelatedContentAdapter(cells, profilePresenter);
        profileFragmentAdapter.setListener(new RelatedContentViewHolder.OnContentSelectedListener() {
            @Override
            public void onContentSelected(ContentReference reference) {
                profilePresenter.openContent(reference);
                Tracking data = reference.getTracking();
                profilePresenter.trackCellClick(data);
            }
        });
        // Tells RecyclerView that item ids identify items across data changes.
        profileFragmentAdapter.setHasStableIds(true);
        // In stand-alone mode tracking starts at once; otherwise it stays off until
        // setUserVisibleHint(true).
        if (profilePresenter.isStandAlone()) {
            profileFragmentAdapter.setTrackingEnabled(true);
        }
    }

    private void initializeRecyclerView() {
        GridLayoutManager gridLayoutManager = getHorizontalGridLayoutManager();
        RecyclerView recyclerView = (RecyclerView) rootRelativeLayout.findViewById(R.id.profile_recyclerview);
        recyclerView.setAdapter(profileFragmentAdapter);
        recyclerView.setLayoutManager(gridLayoutManager);

        // Each load-more request asks the presenter for content after the adapter's last
        // reference, so the pages follow on from one another.
        EndlessScrollListener endlessScrollListener = new EndlessScrollListener(gridLayoutManager, ENDLESS_SCROLL_VISIBLE_THRESHOLD) {
            @Override
            public void onLoadMore(int page) {
                profilePresenter.loadRelatedContent(profileFragmentAdapter.getLastContentReference());
            }
        };

        recyclerView.addOnScrollListener(endlessScrollListener);
        // Runs the listener's scroll check once right away, before the user scrolls.
        endlessScrollListener.onScrolled(recyclerView, 0, 0);
    }

    private GridLayoutManager getHorizontalGridLayoutManager() {
        // Two spans in a horizontal grid give two rows that scroll sideways, in normal (not
        // reversed) order.
        return new GridLayoutManager(getContext(), 2, GridLayoutManager.HORIZONTAL, false);
    }

    /**
     * Only retitles the bumped-posts item, and only when the configured upvote icon is the heart.
     */
    private void handleBumpAndLike() {
        Screen.ForumProfileScreen profileModel = ComponentFacade.getProfileScreen();
        if (profileModel != null && profileModel.getUpvoteIcon() != null) {
            if (HEART_SELECTED.equals(profileModel.getUpvoteIcon().getImageUrl())) {
                MenuItem bumpedItem = toolbar.getMenu().findItem(R.id.bumped_posts);
                if (bumpedItem != null) {
                    bumpedItem.setTitle(getResources().getString(R.string.posts_i_liked));
                }
            }
        }
    }

    /**
     * Holds the fragment weakly so the button does not keep it alive; a click after collection is
     * ignored. Popup menus close before the VIP chat opens.
     */
    private static class GoVipClickListener implements View.OnClickListener {
        private WeakReference<ProfileFragment> fragment;

        private GoVipClickListener(ProfileFragment fragment) {
            this.fragment = new WeakReference<>(fragment);
        }

        @Override
        public void onClick(View view) {
            ProfileFragment fragmentRef = fragment.get();
            if (fragmentRef != null) {
                fragmentRef.toolbar.dismissPopupMenus();
                fragmentRef.profilePresenter.openVipChat();
            }
        }
    }

    /**
     * Maps self-menu item ids to presenter actions and returns true for those. Unknown ids, or a
     * fragment that has been collected, return false so the click counts as unhandled. Popup menus
     * close before any action.
     */
    private static class SelfMenuListener implements Toolbar.OnMenuItemClickListener {
        WeakReference<ProfileFragment> fragment;

        private SelfMenuListener(ProfileFragment fragment) {
            this.fragment = new WeakReference<>(fragment);
        }

        @Override
        public boolean onMenuItemClick(MenuItem menuItem) {
            final ProfileFragment fragmentRef = fragment.get();
            boolean shouldConsume = false;
            if (fragmentRef == null) {
                shouldConsume = false;
            } else {
                fragmentRef.toolbar.dismissPopupMenus();
                final ProfilePresenter profilePresenter = fragmentRef.profilePresenter;
                switch (menuItem.getItemId()) {
                    case R.id.notifications:
                        profilePresenter.openAccessoryNotifications();
                        shouldConsume = true;
                        break;
                    case R.id.bumped_posts:
                        profilePresenter.openUpvotedPosts();
                        shouldConsume = true;
                        break;
                    case R.id.change_password:
                        profilePresenter.openChangePassword();
                        shouldConsume = true;
                        break;
                    case R.id.edit_profile:
                        profilePresenter.openEditProfile();
                        shouldConsume = true;
                        break;
                    case R.id.push_notification_settings:
                        profilePresenter.openPushNotifications();
                        shouldConsume = true;
                        break;
                    case R.id.log_out:
                        profilePresenter.logout();
                        shouldConsume = true;
                        break;
                    case R.id.help:
                        profilePresenter.openHelpCenter();
                        shouldConsume = true;
                        break;
                    case R.id.feedback:
                        profilePresenter.openSupportEmail();
                        shouldConsume = true;
                        break;
                    case R.id.terms_of_service:
                        profilePresenter.openTos();
                        shouldConsume = true;
                        break;
                    case R.id.privacy_policy:
                        profilePresenter.openPrivacy();
                        shouldConsume = true;
                        break;
                }
            }

            return shouldConsume;
        }
    }

    /**
     * Handles the other-user menu. Bump votes for the user straight away, while blocking runs
     * BLOCK_USER_DELAY later on a Handler bound to the thread that delivered the click.
     */
    private static class OtherUserMenuListener implements Toolbar.OnMenuItemClickListener {
        WeakReference<ProfileFragment> fragment;

        private OtherUserMenuListener(ProfileFragment fragment) {
            this.fragment = new WeakReference<>(fragment);
        }

        @Override
        public boolean onMenuItemClick(MenuItem menuItem) {
            final ProfileFragment fragmentRef = fragment.get();
            boolean shouldConsume = false;
            if (fragmentRef == null) {
                shouldConsume = false;
            } else {
                fragmentRef.toolbar.dismissPopupMenus();

                final ProfilePresenter presenter = fragmentRef.profilePresenter;

                switch (menuItem.getItemId()) {
                    case R.id.bump:
                        presenter.voteForUser();
                        shouldConsume = true;
                        break;
                    case R.id.block_user:
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                presenter.blockUser();
                            }
                        }, BLOCK_USER_DELAY);
                        shouldConsume = true;
                        break;
                }
            }

            return shouldConsume;
        }
    }
}
