/*
 * App-wide state holder reached through a lazily created singleton. It keeps the signed-in user,
 * startup init data, device preferences, registered screens and components, the current page and a
 * browser custom tab session, and broadcasts each change to ModelListener instances as an Event
 * with an optional argument. Account actions (email, Facebook, registration, password reset,
 * account update, logout) each start a request through Requests with a callback that, on the
 * response, updates this state and then notifies listeners. The user login is cached in memory and
 * mirrored to the cache database, and getUserLogin and getInitData fall back to stored data while
 * their fields are null.
 */
package com.daltaro.model;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.customtabs.CustomTabsCallback;
import android.support.customtabs.CustomTabsSession;
import android.support.v4.util.ArrayMap;
import android.widget.Toast;

import com.creator.unicornisland.R;
import com.facebook.login.LoginManager;
import com.daltaro.AppUtils;
import com.daltaro.Page;
import com.daltaro.UserPreferences;
import com.daltaro.api.ApiException;
import com.daltaro.api.callback.ApiCallback;
import com.daltaro.application.VictoriousApp;
import com.daltaro.model.festival.User;
import com.daltaro.model.festival.UserLogin;
import com.daltaro.model.festival.ViewedContent;
import com.daltaro.net.DevicePreferencesRequest;
import com.daltaro.net.Requests;
import com.daltaro.net.TrackingBuilder;
import com.daltaro.thirdparty.customtabs.CustomTabActivityHelper;
import com.daltaro.utils.AvatarManager;
import com.daltaro.utils.Cancellable;
import com.daltaro.utils.CacheDatabaseHelper;
import com.daltaro.utils.LeanplumHelper;
import com.daltaro.utils.NotificationHelper;
import com.daltaro.vip.VipManager;
import com.sileria.util.TypedEventDispatcher;
import com.sileria.util.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class Model extends TypedEventDispatcher<Model.ModelListener, Model.Event> {

    /**
     * The argument depends on the event: USER carries the UserLogin or null when cleared, LOGIN
     * carries the UserLogin after a request but null from loginFallback, INIT carries InitData,
     * PAGE a Page, and LOGOUT, SESSION_RESET and SEQUENCE_CREATE carry null.
     */
    public enum Event {
        ACCOUNT_UPDATE,
        INIT,
        LOGIN,
        LOGOUT,
        MAIN_STAGE,
        PAGE,
        PUSH_NOTIFICATION_RECEIVED,
        SESSION_RESET,
        SEQUENCE_CREATE,
        USER,
        USER_FOLLOWED,
        USER_UNFOLLOWED,
        VIEWED_CONTENT_CHANGED_VOTE,
        VIEWED_CONTENT_DELETED
    }

    private static final long serialVersionUID = -5200252305322722952L;
    /**
     * Static, so it lives per process rather than per Model; a fresh random id is made at class
     * load and again on each resetSessionId call.
     */
    private static UUID sSessionId = UUID.randomUUID();

    // Held by identity: a component registers itself from its constructor, before its fields are
    // set, so its own equals/hashCode (a Kotlin data class computes them from those fields) cannot
    // be used here.
    private final Set<Component> components = Collections.newSetFromMap(new IdentityHashMap<Component, Boolean>());
    /**
     * Keyed by screen id; adding the same id again replaces the map entry but leaves the earlier
     * Screen in components, since that set is not keyed by id.
     */
    private final Map<String, Screen> screens = new ArrayMap<>();

    /**
     * Compared by reference in setCurrentPage.
     */
    private Page currentPage;

    /**
     * Package-visible; InitCallback writes it directly and getInitData fills it lazily from the
     * database.
     */
    InitData initData;

    private DevicePreferences devicePreferences;

    private UserLogin userLogin;

    /**
     * Set only by setAppInitComplete and cleared only by resetSession.
     */
    private boolean appInitComplete;

    /**
     * When true, LoginCallback skips the registration-end tracking ping; every successful login
     * resets it to false, so it covers one login only.
     */
    private boolean registerSessionInBackground;

    /**
     * Guards the install tracking ping so it goes out at most once for the life of the singleton.
     */
    boolean sentInstallPing = false;

    /**
     * Null until the custom tabs service connects and again after it disconnects, so callers of
     * getChromeCustomTabsSession must handle null.
     */
    private CustomTabsSession customTabSession;
    /**
     * Receives, in list order, every navigation event from the session callback made in
     * startCustomTabsSession.
     */
    private ArrayList<CustomTabsCallback> customTabsCallbacksList = new ArrayList<>();

    /**
     * Private so the only instance is the holder's; the listener type is passed to the dispatcher
     * base.
     */
    private Model() {
        super(ModelListener.class);
    }

    /**
     * Holder idiom: the JVM initialises this nested class, and so creates INSTANCE, on the first
     * getInstance call, and class initialisation runs once even under concurrent calls.
     */
    private static class ModelHolder {
        private static final Model INSTANCE = new Model();
    }

    @Deprecated
    public static Model getInstance() {
        return ModelHolder.INSTANCE;
    }

    public DevicePreferences getDevicePreferences() {
        return devicePreferences;
    }

    public UserLogin getUserLogin() {
        // The database is read only while the field is null, so if the load yields null every
        // later call reads it again.
        if (userLogin == null) { //Load the stored user login if none is loaded yet
            userLogin = CacheDatabaseHelper.loadUserLogin(new CacheDatabaseHelper(VictoriousApp.getAppContext()));
        }
        return userLogin;
    }

    /**
     * Persists first, then updates memory and fires USER even if persisting threw IOException, so
     * memory and storage can then differ; null clears the stored login and notifies USER with a
     * null argument.
     */
    public void setUserLogin(UserLogin userLogin) {
        CacheDatabaseHelper cacheDatabaseHelper = new CacheDatabaseHelper(VictoriousApp.getAppContext());
        try {
            if (userLogin == null) {
                CacheDatabaseHelper.clearUserLogin(cacheDatabaseHelper);
            } else {
                CacheDatabaseHelper.saveUserLogin(userLogin, cacheDatabaseHelper);
            }
        } catch (IOException exception) {
            AppUtils.handleError(exception);
        }

        this.userLogin = userLogin;
        notifyChange(Model.Event.USER, userLogin);
    }

    /**
     * Call this before the login notification so the registration tracking ping is not sent twice.
     */
    public void setRegisterSessionInBackground(boolean registerSessionInBackground) {
        this.registerSessionInBackground = registerSessionInBackground;
    }

    public boolean isLoggedIn() {
        // Reads the field rather than getUserLogin, so this returns false until something loads
        // the stored login, even if one is saved; a token that Utils.isEmpty rejects counts as
        // logged out.
        return userLogin != null && !Utils.isEmpty(userLogin.getToken());
    }

    public void notifyMainStageAlert(MainStageAlert mainStageAlert) {
        notifyChange(Event.MAIN_STAGE, mainStageAlert);
    }

    public void setCurrentPage(Page currentPage) {
        // Reference comparison: passing the same object twice fires PAGE once, while an equal but
        // distinct Page fires again.
        if (this.currentPage != currentPage) {
            this.currentPage = currentPage;
            notifyChange(Event.PAGE, currentPage);
        }
    }

    public void addScreen(String screenId, Screen screen) {
        screens.put(screenId, screen);
        components.add(screen);
    }

    public Screen getScreen(String screenId) {
        return screens.get(screenId);
    }

    public Collection<Screen> getScreens() {
        return screens.values();
    }

    public void addComponent(Component component) {
        components.add(component);
    }

    /**
     * Returns the first component whose handler class matches exactly; subclasses do not match,
     * and the set has no defined order when several match.
     */
    public Component getComponent(Class<? extends ComponentAwareHandler> handler) {
        for (Component component : components) {
            if (component.getHandler() == handler) {
                return component;
            }
        }

        return null;
    }

    public InitData getInitData() {
        if (initData == null) { //Load the stored init data if none is loaded yet
            initData = TemplateDataLoadingHelper.getInitDataFromDb();
        }
        return initData;
    }

    public boolean isAppInitComplete() {
        return appInitComplete;
    }

    public void setAppInitComplete() {
        appInitComplete = true;
    }

    public Cancellable login(String email, String password) {
        PerfAnalytics.signalEventIsInFlight(PerfAnalytics.Event.LOGIN_EMAIL);
        // The login URL comes from init data, so init data must be in memory or the database
        // before this call, or the chained getters fail.
        String url = getInstance().getInitData().getNetworkResources().getAccountLoginUrl();

        return Requests.login(new LoginCallback("default", false), email, password, url);
    }

    public Cancellable register(User user) {
        // Takes its URL from ComponentFacade rather than init data; the true flag marks
        // registration, which enables the registration-end tracking ping.
        String url = ComponentFacade.getNetworkResources().getAccountCreateURL();
        return Requests.createAccount(new LoginCallback("default", true), user, url);
    }

    public Cancellable resetPwd(String email, String pwd, String newPwd) {
        // Reuses the default LoginCallback, so a successful reset is handled like an email login:
        // preferences are updated, the returned login is stored and LOGIN fires.
        return Requests.resetPwd(new LoginCallback("default", false), email, pwd, newPwd);
    }

    public Cancellable updateAccount(UserLogin userData) {
        String url = getInitData().getNetworkResources().getAccountUpdateURL();
        // On success the callback stores this userData, not the server's result; the result only
        // travels as the ACCOUNT_UPDATE argument.
        return Requests.updateAccount(new AccountUpdateCallback(this, userData), userData, url);
    }

    public Cancellable loginFacebook(String facebookAppToken) {
        PerfAnalytics.signalEventIsInFlight(PerfAnalytics.Event.LOGIN_FACEBOOK);
        // The facebook account type makes a failure fall back to any stored token through
        // loginFallback.
        return Requests.facebookLogin(new LoginCallback("facebook", false), facebookAppToken);
    }

    /**
     * The session exists only after onCustomTabsConnected fires, so getChromeCustomTabsSession
     * called right after this can still return null; each call makes a new helper and binding, and
     * the latest connection overwrites the session field.
     */
    public void startCustomTabsSession(Context context) {
        final CustomTabActivityHelper customTabActivityHelper = new CustomTabActivityHelper();
        customTabActivityHelper.setConnectionCallback(new CustomTabActivityHelper.ConnectionCallback() {
            @Override
            public void onCustomTabsConnected() {
                customTabSession = customTabActivityHelper.getSession(new CustomTabsCallback() {

                    @Override
                    public void onNavigationEvent(int navigationEvent, Bundle extras) {
                        for (int i = 0, n = customTabsCallbacksList.size(); i < n; i++) {
                            customTabsCallbacksList.get(i).onNavigationEvent(navigationEvent, extras);
                        }
                    }
                });
            }

            @Override
            public void onCustomTabsDisconnected() {
                customTabSession = null;
            }
        });
        customTabActivityHelper.bindCustomTabsService(context);
    }

    public CustomTabsSession getChromeCustomTabsSession() {
        return customTabSession;
    }

    /**
     * Local state is cleared only when the server call succeeds; on failure the user stays signed
     * in and LOGOUT is reported through onModelFailure.
     */
    public void logout() {
        Requests.logout(new LogoutCallback());
    }

    public void resetSession() {
        UserPreferences userPreferences = UserPreferences.getInstance();

        // Acts only when a token-init value is set (non-zero): it clears that value and
        // appInitComplete, then fires SESSION_RESET.
        if (userPreferences.getTokenInit() != 0) {
            userPreferences.clearTokenInit();

            appInitComplete = false;

            notifyChange(Event.SESSION_RESET);
        }
    }

    public void clearUser() {
        UserPreferences userPreferences = UserPreferences.getInstance();
        AvatarManager.deleteAvatar();
        userPreferences.clearTokenInit();
        userPreferences.setTwitterToken(null);
        userPreferences.setSecretToken(null);
        userPreferences.setTwitterFriendsToken(null);
        userPreferences.setFriendsSecretToken(null);
        userPreferences.setAccountType("default");
        userPreferences.setAutoLogin(false);
        LoginManager.getInstance().logOut();
        // Clears the stored login and fires USER with null, so listeners get USER before the
        // LOGOUT below.
        setUserLogin(null);

        notifyChange(Event.LOGOUT);
    }

    @Deprecated
    public void setInitData(InitData initData) {
        // Replaces the cached init data without firing INIT, unlike InitCallback.
        this.initData = initData;
    }

    private boolean wasRegisterSessionEverInBackground() {
        // Returns only the current flag, which LoginCallback resets after each successful login.
        return registerSessionInBackground;
    }

    /**
     * Shared by email login, registration, password reset and Facebook login; the account type is
     * saved to preferences on success and on failure decides whether the stored-token fallback
     * runs.
     */
    private class LoginCallback implements ApiCallback<UserLogin> {

        private String mAccountType;
        private boolean mIsRegistering;

        public LoginCallback(String accountType, boolean isRegistering) {
            mAccountType = accountType;
            mIsRegistering = isRegistering;
        }

        @Override
        public void onSuccess(UserLogin user) {

            // Carries a locally stored avatar, if there is one, over to the returned user as its
            // preview before the login is stored.
            Uri url = AvatarManager.getAvatarUri();
            if (url != null) {
                user.setPreview(User.initializePreview(url.toString()));
            }

            UserPreferences userPreferences = UserPreferences.getInstance();
            userPreferences.setAccountType(mAccountType);
            userPreferences.updateTokenInit();
            userPreferences.setAutoLogin(true);

            setUserLogin(user);
            // The registration is signed with the login, so it goes out once the login is stored.
            NotificationHelper.registerForPushNotifications();
            // Fires after USER from setUserLogin, so LOGIN listeners can already read the new
            // login through getUserLogin.
            notifyChange(Event.LOGIN, user);

            // The registration-end ping goes out only for registration and only when the
            // background flag was not set; the flag is then cleared for the next login.
            if (mIsRegistering && !wasRegisterSessionEverInBackground()) {
                Tracking tracking = getInitData().getTracking();
                Requests.sendTrackingPing(new TrackingBuilder().prepareTrackingUrls(tracking.getRegistrationEnd()));
            }

            setRegisterSessionInBackground(false);
            // Device preferences arrive asynchronously; devicePreferences keeps its old value,
            // possibly null, until that request succeeds.
            loadDevicePreferences();
            LeanplumHelper.setUser(user.getId());
            checkVipSubscription(user);
        }

        @Override
        public void onFailure(ApiException error) {
            notifyError(Event.LOGIN, error);
            AppUtils.handleError(error);

            // Only Facebook failures try the stored-token fallback; default failures (email,
            // registration, reset) only report the error.
            switch (mAccountType) {
                case "default":
                    break;
                case "facebook":
                    loginFallback();
                    break;
            }
        }
    }

    private class LogoutCallback implements ApiCallback<Object> {

        @Override
        public void onSuccess(Object result) {
            clearUser();
        }

        @Override
        public void onFailure(ApiException error) {
            notifyError(Event.LOGOUT, error);
            AppUtils.handleError(error);
        }
    }

    private void notifyChange(Event event) {
        notifyChange(event, null);
    }

    void notifyChange(Event event, Object arg) {
        // The listener list holds (event, listener) pairs; a null event matches every event
        Object[] listenerList = listeners.getListenerList();
        // Slot i is the event key and slot i + 1 the listener. For a list [LOGIN, a, null, b] and
        // event LOGIN, index 2 is visited first, so b is called, then index 0, so a is called.
        for (int i = listenerList.length - 2; i >= 0; i -= 2) {
            if (listenerList[i] == event || listenerList[i] == null) {
                ((ModelListener) listenerList[i + 1]).onModelChanged(this, event, arg);
            }
        }
    }

    /**
     * Same pair matching as notifyChange, but each matching listener's onModelFailure is called
     * with the throwable.
     */
    void notifyError(Event event, Throwable throwable) {
        Object[] listenerList = listeners.getListenerList();
        for (int i = listenerList.length - 2; i >= 0; i -= 2) {
            if (listenerList[i] == event || listenerList[i] == null) {
                ((ModelListener) listenerList[i + 1]).onModelFailure(this, event, throwable);
            }
        }
    }

    /**
     * Static nested class, so it holds the model explicitly and keeps the login to store once the
     * update succeeds.
     */
    private static class AccountUpdateCallback implements ApiCallback<Object> {

        private Model model;
        private UserLogin userLogin;

        private AccountUpdateCallback(Model model, UserLogin userLogin) {
            this.model = model;
            this.userLogin = userLogin;
        }

        @Override
        public void onSuccess(Object result) {
            model.setUserLogin(userLogin);
            model.notifyChange(Event.ACCOUNT_UPDATE, result);
        }

        @Override
        public void onFailure(ApiException error) {
            model.notifyError(Model.Event.ACCOUNT_UPDATE, error);
            AppUtils.handleError(error);
        }
    }

    static class InitCallback implements ApiCallback<InitData> {

        Model mModel;
        UserPreferences prefs;
        boolean mIsNewInstall;

        /**
         * Captures the singleton, the preferences and the new-install flag at construction, so the
         * flag reflects when the request started, not when the reply arrives.
         */
        public InitCallback() {
            mModel = Model.getInstance();
            prefs = UserPreferences.getInstance();
            mIsNewInstall = prefs.isNewInstall();
        }

        @Override
        public void onSuccess(InitData initData) {
            // Assigns the field directly rather than through setInitData, and fires INIT before
            // the install ping, so INIT listeners run first.
            mModel.initData = initData;
            mModel.notifyChange(Model.Event.INIT, initData);

            // Only installs flagged as new send the ping, and sentInstallPing then stays true for
            // the singleton's lifetime.
            if (!mModel.sentInstallPing && mIsNewInstall) {
                mModel.sentInstallPing = true;
                Requests.sendTrackingPing(mModel.initData.getTracking().getInstall());
            }
        }

        @Override
        public void onFailure(ApiException error) {
            mModel.notifyError(Event.INIT, error);
            AppUtils.handleError(error);
        }
    }

    private Cancellable loadDevicePreferences() {
        return Requests.getDevicePreferences(new DevicePreferencesCallback());
    }

    private class DevicePreferencesCallback implements ApiCallback<DevicePreferences> {

        @Override
        public void onSuccess(DevicePreferences result) {
            // Overwrites the cached preferences without firing any event, so readers must call
            // getDevicePreferences themselves.
            devicePreferences = result;
        }

        @Override
        public void onFailure(ApiException error) {
            AppUtils.handleError(error);
        }

    }

    private class DevicePreferencesUpdateCallback implements ApiCallback<DevicePreferences> {

        /**
         * The server result is ignored, so the locally edited preferences object stays the cached
         * copy.
         */
        @Override
        public void onSuccess(DevicePreferences result) {

        }

        @Override
        public void onFailure(ApiException error) {
            AppUtils.handleError(error);
            // Reports the failed update to the user with a long toast; the local change made in
            // updatePreference is kept.
            Toast.makeText(VictoriousApp.getAppContext(), R.string.error_updating_preferences, Toast.LENGTH_LONG).show();
        }

    }

    private void checkVipSubscription(UserLogin userLogin) {
        // Billing starts only when VIP is enabled and the user has a VIP record that is not
        // active; a user with no VIP record, or an active one, skips it.
        if (ComponentFacade.isVipEnabled() && userLogin.getVip() != null && !userLogin.getVip().isActive()) {
            VipManager.initBilling();
        }
    }

    /**
     * Returns whether a stored token was found. Device preferences are requested either way, and
     * LOGIN fires with a null argument only on success, after reuseToken's USER event.
     */
    public boolean loginFallback() {
        final boolean sessionActive = reuseToken();

        loadDevicePreferences();

        if (sessionActive) {
            notifyChange(Model.Event.LOGIN);
        }

        return sessionActive;
    }

    /**
     * Loads through getUserLogin, from the database if needed. When a token exists, it writes the
     * same login back through setUserLogin, which persists it again and fires USER. A non-null but
     * empty token still counts as active here, unlike in isLoggedIn.
     */
    private boolean reuseToken() {
        boolean active = false;
        UserLogin userData = getUserLogin();

        if (userData != null && userData.getToken() != null) {
            setUserLogin(userData);
            active = true;
        }

        return active;
    }

    /**
     * Listener for model changes and failures.
     */
    public interface ModelListener {

        void onModelChanged(Model model, Event event, Object arg);

        void onModelFailure(Model model, Event event, Throwable t);
    }

    public static UUID getSessionId() {
        return sSessionId;
    }

    public static void resetSessionId() {
        sSessionId = UUID.randomUUID();
    }

    /**
     * Edits the cached preferences, then sends the whole object. devicePreferences must already be
     * loaded, or the setter call fails on null. A type without a case sends the object unchanged.
     */
    public void updatePreference(DevicePreferencesRequest.Type type, boolean status) {
        switch (type) {
            case notification_creator_post:
                devicePreferences.setNotificationCreatorPost(status);
                break;
            case notification_comment_post:
                devicePreferences.setNotificationCommentPost(status);
                break;
            case notification_follow_post:
                devicePreferences.setNotificationFollowPost(status);
                break;
            case notification_private_message:
                devicePreferences.setNotificationPrivateMessage(status);
                break;
            case notification_new_follower:
                devicePreferences.setNotificationNewFollower(status);
                break;
            case notification_tag_post:
                devicePreferences.setNotificationTagPost(status);
                break;
            case notification_mention:
                devicePreferences.setNotificationMention(status);
                break;
            case notification_like_post:
                devicePreferences.setNotificationLikePost(status);
                break;
        }

        Requests.updateDevicePreferences(new DevicePreferencesUpdateCallback(), devicePreferences);
    }

    public void sequenceCreateNotification() {
        notifyChange(Event.SEQUENCE_CREATE);
    }

    public void notifyViewedContentChanged(Event event, ViewedContent viewedContent) {
        // The caller picks the event, so this ViewedContent argument can go out under any Event,
        // e.g. VIEWED_CONTENT_DELETED.
        notifyChange(event, viewedContent);
    }

    public void notifyUserChanged(Event event, String userId) {
        // The caller picks the event, e.g. USER_FOLLOWED, and the user id is passed to listeners
        // as the argument.
        notifyChange(event, userId);
    }

    public void notifyPushNotificationReceived(PushNotification pushNotification) {
        notifyChange(Event.PUSH_NOTIFICATION_RECEIVED, pushNotification);
    }
}
