/*
 * Drives the VIP pay gate. It styles the view, loads products and turns billing and backend
 * callbacks into results on the screen. When VipManager reports billing available, products come
 * from a backend list, then through onSkusLoaded and the billing controller's setup and inventory
 * events into buildProductButtons. Otherwise a built-in test pair is shown at once. A tap flows
 * through onProductSelected and purchaseProduct, and the outcome returns through onPurchaseSuccess
 * or onPurchaseFailure into handleResult. Shared state in step, pendingResultCode and
 * transactionCompleted decides which result appears and how finishFlow closes the gate.
 * startPayGate must run first because it creates purchaseFlow.
 */
package com.daltaro.paygate;

import android.app.Activity;
import android.content.Intent;
import android.util.SparseArray;

import com.daltaro.AppUtils;
import com.daltaro.api.ApiException;
import com.daltaro.api.ViewedContentListener;
import com.daltaro.api.callback.WeakCallerCallback;
import com.daltaro.cinema.CinemaActivity;
import com.daltaro.model.Background;
import com.daltaro.model.ComponentFacade;
import com.daltaro.model.Model;
import com.daltaro.model.PurchaseProduct;
import com.daltaro.model.PurchaseProducts;
import com.daltaro.model.Screen;
import com.daltaro.model.festival.Button;
import com.daltaro.model.festival.ContentReference;
import com.daltaro.model.festival.PurchaseData;
import com.daltaro.model.festival.ViewedContent;
import com.daltaro.model.festival.VipData;
import com.daltaro.net.Requests;
import com.daltaro.room.web.WebViewActivity;
import com.daltaro.thirdparty.billing.SkuDetails;
import com.daltaro.utils.ViewedContentLoader;
import com.daltaro.vip.BillingController;
import com.daltaro.vip.BillingEvents;
import com.daltaro.vip.VipManager;
import com.daltaro.vip.VipTracking;

import java.util.ArrayList;
import java.util.List;

public class VipPayGatePresenter implements ViewedContentListener, BillingEvents {

    /**
     * 1 makes finishFlow open the content reference, 2 makes it close the gate, and any other
     * value makes finishFlow do nothing. Failures force it to 2.
     */
    int step;
    // track tap to sku/product purchase
    VipTracking purchaseFlow;
    // key of the next product button, advanced by 10 per button
    private static int nextProductKey = 1;
    /**
     * can be neg. number to indicate subscription verification confirmed a
     * purchased subscription.
     */
    int pendingResultCode = -1;
    PayGateView view;
    /**
     * Blocks a second purchase launch until onPurchaseSuccess or onPurchaseFailure clears it.
     */
    boolean purchaseInProgress = false;
    ContentReference contentReference;
    /**
     * Set only by a successful result that was not an existing subscription. It makes a step 2
     * finish reveal home with the background, and it is cleared after every step 2 finish.
     */
    boolean transactionCompleted;
    /**
     * Maps each button key to its product. It is rebuilt by every buildProductButtons call, and
     * onProductSelected ignores keys missing from it.
     */
    SparseArray<PurchaseProduct> productsByKey;

    /**
     * Filled by the backend list or by the local products; buildProductButtons iterates it, so it
     * must be set before products are shown.
     */
    PurchaseProducts purchaseProducts;

    private boolean exploreFirst;

    private boolean revealHomeOnFinish;

    BillingController billingHelper;
    /** Kept for as long as this lives: its ViewedContentCallback holds it weakly. */
    private ViewedContentLoader loader;

    public VipPayGatePresenter(PayGateView view, boolean exploreFirst, boolean revealHomeOnFinish) {
        this.view = view;
        this.exploreFirst = exploreFirst;
        this.revealHomeOnFinish = revealHomeOnFinish;
        // The view is cast to Activity, so a PayGateView that is not an Activity fails here with a
        // ClassCastException.
        billingHelper = new BillingController(this, (Activity) view);
    }

    /*************** billing events *******************/
    @Override
    public void onSetupSuccess(String message) {
        // The SKU details that come back arrive in onInventoryLoaded and become product buttons.
        billingHelper.querySkuDetails();
    }

    @Override
    public void onSetupFailure(String error) {
        // Every reportFailure ends in handleResult(false). Before any tap, pendingResultCode is
        // -1, so a setup failure shows the transaction error and finishes the gate.
        reportFailure(null, 401, error);
    }

    @Override
    public void onInventoryLoaded(Iterable<SkuDetails> validSkus, String message) {
        showProducts(validSkus);
    }

    @Override
    public void onInventoryFailure(String error) {
        reportFailure(null, 402, error);
    }

    @Override
    public void onPurchaseSuccess(String signedData, String signature, String skuOrOrderId) {
        // Cleared first so a new tap can launch another purchase even though this one still waits
        // for backend validation.
        purchaseInProgress = false;
        purchaseFlow.sendReceiptFromStore();

        String purchaseUrl = ComponentFacade.getNetworkResources().getPurchaseURL();
        purchaseFlow.sendReceiptToBackend();

        // -2 replaces the tapped key, so handleResult shows displaySubscriptionVerified instead of
        // the success screen and leaves transactionCompleted false.
        if ("Already subscribed".equals(skuOrOrderId)) {
            pendingResultCode = -2;
        }

        // The result is shown before backend validation. Validation success only sends a tracking
        // event; validation failure goes through reportFailure.
        handleResult(true);

        VipManager.markVipActive();
        Requests.validateVipSubscription(new PurchaseCallback(this), signedData, signature, purchaseUrl);
    }


    @Override
    public void onPurchaseFailure(String error) {
        purchaseInProgress = false;

        // The cancel is tracked for every failure, including user cancels that are not reported.
        purchaseFlow.sendCloseCancel();

        // a cancel by the user is not reported as failure
        if (error!=null && !error.contains("-1005:User cancelled")) {
            // A null error is not reported either, and pendingResultCode keeps the tapped key
            // until the next tap replaces it.
            reportFailure(null, 400, error);
        }
    }


    public void releaseBilling() {
        if (billingHelper != null) {
            billingHelper.dispose();
        }
    }

    /**
     * Each call starts a new VipTracking, so tracking events sent afterwards belong to this run of
     * the gate.
     */
    public void startPayGate(int step, ContentReference contentReference) {
        this.step = step;
        this.contentReference = contentReference;
        purchaseFlow = new VipTracking();

        // In the local branch the product buttons are built right away, before stylizeScreen runs.
        if (VipManager.isAvailable()) {
            fetchProductList();
        } else {
            loadLocalProducts();
        }
        stylizeScreen();
    }

    void stylizeScreen() {
        Screen.VipPayGateScreen payGateScreen = ComponentFacade.getVipPaygateScreen();

        // Only one of the two secondary buttons is styled, chosen by the constructor flag.
        if (exploreFirst) {
            view.stylizeExploreFirstButton(payGateScreen.getButtonExploreFirst());
        } else {
            view.stylizeTakeTourButton(payGateScreen.getButtonTakeTourAgain());
        }

        view.stylizeTitle(payGateScreen.getTextHeader(), payGateScreen.getFontHeader(), payGateScreen.getColorHeader());
        view.stylizeSubTitle(payGateScreen.getTextDescription(), payGateScreen.getFontDescription(), payGateScreen.getColorDescription());

        // The same background object goes to either the video or the static styling method, never
        // both.
        if (payGateScreen.getBackground().isVideoBackground()) {
            view.stylizeVideoBackground(payGateScreen.getBackground());
        } else {
            view.stylizeBackground(payGateScreen.getBackground());
        }

        view.stylizePrivacy(payGateScreen.getTextPrivacy(), payGateScreen.getFontPrivacy(), payGateScreen.getColorPrivacy());
        view.stylizeTOS(payGateScreen.getTextTermsOfService(), payGateScreen.getFontTermsOfService(), payGateScreen.getColorTermsOfService());

        view.stylizeCloseIcon(payGateScreen.getCloseButton());
    }

    /**
     * Walks purchaseProducts in order and skips products with no matching store SKU. The two
     * Button objects are reused templates, so their texts are overwritten before each init call.
     * Keys come from the static counter, which keeps counting across presenters. For example, the
     * local test pair in a fresh process gets "success" as the basic button with key 1 and
     * "failed" as the premium button with key 11. A second presenter would continue at 21 and 31.
     */
    private void buildProductButtons(Iterable<SkuDetails> validSkus) {
        Screen.VipPayGateScreen payGateScreen = ComponentFacade.getVipPaygateScreen();

        productsByKey = new SparseArray<PurchaseProduct>();
        Button premiumButton = payGateScreen.getButtonsProduct();
        Button basicButton = payGateScreen.getButtonsProductBasic();
        for (PurchaseProduct product : purchaseProducts.getPurchaseProducts()) {
            SkuDetails skuDetails = findSkuDetails(product, validSkus);
            if (skuDetails != null) {
                // For example, "$0.99 / Launch successful screen" for the local success product.
                String priceAndName = skuDetails.getPrice() + " / " + product.getName();
                if (product.isFeatured()) {
                    premiumButton.setTextTitleButton(priceAndName);
                    premiumButton.setTextSubtitleButton(product.getSubtext());
                    view.initAndStylizeSubscriptionButton(premiumButton, nextProductKey, product);
                } else {
                    basicButton.setTextTitleButton(priceAndName);
                    basicButton.setTextSubtitleButton(product.getSubtext());
                    view.initAndStylizeSubscriptionButton(basicButton, nextProductKey, product);
                }
                productsByKey.append(nextProductKey, product);
                nextProductKey += 10;
            }
        }

        // Sent once after the loop, even when no product matched a SKU.
        purchaseFlow.sendComponentView();
    }

    /**
     * Linear search by exact SKU id that returns the first match, or null when none matches.
     */
    private SkuDetails findSkuDetails(PurchaseProduct product, Iterable<SkuDetails> skuDetailsList) {
        SkuDetails skuDetails = null;
        for (SkuDetails skuDetails2 : skuDetailsList) {
            if (skuDetails2.getSku().equals(product.getSkuId())) {
                skuDetails = skuDetails2;
                break;
            }
        }
        return skuDetails;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The view receives the result only when the billing client's handleActivityResult returns
        // true.
        if (billingHelper.getBillingClient().handleActivityResult(requestCode, resultCode, data)) {
            view.handleActivityResult(requestCode, resultCode, data);
        }
    }

    public void completeFlow() {
        // Forcing step 2 makes finishFlow close the gate whatever step the gate started with.
        step = 2;
        finishFlow();
    }

    public void finishFlow() {
        if (step == 1) {
            openContent(contentReference);
        }
        else if (step ==2) {
            // A completed transaction with the reveal flag reveals home with the background. The
            // reveal flag alone opens home, and without it the gate just finishes.
            if (transactionCompleted && revealHomeOnFinish) {
                Screen.VipPayGateScreen payGateScreen = ComponentFacade.getVipPaygateScreen();
                Background background = payGateScreen.getBackground();
                view.finishPayGateAndRevealHomeScreen(background);
            }
            else if (revealHomeOnFinish) {
                view.finishPayGateAndOpenHomeScreen();
            }
            else {
                view.finishPayGate();
            }
            // Cleared so a later finish does not reveal home for an old transaction.
            transactionCompleted = false;
        }
    }

    /**
     * called when user selects a subscription length
     * from current Sku list.
     *
     * @param actionId key of the chosen product button
     */
    public void onProductSelected(int actionId) {

        if (productsByKey.indexOfKey(actionId)>=0) {
            // Keys start at 1 and grow by 10, so they never equal the -1 and -2 markers that
            // handleResult checks.
            pendingResultCode = actionId;

            purchaseProduct(productsByKey.get(actionId).getSkuId());
        }
    }

    void openContent(ContentReference contentReference) {
        // A null reference just closes the gate; otherwise the loaded content arrives in onViewed.
        boolean isContentReferenceNull = (contentReference == null);

        if (isContentReferenceNull) {
            view.finishPayGate();
        } else {
            loader = new ViewedContentLoader(this);
            loader.loadContent(contentReference);
        }
    }

    @Override
    public void onViewed(ViewedContent viewedContent) {
        view.launchActivity(CinemaActivity.class, viewedContent);
    }

    public void openPrivacyPage() {
        // Opens the privacy URL in "url" mode, while showTos uses "html" mode for the terms.
        WebViewActivity.openUrl((Activity) view, "url", getPrivacyUrl());
    }

    public void loadTerms() {
        // Asynchronous; the result reaches showTos or handleTosFailure through TosCallback.
        Requests.getTos(new TosCallback(this));
    }

    void purchaseProduct(String skuId) {
        if (!purchaseInProgress) {
            purchaseInProgress = true;
            // track sku/product tap
            beginFlow(skuId);

            // The store path waits for the billing events. The test path resolves at once inside
            // handleTestPurchase.
            if (VipManager.isAvailable()) {
                billingHelper.launchPurchase(skuId);
                purchaseFlow.sendUserToStore();
            } else {
                handleTestPurchase(skuId);
            }
        }
    }

    public void hideProgress() {
        // Only sends a cancel tracking event; no flag or result state changes.
        purchaseFlow.sendCloseCancel();
    }

    // track the tap on a product button
    private void beginFlow(String skuId) {
        purchaseFlow.sendSkuTap(skuId);
    }

    private String getPrivacyUrl() {
        return Model.getInstance().getInitData().getPrivacyUrl();
    }

    private void showProducts(Iterable<SkuDetails> skus) {

            buildProductButtons(skus);

    }

    /**
     * Decides what the view shows from pendingResultCode. For example, after tapping key 11,
     * success calls displaySuccessResult(11) and sets transactionCompleted, while failure sets
     * step 2 and calls displayFailResult(11). A success with -2 shows the verified screen instead.
     */
    private void handleResult(boolean success) {
        // transaction finished unexpectedly, show error screen
        if (pendingResultCode == -1) {
            // -1 means no tap is pending, so step 2 makes the following finish close the gate.
            step = 2;
            view.showTransactionErrorAndFinish();

            Requests.sendTrackingPingForAppError(405, "Is transaction successful: " + success);
        } else {

            if (success) {
                switch (pendingResultCode) {
                    // subscription was already active
                    case -2:
                        view.displaySubscriptionVerified();
                        break;
                    default:
                        transactionCompleted = true;
                        view.displaySuccessResult(pendingResultCode);
                }
            } else {
                step = 2;

                view.displayFailResult( pendingResultCode);
            }
            // Reset so that a later callback with no new tap lands in the error branch.
            pendingResultCode = -1;
        }

    }


    private void onSkusLoaded(List<String> skuList) {
        // The list is handed to the billing controller before the check, even when it is null or
        // empty.
        billingHelper.setSkuList(skuList);

        if (skuList == null || skuList.isEmpty()) {
            // A null list comes from a failed product request and an empty one from a backend list
            // with no products; both report code 403 with an empty message.
            reportFailure(null, 403, "");
        } else {
            billingHelper.checkDeviceSubscriptions();
        }

    }


    /********************* Backend terms of service *********/
    private static class TosCallback extends WeakCallerCallback {

        /**
         * The callbacks are static nested classes that receive the presenter as an argument
         * instead of capturing it.
         */
        private TosCallback(VipPayGatePresenter target) {
            super(target);
        }

        @Override
        public void onFailureCalled(ApiException e, Object object) {
            handleTosFailure(e, (VipPayGatePresenter) object);
        }

        @Override
        public void onSuccessCalled(Object object, Object target) {
            // The response object is cast to String and opened as HTML through the view's
            // Activity.
            showTos((String) object, (VipPayGatePresenter) target);
        }


        public void handleTosFailure(ApiException e, VipPayGatePresenter target) {
            AppUtils.handleError(e);
        }

        public void showTos(String htmlUrl, VipPayGatePresenter target) {
            PayGateView payGateView = target.view;
            WebViewActivity.openUrl((Activity) payGateView, "html", htmlUrl);
        }
    }

    /********************* Backend validation ***************/
    static class PurchaseCallback extends WeakCallerCallback {

        public PurchaseCallback(VipPayGatePresenter target) {
            super(target);
        }

        @Override
        public void onFailureCalled(ApiException exception, Object object) {
            handleVerificationFailure(exception, (VipPayGatePresenter) object);
        }

        @Override
        public void onSuccessCalled(Object data, Object object) {
            handleVerification((PurchaseData) data, (VipPayGatePresenter) object);
        }


        public void handleVerificationFailure(ApiException exception, VipPayGatePresenter test) {
            // By now handleResult has already reset pendingResultCode to -1, so this failure shows
            // the transaction error and finishes the gate.
            test.reportFailure(exception, 404, "");
        }

        public void handleVerification(PurchaseData data, VipPayGatePresenter test) {

            boolean isActive;
            VipData vipData = data.getVipData();
            // A missing VipData counts as inactive, and an inactive result only skips the tracking
            // event.
            isActive = (vipData!=null) && vipData.isActive();

            if (isActive) {
                test.purchaseFlow.sendReceiptFromBackend();
            }
        }
    }

    /**
     * Keeps product order and any duplicate ids.
     */
    private List<String> extractSkuIds(PurchaseProducts productList) {
        List<String> skuIds = new ArrayList<String>();
        List<PurchaseProduct> products = productList.getPurchaseProducts();
        for (PurchaseProduct product : products) {
            skuIds.add(product.getSkuId());
        }
        return skuIds;
    }

    void reportFailure(ApiException apiException, int code, String message) {
        if (apiException != null) {
            AppUtils.handleError(apiException);
            // The exception text is appended to the message; when the exception is null the
            // message is sent unchanged.
            message = message + apiException.toString();
        }
        Requests.sendTrackingPingForAppError(code, message);
        handleResult(false);
    }


    public void resumeFlow() {
        // Only tracking: resuming sends the explore first tap event.
        purchaseFlow.sendExploreFirstTap();
    }

    public void pauseFlow() {
        // Only tracking: pausing sends the take tour again tap event.
        purchaseFlow.sendTakeTourAgainTap();
    }




    /*************** Backend product list ***************/

    static class ProductListCallback extends WeakCallerCallback {

        public ProductListCallback(VipPayGatePresenter target) {
            super(target);
        }

        @Override
        protected void onSuccessCalled(Object data, Object target) {
            handleProductList((PurchaseProducts) data, (VipPayGatePresenter) target);
        }

        @Override
        protected void onFailureCalled(ApiException e, Object target) {
            handleProductListFailure(e, (VipPayGatePresenter) target);
        }
        protected void handleProductListFailure(ApiException e, VipPayGatePresenter target) {
            // After the base failure handling, the null list drives onSkusLoaded into code 403.
            super.onFailureCalled(e, target);
            target.onSkusLoaded((List<String>)null);
        }

        protected void handleProductList(PurchaseProducts data, VipPayGatePresenter target) {
            // A null list is dropped without calling onSkusLoaded, so no buttons appear and no
            // failure is reported.
            if (data != null) {
                // Stored before onSkusLoaded so buildProductButtons can iterate it once inventory
                // arrives.
                target.purchaseProducts = data;
                target.onSkusLoaded(target.extractSkuIds(data));
            }
        }

    }


    private void fetchProductList() {
        Requests.getProductList(new ProductListCallback(this), ComponentFacade.getNetworkResources().getVipRegistrationPurchaseProductsUrl());
    }

    private void loadLocalProducts() {
        // purchaseProducts must be assigned before showProducts, which iterates it.
        List<SkuDetails> localSkuList = buildLocalSkus();
        purchaseProducts = buildLocalProducts();

        showProducts(localSkuList);
    }

    private List<SkuDetails> buildLocalSkus() {
        // The SKU ids "success" and "failed" match the local products, so both get buttons.
        List<SkuDetails> list = new ArrayList<>();

        // Build local SkuDetails
        SkuDetails skuDetailsA = new SkuDetails("success", "$0.99", "Launch successful screen");
        SkuDetails skuDetailsB = new SkuDetails("failed", "$0.99", "Launch failed screen");

        list.add(skuDetailsA);
        list.add(skuDetailsB);

        return list;
    }

    private PurchaseProducts buildLocalProducts() {
        // Build local version of purchase products
        PurchaseProducts purchaseProducts = new PurchaseProducts();

        PurchaseProduct successProduct = new PurchaseProduct();
        successProduct.setName("Launch successful screen");
        successProduct.setSubtext("Launch successful screen");
        successProduct.setSkuId("success");
        successProduct.setFeatured(false);

        PurchaseProduct failedProduct = new PurchaseProduct();
        failedProduct.setName("Launch failed screen");
        failedProduct.setSubtext("Launch failed screen");
        failedProduct.setSkuId("failed");
        // Featured, so "failed" uses the premium button while "success" uses the basic one.
        failedProduct.setFeatured(true);

        List<PurchaseProduct> purchaseProductsList = new ArrayList<>();
        purchaseProductsList.add(successProduct);
        purchaseProductsList.add(failedProduct);
        purchaseProducts.setPurchaseProducts(purchaseProductsList);

        return purchaseProducts;
    }

    // Mock SKU handler
    private void handleTestPurchase(String skuId) {
        // "success" shows the success result and then marks VIP active, the same order as
        // onPurchaseSuccess. "failed" shows the fail result, and any other id, empty or null, does
        // nothing.
        if (!AppUtils.isEmpty(skuId)) {
            if ("success".equals(skuId)) {
                handleResult(true);
                VipManager.markVipActive();
            } else if (skuId.equals("failed")) {
                handleResult(false);
            }
        }
    }

}
