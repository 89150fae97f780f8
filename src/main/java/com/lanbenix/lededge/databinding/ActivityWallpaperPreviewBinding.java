// View binding of R.layout.activity_wallpaper_preview, as the Android view-binding generator writes it.
package com.lanbenix.lededge.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.lanbenix.fluidwallpaper.R;

import android.view.SurfaceView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Holds the activity_wallpaper_preview layout's FrameLayout root with its SurfaceView and three
 * buttons, found once by bind. The constructor is private, so instances come only from inflate or
 * bind.
 */
public final class ActivityWallpaperPreviewBinding implements ViewBinding {
    /**
     * bind casts the given root to FrameLayout, so a root of another type fails with
     * ClassCastException.
     */
    @NonNull
    private final FrameLayout rootView;
    /**
     * The lookup in bind casts to SurfaceView, so a differently typed view with this ID fails
     * there.
     */
    @NonNull
    public final SurfaceView surfaceView;
    @NonNull
    public final ImageView btnBack;
    @NonNull
    public final TextView btnSetting;
    @NonNull
    public final TextView btnPurchase;

    private ActivityWallpaperPreviewBinding(@NonNull FrameLayout rootView, @NonNull SurfaceView surfaceView, @NonNull ImageView btnBack, @NonNull TextView btnSetting, @NonNull TextView btnPurchase) {
        this.rootView = rootView;
        this.surfaceView = surfaceView;
        this.btnBack = btnBack;
        this.btnSetting = btnSetting;
        this.btnPurchase = btnPurchase;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityWallpaperPreviewBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent, the root's layout_* attributes are dropped.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityWallpaperPreviewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflated unattached so the root itself reaches bind, then added to the parent by hand.
        // attachToParent true needs a non-null parent.
        View root = inflater.inflate(R.layout.activity_wallpaper_preview, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /** Throws NullPointerException naming the first missing view. */
    @NonNull
    public static ActivityWallpaperPreviewBinding bind(@NonNull View rootView) {
        // Lookups run in field order, surfaceView first, so that order decides which ID an
        // exception names.
        SurfaceView surfaceView = ViewBindings.findChildViewById(rootView, R.id.surfaceView);
        if (surfaceView == null) {
            throw new NullPointerException("Missing required view with ID: surfaceView");
        }
        ImageView btnBack = ViewBindings.findChildViewById(rootView, R.id.btnBack);
        if (btnBack == null) {
            throw new NullPointerException("Missing required view with ID: btnBack");
        }
        TextView btnSetting = ViewBindings.findChildViewById(rootView, R.id.btnSetting);
        if (btnSetting == null) {
            throw new NullPointerException("Missing required view with ID: btnSetting");
        }
        TextView btnPurchase = ViewBindings.findChildViewById(rootView, R.id.btnPurchase);
        if (btnPurchase == null) {
            throw new NullPointerException("Missing required view with ID: btnPurchase");
        }
        // Reached only when all four views were found.
        return new ActivityWallpaperPreviewBinding((FrameLayout) rootView, surfaceView, btnBack, btnSetting, btnPurchase);
    }
}
