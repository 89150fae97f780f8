package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanbenix.fluidwallpaper.R;

/**
 * Binds the views of layout_text_edit. Every field is required and non-null once bind returns.
 */
public final class TextEditBinding implements ViewBinding {
    @NonNull
    public final CoordinatorLayout rootView;

    @NonNull
    public final ImageView btnClose;

    @NonNull
    public final CheckBox cbEnableSubText;

    @NonNull
    public final CheckBox cbEnableText;

    @NonNull
    public final EditText edtText;

    @NonNull
    public final CoordinatorLayout main;

    @NonNull
    public final RelativeLayout toolbar;

    @NonNull
    public final ConstraintLayout textEditPanel;

    @NonNull
    public final RecyclerView tvFont;

    @NonNull
    public final RecyclerView tvTextColor;

    @NonNull
    public final RecyclerView tvTextShader;

    public TextEditBinding(@NonNull CoordinatorLayout rootView, @NonNull ImageView btnClose,
                           @NonNull CheckBox cbEnableSubText, @NonNull CheckBox cbEnableText,
                           @NonNull EditText edtText, @NonNull CoordinatorLayout main,
                           @NonNull RelativeLayout toolbar,
                           @NonNull ConstraintLayout textEditPanel, @NonNull RecyclerView tvFont,
                           @NonNull RecyclerView tvTextColor, @NonNull RecyclerView tvTextShader) {
        this.rootView = rootView;
        this.btnClose = btnClose;
        this.cbEnableSubText = cbEnableSubText;
        this.cbEnableText = cbEnableText;
        this.edtText = edtText;
        this.main = main;
        this.toolbar = toolbar;
        this.textEditPanel = textEditPanel;
        this.tvFont = tvFont;
        this.tvTextColor = tvTextColor;
        this.tvTextShader = tvTextShader;
    }

    @Override
    @NonNull
    public CoordinatorLayout getRoot() {
        return rootView;
    }

    /**
     * No parent is given, so the root gets no container layout params and is not attached.
     */
    @NonNull
    public static TextEditBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * The parent, when given, only supplies layout params during inflation. The root is added only
     * when attachToParent is true, which then needs a non-null parent.
     */
    @NonNull
    public static TextEditBinding inflate(@NonNull LayoutInflater inflater,
                                          @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.layout_text_edit, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Looks up each required child in order. The first one missing leaves its id in id and breaks
     * out of the labeled block, so the exception names that view. A view found under the right id
     * but of another type fails with ClassCastException instead.
     */
    @NonNull
    public static TextEditBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.btnClose;
            ImageView btnClose = ViewBindings.findChildViewById(rootView, id);
            if (btnClose == null) {
                break missingId;
            }

            id = R.id.cbEnableSubText;
            CheckBox cbEnableSubText = ViewBindings.findChildViewById(rootView, id);
            if (cbEnableSubText == null) {
                break missingId;
            }

            id = R.id.cbEnableText;
            CheckBox cbEnableText = ViewBindings.findChildViewById(rootView, id);
            if (cbEnableText == null) {
                break missingId;
            }

            id = R.id.edtText;
            EditText edtText = ViewBindings.findChildViewById(rootView, id);
            if (edtText == null) {
                break missingId;
            }

            // main is the root itself, not a child. A root that is not a CoordinatorLayout throws
            // ClassCastException here and the later lookups never run.
            CoordinatorLayout main = (CoordinatorLayout) rootView;

            // Field names differ from the ids here. toolbar comes from lnToolbar, textEditPanel
            // from panelTextEdit, and the tv fields from rv ids.
            id = R.id.lnToolbar;
            RelativeLayout toolbar = ViewBindings.findChildViewById(rootView, id);
            if (toolbar == null) {
                break missingId;
            }

            id = R.id.panelTextEdit;
            ConstraintLayout textEditPanel = ViewBindings.findChildViewById(rootView, id);
            if (textEditPanel == null) {
                break missingId;
            }

            id = R.id.rvFont;
            RecyclerView tvFont = ViewBindings.findChildViewById(rootView, id);
            if (tvFont == null) {
                break missingId;
            }

            id = R.id.rvTextColor;
            RecyclerView tvTextColor = ViewBindings.findChildViewById(rootView, id);
            if (tvTextColor == null) {
                break missingId;
            }

            id = R.id.rvTextShader;
            RecyclerView tvTextShader = ViewBindings.findChildViewById(rootView, id);
            if (tvTextShader == null) {
                break missingId;
            }

            return new TextEditBinding((CoordinatorLayout) rootView, btnClose, cbEnableSubText,
                    cbEnableText, edtText, main, toolbar, textEditPanel, tvFont, tvTextColor,
                    tvTextShader);
        }
        // Reached only through a break. getResourceName turns the id into its package:type/name
        // form for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
