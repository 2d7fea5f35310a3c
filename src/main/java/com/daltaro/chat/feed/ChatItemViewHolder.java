/*
 * Base row view for the chat feed. It implements ChatItemView so ChatItemPresenter can drive it,
 * forwards its own bind calls to that presenter, and receives the presenter's calls to its show,
 * hide and click-setter methods. The constructor looks up the row's views and styles the message
 * bubble and like counter from the main forum screen's chat feed config, except for view type 2,
 * which finds only the avatar and message text. Most methods that touch a view check it for null,
 * so they do nothing on layouts without that view. The base never assigns presenter; subclasses
 * set it before binding, and the reply and vote click listeners installed on each bind call back
 * through it.
 */
package com.daltaro.chat.feed;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.creator.unicornisland.R;
import com.daltaro.AppUtils;
import com.daltaro.DisplayUtils;
import com.daltaro.FlagStore;
import com.daltaro.UiHelper;
import com.daltaro.cinema.CinemaLauncher;
import com.daltaro.fragments.ForumContentRetry;
import com.daltaro.model.ComponentFacade;
import com.daltaro.model.Font;
import com.daltaro.model.Screen;
import com.daltaro.model.festival.Asset;
import com.daltaro.model.festival.Content;
import com.daltaro.model.festival.ContentReference;
import com.daltaro.model.festival.FestivalComponentFacade;
import com.daltaro.model.festival.ForumChat;
import com.daltaro.model.festival.ForumMedia;
import com.daltaro.model.festival.ForumUser;
import com.daltaro.model.festival.Preview;
import com.daltaro.model.festival.User;
import com.daltaro.model.festival.ViewedContent;
import com.daltaro.net.VoteContentRequest;
import com.daltaro.profile.ProfileWrapperActivity;
import com.daltaro.utils.HashtagMentionLinker;
import com.daltaro.utils.InitialsAvatar;
import com.daltaro.vip.VipManager;

import de.hdodenhof.circleimageview.CircleImageView;

import java.lang.ref.WeakReference;
import java.util.Map;

/**
 * View holder class for content posts in the chat feed. Child classes of this class may show
 * different types of content posts.
 */
public abstract class ChatItemViewHolder extends RecyclerView.ViewHolder implements ChatItemView {

    /**
     * Never assigned in this class; subclasses set it, and every bind and every vote or reply
     * click goes through it.
     */
    protected ChatItemPresenter presenter;
    private ContentLongClickListener longClickListener;
    private RetryListener retryListener;
    private DeleteListener deleteListener;
    /**
     * Layout variant from the constructor. Value 2 skips every lookup except avatar and message
     * text, leaving the other view fields null.
     */
    private int viewType = 1;
    protected ChatItemHelper helper;

    // views
    protected CircleImageView avatar;
    protected TextView messageText;
    private ImageView replyButton;
    private View postFailedView;
    private View postFailedPadding;
    private View likeContainer;
    private ImageView likeIcon;
    private TextView likeCount;
    private View weightContainer;
    private View paddingContainer;
    protected ImageView gradient;
    protected View vipLabelContainer;
    protected View contentView;


    /**
     * Link color for hashtags and mentions in the message text, read from the chat feed config; it
     * stays 0 for view type 2.
     */
    private int messageLinkColor;

    public ChatItemViewHolder(View itemView) {
        // Uses view type 1, so every view lookup and style step in the main constructor runs.
        this(itemView, 1);
    }

    public ChatItemViewHolder(View itemView, int viewType) {
        super(itemView);
        this.viewType = viewType;
        avatar = (CircleImageView) itemView.findViewById(R.id.avatar);
        messageText = (TextView) itemView.findViewById(R.id.text);
        // the user name layout (type 2) has none of the following views
        if (this.viewType != 2) {
            weightContainer = itemView.findViewById(R.id.weight_container);

            // The whole row is the long-press target.
            contentView = itemView;
            paddingContainer = itemView.findViewById(R.id.padding_container);
            replyButton = (ImageView) itemView.findViewById(R.id.reply_button);
            postFailedView = itemView.findViewById(R.id.post_failed);
            postFailedPadding = itemView.findViewById(R.id.post_failed_padding);
            likeContainer = itemView.findViewById(R.id.like_instream_container);
            likeIcon = (ImageView) itemView.findViewById(R.id.like_icon);
            likeCount = (TextView) itemView.findViewById(R.id.number_likes);
            // The like counter gets the time-stamp font with the upvote count color. The message
            // text gets a rounded background built from the bubble and border colors, plus the
            // message font and text color.
            Screen.ChatFeedScreen chatFeedScreen = ComponentFacade.getMainForumScreen().getChatFeed();
            Font timeStampFont = chatFeedScreen.getFontTimeStamp();
            int voteColor = chatFeedScreen.getColorUpvoteCountText();
            UiHelper.applyFontAndColor(likeCount, timeStampFont, voteColor);
            messageLinkColor = chatFeedScreen.getColorMessageLink();
            int bubbleColor = chatFeedScreen.getColorMessageBubble();
            int borderColor = chatFeedScreen.getColorMessageBorder();
            int textColor = chatFeedScreen.getColorMessageText();
            messageText.setBackground(DisplayUtils.createRoundedDrawable(bubbleColor, borderColor));
            UiHelper.applyFontAndColor(messageText, chatFeedScreen.getFontMessage(), textColor);
            gradient = (ImageView) itemView.findViewById(R.id.gradient);
            vipLabelContainer = itemView.findViewById(R.id.vip_label_container);
        }
    }

    @Override
    public void bindContentWithRetry(ChatItemView itemView, ViewedContent viewedContent, ForumContentRetry retry) {
        // The presenter calls back into this view, and the retry argument decides whether the
        // failed-post state is shown.
        presenter.bindContent(itemView, viewedContent, retry);
    }

    @Override
    public void bindChat(ChatItemView itemView, ForumChat forumChat) {
        presenter.bindChat(itemView, forumChat);
    }

    @Override
    public void setRetryListener(RetryListener retryListener) {
        this.retryListener = retryListener;
    }

    @Override
    public void setDeleteListener(DeleteListener deleteListener) {
        this.deleteListener = deleteListener;
    }

    @Override
    public void bindChatItem(ForumChat forumChat) {
        // Uses the user's default asset as the avatar. It falls back to the placeholder image when
        // there is no URL, or when the URL is a local file path on another user's message.
        ForumUser forumUser = forumChat.getUser();
        Asset profileAsset = DisplayUtils.getDefaultAsset(FestivalComponentFacade.getAssets(forumUser));
        String source = null;
        if (profileAsset != null) {
            source = profileAsset.getImageUrl();
        }

        if (AppUtils.isEmpty(source) || (!forumChat.isOwnContent() && AppUtils.isLocalFilePath(source))) {
            avatar.setImageResource(R.drawable.e_toolbar_profile);
        } else {
            com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(source, avatar);
        }
        setProfileClick(avatar, forumUser.toFestivalUser());
        ForumMedia media = forumChat.getMedia();
        // Without media the weight comes from getPercentageForRatio with -1 by -1.
        float mediaWeight = media != null
                ? ForumMedia.getPercentageForRatio(media.getAspectRatioWidth(), media.getAspectRatioHeight())
                : ForumMedia.getPercentageForRatio(-1, -1);
        setMediaWeight(mediaWeight);
        // Lifts the media container by the two-dp elevation value.
        ViewCompat.setElevation(weightContainer, UiHelper.dpTwo);
    }

    @Override
    public void showRetryButton(final ViewedContent viewedContent) {
        // Only the full layout has the failed-post view. The padding view is made invisible rather
        // than gone, so it still takes up space.
        if (postFailedView != null) {
            postFailedView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showRetryDialog(v.getContext(), viewedContent);
                }
            });
            postFailedView.setVisibility(View.VISIBLE);
            if (postFailedPadding != null) {
                postFailedPadding.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * The dialog can't be dismissed by tapping outside it, so the user must choose retry, delete
     * or cancel. Retry and delete call the listeners set through setRetryListener and
     * setDeleteListener, so both must be set before a failed post is tapped.
     */
    private void showRetryDialog(final Context context, final ViewedContent viewedContent) {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context);
        alertBuilder.setMessage(context.getString(R.string.post_error));
        alertBuilder.setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                retryListener.onRetry(viewedContent);
            }
        });
        alertBuilder.setNeutralButton(R.string.delete, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                deleteListener.onDelete(viewedContent);
            }
        });
        alertBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertBuilder.setCancelable(false);
        AlertDialog alertDialog = alertBuilder.create();
        alertDialog.show();
    }

    @Override
    public void hidePostFailed() {
        if (postFailedView != null) {
            postFailedView.setVisibility(View.GONE);
        }
    }

    @Override
    public void hidePostFailedPadding() {
        if (postFailedPadding != null) {
            postFailedPadding.setVisibility(View.GONE);
        }
    }

    @Override
    public void setContentReplyClick(ViewedContent viewedContent) {
        if (replyButton != null) {
            // The listener holds the presenter weakly, so a click after the presenter is collected
            // does nothing.
            replyButton.setOnClickListener(new ContentReplyClickListener(viewedContent, presenter));
        }
    }

    @Override
    public void setChatReplyClick(ForumChat chat) {
        if (replyButton != null) {
            replyButton.setOnClickListener(new ChatReplyClickListener(chat, presenter));
        }
    }

    @Override
    public void showReplyButton() {
        if (replyButton != null) {
            replyButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showToast(int stringResourceId) {
        Toast.makeText(itemView.getContext(), stringResourceId, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void openContentReference(ContentReference contentReference) {
        VipManager.openPaygate(itemView.getContext(), 1, contentReference);
    }

    @Override
    public void openCinemaView(ViewedContent viewedContent, String source) {
        CinemaLauncher.launch(getItemContext(), viewedContent, source);
    }

    @Override
    public void onActivityAttached(Activity activity) {
    }

    @Override
    public final void bindChatAvatar(ForumChat forumChat) {
        // Picks the user's asset closest to the chat avatar size. With no usable URL (empty, or a
        // local path on another user's message) it draws an initials bitmap from the user's name
        // instead of loading an image.
        ForumUser forumUser = forumChat.getUser();
        // When the user is null the avatar falls back to the placeholder and has no profile click.
        if (forumUser != null) {
            int size = UiHelper.chatAvatarSize;
            Asset profileAsset = (Asset) DisplayUtils.getClosestAssetByWidth(size, FestivalComponentFacade.getAssets
                    (forumUser));
            String source = null;
            if (profileAsset != null) {
                source = profileAsset.getImageUrl();
            }

            if (AppUtils.isEmpty(source) || (!forumChat.isOwnContent() && AppUtils.isLocalFilePath(source))) {
                int textSp = UiHelper.dpFourteen;
                String userName = forumUser.getName();
                Bitmap initialsAvatar = InitialsAvatar.createInitialsAvatar(getItemContext(), userName, textSp, size);
                avatar.setImageBitmap(initialsAvatar);
            } else {
                com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(source, avatar);
            }

            // Subclasses can override setProfileClick to leave the avatar without a click action.
            setProfileClick(avatar, forumUser.toFestivalUser());
        } else {
            avatar.setImageResource(R.drawable.e_toolbar_profile);
            avatar.setOnClickListener(null);
        }
    }

    @Override
    public final void bindContentAvatar(ViewedContent viewedContent) {
        // Same avatar logic as bindChatAvatar, applied to the content author; the own-content
        // check comes from the viewed content.
        User user = viewedContent.getAuthor();
        if (user != null) {
            int size = UiHelper.chatAvatarSize;
            Asset profileAsset = (Asset) DisplayUtils.getClosestAssetByWidth(size, FestivalComponentFacade.getAssets
                    (user));
            String source = null;
            if (profileAsset != null) {
                source = profileAsset.getImageUrl();
            }

            if (AppUtils.isEmpty(source) || (!viewedContent.isOwnContent() && AppUtils.isLocalFilePath(source))) {
                int textSp = UiHelper.dpFourteen;
                String userName = user.getName();
                Bitmap initialsAvatar = InitialsAvatar.createInitialsAvatar(getItemContext(), userName, textSp, size);
                avatar.setImageBitmap(initialsAvatar);
            } else {
                com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(source, avatar);
            }

            setProfileClick(avatar, user);
        } else {
            avatar.setImageResource(R.drawable.e_toolbar_profile);
            avatar.setOnClickListener(null);
        }
    }

    @Override
    public void hideReplyButton() {
        if (replyButton != null) {
            replyButton.setVisibility(View.GONE);
        }
    }

    /**
     * Paints the avatar border green; the presenter calls it for active VIP authors.
     */
    @Override
    public void showVipBorder() {
        int color = ContextCompat.getColor(avatar.getContext(), R.color.creator_green);
        avatar.setBorderColor(color);
    }

    @Override
    public void showDefaultBorder() {
        avatar.setBorderColor(ContextCompat.getColor(avatar.getContext(), R.color.pto_black));
    }

    @Override
    public void showLikedState(int numberLikes, String contentId, String roomId) {
        if (likeContainer != null) {
            likeContainer.setVisibility(View.VISIBLE);
            // The listener is built with liked set to true, so a tap unlikes unless FlagStore
            // holds a different stored state for this content.
            likeContainer.setOnClickListener(new VoteClickListener(presenter.getVoteListener(), contentId, roomId,
                    true));
            likeIcon.setImageResource(R.drawable.heart_selected);
            // A liked item always shows at least 1; for example, a total of 0 is displayed as
            // formatCount(1).
            numberLikes = Math.max(numberLikes, 1);
            String counter = AppUtils.formatCount(numberLikes);
            likeCount.setText(counter);
        }
    }

    @Override
    public void showUnlikedState(int numberLikes, String contentId, String roomId) {
        if (likeContainer != null) {
            likeContainer.setVisibility(View.VISIBLE);
            likeContainer.setOnClickListener(new VoteClickListener(presenter.getVoteListener(), contentId, roomId,
                    false));
            likeIcon.setImageResource(R.drawable.heart_deselected);
            // A zero or negative total leaves the counter empty instead of showing 0.
            String counter = numberLikes > 0 ? AppUtils.formatCount(numberLikes) : "";
            likeCount.setText(counter);
        }
    }

    @Override
    public void hideLikeButton() {
        if (likeContainer != null) {
            // Invisible rather than gone, so the like area keeps its space in the row.
            likeContainer.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void clearLongClick() {
        contentView.setOnLongClickListener(null);
    }

    @Override
    public void setContentLongClick(final ViewedContent content) {
        // Consumes the long press by returning true, and hands the content to the listener set by
        // setLongClickListener.
        contentView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                longClickListener.onContentLongClick(content);
                return true;
            }
        });
    }

    @Override
    public void sizeContentPreview(ViewedContent viewedContent) {

        // Sizes the media column from the content's aspect ratio for image, gif and video, and
        // uses a fixed 0.67 weight for every other type.
        int[] ratioPair;
        float mediaWeight = 0.67f;
        Content content = viewedContent.getContent();
        switch (content.getType()) {
            case "image":
            case "gif":
            case "video":
                Preview preview = FestivalComponentFacade.getPreview(content);
                // Optimistic previews use their optimistic width and height. Otherwise the asset
                // closest to half the screen width is used, and when there is no asset the ratio
                // is 1:1.
                if (preview != null && isOptimisticPreview(content)) {
                    int width = preview.getOptimisticWidth();
                    int height = preview.getOptimisticHeight();
                    ratioPair = DisplayUtils.getAspectRatioPair(width, height);
                } else {
                    int maxImageWidth = DisplayUtils.getPercentOfScreenWidth(0.5);
                    Asset asset = (Asset) DisplayUtils.getClosestAssetByWidth(maxImageWidth,
                            FestivalComponentFacade.getAssets(viewedContent));
                    if (asset == null) {
                        ratioPair = new int[]{1, 1};
                    } else {
                        int width = asset.getWidth();
                        int height = asset.getHeight();
                        ratioPair = DisplayUtils.getAspectRatioPair(width, height);
                    }
                }
                // The ratio pair becomes the column weight through getAspectRatioValue.
                mediaWeight = DisplayUtils.getAspectRatioValue(ratioPair[0], ratioPair[1]);
                break;
            case "link":
            case "text":
            case "poll":
            default:
                mediaWeight = 0.67f;
        }
        setMediaWeight(mediaWeight);
        ViewCompat.setElevation(weightContainer, UiHelper.dpTwo);
    }

    @Override
    public void bindContent(ViewedContent viewedContent) {
        // The presenter decides whether the title is shown and calls back into showText and
        // applyTags, or into hideText.
        presenter.bindContentTitle(this, viewedContent);
    }

    @Override
    public void showText(String title) {
        messageText.setVisibility(View.VISIBLE);
        messageText.setText(title);
    }

    @Override
    public void applyTags(Map<String, String> userTags) {
        // Links hashtags and mentions in the current message text, using the user tags map and the
        // configured link color.
        HashtagMentionLinker.linkify(messageText, userTags, messageLinkColor);
    }

    @Override
    public void hideText() {
        messageText.setVisibility(View.GONE);
        messageText.setText("");
    }

    private boolean isOptimisticPreview(Content content) {
        String previewType = FestivalComponentFacade.getPreviewType(content);
        // Case-insensitive match of the preview type against optimistic.
        return "optimistic".equalsIgnoreCase(previewType);
    }

    protected void setProfileClick(ImageView clickableView, final User user) {
        clickableView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Casts the item context to Activity, so the row must be inflated with an Activity
                // context for the profile to open.
                openProfile((Activity) getItemContext(), user);
            }
        });
    }

    /**
     * Splits the row between padding and media. The padding column gets weight 0.87 minus the
     * media weight and the media column gets the media weight; both are 0 wide and wrap_content
     * tall, so LinearLayout sizes them by weight. For example, 0.67 gives padding 0.2 and media
     * 0.67. Nothing happens when there is no weight container.
     */
    protected void setMediaWeight(float mediaWeight) {
        if (weightContainer != null) {
            if (paddingContainer != null) {
                paddingContainer.setLayoutParams(new LinearLayout.LayoutParams(0, -2, 0.87F - mediaWeight));
            }
            weightContainer.setLayoutParams(new LinearLayout.LayoutParams(0, -2, mediaWeight));
            weightContainer.invalidate();
        }
    }

    public void setLongClickListener(ContentLongClickListener listener) {
        longClickListener = listener;
    }

    /**
     * @return Context for {@link #itemView}.
     */
    public Context getItemContext() {
        return itemView.getContext();
    }

    private void openProfile(Activity activity, User user) {
        // Profiles opened from a chat row are reported with source side_nav.
        String source = "side_nav";
        ProfileWrapperActivity.startProfileWrapperActivity(user, source, activity, true);
    }

    /**
     * Provides the content bound to this row.
     *
     * @return ViewedContent bound to the current row
     */
    @Override
    public ViewedContent getCurrentContent() {
        return presenter.getViewedContent();
    }

    /**
     * Interface for classes who want to be notified of long press interactions in the list.
     */
    public interface ContentLongClickListener {
        void onContentLongClick(ViewedContent viewedContent);
    }

    /**
     * Listener for view holders to notify when a user has touched "Retry" on a failed post.
     */
    public interface RetryListener {

        /**
         * Called when a user has touched "Retry" on a failed post.
         *
         * @param viewedContent Viewed content whose post failed.
         */
        void onRetry(ViewedContent viewedContent);
    }

    /**
     * Listener for view holders to notify when a user has touched "Delete" on a failed post.
     */
    public interface DeleteListener {
        /**
         * Called when a user has touched "Delete" on a failed post.
         *
         * @param viewedContent Viewed content whose post failed.
         */
        void onDelete(ViewedContent viewedContent);
    }

    /**
     * Sends a vote for a content item when the like button is clicked and notifies the
     * {@link ChatItemPresenter.VoteCallback}.
     */
    private static class VoteClickListener implements View.OnClickListener {
        private final ChatItemPresenter.VoteCallback callback;
        private final String contentId;
        private final String roomId;
        private boolean liked;

        private VoteClickListener(ChatItemPresenter.VoteCallback callback, String contentId, String roomId,
                                  boolean liked) {
            this.callback = callback;
            this.contentId = contentId;
            this.roomId = roomId;
            this.liked = liked;
        }

        @Override
        public void onClick(View view) {
            // Flips the stored like state by negating FlagStore's value for the content id, which
            // defaults to the state the listener was built with. For example, a listener built as
            // liked with no stored flag gives newLike false. The vote request is sent first, then
            // the callback forwards the new state to the host.
            boolean newLike = !FlagStore.getInstance().getBoolean(contentId, liked);
            VoteContentRequest.sendVoteContentRequest(contentId, "", roomId, newLike);
            callback.onVote(contentId, newLike);
        }
    }

    /**
     * Click listener for the reply button
     */
    private static class ContentReplyClickListener implements View.OnClickListener {

        /**
         * Weak, so the listener alone does not keep the presenter alive.
         */
        private WeakReference<ChatItemPresenter> presenterRef;
        private ViewedContent content;

        private ContentReplyClickListener(ViewedContent content, ChatItemPresenter presenter) {
            presenterRef = new WeakReference<>(presenter);
            this.content = content;
        }

        @Override
        public void onClick(View v) {
            ChatItemPresenter presenter = presenterRef.get();
            // Ignored once the presenter has been collected.
            if (presenter != null) {
                presenter.replyToContent(content);
            }
        }
    }

    /**
     * Click listener for the reply button
     */
    private static class ChatReplyClickListener implements View.OnClickListener {

        private WeakReference<ChatItemPresenter> presenterRef;
        private ForumChat chat;

        private ChatReplyClickListener(ForumChat chat, ChatItemPresenter presenter) {
            presenterRef = new WeakReference<>(presenter);
            this.chat = chat;
        }

        @Override
        public void onClick(View v) {
            ChatItemPresenter presenter = presenterRef.get();
            // Ignored once the presenter has been collected.
            if (presenter != null) {
                presenter.replyToChat(chat);
            }
        }
    }
}
