/*
 * Holds a set of endpoint URL strings read from one JSON object: account, answer, content,
 * hashtag, notification, purchase, user and VIP endpoints among them. Jackson maps each field
 * either from an explicit dotted key such as "account.create.URL", read as one literal property
 * name, or by its default naming where no @JsonProperty is given. Six fields carry the
 * @ClassInvariant marker. Values are read back through getters, and purchaseURL is the only one
 * with a setter.
 */
package com.daltaro.model.festival;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.daltaro.model.ClassInvariant;
import com.daltaro.model.Entity;

public class NetworkResources extends Entity {
    /**
     * Generated serialVersionUID.
     */
    private static final long serialVersionUID = 5355793020886774230L;

    @JsonProperty("account.create.URL")
    @ClassInvariant
    private String accountCreateURL;

    @JsonProperty("account.update.URL")
    @ClassInvariant
    private String accountUpdateURL;

    @JsonProperty("answer.media.create.URL")
    @ClassInvariant
    private String answerMediaCreateUrl;

    @JsonProperty("answer.text.create.URL")
    private String answerTextCreateUrl;

    /**
     * Package-private, unlike its neighbours, so same-package code can read it without calling
     * getAccountLoginUrl().
     */
    @JsonProperty("account.login.URL")
    @ClassInvariant
    String accountLoginUrl;

    private String authURL;

    private String contentDeleteURL;

    private String contentFetchURL;

    private String contentFlagURL;

    private String contentUnupvoteURL;

    private String contentUpvoteURL;

    @JsonProperty("creator.answer.create.URL")
    private String creatorAnswerCreateUrl;

    @JsonProperty("end.vip.event.URL")
    private String endVipEventUrl;

    @JsonProperty("generate.livestream.token.URL")
    private String generateLiveStreamTokenURL;

    @JsonProperty("hashtag.search.URL")
    private String hashtagSearchURL;

    @JsonProperty("hashtag.stream.URL")
    private String hashtagStreamURL;

    @JsonProperty("inapp.sku.URL")
    private String inAppSkuURL;

    /**
     * mainFeedURL and mediaCreationURL likewise rely on default naming.
     */
    private String mainFeedURL;

    private String mediaCreationURL;

    @JsonProperty("notification.list.URL")
    private String notificationListURL;

    @JsonProperty("notification.mark.all.read.URL")
    private String notificationMarkAllReadURL;

    @JsonProperty("notification.unread.count.URL")
    private String notificationUnreadCountURL;

    private String purchaseURL;

    @JsonProperty("question.text.create.URL")
    private String questionTextCreateUrl;

    private String socketURL;

    @JsonProperty("sticker.creation.URL")
    @ClassInvariant
    private String stickerCreationUrl;

    /**
     * textCreationURL and textCreationUrl are two distinct fields that differ only in letter case,
     * each with its own getter and its own toString entry.
     */
    private String textCreationURL;

    private String textCreationUrl;

    private String trendingHashtagsURL;

    private String userBlockURL;

    private String userInfoURL;

    private String userUnblockURL;

    private String userUnupvoteURL;

    @ClassInvariant
    private String userUpvoteURL;

    @JsonProperty("username.validity.URL")
    private String usernameValidityURL;

    @JsonProperty("vip.registration.purchase.products.URL")
    private String vipRegistrationPurchaseProductsUrl;

    public String getAccountCreateURL() {
        return accountCreateURL;
    }

    public String getAccountUpdateURL() {
        return accountUpdateURL;
    }

    public String getAnswerMediaCreateUrl() {
        return answerMediaCreateUrl;
    }

    public String getAnswerTextCreateUrl() {
        return answerTextCreateUrl;
    }

    public String getAccountLoginUrl() {
        return accountLoginUrl;
    }

    public String getAuthURL() {
        return authURL;
    }

    public String getContentDeleteURL() {
        return contentDeleteURL;
    }

    public String getContentFetchURL() {
        return contentFetchURL;
    }

    public String getContentFlagURL() {
        return contentFlagURL;
    }

    public String getContentUnupvoteURL() {
        return contentUnupvoteURL;
    }

    public String getContentUpvoteURL() {
        return contentUpvoteURL;
    }

    public String getCreatorAnswerCreateUrl() {
        return creatorAnswerCreateUrl;
    }

    public String getEndVipEventUrl() {
        return endVipEventUrl;
    }

    public String getHashtagSearchURL() {
        return hashtagSearchURL;
    }

    public String getHashtagStreamURL() {
        return hashtagStreamURL;
    }

    public String getInAppSkuURL() {
        return inAppSkuURL;
    }

    public String getMainFeedURL() {
        return mainFeedURL;
    }

    public String getMediaCreationURL() {
        return mediaCreationURL;
    }

    public String getNotificationListURL() {
        return notificationListURL;
    }

    public String getNotificationMarkAllReadURL() {
        return notificationMarkAllReadURL;
    }

    public String getNotificationUnreadCountURL() {
        return notificationUnreadCountURL;
    }

    public String getPurchaseURL() {
        return purchaseURL;
    }

    public String getQuestionTextCreateUrl() {
        return questionTextCreateUrl;
    }

    public String getSocketURL() {
        return socketURL;
    }

    public String getStickerCreationUrl() {
        return stickerCreationUrl;
    }

    public String getTextCreationURL() {
        return textCreationURL;
    }

    public String getTextCreationUrl() {
        return textCreationUrl;
    }

    public String getTrendingHashtagsURL() {
        return trendingHashtagsURL;
    }

    public String getUserBlockURL() {
        return userBlockURL;
    }

    public String getUserInfoURL() {
        return userInfoURL;
    }

    public String getUserUnblockURL() {
        return userUnblockURL;
    }

    public String getUserUnupvoteURL() {
        return userUnupvoteURL;
    }

    public String getUserUpvoteURL() {
        return userUpvoteURL;
    }

    public String getUsernameValidityURL() {
        return usernameValidityURL;
    }

    public String getGenerateLiveStreamTokenURL() {
        return generateLiveStreamTokenURL;
    }

    public String getVipRegistrationPurchaseProductsUrl() {
        return vipRegistrationPurchaseProductsUrl;
    }

    /**
     * The only setter in the class; its name ends in Url, while the field and its getter spell
     * URL.
     */
    public void setPurchaseUrl(String purchaseURL) {
        this.purchaseURL = purchaseURL;
    }

    /**
     * Prints URLs as name='value' pairs. A null URL appears as 'null' inside the quotes, for
     * example authURL='null', because string concatenation turns null into the text null.
     */
    @Override
    public String toString() {
        return "NetworkResources{" +
                "accountCreateURL='" + accountCreateURL + '\'' +
                ", accountUpdateURL='" + accountUpdateURL + '\'' +
                ", accountLoginUrl='" + accountLoginUrl + '\'' +
                ", answerMediaCreateUrl='" + answerMediaCreateUrl + '\'' +
                ", answerTextCreateUrl='" + answerTextCreateUrl + '\'' +
                ", authURL='" + authURL + '\'' +
                ", contentDeleteURL='" + contentDeleteURL + '\'' +
                ", contentFetchURL='" + contentFetchURL + '\'' +
                ", contentFlagURL='" + contentFlagURL + '\'' +
                ", contentUnupvoteURL='" + contentUnupvoteURL + '\'' +
                ", contentUpvoteURL='" + contentUpvoteURL + '\'' +
                ", creatorAnswerCreateUrl='" + creatorAnswerCreateUrl + '\'' +
                ", endVipEventUrl='" + endVipEventUrl + '\'' +
                ", hashtagSearchURL='" + hashtagSearchURL + '\'' +
                ", hashtagStreamURL='" + hashtagStreamURL + '\'' +
                ", inAppSkuURL='" + inAppSkuURL + '\'' +
                ", mainFeedURL='" + mainFeedURL + '\'' +
                ", mediaCreationURL='" + mediaCreationURL + '\'' +
                ", notificationListURL='" + notificationListURL + '\'' +
                ", notificationMarkAllReadURL='" + notificationMarkAllReadURL + '\'' +
                ", notificationUnreadCountURL='" + notificationUnreadCountURL + '\'' +
                ", purchaseURL='" + purchaseURL + '\'' +
                ", questionTextCreateUrl='" + questionTextCreateUrl + '\'' +
                ", socketURL='" + socketURL + '\'' +
                ", stickerCreationUrl='" + stickerCreationUrl + '\'' +
                ", textCreationURL='" + textCreationURL + '\'' +
                ", textCreationUrl='" + textCreationUrl + '\'' +
                ", trendingHashtagsURL='" + trendingHashtagsURL + '\'' +
                ", userBlockURL='" + userBlockURL + '\'' +
                ", userInfoURL='" + userInfoURL + '\'' +
                ", userUnblockURL='" + userUnblockURL + '\'' +
                ", userUnupvoteURL='" + userUnupvoteURL + '\'' +
                ", userUpvoteURL='" + userUpvoteURL + '\'' +
                ", usernameValidityURL='" + usernameValidityURL + '\'' +
                ", vipRegistrationPurchaseProductsUrl='" + vipRegistrationPurchaseProductsUrl
                + '\'' +
                '}';
    }
}
