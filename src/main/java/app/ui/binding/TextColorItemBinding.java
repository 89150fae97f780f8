package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanbenix.fluidwallpaper.R;

/**
 * Binds text_color_item, a single color entry. All three child views are required.
 */
public final class TextColorItemBinding implements ViewBinding {
    @NonNull
    public final ConstraintLayout rootView;

    @NonNull
    public final CardView cardViewColor;

    @NonNull
    public final ImageView imgIcon;

    @NonNull
    public final View selectView;

    public TextColorItemBinding(@NonNull ConstraintLayout rootView,
                                @NonNull CardView cardViewColor, @NonNull ImageView imgIcon,
                                @NonNull View selectView) {
        this.rootView = rootView;
        this.cardViewColor = cardViewColor;
        this.imgIcon = imgIcon;
        this.selectView = selectView;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static TextColorItemBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * The parent only supplies layout params during inflation. The root is added only when
     * attachToParent is true, which then needs a non-null parent.
     */
    @NonNull
    public static TextColorItemBinding inflate(@NonNull LayoutInflater inflater,
                                               @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.text_color_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * The root is cast only at construction, after all three lookups pass. A root that is not a
     * ConstraintLayout throws ClassCastException there instead of naming a missing view.
     */
    @NonNull
    public static TextColorItemBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.cardViewColor;
            CardView cardViewColor = ViewBindings.findChildViewById(rootView, id);
            if (cardViewColor == null) {
                break missingId;
            }

            id = R.id.imgIcon;
            ImageView imgIcon = ViewBindings.findChildViewById(rootView, id);
            if (imgIcon == null) {
                break missingId;
            }

            id = R.id.selectView;
            // selectView is a plain View, so any view type with this id is accepted.
            View selectView = ViewBindings.findChildViewById(rootView, id);
            if (selectView == null) {
                break missingId;
            }

            return new TextColorItemBinding((ConstraintLayout) rootView, cardViewColor, imgIcon,
                    selectView);
        }
        // Reached only through a break, with id holding the first missing view.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
