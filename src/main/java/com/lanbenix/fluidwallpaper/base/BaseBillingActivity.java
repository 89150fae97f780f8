package com.lanbenix.fluidwallpaper.base;

import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.lifecycle.g0_2;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.m0_2;
import com.lanbenix.billing.PurchaseCache;
import com.lanbenix.billing.billing.BillingActivityLifeCycle;
import com.lanbenix.billing.billing.BillingEventListener;
import com.lanbenix.fluidwallpaper.model.MaterialPack;

import java.time.Period;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import app.utils.WindowInsetsHelper;

import sa.p0_2;

public abstract class BaseBillingActivity extends BaseActivity implements BillingEventListener {

    abstract public View getContentView();

    /**
     * These strings are sent to billing as product ids, so changing one changes which product is
     * queried and checked.
     */
    public static final String REMOVE_ADS = "remove_ads2";
    public static final String PRO_WEEKLY = "pro_weekly";
    public static final String PRO_WEEKLY_9 = "pro_weekly_9";
    public static final String PRO_WEEKLY_14 = "pro_weekly_14";
    public static final String WEEKLY_TRIAL_3D ="weekly_trial3d_2026";
    public static final String WEEKLY_NOTRIAL_1="weekly_notrial_1_2026";
    public static final String WEEKLY_NOTRIAL_2="weekly_notrial_2_2026";
    public static final String WEEKLY_NOTRIAL_3="weekly_notrial_3_2026";
    public static final String PRO_MONTHLY = "pro_monthly";
    public static final String PRO_YEARLY = "pro_yearly";
    public static final String PRO_YEARLY_39 = "pro_yearly_39";
    public static final String PRO_YEARLY_DISCOUNT = "pro_yearly_discount";
    public static final String PRO_YEARLY_DISCOUNT_2 = "pro_yearly_discount_2";
    public  BillingActivityLifeCycle billingLifeCycle;

    abstract public int getAdContainerId();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A null view skips both setContentView and the inset padding, but billing is still set
        // up.
        View view = getContentView();
        if (view != null) {
            setContentView(view);

            // -1 means there is no container to pad for window insets
            if (getAdContainerId() != -1) {
                View adContainer = view.findViewById(getAdContainerId());
                WindowInsetsHelper.INSTANCE.addInsetPadding(
                        adContainer, true, true, true, true, true
                );
            }
        }

        // Created after the content view, and set up for every subclass, so the billing methods
        // below can rely on billingLifeCycle being non-null once onCreate has run.
        billingLifeCycle = new BillingActivityLifeCycle(this, getApplication());
        billingLifeCycle.setEventListener(this);
    }

    /**
     * Progress and outcome are only shown as toasts; nothing is returned to the caller.
     */
    public void consumeAllPurchases() {
        billingLifeCycle.queryPurchases()
                .b1(io.reactivex.rxjava3.schedulers.b_2.e())
                .w0(qa.b_2.f())
                .b(new sa.d_2() {
                    @Override
                    public void a(io.reactivex.rxjava3.disposables.c_2 disposable) {
                        Toast.makeText(BaseBillingActivity.this, "Consuming...", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onComplete() {
                        Toast.makeText(BaseBillingActivity.this, "Consume all product Complete.", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onError(Throwable e) {
                        Toast.makeText(BaseBillingActivity.this, "Consume Error Occur", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Returns only the days field of the trial period, so "P3D" gives 3 and "P1M" gives 0. A null
     * product or empty period also gives 0.
     */
    public int getPeriodDays(m0_2 details) {
        if (details != null) {
            String periodString = billingLifeCycle.getFreeTrialPeriod(details);

            if (!TextUtils.isEmpty(periodString)) {

                // Below API 26 java.time is not available, so the other branch is used.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    Period period = Period.parse(periodString);
                    return period.getDays();
                } else {
                    org.threeten.bp.Period period =
                            org.threeten.bp.Period.E(periodString);
                    return period.p();
                }
            }
        }
        return 0;
    }

    public g0_2<List<Purchase>> observePurchases() {
        return billingLifeCycle.getPurchasesFlow();
    }


    /**
     * Null details, or a null offer on an "inapp" product, yield the text "Unavailable" rather
     * than null.
     */
    public String getPrice(m0_2 details) {
        if (details == null) {
            return "Unavailable";
        } else {
            if (details.f().equals("inapp")) {
                m0_2.b_2 offerDetails = details.c();
                if (offerDetails != null) {
                    return offerDetails.b();
                } else {
                    return "Unavailable";
                }
            } else {
                // Subscriptions show the lowest formatted price across their offers.
                return billingLifeCycle.getLowestFormattedPrice(details);

            }
        }
    }


    public p0_2<m0_2> queryProduct(String id, String type) {
        return billingLifeCycle.getProductDetails2(id, type);
    }

    public p0_2<List<m0_2>> queryProducts(List<String> ids, String type) {
        return billingLifeCycle.getProductDetailsList(ids, type);
    }

    public g0_2<Map<String, m0_2>> observeProducts() {
        return billingLifeCycle.getProductDetailsLiveData();
    }

    public g0_2<List<Purchase>> observePurchaseHistory() {
        return billingLifeCycle.getPurchasesLiveData();
    }

    public boolean isBillingReady() {
        return billingLifeCycle.isBillingServiceAvailable();
    }

    public boolean isAdsRemoved() {
        return PurchaseCache.obtain().isProductPurchased(REMOVE_ADS);
    }

    /**
     * Any subscription id, or a remove-ads purchase, counts as pro. A new subscription id must be
     * added both here and in getSubscriptionProductIds.
     */
    public boolean isProUser() {
        return PurchaseCache.obtain().isProductPurchased(PRO_WEEKLY)
                || PurchaseCache.obtain().isProductPurchased(PRO_WEEKLY_9)
                || PurchaseCache.obtain().isProductPurchased(PRO_WEEKLY_14)
                || PurchaseCache.obtain().isProductPurchased(WEEKLY_TRIAL_3D)
                || PurchaseCache.obtain().isProductPurchased(WEEKLY_NOTRIAL_1)
                || PurchaseCache.obtain().isProductPurchased(WEEKLY_NOTRIAL_2)
                || PurchaseCache.obtain().isProductPurchased(WEEKLY_NOTRIAL_3)
                || PurchaseCache.obtain().isProductPurchased(PRO_MONTHLY)
                || PurchaseCache.obtain().isProductPurchased(PRO_YEARLY)
                || PurchaseCache.obtain().isProductPurchased(PRO_YEARLY_39)
                || PurchaseCache.obtain().isProductPurchased(PRO_YEARLY_DISCOUNT)
                || PurchaseCache.obtain().isProductPurchased(PRO_YEARLY_DISCOUNT_2)
                || PurchaseCache.obtain().isProductPurchased(REMOVE_ADS);
    }


    public boolean isSubscriptionActive() {
        return billingLifeCycle.isBillingClientReady();
    }

    public void launchPurchaseFlow(m0_2 productDetails, BillingActivityLifeCycle.PurchaseFlowListener listener) {
        billingLifeCycle.launchBillingFlow(productDetails, listener);
    }

    public void queryPurchases() {
        billingLifeCycle.endConnection();
    }

    public boolean isProductPurchased(String productId) {
        return PurchaseCache.obtain().isProductPurchased(productId);
    }

    @Override
    public List<String> getInAppProductIds() {
        // REMOVE_ADS comes first, then the material pack ids; duplicates are not removed.
        List<String> productId = new ArrayList<>();
        productId.add(REMOVE_ADS);
        productId.addAll(MaterialPack.Companion.getPRODUCT_IDS());
        return productId;
    }

    @Override
    public void onBillingInitialized() {

    }

    @Override
    public List<String> getSubscriptionProductIds() {
        // Arrays.asList returns a fixed-size list, so callers cannot add to it.
        return Arrays.asList(PRO_WEEKLY, PRO_WEEKLY_9, PRO_WEEKLY_14,WEEKLY_TRIAL_3D,WEEKLY_NOTRIAL_1,WEEKLY_NOTRIAL_2,WEEKLY_NOTRIAL_3, PRO_MONTHLY, PRO_YEARLY, PRO_YEARLY_39, PRO_YEARLY_DISCOUNT, PRO_YEARLY_DISCOUNT_2);
    }

    @Override
    public void updateBillingObserver() {
        getLifecycle().c(billingLifeCycle);
    }

    @Override
    public void onBillingDisconnected() {

    }

    @Override
    public void onBillingError(int responseCode, String message) {

    }

    @Override
    public void onPurchasesUpdated(List<? extends Purchase> list) {

    }

    @Override
    public abstract void onBillingReady();
}
