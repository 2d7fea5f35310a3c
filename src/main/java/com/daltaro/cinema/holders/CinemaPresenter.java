/*
 * Drives one cinema card through the CinemaView interface. bind stores the ViewedContent and then
 * pushes media, VIP gating, title, like state, author and overflow menu into the view. The
 * viewer's like state is kept in FlagStore, keyed by content id, and laid over the server's
 * engagement data. Voting, flagging and deleting send requests, and voting and deleting also
 * notify Model. The static helpers size media against the screen and pick a playable video url.
 * bind must run before toggleVote, sendVote or startVideo, because they read the stored content.
 */
package com.daltaro.cinema.holders;

import com.daltaro.AppUtils;
import com.daltaro.DisplayUtils;
import com.daltaro.FlagStore;
import com.daltaro.UiHelper;
import com.daltaro.api.ApiException;
import com.daltaro.api.callback.WeakCallerCallback;
import com.daltaro.cinema.CinemaView;
import com.daltaro.model.ComponentFacade;
import com.daltaro.model.Model;
import com.daltaro.model.festival.Asset;
import com.daltaro.model.festival.Content;
import com.daltaro.model.festival.FestivalComponentFacade;
import com.daltaro.model.festival.NetworkResources;
import com.daltaro.model.festival.RemoteAsset;
import com.daltaro.model.festival.User;
import com.daltaro.model.festival.Video;
import com.daltaro.model.festival.VideoAsset;
import com.daltaro.model.festival.ViewedContent;
import com.daltaro.model.festival.ViewerEngagements;
import com.daltaro.net.Requests;
import com.daltaro.net.VoteContentRequest;
import com.daltaro.vip.VipManager;
import com.daltaro.net.TrackingRequest;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.List;

public class CinemaPresenter {

    private CinemaView view;
    /**
     * Set by bindContent. toggleVote, sendVote and startVideo dereference it without a check,
     * while isVipContent checks it for null.
     */
    ViewedContent viewedContent;

    public CinemaPresenter(CinemaView view) {
        this.view = view;
    }

    public ViewedContent getViewedContent() {
        return viewedContent;
    }

    /**
     * bindContent runs first because it stores viewedContent, which isVipContent in updateVipState
     * then reads. The view receives its calls in this order on every bind.
     */
    public void bind(ViewedContent viewedContent) {
        bindContent(viewedContent);
        updateVipState();
        updateTitle(viewedContent.getContent());
        updateLikes(viewedContent);
        bindAuthor(viewedContent);
        view.bindOverflow(viewedContent);
    }

    void bindAuthor(ViewedContent viewedContent) {
        User author = viewedContent.getAuthor();
        String imageUrl = null;
        // Picks the author asset whose width is closest to the chat avatar size. When there is
        // none, imageUrl stays null.
        Asset bestAsset = (Asset) DisplayUtils.getClosestAssetByWidth(UiHelper.chatAvatarSize, FestivalComponentFacade.getAssets(author));
        if(bestAsset != null) {
            imageUrl = bestAsset.getImageUrl();
        }

        // && binds tighter than ||, so initials are drawn when there is no url, or when the
        // content is the viewer's own and the url is a local file path. Every other url is loaded
        // into the avatar view.
        if (AppUtils.isEmpty(imageUrl) || viewedContent.isOwnContent() && AppUtils.isLocalFilePath(imageUrl)) {
            view.setAvatarBitmap(author.getUsername());
        } else {
            view.loadAvatarUrl(imageUrl);
        }

        if (author.getVip().isActive()) {
            view.showVipBorder();
        } else {
            view.hideVipBorder();
        }

        view.bindAuthor(author);

        view.setAuthorName(author.getUsername());
    }

    public void toggleVote() {
        // flip voted toggle
        FlagStore flagStore = FlagStore.getInstance();
        String contentId = viewedContent.getContent().getId();

        // The read uses false as its default, unlike updateLikes, which falls back to the server's
        // isLiking. So the first toggle on a content id with no stored flag always stores true.
        boolean currentValue = flagStore.getBoolean(contentId, false);
        boolean newValue = !currentValue;
        flagStore.putBoolean(contentId, newValue);

        // The flag is stored before the request and the likes are redrawn after it, so the heart
        // and count change without waiting for a response.
        sendVote(newValue);

        updateLikes(viewedContent);
    }

    void sendVote(boolean isLiking) {
        Content content = viewedContent.getContent();
        VoteContentRequest.sendVoteContentRequest(content.getId(), "cinema", content.getRoomId(), isLiking);
        // Model listeners are notified straight after the request call; no result is checked
        // first.
        Model.getInstance().notifyViewedContentChanged(Model.Event.VIEWED_CONTENT_CHANGED_VOTE, viewedContent);
    }

    public void flagContent(Content content) {
        NetworkResources resources = ComponentFacade.getNetworkResources();

        // A null content sends nothing and gives the view no feedback.
        if (content != null) {
            Requests.flag(new FlagCallback(this), content.getId(), resources.getContentFlagURL());
        }
    }

    /**
     * Built with the presenter as its caller, so the casts to CinemaPresenter below match. Both
     * outcomes are routed to that presenter's view.
     */
    static class FlagCallback extends WeakCallerCallback {

        private FlagCallback(CinemaPresenter caller) {
            super(caller);
        }

        @Override
        public void onFailureCalled(ApiException error, Object caller) {
            handleFailure(error, (CinemaPresenter) caller);
        }

        @Override
        public void onSuccessCalled(Object response, Object caller) {
            handleSuccess(response, (CinemaPresenter) caller);
        }

        public void handleSuccess(Object response, CinemaPresenter caller) {
            caller.view.onFlagSucceeded();
        }

        public void handleFailure(ApiException error, CinemaPresenter caller) {
            caller.view.onFlagFailed();
        }
    }

    /**
     * Shows the local like state over the server's: the stored flag defaults to the server's
     * isLiking, and the server count moves by one when the two differ. Example: 10 likes with
     * server false and stored true gives 11; server true and stored false gives 9; equal values
     * leave 10. Nothing is drawn when engagements are null.
     */
    private void updateLikes(ViewedContent viewedContent) {

        ViewerEngagements engagement = viewedContent.getViewerEngagements();

        if (engagement != null) {

            boolean defaultValue = engagement.isLiking();

            FlagStore flagStore = FlagStore.getInstance();
            String contentId = viewedContent.getContent().getId();

            boolean isLiking = flagStore.getBoolean(contentId, defaultValue);

            int likeCount = viewedContent.getTotalEngagements().getLikes();

            if (!defaultValue && isLiking) {
                likeCount++;
            } else if (defaultValue && !isLiking) {
                likeCount--;
            }

            // Clamps the count, so unliking at a server count of 0 shows 0 rather than -1.
            likeCount = Math.max(0, likeCount);

            String voteCount = "";

            // A zero count is shown as an empty string rather than "0".
            if (likeCount > 0) {
                voteCount = AppUtils.formatCount(likeCount);
            }

            if (isLiking) {
                view.showLiked();
            } else {
                view.showUnliked();
            }

            view.setVoteCount(voteCount);

        }
    }

    private void bindContent(ViewedContent viewedContent){
        this.viewedContent = viewedContent;

        Content content = viewedContent.getContent();

        // isVideo is checked first. Only non-video content of type image is rendered as an image;
        // any other type gets only its title.
        if (viewedContent.isVideo()){
            renderVideo(content);
        }

        else if ("image".equals(content.getType()))
        {
            view.renderImage(content);
        }
        view.bindTitle(content);
    }

    private void updateVipState() {
        view.clearVipPreview();
        if(isVipContent()){
            view.showVipContainer();
        }else{
            view.hideVipContainer();
        }
    }

    private void updateTitle(Content content) {
        view.bindTitle(content);
    }

    /**
     * Gif content takes its Video from getGif. A video_assets video goes to renderVideo, and any
     * other video type renders nothing here.
     */
    private void renderVideo(Content content) {
        Video video;
        if ("gif".equals(content.getType())) {
            video = content.getGif();
        } else {
            video = content.getVideo();
        }
        if ("remote_assets".equals(video.getType())) {
            List<RemoteAsset> assets = video.getRemoteAssets();
            // Only the first remote asset is checked for YouTube. An empty list renders as video.
            if (!AppUtils.isEmpty(assets) && "youtube".equals(assets.get(0).getSource())) {
                view.loadVideo(video);
            } else {
                view.renderVideo(content);
            }
        } else if ("video_assets".equals(video.getType())) {
            view.renderVideo(content);
        }
    }

    public static void trackError(int errorCode, String message) {
        Requests.sendTrackingPingForAppError(errorCode, message);
    }

    /**
     * Ratios are height over width, and the result is reported to the view before a width is
     * returned. Example: a 1080x1920 screen with fixedHeight 320 has 1600 available, a ratio of
     * about 1.48. A 1000x2000 asset (2.0) is taller, so it gets height 1600 and width 1600 / 2.0 =
     * 800. A 1920x1080 asset (0.5625) keeps originalWidth and gets height 1080 x 0.5625 = 607.
     */
    public static int getImageWidth(Content content, int fixedHeight, CinemaView view, int originalWidth, int originalHeight) {
        float aspectRatio = getAspectRatio(content);
        float screenRatio = getScreenRatio(fixedHeight);

        boolean needsScaleByHeight = Float.compare(aspectRatio, screenRatio) > 0;

        float screenWidth = DisplayUtils.getScreenWidth();

        // scale by height or width
        int displayWidth;
        int displayHeight;

        if(needsScaleByHeight){

            // originalHeight is overwritten here, so on this path onSizeChanged receives the
            // available height as the original height.
            originalHeight = getAvailableHeight(fixedHeight);
            displayHeight = originalHeight;

            displayWidth = (int) (originalHeight / aspectRatio);

        } else {
            // scale by width
            displayWidth = originalWidth;

            displayHeight = (int) (screenWidth * aspectRatio);
        }

        view.onSizeChanged(displayWidth, displayHeight, originalWidth, originalHeight);

        // On the width path displayWidth equals originalWidth, so the full screen width is
        // returned. The height path returns it as well when its computed width equals
        // originalWidth.
        if (originalWidth == displayWidth) {
            return (int) screenWidth;
        }
        return displayWidth;
    }

    public void deleteContent(ViewedContent viewedContent) {
        // DeleteCallback is given the view, not the presenter, so its casts are to CinemaView.
        // Model is told of the deletion at once, without waiting for the request's result.
        Requests.delete(new DeleteCallback(view), viewedContent.getContent().getId());
        Model.getInstance().notifyViewedContentChanged(Model.Event.VIEWED_CONTENT_DELETED, viewedContent);
    }

    static class DeleteCallback extends WeakCallerCallback {

        private DeleteCallback(CinemaView caller) {
            super(caller);
        }

        @Override
        public void onFailureCalled(ApiException error, Object caller) {
            handleFailure(error, (CinemaView) caller);
        }

        @Override
        public void onSuccessCalled(Object response, Object caller) {
            handleSuccess(response, (CinemaView) caller);
        }

        public void handleSuccess(Object response, CinemaView caller) {
            caller.onDeleteSucceeded();
        }

        public void handleFailure(ApiException error, CinemaView caller) {
            caller.onDeleteFailed();
        }
    }

    /**
     * Returns an empty string when the type matches neither branch or no asset is found. Types are
     * compared ignoring case here, unlike in renderVideo.
     */
    public static String getVideoUrl(Video video) {
        String videoUrl = "";

        String type = video.getType();

        if ("remote_assets".equalsIgnoreCase(type)) {
            // Uses the first remote asset when there is one.
            List<RemoteAsset> remoteAssets = video.getRemoteAssets();
            if (!AppUtils.isEmpty(remoteAssets)) {
                RemoteAsset firstRemoteAsset = remoteAssets.get(0);
                videoUrl = firstRemoteAsset.getExternalSourceUrl();
            }
        } else if ("video_assets".equalsIgnoreCase(type)) {
            int screenWidth = DisplayUtils.getScreenWidth();
            // Chooses the video asset whose width is closest to the screen width.
            VideoAsset bestAsset = (VideoAsset) DisplayUtils.getClosestAssetByWidth(screenWidth, video.getVideoAssets());
            if (bestAsset != null) {
                videoUrl = bestAsset.getData();
            }
        }

        return videoUrl;
    }

    /**
     * Needs bind first. Paygated VIP content shows a still preview built from the content's image
     * assets instead of playing. Otherwise the video plays when a url is found, and a missing-url
     * error is tracked when it is not.
     */
    public void startVideo() {

        Content content = viewedContent.getContent();

        if (isVipContent()) {
            String imageUrl = getImageUrl(content);
            view.setVipVideoPreviewImage(imageUrl, content.getId());
        } else {

            Video video = "gif".equals(content.getType()) ? content.getGif() : content.getVideo();
            String videoUrl = getVideoUrl(video);
            // The content id, or a SHA-1 of the url when the id is empty. It can return null.
            String contentId = contentIdOrUrlHash(content.getId(), videoUrl);

            if (!AppUtils.isEmpty(videoUrl)) {
                view.startVideo(videoUrl, contentId);
            } else {
                trackError(TrackingRequest.CLIENT_ERROR_VIDEO_MISSING_URL, "CinemaVideoViewHolder:startVideo: videoUrl is empty" + " for contentId" + contentId);
            }
        }
    }

    private static String contentIdOrUrlHash(String contentId, String videoUrl) {
        String id = contentId;

        // derive an id from the video url when none is given
        if (AppUtils.isEmpty(id)) {
            try {
                id = AppUtils.sha1Hex(videoUrl);
            } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
                id = null;
            }
        }
        return id;
    }

    /**
     * Available height over screen width, the same height-over-width form that getAspectRatio
     * returns, so the two can be compared directly.
     */
    private static float getScreenRatio(final int fixedHeight) {
        float screenHeight = getAvailableHeight(fixedHeight);
        float screenWidth = DisplayUtils.getScreenWidth();
        return screenHeight / screenWidth;
    }

    private static float getAspectRatio(Content content) {
        List<Asset> assetList = FestivalComponentFacade.getAssets(content);
        float aspectRatio;

        if (AppUtils.isEmpty(assetList)) {
            // error path - track error and assume square content
            trackError(TrackingRequest.CLIENT_ERROR_VIDEO_VIDEO_EMPTY_ASSETS,
                    "assetList is empty for content:" + content.getId());
            aspectRatio = 1;
        } else {
            // Only the first asset's size is used.
            Asset first = assetList.get(0);
            float assetHeight = first.getHeight();
            float assetWidth = first.getWidth();
            aspectRatio = assetHeight / assetWidth;
        }
        return aspectRatio;
    }

    /**
     * Screen height less fixedHeight. The result is zero or negative when fixedHeight is not
     * smaller than the screen height.
     */
    private static int getAvailableHeight(int fixedHeight) {
        int screenHeight = DisplayUtils.getScreenHeight();
        return screenHeight - fixedHeight;
    }

    /**
     * Safe to call before bind. Returns true only when the content is marked VIP and VipManager
     * reports that a paygate is needed.
     */
    public boolean isVipContent() {
        return viewedContent != null &&
                viewedContent.getContent().isVip() &&
                VipManager.needsPaygate();
    }

    /**
     * Returns null when no asset is found, and startVideo passes that null to the view as the
     * preview url.
     */
    private String getImageUrl(Content content) {
        Asset bestAsset = (Asset) DisplayUtils.getClosestAssetByWidth(DisplayUtils.getScreenWidth(),
                FestivalComponentFacade.getAssets(content));
        return (bestAsset == null) ? null : bestAsset.getImageUrl();
    }
}
