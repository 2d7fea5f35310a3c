/*
 * Describes one menu screen mapped from JSON: its id, accessory screen items, and the chat rooms,
 * community, creators and trending hashtag sections, plus background, colors, fonts and tracking.
 * Colors are stored as Color objects, but their public getters hand back ints from getColor().
 * Fonts and sections are returned as the stored objects.
 */
package com.daltaro.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * Menu definition. Defines the structure and contents of a menu screen
 */
public class ListMenu extends Entity {
    private static final long serialVersionUID = -9139383004807196918L;
    private List<Menu.MenuItem> accessoryScreens;
    private String id;
    /**
     * Read from the JSON key "rooms", not "chatRooms". setChatRooms is public, while the other
     * setters here are package-private.
     */
    @JsonProperty("rooms")
    private ChatRoomsCategory chatRooms;
    private Community community;
    private Creators creators;
    private TrendingHashtags trendingHashtags;
    private Background background;
    /**
     * The int color getters call getColor() with no null check, so reading a color that was never
     * set throws NullPointerException. There is no fallback constant here.
     */
    @JsonProperty("color.accent")
    private Color accent;
    @JsonProperty("color.link")
    private Color link;
    @JsonProperty("color.text")
    private Color text;
    @JsonProperty("color.text.content")
    private Color textContent;
    @JsonProperty("color.text.navItem")
    private Color textNavItem;
    /**
     * Keys are literal dotted names: "font.header" fills header and "font.navigationItems" fills
     * navigationItems.
     */
    @JsonProperty("font.header")
    private Font header;
    @JsonProperty("font.navigationItems")
    private Font navigationItems;
    @JsonProperty("font.paragraph")
    private Font paragraph;
    private Tracking tracking;

    public int getAccent() {
        return accent.getColor();
    }

    void setAccent(Color accent) {
        this.accent = accent;
    }

    /**
     * @return The accessory screens of this menu.
     */
    public List<Menu.MenuItem> getAccessoryScreens() {
        // Returns the stored list itself, so changes a caller makes to it show up in this menu. It
        // is null until set.
        return accessoryScreens;
    }

    public Background getBackground() {
        return background;
    }

    public ChatRoomsCategory getChatRooms() {
        return chatRooms;
    }

    public void setChatRooms(ChatRoomsCategory chatRooms) {
        this.chatRooms = chatRooms;
    }

    public Community getCommunity() {
        return community;
    }

    void setCommunity(Community community) {
        this.community = community;
    }

    public Creators getCreators() {
        return creators;
    }

    void setCreators(Creators creators) {
        this.creators = creators;
    }

    public Font getHeader() {
        return header;
    }

    public String getId() {
        return id;
    }

    public int getLink() {
        return link.getColor();
    }

    public Font getNavigationItems() {
        return navigationItems;
    }

    public Font getParagraph() {
        return paragraph;
    }

    public int getText() {
        return text.getColor();
    }

    public int getTextContent() {
        return textContent.getColor();
    }

    public int getTextNavItem() {
        return textNavItem.getColor();
    }

    public Tracking getTracking() {
        return tracking;
    }

    public TrendingHashtags getTrendingHashtags() {
        return trendingHashtags;
    }

    void setTrendingHashtags(TrendingHashtags trendingHashtags){
        this.trendingHashtags = trendingHashtags;
    }

    @Override
    public String toString() {
        // Covers all 16 instance fields, in an order that differs from their declaration.
        return "ListMenu{" + "chatRooms=" + chatRooms + ", community=" + community + ", creators=" +
            creators + ", trendingHashtags=" + trendingHashtags + ", accent=" + accent +
            ", accessoryScreens=" + accessoryScreens +
            ", background=" + background + ", header=" + header + ", id='" + id + '\'' +
            ", link=" + link + ", navigationItems=" + navigationItems + ", paragraph=" +
            paragraph + ", text=" + text + ", textContent=" + textContent +
            ", textNavItem=" + textNavItem +
            ", tracking=" + tracking +
            '}';
    }


}
