/*
 * Jackson-mapped menu model in which the JSON property name picks the concrete class: TopMenu for
 * top.menu, and plain Menu for any other or missing value. A TopMenu holds an ordered list of
 * MenuItem entries. Each MenuItem carries a destination Screen, an identifier, a title, normal and
 * selected TemplateImage icons, and its own list of accessory MenuItems, so items can form a tree.
 */
package com.daltaro.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

/**
 * Because name is consumed as the type id, it is not mapped onto a field of these classes; to add
 * a subtype, list its name in JsonSubTypes below.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, defaultImpl = Menu.class, include = JsonTypeInfo.As.PROPERTY, property = "name")
@JsonSubTypes({
        @JsonSubTypes.Type(value = Menu.TopMenu.class, name = "top.menu")
    })
public class Menu extends Entity {

    static final long serialVersionUID = 3249812116421873792L;

    @Override
    public String toString() {
        // Base menus print with no fields; TopMenu overrides this to include its items.
        return "Menu{}";
    }

    public static class TopMenu extends Menu {

        static final long serialVersionUID = -1158344356067299774L;
        private List<MenuItem> items;

        public List<MenuItem> getMenuItems() {
            // Returns the stored list itself, so changes a caller makes show up in this menu; it
            // is null until the setter runs.
            return items;
        }

        void setMenuItems(List<MenuItem> items) {
            this.items = items;
        }

        @Override
        public String toString() {
            return "TopMenu{" +
                    "items=" + items +
                    '}';
        }
    }

    public static class MenuItem extends Entity {

        static final long serialVersionUID = -8291723154509919214L;

        /**
         * Casing varies across these values, e.g. Accessory Settings against Accessory
         * notifications, so exact string matches must use them as written.
         */
        public static final String ACCESSORY_NOTIFICATIONS = "Accessory notifications";
        public static final String ACCESSORY_PAYGATE = "Accessory paygate";
        public static final String ACCESSORY_SETTINGS = "Accessory Settings";
        public static final String ACCESSORY_VIP_CHAT = "Accessory VIP Chat";
        public static final String MENU_CHANNEL = "Menu Channel";
        public static final String MENU_CHANNELS = "Menu Channels";
        public static final String MENU_CREATE = "Menu Create";
        public static final String MENU_CREATE_GIF = "Create GIF";
        public static final String MENU_CREATE_IMAGE = "Create Image";
        public static final String MENU_CREATE_POLL = "Create Poll";
        public static final String MENU_CREATE_TEXT = "Create Text";
        public static final String MENU_CREATE_VIDEO = "Create Video";
        public static final String MENU_FIND_FRIENDS = "Menu Find Friends";
        public static final String MENU_HOME = "Menu Home";
        public static final String MENU_INBOX = "Menu Inbox";
        public static final String MENU_PROFILE = "Menu Profile";
        public static final String MENU_SETTINGS = "Menu Settings";

        /**
         * Maps the JSON key accessoryScreens to this field; entries are MenuItems themselves, so
         * accessory screens can nest to any depth.
         */
        @JsonProperty("accessoryScreens")
        private List<MenuItem> accessoryScreensMenuItems;
        private Screen destination;
        private String identifier;
        private String title;
        private TemplateImage icon;
        private TemplateImage selectedIcon;

        public List<MenuItem> getAccessoryScreenMenuItems() {
            return accessoryScreensMenuItems;
        }

        public Screen getDestination() {
            return destination;
        }

        public String getIdentifier() {
            return identifier;
        }

        public void setIdentifier(String identifier) {
            this.identifier = identifier;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public TemplateImage getIcon() {
            return icon;
        }

        public void setIcon(TemplateImage icon) {
            this.icon = icon;
        }

        public TemplateImage getSelectedIcon() {
            return selectedIcon;
        }

        @Override
        public String toString() {
            return "MenuItem{" +
                    "destination=" + destination +
                    ", identifier='" + identifier + '\'' +
                    ", title='" + title + '\'' +
                    ", icon=" + icon +
                    ", selectedIcon=" + selectedIcon +
                    ", accessoryScreensMenuItems=" + accessoryScreensMenuItems +
                    '}';
        }

        /**
         * Source-only retention means the compiler drops this marker, so it cannot be seen through
         * reflection or at runtime.
         */
        @Retention(RetentionPolicy.SOURCE)
        public @interface Identifier {}
    }
}
