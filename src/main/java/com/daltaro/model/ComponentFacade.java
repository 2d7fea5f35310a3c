/*
 * Static entry points through which the rest of the app reads model data built from the init
 * response. The deprecated screen getters hand off to ComponentFacadeHelper, which reads a named
 * property through reflection. Several lookups check ComponentFacadeHelper's COMPONENT_CACHE first
 * and fall back to a helper method; for some keys that method stores its result for the next call.
 * Most other methods read the Scaffold or init data held by the Model singleton, replacing an
 * absent list, login or timestamp object with a new empty one. Model's init data must be loaded
 * before any method here touches ComponentFacadeHelper, because that class reads its SCAFFOLD
 * field once, when it loads.
 */
package com.daltaro.model;

import com.daltaro.model.festival.Button;
import com.daltaro.model.festival.NetworkResources;
import com.daltaro.model.room.PopUpMainEventTimestamps;
import com.daltaro.model.room.Room;

import java.util.ArrayList;
import java.util.List;

public class ComponentFacade
{
    @Deprecated
    public static List<String> getPrompts( Screen screen )
    {
        return ComponentFacadeHelper.getPrompts( screen );
    }

    @Deprecated
    public static String getPrompt( Screen screen )
    {
        return ComponentFacadeHelper.getPrompt( screen );
    }

    @Deprecated
    public static String getButtonPrompt( Screen screen )
    {
        return ComponentFacadeHelper.getButtonPrompt( screen );
    }

    @Deprecated
    public static String getScreenPrompt( Screen screen )
    {
        return ComponentFacadeHelper.getScreenPrompt( screen );
    }

    @Deprecated
    public static String getButtonSuccessMessage( Screen screen )
    {
        return ComponentFacadeHelper.getButtonSuccessMessage( screen );
    }

    @Deprecated
    public static String getScreenSuccessMessage( Screen screen )
    {
        return ComponentFacadeHelper.getScreenSuccessMessage( screen );
    }

    /**
     * The helper returns an Integer, which is null when the getter throws or returns null;
     * unboxing it to int then throws NullPointerException. The other int colour getters below
     * behave the same way.
     */
    @Deprecated
    public static int getColorText( Screen screen )
    {
        return ComponentFacadeHelper.getColorText( screen );
    }

    @Deprecated
    public static int getColorLink( Screen screen )
    {
        return ComponentFacadeHelper.getColorLink( screen );
    }

    @Deprecated
    public static int getColorTextPlaceholder( Screen screen )
    {
        return ComponentFacadeHelper.getColorTextPlaceholder( screen );
    }

    @Deprecated
    public static int getColorTextContent( Screen screen )
    {
        return ComponentFacadeHelper.getColorTextContent( screen );
    }

    @Deprecated
    public static int getColorAccent( Screen screen )
    {
        return ComponentFacadeHelper.getColorAccent( screen );
    }

    @Deprecated
    public static int getColorAccentSecondary( Screen screen )
    {
        return ComponentFacadeHelper.getColorAccentSecondary( screen );
    }

    @Deprecated
    public static Font getFontHeading1( Screen screen )
    {
        return ComponentFacadeHelper.getFontHeading1( screen );
    }

    @Deprecated
    public static Font getFontHeading2( Screen screen )
    {
        return ComponentFacadeHelper.getFontHeading2( screen );
    }

    @Deprecated
    public static Font getFontLabel1( Screen screen )
    {
        return ComponentFacadeHelper.getFontLabel1( screen );
    }

    @Deprecated
    public static Font getFontParagraph( Screen screen )
    {
        return ComponentFacadeHelper.getFontParagraph( screen );
    }

    @Deprecated
    public static Font getFontButton1( Screen screen )
    {
        return ComponentFacadeHelper.getFontButton1( screen );
    }

    public static int getNavBarBackgroundColor()
    {
        // The first call misses the cache. The helper then computes the colour from the navigation
        // bar background and stores it under this key, so later calls hit the cache.
        Integer navBarBackground = (Integer) ComponentFacadeHelper.COMPONENT_CACHE.getComponent( ComponentFacadeHelper.NAV_BAR_BACKGROUND_COLOR );

        if ( navBarBackground != null )
        {
            return navBarBackground;
        }

        return ComponentFacadeHelper.getNavBarBackgroundColor();
    }

    public static int getBackgroundColor( Background background )
    {
        return ComponentFacadeHelper.getBackgroundColor( background );
    }

    public static int getNavBarTextColor()
    {
        return ComponentFacadeHelper.SCAFFOLD.getNavigationBarAppearance().getTextColor();
    }

    public static int getNavBarIconTintColor()
    {
        return ComponentFacadeHelper.SCAFFOLD.getNavigationBarAppearance().getTextColor();
    }

    public static String getErrorAnalyticsUrl()
    {
        // Returns null when the Model has no init data yet. getNetworkResources, isVipEnabled,
        // getPopUpTimestamps and getDormantTracking make no such check.
        return Model.getInstance().getInitData() == null ? null : Model.getInstance().getInitData().getTrackingResources().getErrorAnalyticsUrl();
    }

    public static NetworkResources getNetworkResources()
    {
        return Model.getInstance().getInitData().getNetworkResources();
    }

    public static boolean isVipEnabled()
    {
        return Model.getInstance().getInitData().getSubscription().isEnabled();
    }

    public static Screen.ForumScreen getVipForumScreen()
    {
        // The helper behind this key returns the scaffold's screen without storing it in the
        // cache. Unless other code fills the key, each call reads the scaffold again;
        // getMainForumScreen below works the same way.
        Screen.ForumScreen screen = (Screen.ForumScreen) ComponentFacadeHelper.COMPONENT_CACHE.getComponent( ComponentFacadeHelper.VIP_FORUM_SCREEN );

        if ( screen == null )
        {
            screen = ComponentFacadeHelper.getVipForumScreen();
        }

        return screen;
    }

    public static Screen.ForumScreen getMainForumScreen()
    {
        Screen.ForumScreen screen = (Screen.ForumScreen) ComponentFacadeHelper.COMPONENT_CACHE.getComponent( ComponentFacadeHelper.FORUM_SCREEN );

        if ( screen == null )
        {
            screen = ComponentFacadeHelper.getMainForumScreen();
        }

        return screen;
    }

    public static Screen.UpvotedPostsScreen getUpvotedPostsScreen()
    {
        // On a miss, the helper looks up the component registered for BumpedPostsActivity and
        // caches the result, even when that lookup finds nothing.
        Screen.UpvotedPostsScreen screen = (Screen.UpvotedPostsScreen) ComponentFacadeHelper.COMPONENT_CACHE.getComponent( ComponentFacadeHelper.UPVOTED_POSTS_SCREEN );

        if ( screen == null )
        {
            screen = ComponentFacadeHelper.getUpvotedPostsScreen();
        }

        return screen;
    }

    public static Room getTopNavigation()
    {
        // The cast assumes the scaffold is a WindowScaffold; any other kind throws
        // ClassCastException here and in getWindowMenu.
        return ( (Scaffold.WindowScaffold) ComponentFacadeHelper.SCAFFOLD ).getTopNavigation();
    }

    public static Screen.ForumProfileScreen getProfileScreen()
    {
        return (Screen.ForumProfileScreen) ComponentFacadeHelper.SCAFFOLD.getUserProfileScreen();
    }

    public static String getRelatedContentForUserUrl()
    {
        Screen.ForumProfileScreen forumProfileScreen = getProfileScreen();
        // An empty string, not null, signals that the scaffold has no profile screen.
        return forumProfileScreen != null ? forumProfileScreen.getStreamUrl() : "";
    }

    public static List<QuickTour> getQuickTours()
    {
        List<QuickTour> quickTours = ComponentFacadeHelper.SCAFFOLD.getQuickTourScreen();
        // Returns a new list when the scaffold has none. The new list is not stored, so items
        // added to it are lost.
        return quickTours == null ? new ArrayList<QuickTour>() : quickTours;
    }

    public static Button getVipButton()
    {
        return ComponentFacadeHelper.SCAFFOLD.getVipButton();
    }

    public static Screen.VipPayGateScreen getVipPaygateScreen()
    {
        Screen.VipPayGateScreen screen = (Screen.VipPayGateScreen) ComponentFacadeHelper.COMPONENT_CACHE.getComponent( ComponentFacadeHelper.VIP_PAYGATE_SCREEN );

        if ( screen == null )
        {
            screen = ComponentFacadeHelper.getVipPaygateScreen();
        }

        return screen;
    }

    public static Class getHandlerFromAccessoryMenuItem( Menu.MenuItem accessoryMenuItem )
    {
        // Any exception, such as a null item or a null destination, is swallowed and yields null,
        // the same result as an unknown reference id.
        try
        {
            String referenceId = accessoryMenuItem.getDestination().getReferenceId();
            Screen screen = Model.getInstance().getScreen( referenceId );

            if ( screen != null )
            {
                return screen.getHandler();
            }
        }
        catch ( Exception ignored )
        {
            // Ignore exceptions.
        }

        return null;
    }

    public static String getDeleteContentUrl()
    {
        return ComponentFacade.getNetworkResources().getContentDeleteURL();
    }

    public static com.daltaro.model.festival.UserLogin getUserLogin()
    {
        com.daltaro.model.festival.UserLogin userLogin = Model.getInstance().getUserLogin();

        // A missing login is replaced by a new empty UserLogin that is not stored; call
        // setUserLogin to keep changes made to it.
        if ( userLogin == null )
        {
            userLogin = new com.daltaro.model.festival.UserLogin();
        }

        return userLogin;
    }

    public static void setUserLogin( com.daltaro.model.festival.UserLogin userLogin )
    {
        Model.getInstance().setUserLogin( userLogin );
    }

    public static List<WindowSection> getWindowMenu()
    {
        return ( (Scaffold.WindowScaffold) ComponentFacadeHelper.SCAFFOLD ).getWindowMenu();
    }

    public static PopUpMainEventTimestamps getPopUpTimestamps()
    {
        PopUpMainEventTimestamps timestamps = Model.getInstance().getInitData().getScaffold().getPopUpMainEventTimestamps();

        // Falls back to a new empty object, which is not stored in the scaffold.
        return timestamps != null ? timestamps : new PopUpMainEventTimestamps();
    }

    public static Tracking getDormantTracking()
    {
        return Model.getInstance().getInitData().getScaffold().getDormantTracking();
    }

    public static Scaffold getHomeComponent()
    {
        return ComponentFacadeHelper.SCAFFOLD;
    }

    /* ---------------------------------------- */
    /* ---------   HANDLER METHODS  ----------- */
    /* ---------------------------------------- */

    public static Class getHandlerFromReference( String referenceId )
    {
        // Returns null when no screen is registered under the id. Otherwise it returns the handler
        // class attached to that screen, which may itself be null.
        Screen screen = Model.getInstance().getScreen( referenceId );

        return screen != null ? screen.getHandler() : null;
    }
}
