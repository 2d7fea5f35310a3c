/*
 * Contract the pay gate presenter uses to drive its screen. The presenter passes styling data from
 * the configured pay gate screen, purchase results keyed by product button, and requests to close
 * the gate or open other activities.
 */
package com.daltaro.paygate;

import android.content.Intent;

import com.daltaro.model.Background;
import com.daltaro.model.ComponentAwareHandler;
import com.daltaro.model.Font;
import com.daltaro.model.PurchaseProduct;
import com.daltaro.model.festival.Button;
import com.daltaro.model.festival.ImageOnImageButton;
import com.daltaro.model.festival.ViewedContent;

public interface PayGateView extends ComponentAwareHandler {


    void displaySubscriptionVerified();

    void handleActivityResult(int requestCode, int resultCode, Intent data);

    /**
     * pendingResultCode is the key of the product button the user tapped, as assigned by the
     * presenter.
     */
    void displayFailResult(int pendingResultCode);

    /**
     * Called only for a successful purchase other than an already active subscription.
     */
    void displaySuccessResult(int pendingResultCode);

    void showTransactionErrorAndFinish();

    void finishPayGate();

    void finishPayGateAndOpenHomeScreen();

    /**
     * Used when a transaction completed and home should be revealed; receives the pay gate
     * background.
     */
    void finishPayGateAndRevealHomeScreen(Background background);

    void launchActivity(Class clazz, ViewedContent viewedContent);

    /**
     * i is the product key that a later tap reports back as the action id for onProductSelected.
     */
    void initAndStylizeSubscriptionButton(Button button, int i, PurchaseProduct product);

    void stylizeBackground(Background background);

    void stylizeVideoBackground(Background background);

    void stylizeCloseIcon(ImageOnImageButton button);

    void stylizeExploreFirstButton(Button button);

    void stylizeTakeTourButton(Button button);

    void stylizeTitle(CharSequence title, Font font, int color);

    void stylizeSubTitle(CharSequence subTitle, Font font, int color);

    void stylizePrivacy(CharSequence privacy, Font font, int color);

    void stylizeTOS(CharSequence tos, Font font, int color);

}
