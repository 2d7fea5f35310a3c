/*
 * Builds a multipart POST that sends a purchase token and product SKU to a URL filled from a
 * template with the current time. prepareUrlString serves the full URL, while only its path is
 * stored as the request URI.
 */
package com.daltaro.net;

import com.daltaro.model.festival.PurchaseData;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class VipSubscriptionPostRequest extends MultipartPost<PurchaseData>
{
    private String tokenReceipt;
    private String productSku;
    private String uri;

    public VipSubscriptionPostRequest(String tokenReceipt, String productSku, String purchaseVipUrlTemplate)
    {
        super(PurchaseData.class);

        try
        {
            this.tokenReceipt = tokenReceipt;
            this.productSku = productSku;
            // The current time in milliseconds goes into the URL, so each instance gets its own
            // value.
            this.uri = new UriParser(purchaseVipUrlTemplate).timeCurrent(System.currentTimeMillis()).parseDeclaredMacros();
            this.setRequestUri(new URL(uri).getPath());

            MultipartSerializer multipartSerializer = new MultipartSerializer();
            setMultipartSerializer(multipartSerializer);
            // Both fields must be set before this call, since getPostData reads them into its
            // two-entry map.
            multipartSerializer.setPostData(getPostData());

        }
        catch (MalformedURLException e)
        {
            // A malformed URL is only printed, so the serializer is left unset.
            e.printStackTrace();
        }
    }

    private static final String GOOGLE_PURCHASE_TOKEN = "google_purchase_token";
    private static final String PRODUCT_SKU = "product_sku";

    private Map<String, String> getPostData()
    {
        Map<String, String> data = new HashMap<>();

        data.put(GOOGLE_PURCHASE_TOKEN, tokenReceipt);
        data.put(PRODUCT_SKU, productSku);

        return data;
    }


    @Override
    protected String prepareUrlString()
    {
        return uri;
    }
}
