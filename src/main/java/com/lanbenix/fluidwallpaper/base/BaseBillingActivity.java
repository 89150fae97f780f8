/*
 * Wraps a BillingActivityLifeCycle so that each activity extending this class gets billing
 * alongside its own layout. onCreate sets the content view and pads the ad container for window
 * insets. It then builds the lifecycle object and registers this activity as its event listener,
 * and initialize later attaches that object to the activity lifecycle. Product lookups, prices,
 * purchase streams and purchase flows are forwarded to that object, while ownership checks read
 * the shared PurchaseCache singleton. As a BillingEventListener the activity supplies the in-app
 * and subscription product IDs, and subclasses must implement onProductsLoaded.
 */
package com.lanbenix.fluidwallpaper.base;

import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.lifecycle.LiveData;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.ProductDetails;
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

import io.reactivex.rxjava3.core.Single;

public abstract class BaseBillingActivity extends BaseActivity implements BillingEventListener {

    abstract public View getContentView();

    /**
     * getInAppProductIds lists REMOVE_ADS as an in-app product, and the other twelve IDs form the
     * subscription list; isProUser counts ownership of any of the thirteen as pro.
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
    /**
     * Null until onCreate runs, so every method here that delegates to it must be called after
     * onCreate.
     */
    public  BillingActivityLifeCycle billingLifeCycle;

    abstract public int getAdContainerId();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A null view skips setContentView and the inset padding, but billing is still set up
        // below.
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

        // The listener is registered right after construction so callbacks reach this activity;
        // the object joins the activity lifecycle only in initialize.
        billingLifeCycle = new BillingActivityLifeCycle(this, getApplication());
        billingLifeCycle.setEventListener(this);
    }

    public void consumeAllPurchases() {
        // The toasts report only that the query Completable started, finished or failed.
        // onSubscribe fires at subscribe time on the calling thread, while onComplete and onError
        // run on the main thread because of observeOn.
        billingLifeCycle.queryPurchases()
                .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.rxjava3.core.CompletableObserver() {
                    @Override
                    public void onSubscribe(io.reactivex.rxjava3.disposables.Disposable disposable) {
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
     * Returns the free-trial length in days parsed from an ISO-8601 period, or 0 when details are
     * null or no trial period is given; "P3D" gives 3. Period.parse folds weeks into days, so
     * "P1W" gives 7, but months and years are held apart, so "P1M" gives 0.
     */
    public int getPeriodDays(ProductDetails details) {
        if (details != null) {
            String periodString = billingLifeCycle.getFreeTrialPeriod(details);

            if (!TextUtils.isEmpty(periodString)) {

                // java.time.Period exists only from API 26 (O), so older devices parse the same
                // string with the ThreeTen backport.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    Period period = Period.parse(periodString);
                    return period.getDays();
                } else {
                    org.threeten.bp.Period period =
                            org.threeten.bp.Period.parse(periodString);
                    return period.getDays();
                }
            }
        }
        return 0;
    }

    public LiveData<List<Purchase>> observePurchases() {
        return billingLifeCycle.getPurchasesFlow();
    }


    /**
     * Returns "Unavailable" for null details and for an "inapp" product without a one-time offer.
     * An "inapp" product shows its one-time formatted price, and any other type is treated as a
     * subscription and priced by getLowestFormattedPrice.
     */
    public String getPrice(ProductDetails details) {
        if (details == null) {
            return "Unavailable";
        } else {
            if (details.getProductType().equals("inapp")) {
                ProductDetails.OneTimePurchaseOfferDetails offerDetails = details.getOneTimePurchaseOfferDetails();
                if (offerDetails != null) {
                    return offerDetails.getFormattedPrice();
                } else {
                    return "Unavailable";
                }
            } else {
                return billingLifeCycle.getLowestFormattedPrice(details);

            }
        }
    }


    public Single<ProductDetails> queryProduct(String id, String type) {
        return billingLifeCycle.getProductDetails2(id, type);
    }

    public Single<List<ProductDetails>> queryProducts(List<String> ids, String type) {
        return billingLifeCycle.getProductDetailsList(ids, type);
    }

    public LiveData<Map<String, ProductDetails>> observeProducts() {
        return billingLifeCycle.getProductDetailsLiveData();
    }

    public LiveData<List<Purchase>> observePurchaseHistory() {
        return billingLifeCycle.getPurchasesLiveData();
    }

    public boolean isBillingReady() {
        return billingLifeCycle.isBillingServiceAvailable();
    }

    public boolean isAdsRemoved() {
        return PurchaseCache.getInstance().isProductPurchased(REMOVE_ADS);
    }

    public boolean isProUser() {
        return PurchaseCache.getInstance().isProductPurchased(PRO_WEEKLY)
                || PurchaseCache.getInstance().isProductPurchased(PRO_WEEKLY_9)
                || PurchaseCache.getInstance().isProductPurchased(PRO_WEEKLY_14)
                || PurchaseCache.getInstance().isProductPurchased(WEEKLY_TRIAL_3D)
                || PurchaseCache.getInstance().isProductPurchased(WEEKLY_NOTRIAL_1)
                || PurchaseCache.getInstance().isProductPurchased(WEEKLY_NOTRIAL_2)
                || PurchaseCache.getInstance().isProductPurchased(WEEKLY_NOTRIAL_3)
                || PurchaseCache.getInstance().isProductPurchased(PRO_MONTHLY)
                || PurchaseCache.getInstance().isProductPurchased(PRO_YEARLY)
                || PurchaseCache.getInstance().isProductPurchased(PRO_YEARLY_39)
                || PurchaseCache.getInstance().isProductPurchased(PRO_YEARLY_DISCOUNT)
                || PurchaseCache.getInstance().isProductPurchased(PRO_YEARLY_DISCOUNT_2)
                || PurchaseCache.getInstance().isProductPurchased(REMOVE_ADS);
    }


    /**
     * Returns the billing client's readiness from the lifecycle object; it checks no purchase.
     */
    public boolean isSubscriptionActive() {
        return billingLifeCycle.isBillingClientReady();
    }

    public void launchPurchaseFlow(ProductDetails productDetails, BillingActivityLifeCycle.PurchaseFlowListener listener) {
        billingLifeCycle.launchBillingFlow(productDetails, listener);
    }

    /**
     * Ends the billing connection through the lifecycle object; no purchase query runs here.
     */
    public void queryPurchases() {
        billingLifeCycle.endConnection();
    }

    /**
     * Answers from the shared PurchaseCache rather than from the lifecycle object.
     */
    public boolean isProductPurchased(String productId) {
        return PurchaseCache.getInstance().isProductPurchased(productId);
    }

    /**
     * REMOVE_ADS comes first, then every material pack ID; a new list is built on each call, so
     * callers may modify it.
     */
    @Override
    public List<String> getInAppProductIds() {
        List<String> productId = new ArrayList<>();
        productId.add(REMOVE_ADS);
        productId.addAll(MaterialPack.Companion.getPRODUCT_IDS());
        return productId;
    }

    /**
     * No-op by default, as are the listener callbacks below; subclasses override the ones they
     * need.
     */
    @Override
    public void onServiceError() {

    }

    @Override
    public List<String> getSubscriptionProductIds() {
        // Arrays.asList returns a fixed-size list, so callers cannot add or remove IDs; REMOVE_ADS
        // is absent because it is listed as an in-app product.
        return Arrays.asList(PRO_WEEKLY, PRO_WEEKLY_9, PRO_WEEKLY_14,WEEKLY_TRIAL_3D,WEEKLY_NOTRIAL_1,WEEKLY_NOTRIAL_2,WEEKLY_NOTRIAL_3, PRO_MONTHLY, PRO_YEARLY, PRO_YEARLY_39, PRO_YEARLY_DISCOUNT, PRO_YEARLY_DISCOUNT_2);
    }

    /**
     * Observing the activity lifecycle lets billingLifeCycle follow this activity's events; it
     * relies on onCreate having created the object first.
     */
    @Override
    public void initialize() {
        getLifecycle().addObserver(billingLifeCycle);
    }

    @Override
    public void onServiceDisconnected() {

    }

    @Override
    public void onBillingError(int responseCode, String message) {

    }

    @Override
    public void onPurchasesLoaded(List<? extends Purchase> list) {

    }

    /**
     * Each concrete activity must handle product loading itself.
     */
    @Override
    public abstract void onProductsLoaded();
}
