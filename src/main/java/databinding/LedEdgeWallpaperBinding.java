// View binding of R.layout.led_edge_wallpaper, as the Android view-binding generator writes it.
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.lanbenix.fluidwallpaper.R;

import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import androidx.recyclerview.widget.RecyclerView;
import com.canhub.cropper.CropImageView;
import com.google.android.material.tabs.TabLayout;

/**
 * Typed access to led_edge_wallpaper: a tab row and list, plus a crop panel with its CropImageView
 * and cancel and save buttons, under a FrameLayout root; every field is checked non-null in bind.
 */
public final class LedEdgeWallpaperBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;
    @NonNull
    public final TabLayout tabLayout;
    @NonNull
    public final RecyclerView recycleBackgroundList;
    @NonNull
    public final LinearLayout cropContainer;
    /**
     * The cropper view from the CanHub image-cropper library; bind casts the found view to it, so
     * a plain view under this ID throws ClassCastException.
     */
    @NonNull
    public final CropImageView cropImageView;
    @NonNull
    public final Button cancelButton;
    @NonNull
    public final Button saveButton;

    /**
     * Private so every instance passes through bind's checks.
     */
    private LedEdgeWallpaperBinding(@NonNull FrameLayout rootView, @NonNull TabLayout tabLayout, @NonNull RecyclerView recycleBackgroundList, @NonNull LinearLayout cropContainer, @NonNull CropImageView cropImageView, @NonNull Button cancelButton, @NonNull Button saveButton) {
        this.rootView = rootView;
        this.tabLayout = tabLayout;
        this.recycleBackgroundList = recycleBackgroundList;
        this.cropContainer = cropContainer;
        this.cropImageView = cropImageView;
        this.cancelButton = cancelButton;
        this.saveButton = saveButton;
    }

    /**
     * Narrows the return type to FrameLayout, so callers can use FrameLayout methods on the root
     * without a cast.
     */
    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static LedEdgeWallpaperBinding inflate(@NonNull LayoutInflater inflater) {
        // Shortcut with no parent and no attaching.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static LedEdgeWallpaperBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflation never attaches; the parent only supplies layout params for the root and a
        // later addView does the attaching, so a null parent with attachToParent true throws
        // NullPointerException.
        View root = inflater.inflate(R.layout.led_edge_wallpaper, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        // bind runs after addView, so its lookups see the same subtree either way.
        return bind(root);
    }

    /** Throws NullPointerException naming the first missing view. */
    @NonNull
    public static LedEdgeWallpaperBinding bind(@NonNull View rootView) {
        // Lookups run in field order below the root, skipping the root itself; the first absent ID
        // throws with its name, e.g. missing cropContainer and saveButton reports cropContainer.
        TabLayout tabLayout = ViewBindings.findChildViewById(rootView, R.id.tabLayout);
        if (tabLayout == null) {
            throw new NullPointerException("Missing required view with ID: tabLayout");
        }
        RecyclerView recycleBackgroundList = ViewBindings.findChildViewById(rootView, R.id.recycleBackgroundList);
        if (recycleBackgroundList == null) {
            throw new NullPointerException("Missing required view with ID: recycleBackgroundList");
        }
        LinearLayout cropContainer = ViewBindings.findChildViewById(rootView, R.id.cropContainer);
        if (cropContainer == null) {
            throw new NullPointerException("Missing required view with ID: cropContainer");
        }
        CropImageView cropImageView = ViewBindings.findChildViewById(rootView, R.id.cropImageView);
        if (cropImageView == null) {
            throw new NullPointerException("Missing required view with ID: cropImageView");
        }
        Button cancelButton = ViewBindings.findChildViewById(rootView, R.id.cancelButton);
        if (cancelButton == null) {
            throw new NullPointerException("Missing required view with ID: cancelButton");
        }
        Button saveButton = ViewBindings.findChildViewById(rootView, R.id.saveButton);
        if (saveButton == null) {
            throw new NullPointerException("Missing required view with ID: saveButton");
        }
        // The FrameLayout cast is last, so layouts with a different root type fail only after all
        // six views are found.
        return new LedEdgeWallpaperBinding((FrameLayout) rootView, tabLayout, recycleBackgroundList, cropContainer, cropImageView, cancelButton, saveButton);
    }
}
