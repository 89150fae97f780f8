/*
 * Binds the single-view font row. The layout's root is itself the label, so bind casts it and
 * stores the same TextView as both root and label, with no id lookups and no missing-view check.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.lanbenix.fluidwallpaper.R;

/** Binds font_item, one font entry: the root is the label itself. */
public final class FontItemBinding implements ViewBinding {
    @NonNull
    public final TextView rootView;

    @NonNull
    public final TextView label;

    /**
     * Public, so a caller can wrap TextViews directly without inflating.
     */
    public FontItemBinding(@NonNull TextView rootView, @NonNull TextView label) {
        this.rootView = rootView;
        this.label = label;
    }

    @Override
    @NonNull
    public TextView getRoot() {
        return rootView;
    }

    @NonNull
    public static FontItemBinding inflate(@NonNull LayoutInflater inflater,
                                          @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.font_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FontItemBinding bind(@NonNull View rootView) {
        // A root that is not a TextView fails here with a ClassCastException.
        TextView label = (TextView) rootView;
        return new FontItemBinding(label, label);
    }
}
