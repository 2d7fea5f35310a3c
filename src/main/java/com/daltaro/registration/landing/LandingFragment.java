/*
 * Shows the landing step of registration. It has a swipeable pager of prompt texts with a circle
 * page indicator, one button per sign-up option supplied by the host, and a legal notice with two
 * tappable links. activityCreated fills the pager from the screen's prompts, or from a
 * string-array resource when there are none. It then builds the buttons, applies background, text
 * and indicator styles from the Landing model, and finally binds the indicator to the pager.
 * Button and link taps are forwarded to the host through LandingCallbacks, which onAttach requires
 * the activity to implement.
 */
package com.daltaro.registration.landing;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.creator.unicornisland.R;
import com.daltaro.UiHelper;
import com.daltaro.fragments.AbstractFragment;
import com.daltaro.model.Background;
import com.daltaro.model.ComponentFacade;
import com.daltaro.model.Font;
import com.daltaro.model.registration.Landing;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class LandingFragment extends AbstractFragment {

    /**
     * Styling source: the constructor falls back to a new Landing when screen is null, and
     * activityCreated re-reads screen whenever it is set.
     */
    private Landing landing;

    private LandingCallbacks mCallback;

    private ViewPager mPager;
    private CirclePageIndicator mCirclePageIndicator;
    private LinearLayout mSignUpButtons;
    private TextView mLegalText;
    private RelativeLayout mRoot;

    public LandingFragment() {
        landing = screen != null ? (Landing) screen : new Landing();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mCallback = (LandingCallbacks) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement LandingScreenCallbacks");
        }
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRoot = (RelativeLayout) inflater.inflate(R.layout.fragment_modreg_landing_screen, container, false);
        mPager = (ViewPager) mRoot.findViewById(R.id.view_pager);
        mSignUpButtons = (LinearLayout) mRoot.findViewById(R.id.sign_up_buttons);
        mCirclePageIndicator = (CirclePageIndicator) mRoot.findViewById(R.id.indicator);
        mLegalText = (TextView) mRoot.findViewById(R.id.legal_text);
        return mRoot;
    }

    @Override
    protected void activityCreated(Bundle savedInstanceState) {
        // Prompts are read from screen before the landing refresh below. A null result selects the
        // resource prompts.
        List<String> prompts = ComponentFacade.getPrompts(screen);
        // With screen set, styling uses the current screen; otherwise the constructor's value
        // stays.
        if (screen != null) {
            landing = (Landing) screen;
        }
        int textColor = landing.getColorText().getColor();
        Font headingFont = landing.getFontHeading1();

        // Only null falls back to the resource array. A non-null empty list gives a pager with
        // zero pages.
        if (prompts != null) {
            mPager.setAdapter(new LandingPagerAdapter(prompts, textColor, headingFont));
        } else {
            String[] defaultPrompts = getResources().getStringArray(R.array.modreg_landing_interstitial);
            mPager.setAdapter(new LandingPagerAdapter(Arrays.asList(defaultPrompts), textColor, headingFont));
        }

        addSignUpButtons();
        applyBackground();
        applyTextStylings();
        applyIndicatorStylings();
        applyLinkifiedLegalText();

        // CirclePageIndicator needs the pager to already have an adapter, so this binding comes
        // after the adapter is set above.
        mCirclePageIndicator.setViewPager(mPager);
    }

    private void addSignUpButtons() {
        // Buttons are added in the list's order, one per entry.
        List<String> signUpOptions = mCallback.getSignUpOptions();
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        for (int i = 0; i < signUpOptions.size(); i++) {
            // Inflated against the container for its layout params, but not attached; addView
            // attaches it after setup.
            FrameLayout signUpButton = (FrameLayout) inflater.inflate(R.layout.modreg_signup_button,
                    mSignUpButtons, false);
            TextView title = (TextView) signUpButton.findViewById(R.id.sign_up_button_title);
            prepareSignUpButtonFor(signUpOptions.get(i), signUpButton, title);
            mSignUpButtons.addView(signUpButton);
        }
    }

    private void prepareSignUpButtonFor(String optionIdentifier, FrameLayout signUpButton, TextView
            title) {
        // The tag carries the identifier back to the shared signUpListener, so one listener serves
        // every button.
        signUpButton.setTag(optionIdentifier);
        signUpButton.setOnClickListener(signUpListener);
        // A switch on a null String throws NullPointerException. An unrecognised identifier keeps
        // the layout's default title and background but is still clickable and still gets the
        // heading font.
        switch (optionIdentifier) {
            case "email":
                title.setText(R.string.modreg_signup_with_email);
                title.setBackgroundResource(R.color.modreg_signup_background);
                break;
            case "facebook":
                title.setText(R.string.modreg_signup_with_facebook);
                title.setBackgroundResource(R.color.com_facebook_blue);
                break;
            case "twitter":
                title.setText(R.string.modreg_signup_with_twitter);
                title.setBackgroundResource(R.color.tw__blue_default);
                break;
        }
        UiHelper.applyFont(title, landing.getFontHeading2());
    }

    private void applyBackground() {
        Background background = screen.getBackground();
        UiHelper.applySolidBackground(mRoot, background);
    }

    private void applyTextStylings() {
        int textColor = landing.getColorTextContent().getColor();
        mLegalText.setTextColor(textColor);
        // Links use the same color as the body text, so they stand out only by the underline spans
        // added in applyLinkifiedLegalText.
        mLegalText.setLinkTextColor(textColor);

        int tintColor = landing.getColorAccentSecondary().getColor();
        // The highlight color is what a link shows while pressed.
        mLegalText.setHighlightColor(tintColor);

        Font bodyFont = landing.getFontParagraph();
        UiHelper.applyFont(mLegalText, bodyFont);
    }

    private void applyLinkifiedLegalText() {
        String tos = getResources().getString(R.string.link_text_tos);
        String privacyPolicy = getResources().getString(R.string.link_text_privacy_policy);
        // The legal string is a format whose two arguments are the terms and privacy link texts.
        String legalText = getResources().getString(R.string.legal_text, tos, privacyPolicy);

        SpannableString spannableString = new SpannableString(legalText);

        // indexOf finds the first occurrence, so each link text must appear in the formatted
        // string. For example, a 5-character terms text found at index 20 gives a span over 20 to
        // 25.
        int termsStart = legalText.indexOf(tos);
        int termsEnd = termsStart + tos.length();
        ClickableSpan termsLinkSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                mCallback.onTermsClicked();
            }
        };

        // The click span and the underline cover the same range, so the underlined text is exactly
        // the tappable text.
        spannableString.setSpan(termsLinkSpan, termsStart, termsEnd, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new UnderlineSpan(), termsStart, termsEnd, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);

        int privacyStart = legalText.indexOf(privacyPolicy);
        int privacyEnd = privacyStart + privacyPolicy.length();
        ClickableSpan privacyLinkSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                mCallback.onPrivacyPolicyClicked();
            }
        };

        spannableString.setSpan(privacyLinkSpan, privacyStart, privacyEnd, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new UnderlineSpan(), privacyStart, privacyEnd, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);

        mLegalText.setText(spannableString);
        // Without LinkMovementMethod, taps on the TextView never reach the ClickableSpan onClick
        // handlers.
        mLegalText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void applyIndicatorStylings() {
        // The fill color marks the current page; the page color draws the others.
        int fillColor = landing.getColorAccent().getColor();
        mCirclePageIndicator.setFillColor(fillColor);
        int pageColor = landing.getColorAccentSecondary().getColor();
        mCirclePageIndicator.setPageColor(pageColor);
    }

    /**
     * Shared by all sign-up buttons; the tag set in prepareSignUpButtonFor decides which option is
     * reported.
     */
    private final View.OnClickListener signUpListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String optionIdentifier = (String) v.getTag();
            mCallback.onSignUpOptionSelected(optionIdentifier);
        }
    };

    /**
     * Static, so it holds no reference to the fragment. Its colors and font come in through the
     * constructor.
     */
    private static class LandingPagerAdapter extends PagerAdapter {

        /**
         * The initial empty list is always replaced by the constructor argument.
         */
        private List<String> prompts = new ArrayList<>();
        private int textColor;
        private Font font;

        private LandingPagerAdapter(List<String> aPrompts, int aTextColor, Font aFont) {
            prompts = aPrompts;
            textColor = aTextColor;
            font = aFont;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            LayoutInflater inflater = LayoutInflater.from(container.getContext());
            TextView promptText = (TextView) inflater.inflate(R.layout.modreg_landing_interstitial,
                    container, false);
            promptText.setText(prompts.get(position));
            applyStyle(promptText);
            // The adapter adds the page to the container itself and returns the same view as the
            // page key, which isViewFromObject matches by identity.
            container.addView(promptText);
            return promptText;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The key returned from instantiateItem is the view itself, so it can be removed
            // directly.
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return prompts.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        private void applyStyle(TextView promptText) {
            promptText.setTextColor(textColor);
            // A null font leaves the layout's typeface; the text color is always applied.
            if (font != null) {
                UiHelper.applyFont(promptText, font);
            }
        }
    }

    public interface LandingCallbacks {
        void onSignUpOptionSelected(String optionIdentifier);
        /**
         * Called from activityCreated to build the buttons; its order sets the button order.
         */
        List<String> getSignUpOptions();
        void onPrivacyPolicyClicked();
        void onTermsClicked();
    }
}
