// View binding of R.layout.activity_led_edge_wallpaper, as the Android view-binding generator writes it.
package com.lanbenix.lededge.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.lanbenix.fluidwallpaper.R;

import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.appcompat.widget.Toolbar;
import com.lanbenix.tormezo.MyBannerView;

/**
 * Holds the activity_led_edge_wallpaper layout's root and its six child views, found once by bind
 * so callers reach them as fields. The constructor is private, so instances come only from inflate
 * or bind. Both throw if the layout lacks one of the IDs below.
 */
public final class ActivityLedEdgeWallpaperBinding implements ViewBinding {
    /**
     * bind casts the passed view to LinearLayout, so a root of another type fails with
     * ClassCastException after every child lookup has succeeded.
     */
    @NonNull
    private final LinearLayout rootView;
    @NonNull
    public final Toolbar toolbar;
    @NonNull
    public final ImageView btnBack;
    @NonNull
    public final TextView btnPro;
    @NonNull
    public final TextView btnPreview;
    @NonNull
    public final FrameLayout fragmentContainer;
    /**
     * The lookup result is cast to MyBannerView, so a view with ID banner of another type fails in
     * bind with ClassCastException.
     */
    @NonNull
    public final MyBannerView banner;

    /**
     * Only stores the references; every check happens in bind before this runs.
     */
    private ActivityLedEdgeWallpaperBinding(@NonNull LinearLayout rootView, @NonNull Toolbar toolbar, @NonNull ImageView btnBack, @NonNull TextView btnPro, @NonNull TextView btnPreview, @NonNull FrameLayout fragmentContainer, @NonNull MyBannerView banner) {
        this.rootView = rootView;
        this.toolbar = toolbar;
        this.btnBack = btnBack;
        this.btnPro = btnPro;
        this.btnPreview = btnPreview;
        this.fragmentContainer = fragmentContainer;
        this.banner = banner;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityLedEdgeWallpaperBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent, the root's layout_* attributes have nothing to resolve against and are
        // dropped.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityLedEdgeWallpaperBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflated with attachToParent false so that the root itself is returned for bind; the
        // parent still supplies layout params, and the root is added by hand when asked.
        // attachToParent true needs a non-null parent.
        View root = inflater.inflate(R.layout.activity_led_edge_wallpaper, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /** Throws NullPointerException naming the first missing view. */
    @NonNull
    public static ActivityLedEdgeWallpaperBinding bind(@NonNull View rootView) {
        // findChildViewById searches the root's descendants. The lookups run in field order,
        // toolbar first, and that order decides which ID an exception names.
        Toolbar toolbar = ViewBindings.findChildViewById(rootView, R.id.toolbar);
        if (toolbar == null) {
            throw new NullPointerException("Missing required view with ID: toolbar");
        }
        ImageView btnBack = ViewBindings.findChildViewById(rootView, R.id.btnBack);
        if (btnBack == null) {
            throw new NullPointerException("Missing required view with ID: btnBack");
        }
        TextView btnPro = ViewBindings.findChildViewById(rootView, R.id.btnPro);
        if (btnPro == null) {
            throw new NullPointerException("Missing required view with ID: btnPro");
        }
        TextView btnPreview = ViewBindings.findChildViewById(rootView, R.id.btnPreview);
        if (btnPreview == null) {
            throw new NullPointerException("Missing required view with ID: btnPreview");
        }
        FrameLayout fragmentContainer = ViewBindings.findChildViewById(rootView, R.id.fragmentContainer);
        if (fragmentContainer == null) {
            throw new NullPointerException("Missing required view with ID: fragmentContainer");
        }
        MyBannerView banner = ViewBindings.findChildViewById(rootView, R.id.banner);
        if (banner == null) {
            throw new NullPointerException("Missing required view with ID: banner");
        }
        // Reached only when all six views were found.
        return new ActivityLedEdgeWallpaperBinding((LinearLayout) rootView, toolbar, btnBack, btnPro, btnPreview, fragmentContainer, banner);
    }
}
