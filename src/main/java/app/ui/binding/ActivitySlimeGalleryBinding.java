/*
 * Binds the activity_slime_gallery layout to typed fields. Inflating goes through bind, which
 * searches seven child ids in order and throws a NullPointerException naming the first one it
 * cannot find. rootContent and rootView are the same root object, which must be a
 * ConstraintLayout.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanbenix.tormezo.MyBannerView;
import com.lanbenix.fluidwallpaper.R;

/** @noinspection ALL*/
public final class ActivitySlimeGalleryBinding implements ViewBinding {
    @NonNull
    public final ConstraintLayout rootView;

    @NonNull
    public final MyBannerView banner;

    @NonNull
    public final ImageView btnBack;

    @NonNull
    public final LinearLayout btnPro;

    @NonNull
    public final LinearLayout categoryRow;

    @NonNull
    public final HorizontalScrollView categoryScroll;

    /**
     * Refers to the same object as rootView, because bind fills it by casting the root instead of
     * searching for a child.
     */
    @NonNull
    public final ConstraintLayout rootContent;

    @NonNull
    public final RecyclerView rvSlime;

    @NonNull
    public final TextView tvTitle;

    /**
     * Stores the references unchanged; only bind verifies that they exist, so direct callers must
     * pass non-null views.
     */
    public ActivitySlimeGalleryBinding(@NonNull ConstraintLayout rootView,
            @NonNull MyBannerView banner, @NonNull ImageView btnBack, @NonNull LinearLayout btnPro,
            @NonNull LinearLayout categoryRow, @NonNull HorizontalScrollView categoryScroll,
            @NonNull ConstraintLayout rootContent, @NonNull RecyclerView rvSlime,
            @NonNull TextView tvTitle) {
        this.rootView = rootView;
        this.banner = banner;
        this.btnBack = btnBack;
        this.btnPro = btnPro;
        this.categoryRow = categoryRow;
        this.categoryScroll = categoryScroll;
        this.rootContent = rootContent;
        this.rvSlime = rvSlime;
        this.tvTitle = tvTitle;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivitySlimeGalleryBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivitySlimeGalleryBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_slime_gallery, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivitySlimeGalleryBinding bind(@NonNull View rootView) {
        // Leaves the block with the id of the first missing view.
        int id;
        // id holds each id before its search, so a break leaves the failing one. Example: if
        // banner, btnBack and btnPro are found but categoryRow is not, the message names
        // categoryRow, and the remaining ids are never searched.
        missingId: {
            id = R.id.banner;
            MyBannerView banner = ViewBindings.findChildViewById(rootView, id);
            if (banner == null) {
                break missingId;
            }

            id = R.id.btnBack;
            ImageView btnBack = ViewBindings.findChildViewById(rootView, id);
            if (btnBack == null) {
                break missingId;
            }

            id = R.id.btnPro;
            LinearLayout btnPro = ViewBindings.findChildViewById(rootView, id);
            if (btnPro == null) {
                break missingId;
            }

            id = R.id.categoryRow;
            LinearLayout categoryRow = ViewBindings.findChildViewById(rootView, id);
            if (categoryRow == null) {
                break missingId;
            }

            id = R.id.categoryScroll;
            HorizontalScrollView categoryScroll = ViewBindings.findChildViewById(rootView, id);
            if (categoryScroll == null) {
                break missingId;
            }

            // Not looked up, because the child search covers only descendants of the root; casting
            // the root itself adds no failure case, but a root that is not a ConstraintLayout
            // throws ClassCastException here.
            ConstraintLayout rootContent = (ConstraintLayout) rootView;

            id = R.id.rvSlime;
            RecyclerView rvSlime = ViewBindings.findChildViewById(rootView, id);
            if (rvSlime == null) {
                break missingId;
            }

            id = R.id.tvTitle;
            TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
            if (tvTitle == null) {
                break missingId;
            }

            // Reached only after all seven child lookups succeed.
            return new ActivitySlimeGalleryBinding((ConstraintLayout) rootView, banner, btnBack,
                    btnPro, categoryRow, categoryScroll, rootContent, rvSlime, tvTitle);
        }
        // Reachable only through a break, so id is the first missing id in declaration order, and
        // the message shows its resource name.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
