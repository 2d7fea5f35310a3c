/*
 * Fetches the list of purchase products from a templated URL. getProducts fills the template with
 * the app id from UserPreferences and passes the filled URL to the constructor.
 */
package com.daltaro.net;

import com.daltaro.UserPreferences;
import com.daltaro.model.PurchaseProducts;

public class PurchaseProductListRequest extends TemplateUrlGetRequest<PurchaseProducts> {

    public PurchaseProductListRequest(String urlTemplate) {
        super(PurchaseProducts.class, true, urlTemplate);
    }

    public static PurchaseProductListRequest getProducts(String urlTemplate) {
        String appId = UserPreferences.getInstance().getAppId();
        String url = new UriParser(urlTemplate).appId(appId).parse();
        return new PurchaseProductListRequest(url);
    }
}
