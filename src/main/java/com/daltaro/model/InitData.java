/*
 * Holds per-creator app configuration mapped from JSON by Jackson. It covers branding colors and
 * fonts, support and policy URLs, subscription, tracking, network and owner data. Dotted keys such
 * as "color.accent" are flat JSON names that @JsonProperty maps onto single fields; they are not
 * nested objects. Most getters return the mapped object as is. The deprecated color getters
 * instead unwrap a Color into an int through getColor(), and three of them fall back to a fixed
 * constant. All setters are package-private except setTracking, so other packages can change only
 * the tracking data.
 */
package com.daltaro.model;

import com.creator.unicornisland.R;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.daltaro.model.festival.ErrorToast;
import com.daltaro.model.festival.NetworkResources;
import com.daltaro.model.festival.Subscription;
import com.daltaro.model.festival.TrackingResources;

/**
 * {@code InitData} contains the creator specific data of the app. This data includes
 * information on how to brand the application, tracking, useful URLs, palette colors,
 * typography, etc.
 */
public class InitData extends Entity {
    private static final long serialVersionUID = -7980868985736605171L;

    @ClassInvariant
    private String appName;

    private Scaffold scaffold;
    private Color color;
    /**
     * The JSON key is the literal string "color.background", dot included. Jackson does not read
     * it as a path, so a nested {"color": {"background": ...}} would not fill this field.
     */
    @JsonProperty("color.background")
    private Color colorBackground;
    @JsonProperty("color.cancel")
    private Color colorCancel;
    @JsonProperty("color.text")
    private Color colorText;
    @JsonProperty("color.text.content")
    private Color colorTextContent;
    @JsonProperty("color.link")
    private Color colorLink;
    @JsonProperty("color.accent")
    private Color colorAccent;
    @JsonProperty("color.accent.secondary")
    private Color colorAccentSecondary;

    /**
     * Typography specific to the community's branding
     */
    @JsonProperty("font.heading1")
    private Font fontHeading1;
    @JsonProperty("font.heading2")
    private Font fontHeading2;
    @JsonProperty("font.heading4")
    private Font fontHeading4;
    @JsonProperty("font.paragraph")
    private Font fontParagraph;
    @JsonProperty("font.label2")
    private Font fontLabel2;
    @JsonProperty("font.label3")
    private Font fontLabel3;
    @JsonProperty("font.button1")
    private Font fontButton1;

    /**
     * Support email address
     */
    @JsonProperty("email.support")
    private String emailSupport;

    /**
     * The JSON key is spelled "helpCenterURL" while the field and getter use "Url". The annotation
     * decides which key is read, and privacyURL below works the same way.
     */
    @JsonProperty("helpCenterURL")
    private String helpCenterUrl;

    @JsonProperty("privacyURL")
    private String privacyUrl;

    private Subscription subscription;
    private Tracking tracking;

    /**
     * Information required to build the full network stack and ensure that all network requests are
     * sent to the right place
     */
    @ClassInvariant
    private NetworkResources networkResources;

    private TrackingResources trackingResources;

    /**
     * Data about who this app/account is owned by
     */
    @ClassInvariant
    private Owner owner;

    /**
     * Identifiers for the creator's error flows.
     */
    private ErrorToast errorToast;

    private Background background;
  
    public NetworkResources getNetworkResources() {
        return networkResources;
    }

    public TrackingResources getTrackingResources() {
        return trackingResources;
    }

    public String getAppName() {
        return appName;
    }

    public Scaffold getScaffold() {
        return scaffold;
    }
    /**
     * Package-private, so only classes in com.daltaro.model can replace the scaffold.
     */
    @Deprecated
    void setScaffold(final Scaffold scaffold) {
        this.scaffold = scaffold;
    }

    public Tracking getTracking() {
        return tracking;
    }

    public Owner getOwner() {
        return owner;
    }

    public ErrorToast getErrorToast() {
        return errorToast;
    }

    /**
     * Unwraps the Color into an int with no null fallback, so this throws NullPointerException
     * when color was never set. getColorText and getColorTextContent follow the same rule.
     */
    @Deprecated
    public int getColor() {
        return color.getColor();
    }

    @Deprecated
    void setColor(final Color color) {
        this.color = color;
    }

    @Deprecated
    public int getColorText() {
        return colorText.getColor();
    }

    @Deprecated
    void setColorText(final Color colorText) {
        this.colorText = colorText;
    }

    @Deprecated
    public int getColorTextContent() {
        return colorTextContent.getColor();
    }

    /**
     * Falls back to R.color.link1 when "color.link" was absent, so the caller gets an int either
     * way. For example, a JSON with no link color returns that constant instead of throwing.
     */
    @Deprecated
    public int getColorLink() {
        return colorLink == null ? R.color.link1 : colorLink.getColor();
    }

    /**
     * Same fallback with R.color.accent1; setColorAccent(null) also brings the fallback back.
     */
    @Deprecated
    public int getColorAccent() {
        return colorAccent == null ? R.color.accent1 : colorAccent.getColor();
    }

    @Deprecated
    void setColorAccent(final Color colorAccent) {
        this.colorAccent = colorAccent;
    }

    /**
     * Falls back to R.color.accent2, not accent1, when the secondary accent is missing.
     */
    @Deprecated
    public int getColorAccentSecondary() {
        return colorAccentSecondary == null ? R.color.accent2 : colorAccentSecondary.getColor();
    }

    /**
     * Package-private and not deprecated, so in-package code may replace the resources, null
     * included.
     */
    void setNetworkResources(final NetworkResources networkResources) {
        this.networkResources = networkResources;
    }

    @Deprecated
    public Font getFontHeading1() {
        return fontHeading1;
    }

    @Deprecated
    public Font getFontHeading2() {
        return fontHeading2;
    }

    @Deprecated
    public Font getFontHeading4() {
        return fontHeading4;
    }

    @Deprecated
    public Font getFontParagraph() {
        return fontParagraph;
    }

    @Deprecated
    public Font getFontLabel2() {
        return fontLabel2;
    }

    @Deprecated
    public Font getFontLabel3() {
        return fontLabel3;
    }

    @Deprecated
    public Font getFontButton1() {
        return fontButton1;
    }

    public String getEmailSupport() {
        return emailSupport;
    }

    public String getHelpCenterUrl() {
        return helpCenterUrl;
    }

    public String getPrivacyUrl() {
        return privacyUrl;
    }

    @Deprecated
    public Background getBackground(){
        return background;
    }

    /**
     * The only public setter; any caller may replace or clear the tracking data.
     */
    @Deprecated
    public void setTracking(final Tracking tracking) {
        this.tracking = tracking;
    }

    void setSubscription(Subscription subscription) {
        this.subscription = subscription;
    }

    public Subscription getSubscription() {
        return subscription;
    }

    @Override
    public String toString() {
        // Lists all 27 instance fields. String fields are wrapped in single quotes, so an unset
        // appName prints as appName='null'.
        return "InitData{ appName='" + appName + '\'' + ", scaffold=" + scaffold + ", tracking="
                + tracking + ", owner=" + owner + ", errorToast=" + errorToast + ", color=" + color
                + ", colorBackground=" + colorBackground + ", colorCancel=" + colorCancel
                + ", colorText=" + colorText + ", colorTextContent=" + colorTextContent
                + ", colorLink=" + colorLink + ", colorAccent=" + colorAccent
                + ", colorAccentSecondary=" + colorAccentSecondary + ", fontHeading1="
                + fontHeading1 + ", fontHeading2=" + fontHeading2 + ", fontHeading4="
                + fontHeading4 + ", fontParagraph=" + fontParagraph + ", fontLabel2=" + fontLabel2
                + ", fontLabel3=" + fontLabel3 + ", fontButton1=" + fontButton1 + ", emailSupport='"
                + emailSupport + '\'' + ", helpCenterUrl='" + helpCenterUrl + '\'' + ", privacyUrl='"
                + privacyUrl + '\'' + ", background=" + background + ", subscription="
                + subscription + ", networkResources=" + networkResources + ", trackingResources="
                + trackingResources + '}';
    }
}
