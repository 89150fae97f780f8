// Stand-in for Play Billing (com.android.billingclient:billing): the answer to a consume call.
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
