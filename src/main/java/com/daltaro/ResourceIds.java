/*
 * Static tables of resource ids, so code that knows an image only by its name string can map it to
 * a compiled drawable id. ColorRes holds one int constant per bundled drawable, each set from
 * R.drawable and so equal to the id the build assigned. Nothing here is computed or changed at run
 * time, and neither class can be instantiated.
 */
package com.daltaro;

import com.creator.unicornisland.R;

/**
 * Resource ids looked up by name at run time.
 */
public final class ResourceIds {

    /**
     * Private, so the holder class is never instantiated.
     */
    private ResourceIds() {
    }

    /**
     * The bundled images a template image name resolves to (UiHelper.getColorByName): each field
     * is named after a lower-cased image name and holds the id of the drawable of that name.
     */
    public static final class ColorRes {

        /**
         * Every entry keeps one rule: the field name is the drawable's own name and the value is
         * its R.drawable id. A new bundled image needs an entry of this same form.
         */
        public static final int a_play_video_icon = R.drawable.a_play_video_icon;
        public static final int camera_btn_flash_auto = R.drawable.camera_btn_flash_auto;
        public static final int camera_btn_flash_off = R.drawable.camera_btn_flash_off;
        public static final int camera_btn_flash_on = R.drawable.camera_btn_flash_on;
        public static final int d_default_avatar_icon = R.drawable.d_default_avatar_icon;
        public static final int e_toolbar_profile = R.drawable.e_toolbar_profile;
        public static final int facebook_icon_small = R.drawable.facebook_icon_small;
        public static final int gif_icon = R.drawable.gif_icon;
        public static final int heart_deselected = R.drawable.heart_deselected;
        public static final int heart_selected = R.drawable.heart_selected;
        public static final int ic_fan_heart = R.drawable.ic_fan_heart;
        public static final int image_icon = R.drawable.image_icon;
        public static final int image_unavailable = R.drawable.image_unavailable;
        public static final int notif_icon_retry = R.drawable.notif_icon_retry;
        public static final int notif_icon_success = R.drawable.notif_icon_success;
        public static final int notif_icon_uploading = R.drawable.notif_icon_uploading;
        public static final int notification_bell = R.drawable.notification_bell;
        public static final int overflow = R.drawable.overflow;
        public static final int player_pause_icon = R.drawable.player_pause_icon;
        public static final int player_play_icon = R.drawable.player_play_icon;
        public static final int poll_icon = R.drawable.poll_icon;
        public static final int subscription_icon_close = R.drawable.subscription_icon_close;
        public static final int text_icon = R.drawable.text_icon;
        public static final int toolbar_back_arrow = R.drawable.toolbar_back_arrow;
        public static final int toolbar_cancel = R.drawable.toolbar_cancel;
        public static final int top_bar_back_arrow = R.drawable.top_bar_back_arrow;
        public static final int twitter_icon_small = R.drawable.twitter_icon_small;
        public static final int upvote_icon_selected = R.drawable.upvote_icon_selected;
        public static final int upvote_icon_unselected = R.drawable.upvote_icon_unselected;
        public static final int video_icon = R.drawable.video_icon;
        public static final int x_icon = R.drawable.x_icon;

        /**
         * Private, so this table is only read through its constants.
         */
        private ColorRes() {
        }
    }
}
