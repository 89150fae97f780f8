// View binding of R.layout.item_category, as the Android view-binding generator writes it.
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
import android.widget.TextView;

/**
 * Typed access to the single label of item_category under a FrameLayout root; label is non-null
 * because bind refuses to build the binding without it.
 */
public final class ItemCategoryBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;
    @NonNull
    public final TextView label;

    private ItemCategoryBinding(@NonNull FrameLayout rootView, @NonNull TextView label) {
        this.rootView = rootView;
        this.label = label;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemCategoryBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemCategoryBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Never attaches during inflation; when attachToParent is true the view is added
        // afterwards, which requires parent to be non-null.
        View root = inflater.inflate(R.layout.item_category, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /** Throws NullPointerException naming the first missing view. */
    @NonNull
    public static ItemCategoryBinding bind(@NonNull View rootView) {
        // The lookup skips rootView itself and searches its descendants; a miss throws before the
        // root cast below.
        TextView label = ViewBindings.findChildViewById(rootView, R.id.label);
        if (label == null) {
            throw new NullPointerException("Missing required view with ID: label");
        }
        // Casting the root last means a layout whose root is not a FrameLayout fails with
        // ClassCastException, not with the missing-view message.
        return new ItemCategoryBinding((FrameLayout) rootView, label);
    }
}
