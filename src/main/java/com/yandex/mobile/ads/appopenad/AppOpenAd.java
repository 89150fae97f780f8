/*
 * Wraps an app open ad. Each public method first calls threadChecker.a(), then forwards to
 * adController, which is built in the constructor from an ow over a ba_2 factory. loadAd and show
 * do not call the controller directly: they pass lambdas to taskQueue.a, which lead to loadRequest
 * and showLoadedAd.
 */
package com.yandex.mobile.ads.appopenad;

import android.content.Context;

import com.yandex.mobile.ads.common.AdRequest;
import com.yandex.mobile.ads.impl.ba_2;
import com.yandex.mobile.ads.impl.jw;
import com.yandex.mobile.ads.impl.kv;
import com.yandex.mobile.ads.impl.m80;
import com.yandex.mobile.ads.impl.o80;
import com.yandex.mobile.ads.impl.ow;
import com.yandex.mobile.ads.impl.s50;

import annotation.Keep;
import annotation.NonNull;
import annotation.Nullable;

@Keep
final class AppOpenAd extends kv {

    @NonNull
    private final m80 taskQueue = new m80();

    @NonNull
    private final o80 threadChecker;

    @NonNull
    private final jw<AppOpenAdEventListener> adController;

    public AppOpenAd(@NonNull final Context context) {
        super(context);

        threadChecker = new o80(context);
        // The check runs before the controller is built.
        threadChecker.a();

        final ba_2 adFactory = new ba_2();
        adController = new ow<>(adFactory).a(context);
    }

    public void destroy() {
        threadChecker.a();

        // The queue's a() runs before the controller's c().
        taskQueue.a();
        adController.c();
    }

    public boolean isLoaded() {
        threadChecker.a();

        return adController.a();
    }

    public void loadAd(@NonNull final AdRequest adRequest) {
        threadChecker.a();
        // The lambda captures adRequest and uses it only when the task runs.
        taskQueue.a(() -> AppOpenAd.this.loadRequest(adRequest));
    }

    public void setAdUnitId(@NonNull final String adUnitId) {
        threadChecker.a();

        adController.b(adUnitId);
    }

    public void setAppOpenAdEventListener(@Nullable final AppOpenAdEventListener listener) {
        threadChecker.a();

        adController.b(listener);
    }

    public void setShouldOpenLinksInApp(final boolean shouldOpenLinksInApp) {
        threadChecker.a();
        adController.setShouldOpenLinksInApp(shouldOpenLinksInApp);
    }

    public void show() {
        threadChecker.a();

        taskQueue.a(AppOpenAd.this::showLoadedAd);
    }

    private void loadRequest(final AdRequest adRequest) {
        adController.a(adRequest);
    }

    private void showLoadedAd() {
        // This is the same check isLoaded returns, made when the task runs. If it is false, only a
        // message is logged.
        if (adController.a()) {
            adController.b();
        } else {
            s50.a("Failed to show not loaded ad");
        }
    }
}
