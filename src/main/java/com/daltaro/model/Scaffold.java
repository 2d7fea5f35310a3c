/*
 * Describes the app's root template component as a JSON-bound data holder: Jackson fills the
 * fields from template keys, and the getters hand each screen, appearance or tracking block to the
 * rest of the app unchanged. The JSON "name" property picks the concrete type. "window.scaffold"
 * yields a WindowScaffold, which adds a window menu and a top navigation room; any other or
 * missing name falls back to a plain Scaffold. Several screen fields carry ComponentHandlerMapping
 * annotations that pair them with activity, fragment or dialog classes. The class holds no logic
 * beyond storage and string rendering.
 */
package com.daltaro.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.daltaro.activities.WorkspaceActivity;
import com.daltaro.composer.gifsearch.GiphyFragment;
import com.daltaro.fragments.EditImageFragment;
import com.daltaro.fragments.EditVideoFragment;
import com.daltaro.fragments.GalleryFragment;
import com.daltaro.model.festival.Button;
import com.daltaro.model.festival.GridStream;
import com.daltaro.model.registration.LoginAndRegistration;
import com.daltaro.model.room.PopUpMainEventTimestamps;
import com.daltaro.model.room.Room;
import com.daltaro.paygate.VipPayGateActivity;
import com.daltaro.verticalswipe.VerticalSwipeActivity;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

/**
 * Contains navigation and appearance specific root components.
 */
@JsonSubTypes({
        // Only one subtype is registered. A new scaffold variant needs its own entry here with a
        // distinct name value; without one, its JSON still deserializes as the base class through
        // defaultImpl.
        @JsonSubTypes.Type(
                value = Scaffold.WindowScaffold.class,
                name = "window.scaffold")})
@JsonTypeInfo(
        use = JsonTypeInfo.Id.NAME,
        include = JsonTypeInfo.As.PROPERTY, property = "name",
        defaultImpl = Scaffold.class)
public class Scaffold extends Component {

    private static final long serialVersionUID = -4512087280706578833L;

    // Template keys use dotted names such as "backup.background", so most fields need an explicit
    // @JsonProperty. Fields without one are bound under their Java property name through the
    // matching getter by default.
    @JsonProperty("backup.background")
    private Background backupBackground;

    @JsonProperty("button.go.vip")
    private Button vipButton;

    @JsonProperty("change.password.screen")
    private Screen changePasswordScreen;

    @JsonProperty("editProfile.screen")
    private Screen editProfileScreen;

    // ComponentHandlerMapping ties this screen to GiphyFragment. The other annotated fields below
    // follow the same pattern, each with its own fragment, activity or dialog class.
    @ComponentHandlerMapping(GiphyFragment.class)
    private Screen gifWorkspace;

    private GridStream gridStream;

    @ComponentHandlerMapping(GalleryFragment.class)
    private Screen.ImageVideoLibraryScreen imageVideoLibraryScreen;

    @ComponentHandlerMapping(EditImageFragment.class)
    private Screen imageWorkspace;

    private Screen limitedWebView;

    @JsonProperty("content.room.screen")
    private Screen contentRoomView;

    @JsonProperty("loginAndRegistrationView")
    private LoginAndRegistration loginAndRegistration;

    @JsonProperty("main.forum")
    private Screen.ForumScreen mainForumScreen;

    private NavigationBarAppearance navigationBarAppearance;

    private Screen notificationScreen;

    @ComponentHandlerMapping(WorkspaceActivity.PublishConfirmDialog.class)
    private Screen.PublishScreen publishScreen;

    @JsonProperty("push.notifications.screen")
    private Screen pushNotificationScreen;

    @JsonProperty("popup.timestamps")
    private PopUpMainEventTimestamps popUpMainEventTimestamps;

    // A list, so the template may supply several quick tour entries. The getter returns this list
    // itself, and it stays null when the key is absent.
    @JsonProperty("screens.quicktour")
    private List<QuickTour> quickTourScreen;

    @JsonProperty("related.content.context")
    private String relatedContentContext;

    private Screen settingsScreen;

    @JsonProperty("upvoted.posts.screen")
    private Screen upvotedPostsScreen;

    private Screen userProfileScreen;

    @ComponentHandlerMapping(EditVideoFragment.class)
    private Screen videoWorkspace;

    // Same ForumScreen type as mainForumScreen but read from its own key, so the two forums are
    // configured separately.
    private Screen.ForumScreen vipForum;

    @ComponentHandlerMapping(VipPayGateActivity.class)
    private Screen.VipPayGateScreen vipPaygateScreen;

    @JsonProperty("dormant.tracking")
    private Tracking dormantTracking;

    public Background getBackupBackground() {
        return backupBackground;
    }

    public Button getVipButton() {
        return vipButton;
    }

    public Screen getChangePasswordScreen() {
        return changePasswordScreen;
    }

    public Screen getEditProfileScreen() {
        return editProfileScreen;
    }

    public Screen getGifWorkspace() {
        return gifWorkspace;
    }

    public GridStream getGridStream() {
        return gridStream;
    }

    public Screen.ImageVideoLibraryScreen getImageVideoLibraryScreen() {
        return imageVideoLibraryScreen;
    }

    public Screen getImageWorkspace() {
        return imageWorkspace;
    }

    public Screen getLimitedWebView() {
        return limitedWebView;
    }

    public Screen getContentRoomView() {
        return contentRoomView;
    }

    public LoginAndRegistration getLoginAndRegistration() {
        return loginAndRegistration;
    }

    public Screen.ForumScreen getMainForumScreen() {
        return mainForumScreen;
    }

    public PopUpMainEventTimestamps getPopUpMainEventTimestamps() {
        return popUpMainEventTimestamps;
    }

    public NavigationBarAppearance getNavigationBarAppearance() {
        return navigationBarAppearance;
    }

    public Screen getNotificationScreen() {
        return notificationScreen;
    }

    public Screen.PublishScreen getPublishScreen() {
        return publishScreen;
    }

    public Screen getPushNotificationScreen() {
        return pushNotificationScreen;
    }

    public String getRelatedContentContext() {
        return relatedContentContext;
    }

    public Screen getSettingsScreen() {
        return settingsScreen;
    }

    public List<QuickTour> getQuickTourScreen() {
        return quickTourScreen;
    }

    public Screen getUpvotedPostsScreen() {
        return upvotedPostsScreen;
    }

    public Screen getUserProfileScreen() {
        return userProfileScreen;
    }

    public Screen getVideoWorkspace() {
        return videoWorkspace;
    }

    public Screen.ForumScreen getVipForum() {
        return vipForum;
    }

    public Screen.VipPayGateScreen getVipPaygateScreen() {
        return vipPaygateScreen;
    }

    public Tracking getDormantTracking() {
        return dormantTracking;
    }

    // Appearance settings for the navigation bar, read from the same template: a background, a
    // text color and font, and a creator logo style string.
    public static class NavigationBarAppearance extends Entity {

        private static final long serialVersionUID = -7046074167155400261L;

        /**
         * Source retention means this marker is dropped at compile time and enforces nothing at
         * run time.
         */
        @Retention(RetentionPolicy.SOURCE)
        public @interface CreatorLogoStyle {

        }

        public static final String CREATOR_LOGO_FULL = "full";

        public static final String CREATOR_LOGO_CIRCLEICON = "circleIcon";

        public static final String CREATOR_LOGO_SQUAREDICON = "squareIcon";

        public static final String CREATOR_LOGO_STYLEUNKNOWN = "unknown";

        private Background background;

        /**
         * Holds the raw JSON string; nothing here checks it against the CREATOR_LOGO constants, so
         * any other value is kept as is.
         */
        private String creatorLogoStyle;

        @JsonProperty("color.text")
        private Color textColor;

        @JsonProperty("font.text")
        private Font textFont;

        public Background getBackground() {
            return background;
        }

        public String getCreatorLogoStyle() {
            return creatorLogoStyle;
        }

        /**
         * Unwraps the Color into an int via getColor(), so textColor must have been supplied in
         * the template. When "color.text" is absent, this call throws NullPointerException instead
         * of returning a default.
         */
        public int getTextColor() {
            return textColor.getColor();
        }

        public Font getTextFont() {
            return textFont;
        }

        @Override
        public String toString() {
            return "NavigationBarAppearance{" +
                    "background=" + background +
                    ", textColor=" + textColor +
                    ", textFont=" + textFont +
                    ", creatorLogoStyle='" + creatorLogoStyle + '\'' +
                    '}';
        }
    }

    // Lists every field of this class for logging. popUpMainEventTimestamps is printed under the
    // label popUpTimestamps.
    @Override
    public String toString() {
        return "Scaffold{" +
                "backupBackground=" + backupBackground +
                ", vipButton=" + vipButton +
                ", changePasswordScreen=" + changePasswordScreen +
                ", editProfileScreen=" + editProfileScreen +
                ", gifWorkspace=" + gifWorkspace +
                ", gridStream=" + gridStream +
                ", imageVideoLibraryScreen=" + imageVideoLibraryScreen +
                ", imageWorkspace=" + imageWorkspace +
                ", limitedWebView=" + limitedWebView +
                ", contentRoomView=" + contentRoomView +
                ", loginAndRegistration=" + loginAndRegistration +
                ", mainForumScreen=" + mainForumScreen +
                ", navigationBarAppearance=" + navigationBarAppearance +
                ", notificationScreen=" + notificationScreen +
                ", publishScreen=" + publishScreen +
                ", pushNotificationScreen=" + pushNotificationScreen +
                ", popUpTimestamps=" + popUpMainEventTimestamps +
                ", quickTourScreen=" + quickTourScreen +
                ", relatedContentContext='" + relatedContentContext + '\'' +
                ", settingsScreen=" + settingsScreen +
                ", upvotedPostsScreen=" + upvotedPostsScreen +
                ", userProfileScreen=" + userProfileScreen +
                ", videoWorkspace=" + videoWorkspace +
                ", vipForum=" + vipForum +
                ", vipPaygateScreen=" + vipPaygateScreen +
                ", dormantTracking=" + dormantTracking +
                '}';
    }

    // Selected when the JSON "name" is "window.scaffold". It keeps all Scaffold fields and adds
    // the window menu and top navigation, and the class itself is mapped to VerticalSwipeActivity
    // through ComponentHandlerMapping.
    @ComponentHandlerMapping(VerticalSwipeActivity.class)
    public static class WindowScaffold extends Scaffold {

        private static final long serialVersionUID = -2096164905407660553L;

        /**
         * Ordered list of window menu sections; null when "window.menu" is missing.
         */
        @JsonProperty("window.menu")
        private List<WindowSection> windowMenu;

        @JsonProperty("top.navigation")
        private Room topNavigation;

        public Room getTopNavigation() {
            return topNavigation;
        }

        public List<WindowSection> getWindowMenu() {
            return windowMenu;
        }

        /**
         * Prints only the two fields declared here; the inherited Scaffold fields are not part of
         * this string.
         */
        @Override
        public String toString() {
            return "WindowScaffold{" +
                    "windowMenu=" + windowMenu +
                    ", topNavigation=" + topNavigation +
                    '}';
        }
    }
}
