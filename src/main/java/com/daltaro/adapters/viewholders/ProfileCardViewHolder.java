/*
 * Fills a profile card in one of two forms, chosen by the constructor overload: a user card with
 * bump counts and a weekly status, or a creator card with a tagline. Each constructor looks up
 * only the views its form uses and then applies that form's fonts and colours, so the other form's
 * view fields stay null. Callers must therefore use only the setters that match the form that was
 * built. Data comes in through the TaglineProfileView and BumpsProfileView setters, which write
 * straight into the cached views. The VIP and non-VIP setters also restyle the avatar's circular
 * border and show or hide a badge.
 */
package com.daltaro.adapters.viewholders;

import android.graphics.Bitmap;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.creator.unicornisland.R;
import com.daltaro.AppUtils;
import com.daltaro.DisplayUtils;
import com.daltaro.UiHelper;
import com.daltaro.mvp.view.BumpsProfileView;
import com.daltaro.mvp.view.TaglineProfileView;
import com.daltaro.model.Font;
import com.daltaro.model.Screen;
import com.daltaro.model.festival.Asset;
import com.daltaro.model.festival.FestivalComponentFacade;
import com.daltaro.model.festival.Preview;
import com.daltaro.utils.InitialsAvatar;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class ProfileCardViewHolder extends RecyclerView.ViewHolder implements TaglineProfileView,
        BumpsProfileView {
    private CircleImageView userAvatar;
    private TextView primaryName;
    private TextView secondaryName;
    private TextView tagline;
    private TextView bumpsReceivedLabel;
    private TextView bumpsReceivedCount;
    private TextView bumpsGivenLabel;
    private TextView bumpsGivenCount;
    /**
     * Shown and hidden together with its label by setThisWeekStatus.
     */
    private TextView thisWeekStatus;
    private TextView thisWeekStatusLabel;

    /**
     * Border width in pixels for CircleImageView.setBorderWidth, shared by the VIP and non-VIP
     * borders.
     */
    private static final int CIRCLE_BORDER_WIDTH = 5;

    /**
     * User-card form: finds the avatar, the names, the bump counts and labels and the weekly
     * status; tagline stays null, so setTagline must not be called on this form.
     */
    public ProfileCardViewHolder(View itemView, Screen.ForumProfileScreen.UserAppearance appearance) {
        super(itemView);
        // The avatar and names must be found first, because initializeAppearance styles
        // primaryName.
        initializeAvatar();
        initializeNames();
        this.bumpsReceivedCount = (TextView) itemView.findViewById(R.id.bumps_received_count);
        this.bumpsReceivedLabel = (TextView) itemView.findViewById(R.id.bumps_received_label);
        this.bumpsGivenCount = (TextView) itemView.findViewById(R.id.bumps_given_count);
        this.bumpsGivenLabel = (TextView) itemView.findViewById(R.id.bumps_given_label);
        this.thisWeekStatus = (TextView) itemView.findViewById(R.id.this_week_status);
        this.thisWeekStatusLabel = (TextView) itemView.findViewById(R.id.this_week_status_label);
        // Appearance is applied last, once every view it styles has been found; applying it
        // earlier would pass null views to applyFontAndColor.
        initializeAppearance(appearance);
    }

    /**
     * Creator-card form: finds the avatar, the names and the about_me view as the tagline; the
     * bump and weekly-status fields stay null, so their setters must not be called on this form.
     */
    public ProfileCardViewHolder(View itemView, Screen.ForumProfileScreen.CreatorAppearance appearance) {
        super(itemView);
        initializeAvatar();
        initializeNames();
        this.tagline = (TextView) itemView.findViewById(R.id.about_me);
        initializeAppearance(appearance);
    }

    @Override
    public void setDefaultAvatar(String userName) {
        ViewGroup.LayoutParams params = userAvatar.getLayoutParams();
        Bitmap defaultAvatar =
                InitialsAvatar.createInitialsAvatar(userAvatar.getContext(), userName,
                        UiHelper.dpThirtyFive, params.width);
        userAvatar.setImageBitmap(defaultAvatar);
    }

    @Override
    public void setVipMarkAtAvatar() {
        setVipAvatarBorder();
        ImageView verifiedBadge = (ImageView) itemView.findViewById(R.id.circle_image_vip_badge);
        verifiedBadge.setVisibility(View.VISIBLE);
    }

    @Override
    public void setNonVipMarkAtAvatar() {
        setNonVipAvatarBorder();
        ImageView verifiedBadge = (ImageView) itemView.findViewById(R.id.circle_image_vip_badge);
        verifiedBadge.setVisibility(View.GONE);
    }

    @Override
    public void setVerifiedMarkAtAvatar() {
        ImageView verifiedBadge = (ImageView) itemView.findViewById(R.id.circle_image_verified_badge);
        verifiedBadge.setVisibility(View.VISIBLE);
    }

    @Override
    public void setProfileAvatar(Preview avatar) {
        ViewGroup.LayoutParams params = userAvatar.getLayoutParams();
        List<Asset> assets = FestivalComponentFacade.getAssets(avatar);
        Asset itemAsset = (Asset) DisplayUtils.getClosestAssetByWidth(params.width,
                assets);

        // With no matching asset, the current image or default avatar stays in place.
        if (itemAsset != null) {
            String avatarUrl = itemAsset.getImageUrl();
            UiHelper.getImageLoader().displayImage(avatarUrl, userAvatar);
        }
    }

    @Override
    public void setPrimaryName(String primaryName) {
        this.primaryName.setText(primaryName);
    }

    @Override
    public void setSecondaryName(String secondaryName) {
        this.secondaryName.setText(secondaryName);
    }

    @Override
    public void setTagline(String tagline) {
        this.tagline.setText(tagline);
    }

    @Override
    public void setBumpsGivenLabel(String bumpsGivenLabel) {
        this.bumpsGivenLabel.setText(bumpsGivenLabel);
    }

    @Override
    public void setBumpsReceivedLabel(String bumpsReceivedLabel) {
        this.bumpsReceivedLabel.setText(bumpsReceivedLabel);
    }

    @Override
    public void setThisWeekStatusLabel(String thisWeekStatusLabel) {
        this.thisWeekStatusLabel.setText(thisWeekStatusLabel);
    }

    @Override
    public void setBumpsReceived(int bumpsReceivedCount) {
        String bumpsReceivedCountString = Integer.toString(bumpsReceivedCount);
        this.bumpsReceivedCount.setText(bumpsReceivedCountString);
    }

    @Override
    public void setBumpsGiven(int bumpsGivenCount) {
        String bumpsGivenCountString = Integer.toString(bumpsGivenCount);
        this.bumpsGivenCount.setText(bumpsGivenCountString);
    }

    @Override
    public void setThisWeekStatus(String thisWeekStatus) {
        // When AppUtils.isEmpty reports the status empty, the value and its label are both set to
        // GONE so they take no space; otherwise both are made visible, which undoes an earlier
        // hide on a reused card.
        if (!AppUtils.isEmpty(thisWeekStatus)) {
            this.thisWeekStatus.setText(thisWeekStatus);
            this.thisWeekStatus.setVisibility(View.VISIBLE);
            this.thisWeekStatusLabel.setVisibility(View.VISIBLE);
        } else {
            this.thisWeekStatus.setVisibility(View.GONE);
            this.thisWeekStatusLabel.setVisibility(View.GONE);
        }
    }


    private void initializeAvatar() {
        userAvatar = (CircleImageView) itemView.findViewById(R.id.user_avatar);
    }

    private void initializeNames() {
        this.primaryName = (TextView) itemView.findViewById(R.id.primary_name);
        this.secondaryName = (TextView) itemView.findViewById(R.id.secondary_name);
    }

    /**
     * The creator form styles only the header name and the tagline; secondaryName keeps the
     * layout's defaults.
     */
    private void initializeAppearance(Screen.ForumProfileScreen.CreatorAppearance appearance) {
        UiHelper.applyFontAndColor(primaryName, appearance.getHeader(),
                appearance.getTextHeader());

        UiHelper.applyFontAndColor(tagline, appearance.getParagraphFont(),
                appearance.getTextParagraph());
    }

    /**
     * The user form gives the header style to the primary name, label2 with the secondary text
     * colour to the three labels and the secondary name, and heading2 with the content colour to
     * the three values.
     */
    private void initializeAppearance(Screen.ForumProfileScreen.UserAppearance appearance) {
        UiHelper.applyFontAndColor(primaryName, appearance.getHeader(),
                appearance.getTextHeader());

        int labelColor = appearance.getTextSecondary();
        Font labelFont = appearance.getLabel2();
        UiHelper.applyFontAndColor(bumpsReceivedLabel, labelFont, labelColor);
        UiHelper.applyFontAndColor(bumpsGivenLabel, labelFont, labelColor);
        UiHelper.applyFontAndColor(thisWeekStatusLabel, labelFont, labelColor);
        UiHelper.applyFontAndColor(secondaryName, labelFont, labelColor);

        int headingColor = appearance.getTextContent();
        Font headingFont = appearance.getHeading2();
        UiHelper.applyFontAndColor(bumpsReceivedCount, headingFont, headingColor);
        UiHelper.applyFontAndColor(bumpsGivenCount, headingFont, headingColor);
        UiHelper.applyFontAndColor(thisWeekStatus, headingFont, headingColor);
    }

    /**
     * The VIP and non-VIP borders differ only in colour; each sets overlay and width as well, so
     * either call fully defines the border whatever a reused view had before.
     */
    private void setVipAvatarBorder() {
        userAvatar.setBorderOverlay(true);
        userAvatar.setBorderWidth(CIRCLE_BORDER_WIDTH);
        int vipCircleColor = ContextCompat.getColor(userAvatar.getContext(), R.color.vip_profile_circle);
        userAvatar.setBorderColor(vipCircleColor);
    }

    private void setNonVipAvatarBorder() {
        userAvatar.setBorderOverlay(true);
        userAvatar.setBorderWidth(CIRCLE_BORDER_WIDTH);
        int blackCircleColor = ContextCompat.getColor(userAvatar.getContext(), R.color.pto_black);
        userAvatar.setBorderColor(blackCircleColor);
    }
}
