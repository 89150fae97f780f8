// View binding of R.layout.item_wallpaper, as the Android view-binding generator writes it.
package databinding;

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
import android.widget.ProgressBar;
import android.widget.TextView;
import com.lanbenix.lededge.view.EdgeLightView;

/**
 * Typed access to item_wallpaper's seven views beneath a FrameLayout root; bind checks every ID
 * before construction, so no field is ever null once a binding exists.
 */
public final class ItemWallpaperBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;
    @NonNull
    public final ImageView wallpaperImage;
    @NonNull
    public final ImageView typeImage;
    @NonNull
    public final EdgeLightView borderView;
    @NonNull
    public final ProgressBar progress;
    @NonNull
    public final ImageView imgPro;
    @NonNull
    public final LinearLayout labelContainer;
    @NonNull
    public final TextView label;

    /**
     * Private: only bind, after its checks, constructs instances.
     */
    private ItemWallpaperBinding(@NonNull FrameLayout rootView, @NonNull ImageView wallpaperImage, @NonNull ImageView typeImage, @NonNull EdgeLightView borderView, @NonNull ProgressBar progress, @NonNull ImageView imgPro, @NonNull LinearLayout labelContainer, @NonNull TextView label) {
        this.rootView = rootView;
        this.wallpaperImage = wallpaperImage;
        this.typeImage = typeImage;
        this.borderView = borderView;
        this.progress = progress;
        this.imgPro = imgPro;
        this.labelContainer = labelContainer;
        this.label = label;
    }

    /**
     * Returns the root as a FrameLayout, narrowing ViewBinding's View return type so callers need
     * no cast.
     */
    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates detached from any parent; the caller places getRoot() itself.
     */
    @NonNull
    public static ItemWallpaperBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemWallpaperBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Always inflates unattached so bind runs on the layout's own root; with attachToParent
        // true, parent must be non-null for the addView below.
        View root = inflater.inflate(R.layout.item_wallpaper, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /** Throws NullPointerException naming the first missing view. */
    @NonNull
    public static ItemWallpaperBinding bind(@NonNull View rootView) {
        // Each lookup searches the root's descendants and stops bind at the first miss, in the
        // order the fields are declared; for example a cell missing both progress and label
        // reports progress.
        ImageView wallpaperImage = ViewBindings.findChildViewById(rootView, R.id.wallpaperImage);
        if (wallpaperImage == null) {
            throw new NullPointerException("Missing required view with ID: wallpaperImage");
        }
        ImageView typeImage = ViewBindings.findChildViewById(rootView, R.id.typeImage);
        if (typeImage == null) {
            throw new NullPointerException("Missing required view with ID: typeImage");
        }
        // The generic lookup result is cast to EdgeLightView at this assignment, so a view with
        // this ID of another class throws ClassCastException instead of the missing-view message.
        EdgeLightView borderView = ViewBindings.findChildViewById(rootView, R.id.borderView);
        if (borderView == null) {
            throw new NullPointerException("Missing required view with ID: borderView");
        }
        ProgressBar progress = ViewBindings.findChildViewById(rootView, R.id.progress);
        if (progress == null) {
            throw new NullPointerException("Missing required view with ID: progress");
        }
        ImageView imgPro = ViewBindings.findChildViewById(rootView, R.id.imgPro);
        if (imgPro == null) {
            throw new NullPointerException("Missing required view with ID: imgPro");
        }
        LinearLayout labelContainer = ViewBindings.findChildViewById(rootView, R.id.labelContainer);
        if (labelContainer == null) {
            throw new NullPointerException("Missing required view with ID: labelContainer");
        }
        TextView label = ViewBindings.findChildViewById(rootView, R.id.label);
        if (label == null) {
            throw new NullPointerException("Missing required view with ID: label");
        }
        // The root cast comes after all seven lookups, so a missing view is reported before a
        // wrong root type.
        return new ItemWallpaperBinding((FrameLayout) rootView, wallpaperImage, typeImage, borderView, progress, imgPro, labelContainer, label);
    }
}
