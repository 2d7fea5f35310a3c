/*
 * Binds a VIP access overlay and its upgrade button inside a given parent. It also acts as the
 * ButtonView for a VipButtonPresenter that it creates with the initial show flag. The presenter
 * controls visibility through show and hide. It styles the button through setButton, which gives
 * the button model a binder so the model can set text, font, clickability and background. A click
 * notifies the presenter and then opens the paygate.
 */
package com.daltaro.view;

import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.creator.unicornisland.R;
import com.daltaro.UiHelper;
import com.daltaro.model.Background;
import com.daltaro.model.Font;
import com.daltaro.presenters.VipButtonPresenter;
import com.daltaro.mvp.view.ButtonView;
import com.daltaro.vip.VipManager;

public class VipAccessOverlay implements ButtonView {
    private FrameLayout overlay;
    private Button button;
    private VipButtonPresenter presenter;

    public VipAccessOverlay(FrameLayout parent, boolean show) {
        // Both views are looked up inside the given parent and must exist there, or the calls
        // below fail.
        overlay = (FrameLayout) parent.findViewById(R.id.vip_access_overlay);
        button = (Button) parent.findViewById(R.id.vip_access_button);
        // The presenter has to exist before clicks arrive, since the click listener reaches it
        // through this object.
        presenter = new VipButtonPresenter(this, show);
        button.setOnClickListener(new VipButtonClickListener(this));
    }

    @Override
    public void hide() {
        // hide makes the overlay VISIBLE, and show sets it GONE.
        overlay.setVisibility(View.VISIBLE);
    }

    @Override
    public void setButton(com.daltaro.model.festival.Button button) {
        // The parameter shadows the field: the model button styles the Android button field
        // through this binder.
        button.setupButton(new ButtonViewBinder(this.button));
    }

    @Override
    public void show() {
        overlay.setVisibility(View.GONE);
    }

    private static class ButtonViewBinder implements com.daltaro.model.festival.Button.ButtonSetupCallback {
        private TextView textView;

        /**
         * The binder holds the Android button as a TextView, which is all its setters need.
         */
        private ButtonViewBinder(TextView textView) {
            this.textView = textView;
        }

        @Override
        public void setButtonClickable(boolean clickable) {
            textView.setClickable(clickable);
        }

        @Override
        public void setTextFontAndColor(Font font, int color) {
            UiHelper.applyStyle(textView, font, color);
        }

        @Override
        public void setButtonText(String text) {
            textView.setText(text);
            // Clearing the transformation method shows the text exactly as given; button styles
            // may otherwise transform it, for example to upper case.
            textView.setTransformationMethod(null);
        }

        /**
         * Sub text and its font are ignored by this binder, which styles a single line of text.
         */
        @Override
        public void setButtonSubText(String subText) {

        }

        @Override
        public void setSubTextFontAndColor(Font font, int color) {

        }

        @Override
        public void setButtonBackground(Background background, boolean enabled,
                                        int borderWidth, int borderColor) {
            // Converts the border width from dp to pixels using display density; for example, 2 dp
            // at density 3.0 gives 6 px, and the cast drops any fraction.
            final int borderWidthInPx = (int) TypedValue
                    .applyDimension(TypedValue.COMPLEX_UNIT_DIP, borderWidth,
                            textView.getContext().getResources().getDisplayMetrics());

            // The corner radius is 100 when enabled and zero when disabled; stroke and color are
            // set before the background is applied to the view.
            background.setRoundedCornerRadius(enabled ? 100 : 0);
            background.setStrokeWidth(borderWidthInPx);
            background.setStrokeColor(borderColor);
            background.stylizeViewBackground(textView);
        }
    }

    private static class VipButtonClickListener implements View.OnClickListener {
        private final VipAccessOverlay overlay;

        private VipButtonClickListener(VipAccessOverlay overlay) {
            this.overlay = overlay;
        }
        @Override
        public void onClick(View v) {
            // The presenter is told first, then the paygate opens with type 2.
            overlay.presenter.onUpgradeClicked();
            VipManager.openPaygateForType(v.getContext(), 2);
        }
    }
}
