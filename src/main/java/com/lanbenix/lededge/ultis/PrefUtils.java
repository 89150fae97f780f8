package com.lanbenix.lededge.ultis;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The LED edge settings, in one SharedPreferences file. The working keys (speed, size, color1 ...)
 * are what the editor writes; the finish_ keys are the snapshot the live wallpaper reads. The set/put
 * and getInt/getIntValue pairs are the same calls under the names their callers use.
 */
public final class PrefUtils {
    public static final String KEY_WINDOW_ACTIVE = "window_active";
    private static final String PREFS = "led_edge_settings";
    private static final String KEY_GRADIENT = "gradient";
    private static final String KEY_LAST_GRADIENT = "last_gradient";
    private static final String KEY_BORDER_ENABLED = "border_enabled";
    private static final String KEY_MODE = "mode";
    private static final String KEY_LIGHT = "light";
    private static final String KEY_EFFECT = "effect";

    private PrefUtils() {}

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** The light's speed, width and corner radii start from these until the editor writes them. */
    private static int defaultInt(String key) {
        switch (key) {
            case "speed": return 5;
            case "size": return 10;
            case "top":
            case "bottom": return 100;
            default: return 0;
        }
    }

    public static int getInt(String key, Context context) {
        return prefs(context).getInt(key, defaultInt(key));
    }

    public static int getIntValue(String key, Context context) {
        return getInt(key, context);
    }

    public static int getResId(String key, Context context) {
        return getInt(key, context);
    }

    public static void setInt(String key, int value, Context context) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public static void putInt(String key, int value, Context context) {
        setInt(key, value, context);
    }

    public static void setType(String key, int value, Context context) {
        setInt(key, value, context);
    }

    /** Null when the key was never written. */
    public static String getString(String key, Context context) {
        return prefs(context).getString(key, null);
    }

    public static String getStringValue(String key, Context context) {
        return getString(key, context);
    }

    public static void setString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static void putString(Context context, String key, String value) {
        setString(context, key, value);
    }

    public static boolean getBoolean(String key, Context context) {
        return prefs(context).getBoolean(key, false);
    }

    public static void setBoolean(String key, boolean value, Context context) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static void putBoolean(String key, boolean value, Context context) {
        setBoolean(key, value, context);
    }

    /** 0 and 1: the colour set (1 blended, 0 in bands); 2-9: one solid colour. */
    public static int getGradient(Context context) {
        return prefs(context).getInt(KEY_GRADIENT, 1);
    }

    public static void setGradient(Context context, int gradient) {
        prefs(context).edit().putInt(KEY_GRADIENT, gradient).apply();
    }

    /** Remembers the last solid colour (2-9), restored when the border goes back to solid. */
    public static void setBorderGradient(Context context, int gradient) {
        prefs(context).edit().putInt(KEY_LAST_GRADIENT, gradient).apply();
    }

    public static int getLastGradient(Context context) {
        return prefs(context).getInt(KEY_LAST_GRADIENT, 2);
    }

    public static void setBorderEnabled(Context context, boolean enabled) {
        prefs(context).edit().putBoolean(KEY_BORDER_ENABLED, enabled).apply();
    }

    public static boolean isGradientEnabled(Context context) {
        return prefs(context).getBoolean(KEY_BORDER_ENABLED, true);
    }

    /** 0 running light, 1 breathing, 2 steady. */
    public static int getMode(Context context) {
        return prefs(context).getInt(KEY_MODE, 0);
    }

    public static void setMode(Context context, int mode) {
        prefs(context).edit().putInt(KEY_MODE, mode).apply();
    }

    /** Brightness of the light in percent. */
    public static int getLight(Context context) {
        return prefs(context).getInt(KEY_LIGHT, 100);
    }

    /** 0: six colours round the edge; 1 and 2: the six colours as dashes among 24 or 12 slots. */
    public static int getEffect(Context context) {
        return prefs(context).getInt(KEY_EFFECT, 0);
    }
}
