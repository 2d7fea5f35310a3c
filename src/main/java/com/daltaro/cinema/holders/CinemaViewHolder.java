/*
 * Abstract RecyclerView card that implements CinemaView for a CinemaPresenter. The full
 * constructor creates the presenter, finds the child views and styles them from the screen
 * configuration. bindContent hands the content to the presenter, which calls back into the setters
 * here. The render and video methods throw unless a subclass for that media type overrides them.
 * Tapping the caption and tapping the media or title crossfade between two groups of views. Click
 * and menu listeners are static nested classes that hold the holder or handler through weak
 * references, so a late click does nothing once those objects are gone.
 */
package com.daltaro.cinema.holders;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.PopupMenu;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.creator.unicornisland.R;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.daltaro.AppUtils;
import com.daltaro.DisplayUtils;
import com.daltaro.UiHelper;
import com.daltaro.cinema.CinemaRequestHandler;
import com.daltaro.cinema.CinemaView;
import com.daltaro.model.Background;
import com.daltaro.model.Screen;
import com.daltaro.model.festival.Asset;
import com.daltaro.model.festival.ButtonColor;
import com.daltaro.model.festival.Content;
import com.daltaro.model.festival.FestivalComponentFacade;
import com.daltaro.model.festival.User;
import com.daltaro.model.festival.Video;
import com.daltaro.model.festival.ViewedContent;
import com.daltaro.paygate.PayGateTracker;
import com.daltaro.utils.HashtagMentionLinker;
import com.daltaro.utils.InitialsAvatar;
import com.daltaro.vip.VipManager;

import de.hdodenhof.circleimageview.CircleImageView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import jp.wasabeef.fresco.processors.BlurPostprocessor;

public abstract class CinemaViewHolder extends RecyclerView.ViewHolder implements CinemaView {

    protected ImageView focusMask;
    protected View captionView;
    protected SimpleDraweeView mediaImage;
    protected SimpleDraweeView vipPreview;
    protected TextView titleView;
    protected ViewGroup mediaContainer;
    /**
     * Created only by the three-argument constructor. The protected constructor leaves it and all
     * the views null, so bindContent and the listeners rely on the full constructor.
     */
    CinemaPresenter presenter;
    /**
     * Supplies the colours, fonts, backgrounds and VIP button style read in bindViews and
     * bindTitle.
     */
    protected Screen.CinemaScreen screen;

    private ViewGroup vipContainer;
    private CircleImageView avatar;
    private TextView authorName;
    private ImageView voteIcon;
    private TextView voteNumber;
    private ImageView overflowButton;
    private CinemaRequestHandler listener;
    /**
     * Built during field initialisation, which runs before the constructor body calls bindViews.
     * That lets one instance be attached to both the vote icon and the vote count.
     */
    private View.OnClickListener voteClickListener = new LikeClickListener(this);

    protected CinemaViewHolder(final View itemView) {
        super(itemView);
    }

    /**
     * presenter and screen are set before bindViews because bindViews reads screen. listener is
     * assigned afterwards, since bindViews does not use it.
     */
    public CinemaViewHolder(final View itemView,
                            Screen.CinemaScreen screen,
                            CinemaRequestHandler listener) {
        super(itemView);
        this.presenter = new CinemaPresenter(this);
        this.screen = screen;
        bindViews();
        this.listener = listener;
    }

    public void dispatchCommand(int command){
        // no-op by default
    }

    @Override
    public void bindContent(ViewedContent viewedContent){
        presenter.bind(viewedContent);
    }

    @Override
    public void bindOverflow(ViewedContent content) {
        // overflowButton may be absent from a layout, so the listener is set only when it was
        // found. Each bind installs a new listener that captures the content being bound.
        if (overflowButton != null) {
            overflowButton.setOnClickListener(new OverflowMenuListener(this, content));
        }
    }

    @Override
    public void setVoteCount(String voteCount) {
        voteNumber.setText(voteCount);
    }

    @Override
    public void showLiked() {
        voteIcon.setImageResource(R.drawable.heart_selected);
    }

    @Override
    public void showUnliked() {
        voteIcon.setImageResource(R.drawable.heart_deselected);
    }

    @Override
    public void setAuthorName(String name) {
        authorName.setText(name);
    }

    @Override
    public void setAvatarBitmap(String name) {
        // Draws an initials avatar from the name at the chat avatar size. The presenter uses it
        // when no usable image url exists.
        Bitmap bitmap = InitialsAvatar.createInitialsAvatar(itemView.getContext(),
                name,
                UiHelper.dpFourteen,
                UiHelper.chatAvatarSize);
        avatar.setImageBitmap(bitmap);
    }

    @Override
    public void showVipBorder() {
        // The two border methods set different colours, so every bind resets the border of a
        // reused holder.
        avatar.setBorderColor(android.support.v4.content.ContextCompat.getColor(avatar.getContext(),
                R.color.creator_green));
    }

    @Override
    public void hideVipBorder() {
        avatar.setBorderColor(android.support.v4.content.ContextCompat.getColor(avatar.getContext(),
                R.color.pto_black));
    }

    @Override
    public void loadAvatarUrl(String url) {
        // Loads through Universal Image Loader, a different library from the Fresco pipeline used
        // for the media images.
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(url, avatar);
    }

    @Override
    public void bindAuthor(User user) {
        // The click listener holds the request handler weakly, so a click after the handler is
        // collected does nothing.
        avatar.setOnClickListener(new UserClickListener(user, listener));
    }

    public void onShow() {
        // no-op by default
    }

    public void onHide() {
        // no-op by default
    }

    /**
     * Hiding the mask is the state that isPlaying reads as playing; the handler is notified
     * afterwards.
     */
    public void onContentFocused(Content content) {
        focusMask.setVisibility(View.GONE);
        listener.onContentFocused(content);
    }

    public void showFocusMask() {
        focusMask.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDeleteSucceeded() {
        Toast.makeText(itemView.getContext(),
                R.string.delete_successful,
                Toast.LENGTH_LONG).show();
    }

    @Override
    public void onDeleteFailed() {
        Toast.makeText(itemView.getContext(),
                R.string.delete_failed,
                Toast.LENGTH_LONG).show();
    }

    @Override
    public void onFlagSucceeded() {
        Toast.makeText(itemView.getContext(),
                R.string.flag_successful,
                Toast.LENGTH_LONG).show();
    }

    @Override
    public void onFlagFailed() {
        Toast.makeText(itemView.getContext(),
                R.string.flag_failed,
                Toast.LENGTH_LONG).show();
    }

    protected void onVipPreviewClicked() {
        // no-op by default
    }

    /**
     * Derived from the focus mask, not from any player. It is true from onContentFocused until
     * showFocusMask.
     */
    public boolean isPlaying() {
        return focusMask.getVisibility() == View.GONE;
    }

    /**
     * These methods throw unless a subclass overrides the one that matches its card type. The
     * presenter chooses which one to call from the content type, so a holder bound to a different
     * type fails here.
     */
    @Override
    public void renderImage(Content content){
        throw new UnsupportedOperationException("render Image should be " +
                "called from a cinemaImageViewHolder, not " + getClass());
    }

    @Override
    public void loadVideo(Video video){
        throw new UnsupportedOperationException("render Youtube should be called " +
                "from a cinemaYoutubeViewHolder, not " + getClass());
    }

    @Override
    public void renderVideo(Content content){
        throw new UnsupportedOperationException("render video should be called " +
                "from a cinemaVideoViewHolder, not " + getClass());
    }

    @Override
    public void startVideo(String videoUrl, String contentId) {
        throw new UnsupportedOperationException("start video should be called " +
                "from a cinemaVideoViewHolder");
    }

    @Override
    public void setVipVideoPreviewImage(String imageUrl, String contentId) {
        throw new UnsupportedOperationException("setVipVideoPreviewImage should be called " +
                "from a cinemaVideoViewHolder");
    }

    /**
     * Final, so every subclass shares the same caption and overlay behaviour. Each bind calls it
     * twice, once from bindContent and once from updateTitle.
     */
    @Override
    public final void bindTitle(Content content) {
        String title = content.getTitle();
        Context c = titleView.getContext();

        titleView.setText(title);

        // Links the user tags in the title text using the screen's caption link colour.
        HashtagMentionLinker.linkify(titleView, content.getUserTags(), screen.getColorCaptionLink());

        //
        // default state
        //
        captionView.setVisibility(View.VISIBLE);
        // Media and title start invisible rather than gone, so they keep their layout space for
        // the fade-in.
        mediaImage.setVisibility(View.INVISIBLE);
        titleView.setVisibility(View.INVISIBLE);

        if(!AppUtils.isEmpty(title)){

            //
            // views shown by tapping the caption and hidden by tapping the overlay
            //
            List<View> overlayViews = new ArrayList<>();
            overlayViews.add(mediaImage);
            overlayViews.add(titleView);

            final List<View> captionViews = new ArrayList<>();
            captionViews.add(captionView);

            //
            // title is visible as an overlay on top of the image
            //
            captionView.setOnClickListener(new FadeClickListener(overlayViews, captionViews, c, this));
            mediaImage.setOnClickListener(new FadeClickListener(captionViews, overlayViews, c, this));
            titleView.setOnClickListener(new FadeClickListener(captionViews, overlayViews, c, this));

            //
            // load the default image
            //
            Asset asset = DisplayUtils.getDefaultAsset(FestivalComponentFacade.getAssets(content));
            if (asset != null) {
                loadImage(asset.getImageUrl(),mediaImage);
            }

        }
        else {

            //
            // the caption is visible by default
            // but the title is hidden
            //
            captionView.setOnClickListener(null);
            // With an empty title, tapping the caption or the title does nothing, and the image
            // and title stay invisible.
            titleView.setOnClickListener(null);
        }
    }

    @Override
    public void hideVipContainer() {
        vipContainer.setVisibility(View.GONE);
    }

    @Override
    public void showVipContainer() {
        vipContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void clearVipPreview() {
        vipPreview.setImageDrawable(null);
    }

    public static int dpToPx(int dp, DisplayMetrics displayMetrics){
        return ((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, displayMetrics)) * 2;
    }

    protected void loadImage(String url, SimpleDraweeView view){
        // Blurs the fetched image. FULL_FETCH lets the request go all the way to the network.
        // Passing the old controller lets Fresco update the view in place when the holder is
        // rebound.
        BlurPostprocessor pp = new BlurPostprocessor(itemView.getContext());
        ImageRequest request =
                ImageRequestBuilder
                        .newBuilderWithSource(Uri.parse(url))
                        .setLowestPermittedRequestLevel(ImageRequest.RequestLevel.FULL_FETCH)
                        .setPostprocessor(pp)
                        .build();
        DraweeController controller = Fresco
                .newDraweeControllerBuilder()
                .setImageRequest(request)
                .setOldController(view.getController())
                .build();
        view.setController(controller);
    }

    protected void loadAnimatedImage(String url, SimpleDraweeView view) {
        // Same request as loadImage but without the blur. Animated images play automatically once
        // they are loaded.
        ImageRequest request =
                ImageRequestBuilder
                        .newBuilderWithSource(Uri.parse(url))
                        .setLowestPermittedRequestLevel(ImageRequest.RequestLevel.FULL_FETCH)
                        .build();

        DraweeController controller =
                Fresco
                        .newDraweeControllerBuilder()
                        .setOldController(view.getController())
                        .setImageRequest(request)
                        .setAutoPlayAnimations(true)
                        .build();
        view.setController(controller);
    }


    /**
     * Returns true for the three handled items, so the popup treats the click as consumed. The
     * share case casts the item view's context to Activity, so the holder must be inflated with an
     * Activity context.
     */
    private boolean handleMenuItem(MenuItem item, ViewedContent content) {

        boolean handled;

        switch(item.getItemId()) {
            case R.id.toolbar_closeupview_share:
                Activity context = (Activity) itemView.getContext();
                Content c = content.getContent();
                AppUtils.shareUrl(context, c.getShareUrl());
                // Reports the share to the handler with the content's tracking data, after the
                // share has been started.
                listener.onShareClicked(c.getTracking());
                handled = true;
                break;

            case R.id.toolbar_closeupview_report_flag:
                presenter.flagContent(content.getContent());
                handled = true;
                break;

            case R.id.toolbar_closeupview_delete:
                presenter.deleteContent(content);
                handled = true;
                break;

            default:
                handled = false;
                break;
        }

        return handled;
    }

    /**
     * Needs screen to be set and voteClickListener to be built, since both are used here. Most of
     * these views are dereferenced without null checks, so the layout must contain them.
     */
    private void bindViews() {

        focusMask = (ImageView)itemView.findViewById(R.id.focus_mask);
        avatar = (CircleImageView) itemView.findViewById(R.id.cinema_avatar);
        authorName = (TextView) itemView.findViewById(R.id.cinema_authorname);
        voteIcon = (ImageView) itemView.findViewById(R.id.cinema_vote_icon);
        voteNumber = (TextView) itemView.findViewById(R.id.cinema_vote_number);
        overflowButton = (ImageView) itemView.findViewById(R.id.cinema_overflow);
        mediaContainer = (ViewGroup) itemView.findViewById(R.id.media_container);
        vipContainer = (ViewGroup) itemView.findViewById(R.id.vip_container);
        vipPreview = (SimpleDraweeView) itemView.findViewById(R.id.vip_video_preview);

        Button vipButtonView = (Button) itemView.findViewById(R.id.vip_button);
        View vipShader = itemView.findViewById(R.id.vip_shader);


        voteIcon.setOnClickListener(voteClickListener);
        voteNumber.setOnClickListener(voteClickListener);

        // When there is no background, the focus mask keeps the look it has in the layout.
        Background bg = screen.getUnfocusedContentBackground();
        if (bg != null) {
            bg.stylizeViewBackground(focusMask);
        }

        UiHelper.applyFontAndColor(authorName, screen.getFontUsernameText(),
                screen.getColorUsernameText());
        UiHelper.applyFontAndColor(voteNumber, screen.getFontUsernameText(),
                screen.getColorUpvoteCount());

        ButtonColor vipButton = screen.getVipButton();

        vipButtonView.setText(vipButton.getText());
        UiHelper.applyFontAndColor(vipButtonView, vipButton.getTextFont(), vipButton.getForegroundColor());
        vipButtonView.setBackground(UiHelper.createRoundedBackground(vipButton.getWidthBorder(),
                UiHelper.dpTwenty, vipButton.getColorBorder(), vipButton.getBackgroundColor()));
        vipShader.setBackground(DisplayUtils.createGradientDrawable(itemView.getContext(),
                R.color.vip_gradient_start, R.color.vip_gradient_end));

        // consume clicks on the VIP container
        vipContainer.setOnClickListener(new NoOpClickListener());

        // Opens the paygate for the bound content; see VipButtonListener.
        vipButtonView.setOnClickListener(new VipButtonListener(this));
    }

    /**
     * Tells FadeClickListener whether a fade tap should also call onVipPreviewClicked.
     */
    protected abstract boolean isVideoCard();

    private static class UserClickListener implements View.OnClickListener {

        private User user;
        /**
         * The user is held strongly and the handler weakly.
         */
        private WeakReference<CinemaRequestHandler> listener;

        private UserClickListener(User user, CinemaRequestHandler listener) {
            this.user = user;
            this.listener = new WeakReference<>(listener);
        }

        @Override
        public void onClick(View view) {
            CinemaRequestHandler cinemaListener = listener.get();
            if (cinemaListener != null) {
                cinemaListener.onUserClicked(user);
            }

        }
    }

    /**
     * Created for each bind with that bind's content. It holds the holder weakly, so the popup and
     * its item clicks do nothing once the holder is collected.
     */
    private static class OverflowMenuListener implements PopupMenu.OnMenuItemClickListener, View.OnClickListener {

        private WeakReference<CinemaViewHolder> parentRef;
        private ViewedContent viewedContent;

        private OverflowMenuListener(CinemaViewHolder parent, ViewedContent viewedContent) {
            this.parentRef = new WeakReference<>(parent);
            this.viewedContent = viewedContent;
        }

        @Override
        public void onClick(View view) {
            CinemaViewHolder parent = parentRef.get();
            if (parent != null) {
                // Anchored to the holder's overflow button. This same object handles both the
                // button click and the chosen menu item.
                PopupMenu popupMenu = new PopupMenu(view.getContext(), parent.overflowButton);
                MenuInflater inflater = popupMenu.getMenuInflater();
                Menu m = popupMenu.getMenu();
                inflater.inflate(R.menu.menu_cinema, m);
                popupMenu.setOnMenuItemClickListener(this);
                populateMenu(popupMenu);
                popupMenu.show();
            }
        }

        @Override
        public boolean onMenuItemClick(MenuItem menuItem) {
            CinemaViewHolder parent = parentRef.get();
            if (parent == null) {
                return false;
            }
            return parent.handleMenuItem(menuItem, viewedContent);
        }

        /**
         * This loop only ever sets items visible, so each item's starting visibility comes from
         * the menu resource. Share needs a share url, delete is offered on the viewer's own
         * content, and flag on anyone else's.
         */
        private void populateMenu(PopupMenu popupMenu) {
            Menu menu = popupMenu.getMenu();

            for (int i = 0; i < menu.size(); i++) {
                MenuItem item = menu.getItem(i);
                switch (item.getItemId()) {
                    case R.id.toolbar_closeupview_share:
                        if (hasShareUrl()) {
                            item.setVisible(true);
                        }
                        break;
                    case R.id.toolbar_closeupview_delete:
                        if (viewedContent.isOwnContent()) {
                            item.setVisible(true);
                        }
                        break;
                    case R.id.toolbar_closeupview_report_flag:
                        if (!viewedContent.isOwnContent()) {
                            item.setVisible(true);
                        }
                        break;
                }
            }

        }

        private boolean hasShareUrl() {
            Content content = viewedContent.getContent();
            return !AppUtils.isEmpty(content.getShareUrl());
        }
    }

    /**
     * Attached to the VIP container. Because the container now handles clicks, it takes the taps
     * and the card beneath gets none.
     */
    private static class NoOpClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // swallow
        }
    }

    /**
     * Sends taps on the heart or the count to the presenter's toggleVote. A collected holder
     * ignores the tap.
     */
    private static class LikeClickListener implements View.OnClickListener {

        private WeakReference<CinemaViewHolder> parent;

        private LikeClickListener(CinemaViewHolder parent){
            this.parent = new WeakReference<>(parent);
        }

        @Override
        public void onClick(View view) {
            CinemaViewHolder holder = parent.get();
            if(holder != null) {
                holder.presenter.toggleVote();
            }
        }
    }

    private static class VipButtonListener implements View.OnClickListener {

        private WeakReference<CinemaViewHolder> parent;

        private VipButtonListener(CinemaViewHolder parent){
            this.parent = new WeakReference<>(parent);
        }

        @Override
        public void onClick(View v) {
            CinemaViewHolder holder = parent.get();
            if (holder != null) {
                Context context = holder.itemView.getContext();
                Content content = holder.presenter
                        .getViewedContent()
                        .getContent();
                // Records the trigger "tile" and the content id with PayGateTracker before opening
                // the paygate. The holder must already be bound, because getViewedContent is
                // dereferenced without a check.
                PayGateTracker
                        .getInstance()
                        .setTriggerAndContent("tile", content.getId());
                VipManager.openPaygate(context, 1, content);
            }
        }
    }

    /**
     * Crossfades two groups of views. The views are held weakly, and the two animations are loaded
     * once per listener and shared by every view in a group.
     */
    private static class FadeClickListener implements View.OnClickListener {

        /**
         * Delay after which FadeEndRunnable sets the final visibility and clickability.
         */
        private static long fadeDurationMs = 500;

        private Collection<WeakReference<View>> shownViews = new ArrayList<>();
        private Collection<WeakReference<View>> hiddenViews = new ArrayList<>();
        private WeakReference<CinemaViewHolder> parent;
        private Animation fadeInAnim;
        private Animation fadeOutAnim;

        /**
         * Views to fade in come first and views to fade out second. bindTitle passes the group
         * being revealed as the first argument.
         */
        private FadeClickListener(Iterable<View> shownViews,
                                  Iterable<View> hiddenViews,
                                  Context context,
                                  CinemaViewHolder viewHolder) {
            super();
            for (View v : hiddenViews) {
                this.hiddenViews.add(new WeakReference<>(v));
            }
            for (View v : shownViews) {
                this.shownViews.add(new WeakReference<>(v));
            }
            this.parent = new WeakReference<>(viewHolder);
            fadeOutAnim = AnimationUtils.loadAnimation(context, R.anim.fade_out);
            fadeInAnim = AnimationUtils.loadAnimation(context, R.anim.fade_in);
        }

        @Override
        public void onClick(View view) {
            CinemaViewHolder viewHolder = parent.get();
            if (viewHolder != null) {
                // Video cards also get onVipPreviewClicked on every fade tap.
                if (viewHolder.isVideoCard()) {
                    viewHolder.onVipPreviewClicked();
                }
                for (WeakReference<View> hiddenViewRef : hiddenViews) {
                    View hiddenView = hiddenViewRef.get();
                    if (hiddenView != null) {
                        // Hidden views stop taking clicks at once, so a tap during the fade cannot
                        // start the reverse swap.
                        hiddenView.setClickable(false);
                        hiddenView.startAnimation(fadeOutAnim);
                    }
                }
                for (WeakReference<View> shownViewRef : shownViews) {
                    View shownView = shownViewRef.get();
                    if (shownView != null) {
                        shownView.setClickable(true);
                        // Shown views are made visible before the fade-in starts, because an
                        // animation on an invisible view draws nothing.
                        shownView.setVisibility(View.VISIBLE);
                        shownView.startAnimation(fadeInAnim);
                    }
                }
                // An Android view animation does not change visibility, so the end state is
                // applied after the delay. Handler() binds to the calling thread's looper, which
                // is the main thread for a click.
                new Handler().postDelayed(new FadeEndRunnable(), fadeDurationMs);
            }
        }

        /**
         * An inner class, not a static one, so it can read this listener's view lists. Views
         * collected in the meantime are skipped.
         */
        private class FadeEndRunnable implements Runnable {
            @Override
            public void run() {
                for (WeakReference<View> hiddenViewRef : hiddenViews) {
                    View hiddenView = hiddenViewRef.get();
                    if (hiddenView != null) {
                        hiddenView.setVisibility(View.INVISIBLE);
                        hiddenView.setClickable(false);
                    }
                }
                for (WeakReference<View> shownViewRef : shownViews) {
                    View shownView = shownViewRef.get();
                    if (shownView != null) {
                        shownView.setVisibility(View.VISIBLE);
                        shownView.setClickable(true);
                    }
                }
            }
        }
    }
}
