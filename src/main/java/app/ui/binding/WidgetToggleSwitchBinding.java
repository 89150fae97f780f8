/*
 * Binds the widget_toggle_switch layout, whose root is the only view it references. bind does no
 * child lookups: it only casts the root to LinearLayout, so toggleLayout and rootView are the same
 * object.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.lanbenix.fluidwallpaper.R;

/** @noinspection ALL*/
public final class WidgetToggleSwitchBinding implements ViewBinding {
    @NonNull
    public final LinearLayout rootView;

    /**
     * Refers to the same LinearLayout as rootView, so changes made through either field affect one
     * view.
     */
    @NonNull
    public final LinearLayout toggleLayout;

    public WidgetToggleSwitchBinding(@NonNull LinearLayout rootView,
            @NonNull LinearLayout toggleLayout) {
        this.rootView = rootView;
        this.toggleLayout = toggleLayout;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static WidgetToggleSwitchBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static WidgetToggleSwitchBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.widget_toggle_switch, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static WidgetToggleSwitchBinding bind(@NonNull View rootView) {
        // An explicit check despite @NonNull, so a null root fails with the message "rootView"
        // before the casts.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        // The root must be a LinearLayout; otherwise this cast throws ClassCastException.
        LinearLayout toggleLayout = (LinearLayout) rootView;

        return new WidgetToggleSwitchBinding((LinearLayout) rootView, toggleLayout);
    }
}
