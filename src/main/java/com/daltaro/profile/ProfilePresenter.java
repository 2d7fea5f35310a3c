/*
 * Drives a profile screen: it resolves which user is shown, sets up navigation, cards and swipe
 * indicators on a ProfileView, and sends user details, votes, blocks, terms, related content and
 * tracking pings through Requests. The constructor reads the room and Model, and initialize() must
 * run after it because it uses the model, menuItems and the user set there. loadUserDetails()
 * starts the main path: UserDetailsCallback hands the loaded user to onUserLoaded, which rebuilds
 * the card and navigation. Callbacks and model listeners reach the presenter through weak
 * references, and most navigation checks view.isActivityValid() first.
 */
package com.daltaro.profile;

import android.util.Log;

import com.daltaro.AppUtils;
import com.daltaro.UserPreferences;
import com.daltaro.api.ApiException;
import com.daltaro.api.ViewedContentListener;
import com.daltaro.api.callback.ApiCallback;
import com.daltaro.api.callback.WeakCallerCallback;
import com.daltaro.mvp.view.BumpsProfileView;
import com.daltaro.mvp.view.TaglineProfileView;
import com.daltaro.mvp.view.UserProfileView;
import com.daltaro.model.ComponentFacade;
import com.daltaro.model.Menu;
import com.daltaro.model.Model;
import com.daltaro.model.Screen;
import com.daltaro.model.Tracking;
import com.daltaro.model.festival.Asset;
import com.daltaro.model.festival.ContentReference;
import com.daltaro.model.festival.ContentReferences;
import com.daltaro.model.festival.Engagements;
import com.daltaro.model.festival.FestivalComponentFacade;
import com.daltaro.model.festival.NetworkResources;
import com.daltaro.model.festival.Preview;
import com.daltaro.model.festival.User;
import com.daltaro.model.festival.UserLogin;
import com.daltaro.model.festival.ViewedContent;
import com.daltaro.model.room.ProfileRoom;
import com.daltaro.model.room.Room;
import com.daltaro.net.RelatedContentRequestConfig;
import com.daltaro.net.Requests;
import com.daltaro.net.TrackingBuilder;
import com.daltaro.net.UnreadNotificationCountCallback;
import com.daltaro.paygate.PayGateTracker;
import com.daltaro.registration.LoginAndRegistrationPage;
import com.daltaro.screen.style.ForumProfileStyle;
import com.daltaro.utils.FeedTracker;
import com.daltaro.utils.ViewedContentLoader;
import com.daltaro.utils.room.CurrentRoom;
import com.daltaro.vip.VipManager;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Presenter for one profile room, and the listener for viewed-content results and unread
 * notification counts.
 */
public class ProfilePresenter implements ViewedContentListener,
    UnreadNotificationCountCallback.NotifcationCountDelegate {

    /**
     * Starts as a bare User holding only the resolved id; it is replaced by the loaded details or
     * by the account login.
     */
    User user;
    ProfileRoom room;
    String origin;

    /**
     * Every call that starts an activity checks isActivityValid() on this view first; the plain
     * setters and the web, email and back calls do not.
     */
    ProfileView view;
    Model model;

    private UserModelListener boundModelListener;
    private UserAccountListener modelAccountListener;
    private Screen.ForumProfileScreen profileScreen;
    /**
     * Filled only by setupSelfNavigation, so it is empty unless the profile is the user's own, and
     * every lookup in it then misses.
     */
    Map<String, Menu.MenuItem> menuItems;
    /**
     * Read once in loadInitData; the creator card's VIP mark follows this app-wide flag and not
     * the user's own VIP state.
     */
    boolean subscriptionEnabled;

    private NetworkResources networkResources;
    private TaglineProfileView creatorCard;
    /** Kept for as long as this lives: its ViewedContentCallback holds it weakly. */
    private ViewedContentLoader loader;
    private BumpsProfileView userCard;

    public ProfilePresenter(ProfileView view, ProfileRoom room) {
        this.room = room;
        this.view = view;
        this.origin = "profile_fragment";

        // An empty id or "current_user" in the room is replaced by the logged-in id, so a room
        // with no id shows one's own profile.
        String id = resolveUserId(room.getUserId());
        user = new User();
        user.setId(id);

        applySwipeIndicators(view, room);
        // Sets model and menuItems, so it must come before initialize() or any method that reads
        // them.
        loadInitData();
    }

    /**
     * Returns the id unchanged when it names a user, or when no one is logged in; in that second
     * case it can still be empty or "current_user".
     */
    static String resolveUserId(String id) {
        if (AppUtils.isEmpty(id) || "current_user".equals(id)) {
            UserLogin login = Model.getInstance().getUserLogin();
            if (login != null) {
                id = login.getId();
            }
        }

        return id;
    }

    public void initialize() {
        // Must be set before setupNavigation, which reads the accessory lists from this screen.
        profileScreen = ComponentFacade.getProfileScreen();
        networkResources = ComponentFacade.getNetworkResources();
        setupNavigation();

        applyCreatorFlag();
        verifyUser();

        view.setBackground(profileScreen.getBackground());
        view.setupToolbar(ComponentFacade.getNavBarBackgroundColor());

        // Each call creates and registers new listeners, and onUserLoaded calls this again after
        // details arrive.
        boundModelListener = new UserModelListener(this);
        model.addListener(boundModelListener, Model.Event.USER);

        String userId = "";
        String requestedId;

        User userLogin = model.getUserLogin();
        if (userLogin != null) userId = userLogin.getId();

        requestedId = user.getId();
        // Ids are compared without regard to case, so "AB12" and "ab12" count as one's own profile
        // and get account updates.
        if (userId != null && requestedId != null && userId.equalsIgnoreCase(requestedId)) {
            modelAccountListener = new UserAccountListener(this);
            model.addListener(modelAccountListener, Model.Event.ACCOUNT_UPDATE);
        }
    }

    public void loadUserDetails() {
        Requests.getUserDetails(new UserDetailsCallback(this), AppUtils.getUserInfoUrl(),
                user.getId());
    }

    /**
     * Picks the transition from origin, which the constructor sets to "profile_fragment", so the
     * side-nav branch runs only if origin is changed to "side_nav".
     */
    public void applyTransition() {
        if (!view.isActivityValid()) {
            return;
        }

        if (origin != null && origin.equalsIgnoreCase("side_nav")) {
            view.overrideTransitionForSideNav();
        } else {
            view.overrideTransitionForOtherNav();
        }
    }

    public ForumProfileStyle createScreenModel() {
        return new ForumProfileStyle(ComponentFacade.getProfileScreen());
    }

    /**
     * Result of a related-content page; appends the references and hides the loading state.
     */
    public void appendRelatedContent(List<ContentReference> references) {
        view.appendData(references);
        view.setLoading(false);
    }

    /**
     * Sends the page request only when a config is built; the results come back through
     * RelatedContentCallback.
     */
    public void loadRelatedContent(ContentReference reference) {
        RelatedContentRequestConfig config = buildRelatedRequest(reference);
        if (config != null) {
            Requests.getRelatedContentForUser(config);
        }
    }

    public void openContent(ContentReference reference) {
        // A null reference counts as not VIP and goes down the loader branch.
        boolean isVip = reference != null && reference.isVip();
        if (isVip && VipManager.needsPaygate()) {
            // Records the tile trigger and content id for pay gate tracking before the pay gate
            // opens.
            PayGateTracker.getInstance().setTriggerAndContent("tile", reference.getId());
            String origin = "user_profile";
            view.launchPaygate(reference, user.getId(), origin);
        } else {
            // The loader is stored in a field and not a local because its callback holds the
            // presenter only weakly; the result arrives in onViewed.
            loader = new ViewedContentLoader(this);
            loader.loadContent(reference);
        }
    }

    @Override
    public void onViewed(ViewedContent content) {
        // The content may load after the screen has gone, so the player starts only if the
        // activity is still valid.
        if (view.isActivityValid()) {
            String origin = "user_profile";
            view.startCinemaActivity(content, origin);
        }
    }

    public void openEditProfile() {
        // Returns null unless the own-profile menu held a settings item, so on another user's
        // profile this does nothing.
        Screen.SettingsScreen screen = getSettingsScreen();
        if (screen != null) {
            Class handler = ComponentFacade.getHandlerFromReference(screen.getEditProfileScreen()
                    .getReferenceId());
            if (handler != null && view.isActivityValid()) {
                view.navigateToActivity(handler);
            }
        }
    }

    public void openAccessoryNotifications() {
        // Present only on one's own profile, where setupSelfNavigation stored the item.
        Menu.MenuItem item = menuItems.get("Accessory notifications");
        if (item != null && view.isActivityValid()) {
            Class handler = ComponentFacade.getHandlerFromAccessoryMenuItem(item);
            view.navigateToActivity(handler);
        }
    }

    public void openUpvotedPosts() {
        Screen.SettingsScreen screen = getSettingsScreen();
        if (screen != null) {
            Class handler = ComponentFacade.getHandlerFromReference(screen
                    .getUpvotedPostsScreen().getReferenceId());
            if (handler != null && view.isActivityValid()) {
                view.navigateToActivity(handler);
            }
        }
    }

    public void openChangePassword() {
        Screen.SettingsScreen screen = getSettingsScreen();
        if (screen != null) {
            Class handler = ComponentFacade.getHandlerFromReference(screen
                    .getChangePasswordScreen().getReferenceId());
            if (handler != null && view.isActivityValid()) {
                view.navigateToActivity(handler);
            }
        }
    }

    public void openPushNotifications() {
        Screen.SettingsScreen screen = getSettingsScreen();
        if (screen != null) {
            Class handler = ComponentFacade.getHandlerFromReference(screen
                    .getPushNotificationsScreen().getReferenceId());
            if (handler != null && view.isActivityValid()) {
                view.navigateToActivity(handler);
            }
        }
    }

    public void openHelpCenter() {
        // Help, support and privacy addresses all come from the model's init data, with no null
        // check before the view gets them.
        String url = model.getInitData().getHelpCenterUrl();
        view.navigateToWebPage(url);
    }

    public void openSupportEmail() {
        String email = model.getInitData().getEmailSupport();
        view.navigateToEmail(email);
    }

    public void openTos() {
        // The terms arrive as HTML through TosCallback, which shows them in a web page.
        Requests.getTos(new TosCallback(this));
    }

    public void openPrivacy() {
        String url = model.getInitData().getPrivacyUrl();
        view.navigateToWebPage(url);
    }

    public void logout() {
        // The model is logged out even when the activity has gone; only the navigation to login,
        // which clears the back stack, depends on the activity.
        model.logout();
        if (view.isActivityValid()) {
            view.navToActivityClearHistory(LoginAndRegistrationPage.class);
        }
    }

    public void openVipChat() {
        // When the pay gate is needed, this returns without opening the chat or showing the pay
        // gate.
        boolean needsPaygate = VipManager.needsPaygate();
        if (needsPaygate) return;

        Class handler = getVipChatHandler();
        if (handler != null && view.isActivityValid()) {
            view.navigateToActivity(handler);
        }
    }

    public void voteForUser() {
        // The icon is flipped at once, before the request; the follow flag itself changes only
        // when VoteCallback succeeds.
        view.refreshVoteIcon(!user.isFollowing());

        String url;
        // The URL follows the current state: not following (false) sends the upvote URL, and on
        // success applyFollowChange sets following to true.
        if (user.isFollowing()) {
            url = networkResources.getUserUnupvoteURL();
        } else {
            url = networkResources.getUserUpvoteURL();
        }

        Requests.voteUser(new VoteCallback(this, user), user.getId(), url);
    }

    public void blockUser() {
        String url = networkResources.getUserBlockURL();
        // The block request is sent without a callback, and the screen closes at once without
        // waiting for a result.
        Requests.blockUserRequest(user.getId(), url);

        view.onBackPressed();
    }

    public void trackCellClick(Tracking tracking) {
        if (tracking != null) {
            TrackingBuilder builder = new TrackingBuilder();
            // Replaces the room macro in each click pixel with "profile_room" before sending; a
            // null tracking object sends nothing.
            builder.addTrackingMacro("%%ROOM_ID%%", "profile_room");

            List<String> pixels = tracking.getCellClick();
            pixels = builder.prepareTrackingUrls(pixels);
            Requests.sendTrackingPing(pixels);
        }
    }

    void applyCreatorFlag() {
        // A user counts as a creator when the access level is "API_OWNER" in any case.
        if (isCreatorAccount()) {
            user.setIsCreator(true);
        } else {
            user.setIsCreator(false);
        }
    }

    public void initializeCard() {
        // Asks the view to build the matching card, and the card is then passed back to
        // bindCreatorCard or bindUserCard.
        if (isCreatorAccount()) {
            view.initializeCreatorCard();
        } else {
            view.initializeUserCard();
        }
    }

    public void bindUserCard(BumpsProfileView accessory) {
        // The field is set first because bindEngagements, bindLabels and the status binders write
        // to userCard and not to the parameter.
        this.userCard = accessory;

        bindName(accessory);
        bindAvatar(accessory);
        bindEngagements();
        bindLabels();
        bindWeeklyStatus();
        bindStatusLabel();

        // The VIP mark needs a non-null VIP object that is active; the verified mark is only ever
        // added here, never cleared.
        boolean isVip = user.getVip() != null && user.getVip().isActive();
        if (isVip) {
            userCard.setVipMarkAtAvatar();
        } else {
            userCard.setNonVipMarkAtAvatar();
        }

        if (user.isVerified()) {
            userCard.setVerifiedMarkAtAvatar();
        }
    }

    public void bindCreatorCard(TaglineProfileView accessory) {
        this.creatorCard = accessory;

        bindName(accessory);
        bindAvatar(accessory);

        // Unlike the user card, the creator card shows a tagline and no engagement counts or
        // weekly status.
        accessory.setTagline(user.getProfileTagline());

        if (subscriptionEnabled) {
            accessory.setVipMarkAtAvatar();
        } else {
            accessory.setNonVipMarkAtAvatar();
        }

        if (user.isVerified()) {
            accessory.setVerifiedMarkAtAvatar();
        }
    }

    Screen.SettingsScreen getSettingsScreen() {
        // Maps the menu item's destination reference to a screen in the model; the cast assumes
        // that screen is a settings screen.
        Menu.MenuItem item = menuItems.get("Accessory Settings");
        Screen.SettingsScreen settingsScreen = null;
        if (item != null) {
            String screenId = item.getDestination().getReferenceId();
            settingsScreen = (Screen.SettingsScreen) model.getScreen(screenId);
        }

        return settingsScreen;
    }

    Class getVipChatHandler() {
        Menu.MenuItem item = menuItems.get("Accessory VIP Chat");
        Class handler = null;
        if (item != null) {
            String screenId = item.getDestination().getReferenceId();
            // The destination screen is cast to a forum screen, and its handler is the activity
            // that opens.
            Screen.ForumScreen screen = (Screen.ForumScreen) model.getScreen(screenId);
            handler = screen.getHandler();
        }

        return handler;
    }

    void bindName(UserProfileView accessory) {
        String primaryName = user.getName();
        String secondaryName = user.getUsername();

        // Example: name "Ann" and username "ann" match without regard to case, so only "ann" is
        // shown; name "Ann Lee" with "annlee" shows both names.
        boolean usePrimary = !AppUtils.isEmpty(primaryName) &&
                !primaryName.equalsIgnoreCase(secondaryName);
        if (usePrimary) {
            accessory.setPrimaryName(primaryName);
            accessory.setSecondaryName(secondaryName);
        } else {
            accessory.setPrimaryName(secondaryName);
        }
    }

    RelatedContentRequestConfig buildRelatedRequest(ContentReference lastReference) {
        // Pages backwards in time: with no last reference it starts now, otherwise one below the
        // last item's timestamp, e.g. 5000 gives 4999, so that item is not fetched again.
        long fromTime = (lastReference == null) ? System.currentTimeMillis() :
                lastReference.getTimestamp() - 1L;
        return new RelatedContentRequestConfig.UserRequestBuilder()
                .callback(new RelatedContentCallback(this))
                .userId(user.getId())
                .context(FeedTracker.getCurrentFeed())
                .fromTime(fromTime)
                .toTime(0L).build();
    }

    private void setupNavigation() {
        boolean selfProfile;
        String userId = "";
        String requestedId;

        User userLogin = model.getUserLogin();
        if (userLogin != null) userId = userLogin.getId();

        requestedId = user.getId();
        // One's own profile takes priority, so a creator viewing their own profile gets the self
        // navigation and not the creator navigation.
        if (userId != null && requestedId != null && userId.equalsIgnoreCase(requestedId)) {
            selfProfile = true;
        } else {
            selfProfile = false;
        }

        if (selfProfile) {
            setupSelfNavigation();
        } else if (isCreatorAccount()) {
            setCreatorNavigation();
        } else {
            // Only another user's non-creator profile shows the vote icon, set to the current
            // follow state.
            view.setUserProfileNavigation();
            view.refreshVoteIcon(user.isFollowing());
        }

        // The icon tint is applied in every branch.
        view.setToolbarIconColor(ComponentFacade.getNavBarIconTintColor());
    }

    private boolean isCreatorAccount() {
        return "API_OWNER".equalsIgnoreCase(user.getAccessLevel());
    }

    private void setCreatorNavigation() {
        view.setCreatorProfileNavigation();
    }

    private void setupSelfNavigation() {
        UserPreferences preferences = UserPreferences.getInstance();
        boolean isDefault = preferences.isDefaultAccount();

        List<Menu.MenuItem> accessories;
        if (isCreatorAccount()) {
            // Creators and users have separate own-profile accessory lists in the profile screen.
            accessories = profileScreen.getAccessoriesCreatorOwn();
        } else {
            accessories = profileScreen.getAccessoriesUserOwn();
        }

        view.setSelfProfileNavigation();
        // Change password is shown only for the default account type in the user's preferences.
        view.setChangePasswordVisible(isDefault);

        String id;
        int count = accessories.size();
        Menu.MenuItem accessory;
        for (int i = 0; i < count; i++) {
            accessory = accessories.get(i);
            id = accessory.getIdentifier();
            switch (id) {
                // Only these two identifiers are stored in menuItems; any other accessory is
                // skipped.
                case "Accessory notifications":
                    menuItems.put(id, accessory);

                    String url = accessory.getIcon().getImageUrl();
                    view.setNotificationIcon(url);
                    view.setNotificationBadge();
                    break;
                case "Accessory Settings":
                    menuItems.put(id, accessory);
                    break;
            }
        }
    }

    void bindAvatar(UserProfileView accessory) {
        Preview twitterUrl;
        List<Asset> assets = FestivalComponentFacade.getAssets(user);
        String name = user.getName();
        // Uses the preview image when the user has assets; otherwise the view builds a default
        // avatar from the name.
        if (!AppUtils.isEmpty(assets)) {
            twitterUrl = FestivalComponentFacade.getPreview(user);
            accessory.setProfileAvatar(twitterUrl);
        } else {
            accessory.setDefaultAvatar(name);
        }
    }

    void loadInitData() {
        model = Model.getInstance();
        menuItems = new HashMap<>();
        // Reads the subscription flag once, at construction.
        subscriptionEnabled = model.getInitData().getSubscription().isEnabled();
    }

    private void bindEngagements() {
        Engagements engagements = user.getEngagements();
        int received;
        int given;

        if (engagements != null) {
            received = engagements.getLikesReceived();
            given = engagements.getLikesGiven();
        } else {
            // With no engagements, both counts show 0.
            received = given = 0;
        }

        userCard.setBumpsReceived(received);
        userCard.setBumpsGiven(given);
    }

    private void bindLabels() {
        String upvotesText = profileScreen.getUpvotesText();
        userCard.setBumpsGivenLabel(upvotesText);

        String upvotedText = profileScreen.getUpvotedText();
        userCard.setBumpsReceivedLabel(upvotedText);
    }

    private void bindWeeklyStatus() {
        // Stays empty when the user has no fan loyalty, so the view always gets a non-null string.
        String thisWeekStatus = "";
        if (user.getFanLoyalty() != null) {
            thisWeekStatus = user.getFanLoyalty().getTier();
        }

        userCard.setThisWeekStatus(thisWeekStatus);
    }

    private void bindStatusLabel() {
        String statusLabel = profileScreen.getStatusText();
        userCard.setThisWeekStatusLabel(statusLabel);
    }

    @Override
    public void onNotificationCount(int count) {
        // Called by UnreadNotificationCountCallback with the count it received.
        view.updateNotificationBadge(count);
    }

    private void trackProfileView() {
        if (room.getTracking() != null) {
            List<String> pixels = room.getTracking().getComponentViewTrackingUrls();
            TrackingBuilder builder = new TrackingBuilder();
            builder.addTrackingMacro("%%ROOM_ID%%", "profile_room");
            // Uses the room's raw id, so a room holding "current_user" sends that text and not the
            // resolved id.
            builder.addTrackingMacro("%%USER_ID%%", room.getUserId());
            pixels = builder.prepareTrackingUrls(pixels);
            Requests.sendTrackingPing(pixels);
        }
    }

    private void onUserLoaded(User creator) {
        if (view.isActivityValid()) {
            // The loaded login replaces the user, and only if the activity is still valid, so a
            // late reply after the screen is gone changes nothing.
            user = creator;
            initializeCard();
            // Runs again with the full user, since navigation and the creator flag depend on the
            // access level, which the bare User did not have.
            initialize();

            if (isCreatorAccount()) {
                // Binds into the card stored by the last bind call.
                bindCreatorCard(creatorCard);
            } else {
                bindUserCard(userCard);
            }
        }
    }

    static void applySwipeIndicators(ProfileView view, ProfileRoom room) {
        Room.Orientation orientation = room.getOrientation();
        // TOP hides the top indicator and points the bottom one down, BOTTOM does the reverse,
        // STAND_ALONE hides both, and any other value leaves them as they are.
        switch (orientation) {
            case TOP:
                view.setTopSwipeIndicatorGone();

                view.setBottomSwipeIndicatorVisible();
                view.setBottomIndicatorDown();
                break;
            case BOTTOM:
                view.setTopSwipeIndicatorVisible();
                view.setBottomSwipeIndicatorGone();

                view.setTopIndicatorDown();
                break;
            case STAND_ALONE:
                view.setTopSwipeIndicatorGone();
                view.setBottomSwipeIndicatorGone();
                break;
        }
    }

    private void verifyUser() {
        String userId = null;
        String requestedId;

        User userLogin = model.getUserLogin();
        if (userLogin != null) userId = userLogin.getId();
        requestedId = user.getId();
    }

    void applyFollowChange(User user) {
        // Flips the flag on the User passed in, which is the one captured when the vote was sent
        // and may no longer be the presenter's current user.
        boolean following = !user.isFollowing();
        user.setFollowing(following);

        view.refreshVoteIcon(following);

        // A toast appears only when the user becomes followed, not when the follow is removed.
        if (following) {
            view.showFollowToast(user.getName());
        }
    }

    public static void reportAppError(String message) {
        Requests.sendTrackingPingForAppError(260, message);
    }

    public void onProfileVisible(boolean visible, boolean disableRedirect) {
        // Tracking runs only when the profile is visible and is either stand-alone or has redirect
        // disabled; otherwise it does nothing.
        boolean movedToView = visible && (isStandAlone() || disableRedirect);
        if (movedToView) {
            // Pay gate screen and current room name are set before the view ping, so later events
            // are attributed to the profile.
            PayGateTracker.getInstance().setScreenId("profile_view");

            CurrentRoom.getInstance().setRoomName("profile_room");

            trackProfileView();

            // One's own profile asks each time it is shown, so the badge is gone once the list has been seen.
            if (menuItems.containsKey("Accessory notifications")) {
                Requests.getUnreadNotificationCount(new UnreadNotificationCountCallback<>(this));
            }
        }
    }

    public boolean isStandAlone() {
        Room.Orientation orientation = room.getOrientation();
        return orientation == Room.Orientation.STAND_ALONE;
    }

    /**
     * Static and weak so the request does not keep the presenter alive; a success leads to
     * onUserLoaded.
     */
    private static class UserDetailsCallback extends WeakCallerCallback<UserLogin, ProfilePresenter> {

        private UserDetailsCallback(ProfilePresenter object) {
            super(object);
        }

        @Override
        public void onSuccessCalled(UserLogin object, ProfilePresenter reference) {
            handleUserLoaded(object, reference);
        }

        @Override
        public void onFailureCalled(ApiException error, ProfilePresenter reference) {
            handleLoadFailure(error, reference);
        }

        public void handleUserLoaded(UserLogin user, ProfilePresenter presenter) {
            presenter.onUserLoaded(user);
        }

        public void handleLoadFailure(ApiException error, ProfilePresenter presenter) {
            // Failures are reported through AppUtils only, and the profile keeps its bare user.
            AppUtils.handleError(error);
        }
    }

    /**
     * Registered for USER events; it only passes failures to AppUtils.
     */
    static class UserModelListener implements Model.ModelListener {

        private WeakReference<ProfilePresenter> presenterRef;

        public UserModelListener(ProfilePresenter presenter) {
            presenterRef = new WeakReference<>(presenter);
        }

        @Override
        public void onModelChanged(Model model, Model.Event event, Object item) {

        }

        @Override
        public void onModelFailure(Model model, Model.Event event, Throwable throwable) {
            AppUtils.handleError(throwable);
        }
    }

    /**
     * Registered only on one's own profile; on an account update it swaps in the current login and
     * rebinds the matching card.
     */
    static class UserAccountListener implements Model.ModelListener {

        private WeakReference<ProfilePresenter> presenterRef;

        public UserAccountListener(ProfilePresenter presenter) {
            presenterRef = new WeakReference<>(presenter);
        }

        @Override
        public void onModelChanged(Model model, Model.Event event, Object item) {
            ProfilePresenter presenter = presenterRef.get();
            if (presenter != null) {
                UserLogin login = model.getUserLogin();
                presenter.user = model.getUserLogin();
                // When the model has no login, the presenter is left holding that null user and no
                // card is rebound.
                if (login != null) {
                    presenter.user = login;
                    if (presenter.isCreatorAccount()) {
                        presenter.bindCreatorCard(presenter.creatorCard);
                    } else {
                        presenter.bindUserCard(presenter.userCard);
                    }
                }
            }
        }

        @Override
        public void onModelFailure(Model model, Model.Event event, Throwable throwable) {
            AppUtils.handleError(throwable);
        }
    }

    /**
     * Holds the User at request time so the follow flip applies to that object.
     */
    static class VoteCallback extends WeakCallerCallback<Object, ProfilePresenter> {

        private User user;

        @Override
        public void onSuccessCalled(Object object, ProfilePresenter reference) {
            onVoteSaved(object, reference);
        }

        @Override
        public void onFailureCalled(ApiException error, ProfilePresenter reference) {
            handleVoteFailure(error, reference);
        }

        public VoteCallback(ProfilePresenter object, User user) {
            super(object);
            this.user = user;
        }

        public void onVoteSaved(Object response, ProfilePresenter presenter) {
            presenter.applyFollowChange(user);
        }

        public void handleVoteFailure(ApiException error, ProfilePresenter presenter) {
            AppUtils.handleError(error);
        }
    }

    /**
     * A plain ApiCallback holding the presenter weakly; both the HTML page and the error report
     * are skipped once the presenter is gone.
     */
    static class TosCallback implements ApiCallback<String> {
        private WeakReference<ProfilePresenter> presenterRef;

        public TosCallback(ProfilePresenter presenter) {
            presenterRef = new WeakReference<>(presenter);
        }

        @Override
        public void onSuccess(String object) {
            showTos(object);
        }

        @Override
        public void onFailure(ApiException error) {
            ProfilePresenter presenter = presenterRef.get();
            if (presenter != null) {
                AppUtils.handleError(error);
            }
        }

        public void showTos(String object) {
            ProfilePresenter presenter = presenterRef.get();
            if (presenter != null) {
                presenter.view.navigateToWebPageWithHtml(object);
            }
        }
    }

    /**
     * Only success is handled here; the page's references are appended and loading is turned off.
     */
    static class RelatedContentCallback extends WeakCallerCallback<ContentReferences,
        ProfilePresenter> {

        public RelatedContentCallback(ProfilePresenter presenter) {
            super(presenter);
        }

        @Override
        public void onSuccessCalled(ContentReferences object, ProfilePresenter reference) {
            handleRelatedContent(object, reference);
        }

        public void handleRelatedContent(ContentReferences references, ProfilePresenter presenter) {
            presenter.appendRelatedContent(references.getContentReferences());
        }
    }

    /**
     * Logs a problem with the profile's content that the screen works around.
     */
    public static void logWarning(String message) {
        // Uses the class's simple name as the log tag.
        Log.w(ProfilePresenter.class.getSimpleName(), message);
    }
}
