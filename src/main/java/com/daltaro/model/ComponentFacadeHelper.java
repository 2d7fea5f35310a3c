/*
 * Does the lookups behind ComponentFacade: reflective property reads, scaffold screen lookups and
 * a shared cache of computed values. A property read turns a name into a getter name, finds that
 * public method on the target's runtime class and calls it with no arguments. The scaffold is
 * captured once, in a static field, when the class loads. The cache is one static map for the
 * whole process, keyed by the int constants declared here. Some getters store what they compute in
 * the cache, so ComponentFacade can find it there on the next call.
 */
package com.daltaro.model;

import com.creator.unicornisland.R;
import com.daltaro.activities.BumpedPostsActivity;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;

class ComponentFacadeHelper
{
    /**
     * Read during class initialization, so Model's init data must already be loaded; if it is
     * missing, the class fails to initialize. Later changes to the init data's scaffold are not
     * seen here.
     */
    static final Scaffold                   SCAFFOLD = Model.getInstance().getInitData().getScaffold();
    static final ComponentCache             COMPONENT_CACHE = new ComponentCache();

    /**
     * Keys for COMPONENT_CACHE. All values below are distinct, and any new key must be distinct
     * too, or two entries would overwrite each other.
     */
    static final int FORUM_SCREEN = 370;
    static final int USER_ICON_ID = 350;
    static final int INBOX_EMPTY_INBOX_ICON_ID = 140;
    static final int INBOX_COMPOSE_MESSAGE_ICON_ID = 130;
    static final int NAV_BAR_BACKGROUND_COLOR = 170;
    static final int NAV_BAR_MENU_ICON_ID = 150;
    static final int SEARCH_SMALL_ICON_ID = 292;
    static final int SEARCH_LARGE_ICON_ID = 291;
    static final int SELECTOR_BACKGROUND_COLOR = 300;
    static final int SELECTOR_TEXT_COLORS = 330;
    static final int SELECTOR_TEXT_COLOR = 320;
    static final int SELECTOR_INDICATOR_COLOR = 310;
    static final int NAV_BAR_CHANNELS_ICON_ID = 180;
    static final int FOLLOWING_PAGE_UNSELECTED_SELECTOR_ICON_COLOR = 120;
    static final int FOLLOWING_USER_ICON_COLOR = 90;
    static final int FOLLOWING_HASHTAG_ICON_COLOR = 70;
    static final int FOLLOW_HASHTAG_ICON_ID = 40;
    static final int FOLLOWING_HASHTAG_ICON_ID = 80;
    static final int FOLLOW_USER_ICON_ID = 50;
    static final int FOLLOWING_USER_ICON_ID = 100;
    static final int FOLLOW_USER_FLOATING_BUTTON_ICON_ID = 60;
    static final int FOLLOWING_USER_FLOATING_BUTTON_ICON_ID = 110;
    static final int FOLLOWING_BUTTON_ID = 61;
    static final int PLAY_VIDEO_ICON_ID = 250;
    static final int POLL_OR_ICON_ID = 280;
    static final int NAV_BAR_CREATE_POST_ICON_ID = 200;
    static final int POLL_CREATE_ICON_ID = 270;
    static final int VIP_FORUM_SCREEN = 400;
    static final int UPVOTED_POSTS_SCREEN = 410;
    static final int STREAM_URL = 340;
    static final int TROPHY_SCREEN = 360;
    static final int PROFILE_USER_ICON_ID = 290;
    static final int FOLLOW_COUNTS_BACKGROUND_COLOR = 30;
    static final int TUTORIAL_SCREEN = 380;
    static final int VIP_PAYGATE_SCREEN = 390;
    static final int DEFAULT_AVATAR_ICON_ID = 10;
    static final int EDIT_PROFILE_BUTTON_ID = 11;
    static final int NAV_BAR_INBOX_ICON_ID = 220;
    static final int NAV_BAR_SETTINGS_ICON_ID = 240;
    static final int NAV_BAR_FIND_FRIENDS_ICON_ID = 210;
    static final int NAV_BAR_PROFILE_ICON_ID = 230;

    static List<String> getPrompts( Screen screen )
    {
        // Returns whatever list the getter gives, through a raw cast with no check on element
        // type.
        return (List) invokeMethod( getMethodForProp( screen.getClass(), "prompts" ), screen );
    }

    @Deprecated
    static String getPrompt( Screen screen )
    {
        return (String) invokeMethod( getMethodForProp( screen.getClass(), "prompt" ), screen );
    }

    @Deprecated
    static String getButtonPrompt( Screen screen )
    {
        return (String) invokeMethod( getMethodForProp( screen.getClass(), "buttonPrompt" ), screen );
    }

    @Deprecated
    static String getScreenPrompt( Screen screen )
    {
        return (String) invokeMethod( getMethodForProp( screen.getClass(), "screenPrompt" ), screen );
    }

    @Deprecated
    static String getButtonSuccessMessage( Screen screen )
    {
        return (String) invokeMethod( getMethodForProp( screen.getClass(), "buttonSuccessMessage" ), screen );
    }

    @Deprecated
    static String getScreenSuccessMessage( Screen screen )
    {
        return (String) invokeMethod( getMethodForProp( screen.getClass(), "screenSuccessMessage" ), screen );
    }

    @Deprecated
    static Integer getColorText( Screen screen )
    {
        return (Integer) invokeMethod( getMethodForProp( screen.getClass(), "colorText" ), screen );
    }

    @Deprecated
    static Integer getColorLink( Screen screen )
    {
        return (Integer) invokeMethod( getMethodForProp( screen.getClass(), "colorLink" ), screen );
    }

    @Deprecated
    static Integer getColorTextPlaceholder( Screen screen )
    {
        return (Integer) invokeMethod( getMethodForProp( screen.getClass(), "colorTextPlaceholder" ), screen );
    }

    @Deprecated
    static Integer getColorTextContent( Screen screen )
    {
        return (Integer) invokeMethod( getMethodForProp( screen.getClass(), "colorTextContent" ), screen );
    }

    @Deprecated
    static Integer getColorAccent( Screen screen )
    {
        return (Integer) invokeMethod( getMethodForProp( screen.getClass(), "colorAccent" ), screen );
    }

    @Deprecated
    static Integer getColorAccentSecondary( Screen screen )
    {
        return (Integer) invokeMethod( getMethodForProp( screen.getClass(), "colorAccentSecondary" ), screen );
    }

    @Deprecated
    static Font getFontHeading1( Screen screen )
    {
        return (Font) invokeMethod( getMethodForProp( screen.getClass(), "fontHeading1" ), screen );
    }

    @Deprecated
    static Font getFontHeading2( Screen screen )
    {
        return (Font) invokeMethod( getMethodForProp( screen.getClass(), "fontHeading2" ), screen );
    }

    @Deprecated
    static Font getFontLabel1( Screen screen )
    {
        return (Font) invokeMethod( getMethodForProp( screen.getClass(), "fontLabel1" ), screen );
    }

    @Deprecated
    static Font getFontParagraph( Screen screen )
    {
        return (Font) invokeMethod( getMethodForProp( screen.getClass(), "fontParagraph" ), screen );
    }

    @Deprecated
    static Font getFontButton1( Screen screen )
    {
        return (Font) invokeMethod( getMethodForProp( screen.getClass(), "fontButton1" ), screen );
    }

    static Integer getNavBarBackgroundColor()
    {
        Integer navBarBackgroundColor = ComponentFacadeHelper.getBackgroundColor( SCAFFOLD.getNavigationBarAppearance().getBackground() );

        COMPONENT_CACHE.putComponent( NAV_BAR_BACKGROUND_COLOR, navBarBackgroundColor );

        return navBarBackgroundColor;
    }

    static Integer getDefaultAvatarIconId()
    {
        // Stores the drawable resource id under DEFAULT_AVATAR_ICON_ID on each call, overwriting
        // any earlier value.
        Integer avatarIconId = R.drawable.d_default_avatar_icon;

        COMPONENT_CACHE.putComponent( DEFAULT_AVATAR_ICON_ID, avatarIconId );

        return avatarIconId;
    }

    static Screen.ForumScreen getMainForumScreen()
    {
        return SCAFFOLD.getMainForumScreen();
    }

    static Screen.UpvotedPostsScreen getUpvotedPostsScreen()
    {
        // Finds the component that Model registered under the BumpedPostsActivity handler class.
        // It is null when none is registered, and that null is cached too, so the facade misses
        // the cache again on the next call.
        Screen.UpvotedPostsScreen screen = (Screen.UpvotedPostsScreen) Model.getInstance().getComponent( BumpedPostsActivity.class );

        COMPONENT_CACHE.putComponent( UPVOTED_POSTS_SCREEN, screen );

        return screen;
    }

    static Screen.ForumScreen getVipForumScreen()
    {
        // Reads the scaffold directly and, unlike the paygate lookup, stores nothing in the cache.
        return SCAFFOLD.getVipForum();
    }

    static Screen.VipPayGateScreen getVipPaygateScreen()
    {
        Screen.VipPayGateScreen screen = SCAFFOLD.getVipPaygateScreen();

        COMPONENT_CACHE.putComponent( VIP_PAYGATE_SCREEN, screen );

        return screen;
    }

    static Integer getBackgroundColor( Background background )
    {
        // A null background throws NullPointerException here, outside the try in invokeMethod. A
        // background class with no getColor method throws UnsupportedOperationException.
        return (Integer) invokeMethod( getMethodForProp( background.getClass(), "color" ), background );
    }

    static Integer getNavBarTextColor( Scaffold.NavigationBarAppearance navigationBarAppearance )
    {
        return (Integer) invokeMethod( getMethodForProp( navigationBarAppearance.getClass(), "textColor" ), navigationBarAppearance );
    }

    /**
     * Builds the getter name by prefixing get and upper-casing the first letter of the property,
     * so colorTextPlaceholder becomes getColorTextPlaceholder. It returns the first public method
     * with that name, inherited methods included, whatever its parameters. If none matches, it
     * throws UnsupportedOperationException; this happens before invokeMethod, so that method's try
     * does not catch it.
     */
    private static Method getMethodForProp( Class<?> componentClass, String propertyName )
    {
        StringBuilder methodStringBuilder = new StringBuilder( "get" ).append( propertyName );
        // Index 3 is the first character after the three-letter prefix.
        methodStringBuilder.setCharAt( 3, Character.toUpperCase( methodStringBuilder.charAt( 3 ) ) );

        for ( Method method : componentClass.getMethods() )
        {
            if ( method.getName().equals( methodStringBuilder.toString() ) )
            {
                return method;
            }
        }

        throw new UnsupportedOperationException( componentClass.getName() + " does not contain property: " + propertyName );
    }

    /**
     * Calls the getter with no arguments. Any failure, including a getter that needs arguments or
     * one that throws, becomes null, so callers cannot tell a failed call from a null property.
     */
    private static Object invokeMethod( Method getMethod, Object target )
    {
        if ( getMethod != null )
        {
            try
            {
                return getMethod.invoke( target );
            }
            catch ( Exception ignored )
            {
                // Ignore exceptions.
            }
        }

        return null;
    }

    /**
     * A HashMap whose plain put and get throw, so entries go through putComponent and getComponent
     * with an int key meant to be one of the constants above. Those two call the HashMap versions
     * through super to skip the throwing overrides. Other inherited Map methods are not blocked.
     */
    static class ComponentCache extends HashMap<Integer, Object>
    {
        void putComponent( @ComponentDatum int key, Object value )
        {
            super.put( key , value );
        }

        Object getComponent( @ComponentDatum int key )
        {
            return super.get( key );
        }

        @Override
        public Object put( Integer key, Object value )
        {
            throw new UnsupportedOperationException( "This map must check for ComponentDatum typedefs" );
        }

        @Override
        public Object get( Object key )
        {
            throw new UnsupportedOperationException( "This map must check for ComponentDatum typedefs" );
        }
    }

    /**
     * Source retention means the marker is gone after compilation, so nothing checks the key at
     * runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ComponentDatum {}
}
