// Stand-in for the Google Mobile Ads next-gen SDK (com.google.android.libraries.ads.mobile.sdk): keeps app-open ads ready for each started preload id.
package com.google.android.libraries.ads.mobile.sdk.appopen;

import android.os.Handler;
import android.os.Looper;
import com.google.android.libraries.ads.mobile.sdk.common.PreloadCallback;
import com.google.android.libraries.ads.mobile.sdk.common.PreloadConfiguration;
import com.google.android.libraries.ads.mobile.sdk.common.ResponseInfo;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class AppOpenAdPreloader {
    private static final Map<String, PreloadConfiguration> configs = new ConcurrentHashMap<>();
    private static final Map<String, PreloadCallback> callbacks = new ConcurrentHashMap<>();

    private AppOpenAdPreloader() {}

    /** Keeps the configuration; its buffer counts as filled at once, reported on the main looper. */
    public static boolean start(String preloadId, PreloadConfiguration config, PreloadCallback callback) {
        if (configs.putIfAbsent(preloadId, config) != null) return false;
        callbacks.put(preloadId, callback);
        reportPreloaded(preloadId);
        return true;
    }

    public static boolean isAdAvailable(String preloadId) {
        return configs.containsKey(preloadId);
    }

    /** A fresh ad from the kept configuration; the buffer refills at once. Null if not started. */
    public static AppOpenAd pollAd(String preloadId) {
        PreloadConfiguration config = configs.get(preloadId);
        if (config == null) return null;
        reportPreloaded(preloadId);
        return new AppOpenAd(config.getRequest().getAdUnitId());
    }

    private static void reportPreloaded(String preloadId) {
        PreloadCallback callback = callbacks.get(preloadId);
        if (callback == null) return;
        new Handler(Looper.getMainLooper()).post(() -> {
            PreloadConfiguration config = configs.get(preloadId);
            if (config != null) callback.onAdPreloaded(preloadId, new ResponseInfo(config.getRequest().getAdUnitId()));
        });
    }
}
