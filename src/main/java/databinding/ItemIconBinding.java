// View binding of R.layout.item_icon, as the Android view-binding generator writes it.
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

/**
 * Typed access to item_icon: the FrameLayout root, also exposed as container, and the icon image
 * inside it.
 */
public final class ItemIconBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;
    /**
     * Holds the very same object as rootView; bind sets both from the one root view.
     */
    @NonNull
    public final FrameLayout container;
    @NonNull
    public final ImageView icon;

    private ItemIconBinding(@NonNull FrameLayout rootView, @NonNull FrameLayout container, @NonNull ImageView icon) {
        this.rootView = rootView;
        this.container = container;
        this.icon = icon;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemIconBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemIconBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent only shapes the root's layout params here; adding to it happens next, and
        // only when attachToParent is true.
        View root = inflater.inflate(R.layout.item_icon, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /** Throws NullPointerException naming the first missing view. */
    @NonNull
    public static ItemIconBinding bind(@NonNull View rootView) {
        // Unlike the other lookups this is a plain cast of the root, so a root of another type
        // throws ClassCastException before the icon is looked up.
        FrameLayout container = (FrameLayout) rootView;
        // Searches the root's descendants for the icon; if it is absent, bind throws with the
        // icon's ID name.
        ImageView icon = ViewBindings.findChildViewById(rootView, R.id.icon);
        if (icon == null) {
            throw new NullPointerException("Missing required view with ID: icon");
        }
        return new ItemIconBinding((FrameLayout) rootView, container, icon);
    }
}
