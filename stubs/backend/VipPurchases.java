// Part of the backend stand-in (stands for the app's backend server): the VIP subscription side - the products on sale and the validation of a Google Play purchase, which makes the user VIP until the subscription ends.
package backend;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * A purchase is checked the way the server would ask Google Play about it: the purchase token the Play stand-in
 * issues (stubs/com/android/vending/billing/InAppBillingService) is "&lt;base64url of orderId|sku|purchaseTime|
 * packageName&gt;.&lt;hex HMAC-SHA256 of that part&gt;" under the key the two share. A token that does not verify, that
 * names another order or a product not on sale, that has ended, or that another account already used is refused.
 */
final class VipPurchases {

    /** Key shared with the Google Play stand-in to check its purchase tokens. */
    private static final String TOKEN_KEY = "play-stand-in-purchase-tokens";
    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;
    /** ErrorCode.DUPLICATE_ACTION. */
    private static final int DUPLICATE_ACTION = 1005;

    private static final class Product {
        final String skuId;
        final String name;
        final String subtext;
        final double price;
        final boolean featured;
        final long days;

        Product(String skuId, String name, String subtext, double price, boolean featured, long days) {
            this.skuId = skuId;
            this.name = name;
            this.subtext = subtext;
            this.price = price;
            this.featured = featured;
            this.days = days;
        }
    }

    private final List<Product> products = new ArrayList<>();
    /** Subscription end (epoch ms) by user id. */
    private final Map<String, Long> subscriptionEnds = new ConcurrentHashMap<>();
    /** User id by purchase token already validated. */
    private final Map<String, String> tokenOwners = new ConcurrentHashMap<>();

    VipPurchases() {
        products.add(new Product("vip.monthly", "Monthly", "Billed every month", 4.99, false, 30));
        products.add(new Product("vip.yearly", "Yearly", "Billed every year", 39.99, true, 365));
    }

    /**
     * GET .../vip/products/&lt;appId&gt;: the subscriptions on sale on Google Play.
     */
    void products(Call call) throws IOException {
        List<Map<String, Object>> list = new ArrayList<>();
        int id = 1;
        for (Product product : products) {
            Map<String, Object> json = new LinkedHashMap<>();
            json.put("id", String.valueOf(id++));
            json.put("sku_id", product.skuId);
            json.put("name", product.name);
            json.put("subtext", product.subtext);
            json.put("price", product.price);
            json.put("platform", "android");
            json.put("app_id", call.group(1));
            json.put("active", true);
            json.put("is_featured", product.featured);
            list.add(json);
        }
        Map<String, Object> payload = new LinkedHashMap<>();
        payload.put("purchase_products", list);
        call.ok(payload);
    }

    /**
     * POST .../vip/purchase (multipart google_purchase_token, product_sku): the app sends the order id and the
     * purchase token in these two fields (the order id under google_purchase_token); the token is whichever of
     * the two verifies and the other must be its order id. Answers {"vip": {...}} with the user's VIP state.
     */
    void purchase(Call call) throws IOException {
        String first = call.field("google_purchase_token");
        String second = call.field("product_sku");
        if (first == null || second == null) {
            call.fail(BackendServer.REQUIRED_FIELDS_MISSING, "google_purchase_token and product_sku are required");
            return;
        }
        String[] purchase = verify(second);
        String orderId = first;
        String token = second;
        if (purchase == null) {
            purchase = verify(first);
            orderId = second;
            token = first;
        }
        if (purchase == null || !purchase[0].equals(orderId)) {
            call.fail(BackendServer.INVALID_FIELD_DATA, "The purchase could not be verified with Google Play");
            return;
        }
        Product product = product(purchase[1]);
        if (product == null) {
            call.fail(BackendServer.INVALID_FIELD_DATA, "The purchased product is not on sale");
            return;
        }
        long end = Long.parseLong(purchase[2]) + product.days * DAY_MILLIS;
        if (end <= System.currentTimeMillis()) {
            call.fail(BackendServer.TOKEN_EXPIRED, "The subscription has ended");
            return;
        }
        String owner = tokenOwners.putIfAbsent(token, call.user.id);
        if (owner != null && !owner.equals(call.user.id)) {
            call.fail(DUPLICATE_ACTION, "The purchase belongs to another account");
            return;
        }
        subscriptionEnds.merge(call.user.id, end, Math::max);
        Map<String, Object> payload = new LinkedHashMap<>();
        payload.put("vip", vipOf(call.user));
        call.ok(payload);
    }

    /**
     * The user's "vip" record: active until the end of the subscriptions validated for them.
     */
    Map<String, Object> vipOf(Accounts.User user) {
        Long end = subscriptionEnds.get(user.id);
        Map<String, Object> vip = new LinkedHashMap<>();
        vip.put("active", end != null && end > System.currentTimeMillis());
        if (end != null) {
            vip.put("subscription_end", Instant.ofEpochMilli(end).toString());
        }
        return vip;
    }

    private Product product(String skuId) {
        for (Product product : products) {
            if (product.skuId.equals(skuId)) {
                return product;
            }
        }
        return null;
    }

    /**
     * The token's orderId, sku, purchaseTime and packageName, or null when it is not one Google Play issued.
     */
    private static String[] verify(String token) {
        int dot = token.lastIndexOf('.');
        if (dot < 0) {
            return null;
        }
        String signed = token.substring(0, dot);
        byte[] expected = hmacHex(signed).getBytes(StandardCharsets.US_ASCII);
        if (!MessageDigest.isEqual(expected, token.substring(dot + 1).getBytes(StandardCharsets.US_ASCII))) {
            return null;
        }
        String[] parts;
        try {
            parts = new String(Base64.getUrlDecoder().decode(signed), StandardCharsets.UTF_8).split("\\|");
            Long.parseLong(parts[2]);
        } catch (IllegalArgumentException | ArrayIndexOutOfBoundsException e) {
            return null;
        }
        return parts.length == 4 ? parts : null;
    }

    private static String hmacHex(String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(TOKEN_KEY.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
