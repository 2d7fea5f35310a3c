/*
 * Jackson-mapped set of tracking URL lists, one list per event key, such as button taps, view
 * progress, cell events and subscription receipt steps. The class only stores and returns the
 * lists and has no logic of its own. A null list means the key was absent from the JSON. Only
 * init, install and start have setters, so they are the only lists code can replace after parsing.
 * The three string constants are user-type values that go with the source-retained UserType marker
 * annotation.
 */
package com.daltaro.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

public class Tracking extends Entity {

    private static final long serialVersionUID = -7105830877524149214L;

    /**
     * These three strings are meant for the UserType annotation at the bottom of the class;
     * nothing in this class reads them.
     */
    public static final String CREATOR = "creator";
    public static final String CURRENT_USER = "current_user";
    public static final String OTHER_USER = "other_user";

    @SuppressWarnings({"unused", "FieldCanBeLocal"})
    @JsonProperty("button_tap")
    private List<String> buttonTap;

    @SuppressWarnings({"unused", "FieldCanBeLocal"})
    @JsonProperty("button_tap_cancel")
    private List<String> buttonTapCancel;

    /**
     * The JSON key is "view" and not the field name, so keep the annotation if this field is
     * renamed.
     */
    @SuppressWarnings({"unused", "FieldCanBeLocal"})
    @JsonProperty("view")
    private List<String> componentViewTrackingUrls;

    /**
     * No annotation, so Jackson matches the key "error" from the property name that getError
     * exposes.
     */
    @SuppressWarnings({"unused", "FieldCanBeLocal"})
    private List<String> error;

    /**
     * A dotted key such as "hashtag.feed.view" is one flat JSON key name to Jackson, not a path
     * into nested objects.
     */
    @SuppressWarnings({"unused", "FieldCanBeLocal"})
    @JsonProperty("hashtag.feed.view")
    private List<String> hashtagFeedView;

    /**
     * One of the three lists with a setter, so code can replace it after parsing.
     */
    @SuppressWarnings("unused")
    private List<String> init;

    @SuppressWarnings("unused")
    private List<String> install;

    /**
     * Parsed from "nonchat.reaction" and returned by getNonchatReactionUrls, but left out of
     * toString.
     */
    @SuppressWarnings({"unused", "FieldCanBeLocal"})
    @JsonProperty("nonchat.reaction")
    private List<String> nonchatReactionUrls;

    @SuppressWarnings({"unused", "FieldCanBeLocal"})
    @JsonProperty("register_button_tap")
    private List<String> registerButtonTap;

    @SuppressWarnings({"unused", "FieldCanBeLocal"})
    @JsonProperty("registration_end")
    private List<String> registrationEnd;

    /**
     * No annotation, so it is matched by the key "start"; setStart can replace it after parsing.
     */
    @SuppressWarnings("unused")
    private List<String> start;

    @SuppressWarnings("unused")
    private List<String> stop;

    /**
     * The four subscription lists map the dotted keys that describe receipt flow between the store
     * and the backend; they are read-only after parsing.
     */
    @SuppressWarnings({"unused", "FieldCanBeLocal"})
    @JsonProperty("subscription.receipt.received.from.backend")
    private List<String> subscriptionReceiptReceivedFromBackend;

    @SuppressWarnings({"unused", "FieldCanBeLocal"})
    @JsonProperty("subscription.receipt.received.from.store")
    private List<String> subscriptionReceiptReceivedFromStore;

    @SuppressWarnings({"unused", "FieldCanBeLocal"})
    @JsonProperty("subscription.send.receipt.to.backend")
    private List<String> subscriptionSendReceiptToBackend;

    @SuppressWarnings({"unused", "FieldCanBeLocal"})
    @JsonProperty("subscription.send.user.to.store")
    private List<String> subscriptionSendUserToStore;

    /**
     * The four hyphenated "view-N-complete" keys are filled by Jackson through their annotations,
     * but they have no getters, so only toString shows them.
     */
    @SuppressWarnings("unused")
    @JsonProperty("view-50-complete")
    private List<String> viewFiftyPercentComplete;

    @SuppressWarnings({"unused", "FieldCanBeLocal"})
    @JsonProperty("view-100-complete")
    private List<String> viewOneHundredPercentComplete;

    @SuppressWarnings({"unused", "FieldCanBeLocal"})
    @JsonProperty("view-75-complete")
    private List<String> viewSeventyFivePercentComplete;

    @SuppressWarnings({"unused", "FieldCanBeLocal"})
    @JsonProperty("view-25-complete")
    private List<String> viewTwentyFivePercentComplete;

    @SuppressWarnings({"unused", "FieldCanBeLocal"})
    @JsonProperty("vip.pill.button.tap")
    private List<String> vipPillButtonTap;

    /**
     * The underscore keys cell_view, cell_click and cell_load are separate from the hyphenated
     * view-percent keys above.
     */
    @SuppressWarnings({"unused", "FieldCanBeLocal"})
    @JsonProperty("cell_view")
    private List<String> cellView;

    @SuppressWarnings({"unused", "FieldCanBeLocal"})
    @JsonProperty("cell_click")
    private List<String> cellClick;

    @SuppressWarnings({"unused", "FieldCanBeLocal"})
    @JsonProperty("cell_load")
    private List<String> cellLoad;

    /**
     * No annotation, so it is matched by the key "share".
     */
    @SuppressWarnings({"unused", "FieldCanBeLocal"})
    private List<String> share;

    /**
     * "view_start", "view_progress" and "view_stop" use underscores and are different keys from
     * the hyphenated "view-N-complete" ones.
     */
    @SuppressWarnings({"unused", "FieldCanBeLocal"})
    @JsonProperty("view_start")
    private List<String> viewStart;

    @SuppressWarnings({"unused", "FieldCanBeLocal"})
    @JsonProperty("view_progress")
    private List<String> viewProgress;

    @SuppressWarnings({"unused", "FieldCanBeLocal"})
    @JsonProperty("view_stop")
    private List<String> viewStop;

    // Public Methods
    // region
    public List<String> getButtonTap() {
        // Getters return the stored list itself, not a copy, so a caller that changes the list
        // changes this object; the result is null when the key was absent.
        return buttonTap;
    }

    public List<String> getButtonTapCancel() {
        return buttonTapCancel;
    }

    public List<String> getComponentViewTrackingUrls() {
        return componentViewTrackingUrls;
    }

    public List<String> getError() {
        return error;
    }

    public List<String> getHashtagFeedView() {
        return hashtagFeedView;
    }

    public List<String> getInit() {
        return init;
    }

    /**
     * Replaces the whole list reference; passing null clears it.
     */
    public void setInit(List<String> init) {
        this.init = init;
    }

    public List<String> getInstall() {
        return install;
    }

    public void setInstall(List<String> install) {
        this.install = install;
    }

    public List<String> getNonchatReactionUrls() {
        return nonchatReactionUrls;
    }

    public List<String> getRegisterButtonTap() {
        return registerButtonTap;
    }

    public List<String> getRegistrationEnd() {
        return registrationEnd;
    }

    public List<String> getStart() {
        return start;
    }

    public void setStart(List<String> start) {
        this.start = start;
    }

    public List<String> getStop() {
        return stop;
    }

    public List<String> getSubscriptionReceiptReceivedFromBackend() {
        return subscriptionReceiptReceivedFromBackend;
    }

    public List<String> getSubscriptionReceiptReceivedFromStore() {
        return subscriptionReceiptReceivedFromStore;
    }

    public List<String> getSubscriptionSendReceiptToBackend() {
        return subscriptionSendReceiptToBackend;
    }

    public List<String> getSubscriptionSendUserToStore() {
        return subscriptionSendUserToStore;
    }

    public List<String> getVipPillButtonTap() {
        return vipPillButtonTap;
    }

    public List<String> getShare() {
        return share;
    }

    public List<String> getViewStart() {
        return viewStart;
    }

    public List<String> getViewProgress() {
        return viewProgress;
    }

    public List<String> getViewStop() {
        return viewStop;
    }

    public List<String> getCellView() {
        return cellView;
    }

    public List<String> getCellClick() {
        return cellClick;
    }

    public List<String> getCellLoad() {
        return cellLoad;
    }

    @Override
    public String toString() {
        // Includes the four percent-complete lists, which no getter exposes.
        return "Tracking{" +
                "buttonTap=" + buttonTap +
                ", buttonTapCancel=" + buttonTapCancel +
                ", componentViewTrackingUrls=" + componentViewTrackingUrls +
                ", error=" + error +
                ", hashtagFeedView=" + hashtagFeedView +
                ", init=" + init +
                ", install=" + install +
                ", registerButtonTap=" + registerButtonTap +
                ", registrationEnd=" + registrationEnd +
                ", start=" + start +
                ", stop=" + stop +
                ", subscriptionReceiptReceivedFromBackend=" + subscriptionReceiptReceivedFromBackend +
                ", subscriptionReceiptReceivedFromStore=" + subscriptionReceiptReceivedFromStore +
                ", subscriptionSendReceiptToBackend=" + subscriptionSendReceiptToBackend +
                ", subscriptionSendUserToStore=" + subscriptionSendUserToStore +
                ", viewFiftyPercentComplete=" + viewFiftyPercentComplete +
                ", viewOneHundredPercentComplete=" + viewOneHundredPercentComplete +
                ", viewSeventyFivePercentComplete=" + viewSeventyFivePercentComplete +
                ", viewTwentyFivePercentComplete=" + viewTwentyFivePercentComplete +
                ", vipPillButtonTap=" + vipPillButtonTap +
                ", cellView=" + cellView +
                ", cellClick=" + cellClick +
                ", cellLoad=" + cellLoad +
                ", share=" + share +
                ", viewStart=" + viewStart +
                ", viewProgress=" + viewProgress +
                ", viewStop=" + viewStop +
                '}';
    }

    // endregion

    // Retention Policies
    @Retention(RetentionPolicy.SOURCE)
    public @interface UserType {}
}
