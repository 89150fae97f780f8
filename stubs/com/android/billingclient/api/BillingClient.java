// Stand-in for Play Billing (com.android.billingclient:billing): a client that always answers "not paid", as the real one only talks to the absent Play Store app.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * No purchase is ever reported: queryPurchasesAsync answers OK with an empty list, a launched
 * billing flow ends with USER_CANCELED and no purchases, and acknowledging a purchase answers
 * ITEM_NOT_OWNED. Answers are posted on the main looper.
 *
 * Products come from a local catalogue, the JSON file named by the system property
 * {@code fluidwallpaper.billing.catalog} (unset: no products, queries answer OK with an empty
 * list; unreadable or malformed: queries answer ERROR). The file is a JSON array of products:
 * <pre>
 * [{"productId": "remove_ads2", "type": "inapp",
 *   "oneTimeOffer": {"formattedPrice": "$4.99", "priceAmountMicros": 4990000, "priceCurrencyCode": "USD"}},
 *  {"productId": "pro_weekly", "type": "subs",
 *   "subscriptionOffers": [{"basePlanId": "weekly", "offerId": "trial", "offerToken": "pro-weekly-trial",
 *     "offerTags": ["trial"],
 *     "pricingPhases": [
 *       {"formattedPrice": "Free", "priceAmountMicros": 0, "priceCurrencyCode": "USD",
 *        "billingPeriod": "P3D", "billingCycleCount": 1, "recurrenceMode": 2},
 *       {"formattedPrice": "$4.99", "priceAmountMicros": 4990000, "priceCurrencyCode": "USD",
 *        "billingPeriod": "P1W", "billingCycleCount": 0, "recurrenceMode": 1}]}]}]
 * </pre>
 * type is "inapp" or "subs"; offerId, offerTags, oneTimeOffer and subscriptionOffers may be left
 * out; recurrenceMode is 1 (infinite), 2 (finite) or 3 (non-recurring). A query returns, in the
 * order asked, the entries whose productId and type match the requested products.
 */
public class BillingClient {
    public static final String CATALOG_PROPERTY = "fluidwallpaper.billing.catalog";

    public interface BillingResponseCode {
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int ERROR = 6;
        int ITEM_NOT_OWNED = 8;
    }

    public interface ProductType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    public interface FeatureType {
        String SUBSCRIPTIONS = "subscriptions";
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        purchasesUpdatedListener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder enablePendingPurchases(PendingPurchasesParams params) {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            if (listener == null) {
                throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            }
            return new BillingClient(listener);
        }
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(BillingClientStateListener listener) {
        mainHandler.post(() -> {
            ready = true;
            listener.onBillingSetupFinished(result(BillingResponseCode.OK, ""));
        });
    }

    public void endConnection() {
        ready = false;
    }

    public BillingResult isFeatureSupported(String feature) {
        return connectionResult();
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
        BillingResult result = connectionResult();
        mainHandler.post(() -> listener.onQueryPurchasesResponse(result, new ArrayList<>()));
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener) {
        BillingResult result = connectionResult();
        List<ProductDetails> found = new ArrayList<>();
        if (ready) {
            try {
                found = findProducts(params.productList);
            } catch (IOException | JSONException e) {
                result = result(BillingResponseCode.ERROR, "Product catalogue "
                        + System.getProperty(CATALOG_PROPERTY) + ": " + e);
            }
        }
        BillingResult answer = result;
        QueryProductDetailsResult details = new QueryProductDetailsResult(found);
        mainHandler.post(() -> listener.onProductDetailsResponse(answer, details));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) {
            return connectionResult();
        }
        List<String> ids = new ArrayList<>();
        for (BillingFlowParams.ProductDetailsParams p : params.productDetailsParamsList) {
            ids.add(p.productDetails.getProductId());
        }
        BillingResult canceled = result(BillingResponseCode.USER_CANCELED,
                "No Play Store here: the purchase of " + ids + " was not completed.");
        mainHandler.post(() -> purchasesUpdatedListener.onPurchasesUpdated(canceled, null));
        return result(BillingResponseCode.OK, "");
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        // No purchase was ever made here, so no token is owned and none can be acknowledged.
        BillingResult result = ready ? result(BillingResponseCode.ITEM_NOT_OWNED,
                "No Play Store here: purchase " + params.getPurchaseToken() + " is not owned.")
                : connectionResult();
        mainHandler.post(() -> listener.onAcknowledgePurchaseResponse(result));
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        BillingResult result = connectionResult();
        mainHandler.post(() -> listener.onConsumeResponse(result, params.getPurchaseToken()));
    }

    private BillingResult connectionResult() {
        return ready ? result(BillingResponseCode.OK, "")
                : result(BillingResponseCode.SERVICE_DISCONNECTED, "The billing client is not connected.");
    }

    private static BillingResult result(int code, String message) {
        return BillingResult.newBuilder().setResponseCode(code).setDebugMessage(message).build();
    }

    private static List<ProductDetails> findProducts(List<QueryProductDetailsParams.Product> wanted)
            throws IOException, JSONException {
        List<ProductDetails> found = new ArrayList<>();
        String path = System.getProperty(CATALOG_PROPERTY);
        if (path == null || path.isEmpty()) {
            return found;
        }
        JSONArray catalog = new JSONArray(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8));
        List<ProductDetails> all = new ArrayList<>();
        for (int i = 0; i < catalog.length(); i++) {
            all.add(new ProductDetails(catalog.getJSONObject(i)));
        }
        for (QueryProductDetailsParams.Product product : wanted) {
            for (ProductDetails details : all) {
                if (details.getProductId().equals(product.productId)
                        && details.getProductType().equals(product.productType)) {
                    found.add(details);
                    break;
                }
            }
        }
        return found;
    }
}
