/*
 * Static accessors that walk from ViewedContent to Content, Preview, Media and finally the asset
 * list, plus the shorter paths from User, ForumUser and ContentReference to a Preview. Each public
 * overload turns its argument into the next link and hands it to a private helper. That helper
 * returns null, or false for the VIP flag, when its input is null, so a missing link ends the walk
 * with null rather than an exception. The class keeps no state. setAssetsFrom is the one method
 * that writes: it creates any missing Preview and Media on the target user before it assigns the
 * source's assets.
 */
package com.daltaro.model.festival;

import com.daltaro.AppUtils;
import com.daltaro.fragments.ForumContentRetry;
import com.daltaro.model.Image;

import java.util.List;

public class FestivalComponentFacade {
    public static List<Asset> getAssets(final Media media) {
        return getAssetsInternal(media);
    }

    /**
     * This and the following overloads only convert their argument one level and re-enter this
     * method. For example, a ViewedContent goes through getContentInternal, getPreview and
     * getMedia, and ends in getAssetsInternal.
     */
    public static List<Asset> getAssets(final Preview preview) {
        return getAssets(getMedia(preview));
    }

    public static List<Asset> getAssets(final Content content) {
        return getAssets(getMedia(getPreview(content)));
    }

    public static List<Asset> getAssets(final ViewedContent viewedContent) {
        return getAssets(getMedia(getPreview(getContentInternal(viewedContent))));
    }

    public static List<Asset> getAssets(final User user) {
        return getAssets(getPreviewInternal(user));
    }

    public static List<Asset> getAssets(final ForumUser forumUser) {
        return getAssets(getPreviewInternal(forumUser));
    }

    public static List<Asset> getAssets(final ContentReference contentReference) {
        return getAssets(getPreviewInternal(contentReference));
    }

    /**
     * This is the last step of every getAssets chain, and the only place where a Media is asked
     * for its assets.
     */
    private static List<Asset> getAssetsInternal(final Media media) {
        return media == null
                ? null
                : media.getAssets();
    }

    public static String getContentId(final Content content) {
        return  getIdInternal(content);
    }

    public static String getContentId(final ViewedContent viewedContent) {
        return getContentId(getContentInternal(viewedContent));
    }

    private static Content getContentInternal(final ViewedContent viewedContent) {
        return viewedContent == null
                ? null
                : viewedContent.getContent();
    }

    public static String getContentType(final ViewedContent viewedContent) {
        return getTypeInternal(getContentInternal(viewedContent));
    }

    /**
     * Returns null when either the ViewedContent or its Content is null. Otherwise it returns
     * whatever the Content's getForumContentRetry returns.
     */
    public static ForumContentRetry getForumContentRetry(final ViewedContent viewedContent) {
        return getForumContentRetryInternal(getContentInternal(viewedContent));
    }

    private static ForumContentRetry getForumContentRetryInternal(final Content content) {
        return content == null
                ? null
                : content.getForumContentRetry();
    }

    private static String getIdInternal(final Content content) {
        return content == null
                ? null
                : content.getId();
    }

    /**
     * Takes the Content's Image and returns its data string, and returns null when the content or
     * its image is null.
     */
    public static String getImageData(final Content content) {
        return getImageDataInternal(getImageInternal(content));
    }

    private static String getImageDataInternal(final Image image) {
        return image == null
                ? null
                : image.getData();
    }

    private static Image getImageInternal(final Content content) {
        return content == null
                ? null
                : content.getImage();
    }

    public static Media getMedia(final Preview preview) {
        return getMediaInternal(preview);
    }

    /**
     * Reaches the Media through getPreview(user), so a user without a preview gives null.
     */
    public static Media getMedia(final User user) {
        return getMediaInternal(getPreview(user));
    }

    private static Media getMediaInternal(final Preview preview) {
        return preview == null
                ? null
                : preview.getMedia();
    }

    public static Preview getPreview(final Content content) {
        return getPreviewInternal(content);
    }

    public static Preview getPreview(final ViewedContent viewedContent) {
        return getPreview(getContentInternal(viewedContent));
    }

    public static Preview getPreview(final User user) {
        return getPreviewInternal(user);
    }

    private static Preview getPreviewInternal(final Content content) {
        return content == null
                ? null
                : content.getPreview();
    }

    private static Preview getPreviewInternal(final User user) {
        return user == null
                ? null
                : user.getPreview();
    }

    private static Preview getPreviewInternal(final ForumUser forumUser) {
        return forumUser == null
                ? null
                : forumUser.getPreview();
    }

    private static Preview getPreviewInternal(final ContentReference contentReference) {
        return contentReference == null
                ? null
                : contentReference.getPreview();
    }

    public static String getPreviewType(final Content content) {
        return getTypeInternal(getPreview(content));
    }

    public static String getPreviewType(final ViewedContent viewedContent) {
        return getTypeInternal(getPreview(getContentInternal(viewedContent)));
    }

    /**
     * Resolves a user's display URL through getPreviewUrlInternal, and gives null for a null user
     * or a null preview.
     */
    public static String getPreviewUrl(final User user) {
        return getPreviewUrlInternal(getPreviewInternal(user));
    }

    /**
     * Picks the URL source from the preview's type string. For "media" it takes the image URL of
     * the first asset. For "url" it takes the UserUrl's data. Any other type, or a null type,
     * leaves the result null.
     */
    private static String getPreviewUrlInternal(final Preview preview) {
        String data = null;

        // A null preview yields a null type, which skips the switch entirely. This check also
        // keeps a null type out of the String switch.
        final String type = getTypeInternal(preview);
        if (type != null) {
            // Assets and url are both looked up before the switch, whichever case is taken. Each
            // lookup returns null when its link is missing.
            final List<Asset> assets = getAssets(preview);
            final UserUrl url = getUrl(preview);

            switch (type) {
                case "media":
                    // Only the first asset is used. For example, with assets [a, b] the result is
                    // a.getImageUrl(), and when AppUtils.isEmpty reports the list as empty the
                    // result stays null.
                    if (!AppUtils.isEmpty(assets)) {
                        data = assets.get(0).getImageUrl();
                    }

                    break;

                // The matches are exact and case-sensitive, so a type of "URL" or "Media" falls
                // through and the method returns null.
                case "url":
                    if (url != null) {
                        data = url.getData();
                    }

                    break;
            }
        }

        return data;
    }

    private static String getTypeInternal(final Preview preview) {
        return preview == null
                ? null
                : preview.getType();
    }

    private static String getTypeInternal(final Content content) {
        return content == null
                ? null
                : content.getType();
    }

    public static UserUrl getUrl(final Preview preview) {
        return getUrlInternal(preview);
    }

    private static UserUrl getUrlInternal(final Preview preview) {
        return preview == null
                ? null
                : preview.getUrl();
    }

    public static boolean isVip(final ViewedContent viewedContent) {
        return isVipInternal(getContentInternal(viewedContent));
    }

    /**
     * A missing Content counts as not VIP rather than raising an error.
     */
    private static boolean isVipInternal(final Content content) {
        return content == null
                ? false
                : content.isVip();
    }

    /**
     * Copies the source user's assets onto the target user. The target must be non-null, because a
     * missing preview is attached through to.setPreview. A null source, or a source without a
     * preview or media, makes getAssets(from) return null, and that null is then set on the
     * target.
     */
    public static void setAssetsFrom(final User from, final User to) {
        Media media = getMedia(to);

        // The Preview and Media are only built when the target has no Media. If a Media already
        // exists, the method keeps it and only replaces its assets.
        if (media == null) {
            media = new Media();
            Preview preview = getPreview(to);

            // An existing Preview is reused and receives the new Media. A fresh Preview is created
            // and attached only when the target had none.
            if (preview == null) {
                preview = new Preview();

                to.setPreview(preview);
            }

            preview.setMedia(media);
        }

        // Runs on both paths, so after this call the target always has a Preview and Media holding
        // the source's asset list.
        media.setAssets(getAssets(from));
    }

}
