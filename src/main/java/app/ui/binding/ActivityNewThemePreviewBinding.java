/*
 * Binds the activity_new_theme_preview layout to typed fields, following the same path as the
 * other bindings here: both inflate overloads inflate the layout and pass the root to bind. bind
 * searches 17 child ids in declaration order and throws a NullPointerException naming the first
 * one it cannot find. The layoutCrop child is wrapped in a nested CropBackgroundBinding, and the
 * root must be a ConstraintLayout.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanbenix.tormezo.MySmallNativeView;
import com.lanbenix.fluidwallpaper.R;
import com.lanbenix.fluidwallpaper.engine.newengine.NewFluidView;

/** @noinspection ALL*/
public final class ActivityNewThemePreviewBinding implements ViewBinding {
    /**
     * Returned by getRoot; it is the view handed to bind, cast to ConstraintLayout only after
     * every child has been found.
     */
    @NonNull
    public final ConstraintLayout rootView;

    @NonNull
    public final MySmallNativeView banner;

    @NonNull
    public final ImageView btnBack;

    @NonNull
    public final ImageView btnShare;

    @NonNull
    public final LinearLayout btnWallpaper;

    @NonNull
    public final CardView cardViewShare;

    @NonNull
    public final ConstraintLayout clShare;

    @NonNull
    public final ConstraintLayout clShareContent;

    @NonNull
    public final CardView cvContainer;

    /**
     * Typed as NewFluidView, so the layout must declare that class or a subclass under this id,
     * otherwise the assignment in bind throws ClassCastException.
     */
    @NonNull
    public final NewFluidView fluidView;

    @NonNull
    public final ImageView imageView2;

    @NonNull
    public final AppCompatImageView imgBackground;

    @NonNull
    public final ImageView imgGooglePlay;

    @NonNull
    public final ImageView imgPro;

    @NonNull
    public final ImageView imgQR;

    @NonNull
    public final ImageView imgThumbnail;

    /**
     * A nested binding over the child with id layoutCrop, so the views inside it are reached
     * through this object rather than as fields of this class.
     */
    @NonNull
    public final CropBackgroundBinding layoutCrop;

    @NonNull
    public final TextView textView2;

    /**
     * Assigns each argument unchanged; only bind checks that the views exist, so a direct caller
     * must pass non-null views itself.
     */
    public ActivityNewThemePreviewBinding(@NonNull ConstraintLayout rootView,
            @NonNull MySmallNativeView banner, @NonNull ImageView btnBack,
            @NonNull ImageView btnShare, @NonNull LinearLayout btnWallpaper,
            @NonNull CardView cardViewShare, @NonNull ConstraintLayout clShare,
            @NonNull ConstraintLayout clShareContent, @NonNull CardView cvContainer,
            @NonNull NewFluidView fluidView, @NonNull ImageView imageView2,
            @NonNull AppCompatImageView imgBackground, @NonNull ImageView imgGooglePlay,
            @NonNull ImageView imgPro, @NonNull ImageView imgQR, @NonNull ImageView imgThumbnail,
            @NonNull CropBackgroundBinding layoutCrop, @NonNull TextView textView2) {
        this.rootView = rootView;
        this.banner = banner;
        this.btnBack = btnBack;
        this.btnShare = btnShare;
        this.btnWallpaper = btnWallpaper;
        this.cardViewShare = cardViewShare;
        this.clShare = clShare;
        this.clShareContent = clShareContent;
        this.cvContainer = cvContainer;
        this.fluidView = fluidView;
        this.imageView2 = imageView2;
        this.imgBackground = imgBackground;
        this.imgGooglePlay = imgGooglePlay;
        this.imgPro = imgPro;
        this.imgQR = imgQR;
        this.imgThumbnail = imgThumbnail;
        this.layoutCrop = layoutCrop;
        this.textView2 = textView2;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityNewThemePreviewBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityNewThemePreviewBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent only supplies layout params for the root, and attachToRoot is always false;
        // attaching happens in the addView call below.
        View root = inflater.inflate(R.layout.activity_new_theme_preview, parent, false);
        // When attachToParent is true, parent must be non-null, because addView is called on it
        // with no check.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityNewThemePreviewBinding bind(@NonNull View rootView) {
        // Leaves the block with the id of the first missing view.
        int id;
        // id is set before each search so that a break leaves the failing id behind. Example: if
        // every view up to clShareContent is found but cv_container is not, id is
        // R.id.cv_container, and the message reports that resource name.
        missingId: {
            id = R.id.banner;
            MySmallNativeView banner = ViewBindings.findChildViewById(rootView, id);
            if (banner == null) {
                break missingId;
            }

            id = R.id.btnBack;
            ImageView btnBack = ViewBindings.findChildViewById(rootView, id);
            if (btnBack == null) {
                break missingId;
            }

            id = R.id.btnShare;
            ImageView btnShare = ViewBindings.findChildViewById(rootView, id);
            if (btnShare == null) {
                break missingId;
            }

            id = R.id.btnWallpaper;
            LinearLayout btnWallpaper = ViewBindings.findChildViewById(rootView, id);
            if (btnWallpaper == null) {
                break missingId;
            }

            id = R.id.cardViewShare;
            CardView cardViewShare = ViewBindings.findChildViewById(rootView, id);
            if (cardViewShare == null) {
                break missingId;
            }

            id = R.id.clShare;
            ConstraintLayout clShare = ViewBindings.findChildViewById(rootView, id);
            if (clShare == null) {
                break missingId;
            }

            id = R.id.clShareContent;
            ConstraintLayout clShareContent = ViewBindings.findChildViewById(rootView, id);
            if (clShareContent == null) {
                break missingId;
            }

            // The layout ids cv_container and img_background use underscores while their fields
            // are camelCase; the error message uses the layout id form.
            id = R.id.cv_container;
            CardView cvContainer = ViewBindings.findChildViewById(rootView, id);
            if (cvContainer == null) {
                break missingId;
            }

            id = R.id.fluidView;
            NewFluidView fluidView = ViewBindings.findChildViewById(rootView, id);
            if (fluidView == null) {
                break missingId;
            }

            id = R.id.imageView2;
            ImageView imageView2 = ViewBindings.findChildViewById(rootView, id);
            if (imageView2 == null) {
                break missingId;
            }

            id = R.id.img_background;
            AppCompatImageView imgBackground = ViewBindings.findChildViewById(rootView, id);
            if (imgBackground == null) {
                break missingId;
            }

            id = R.id.imgGooglePlay;
            ImageView imgGooglePlay = ViewBindings.findChildViewById(rootView, id);
            if (imgGooglePlay == null) {
                break missingId;
            }

            id = R.id.imgPro;
            ImageView imgPro = ViewBindings.findChildViewById(rootView, id);
            if (imgPro == null) {
                break missingId;
            }

            id = R.id.imgQR;
            ImageView imgQR = ViewBindings.findChildViewById(rootView, id);
            if (imgQR == null) {
                break missingId;
            }

            id = R.id.imgThumbnail;
            ImageView imgThumbnail = ViewBindings.findChildViewById(rootView, id);
            if (imgThumbnail == null) {
                break missingId;
            }

            id = R.id.layoutCrop;
            // Fetched as a plain View because the field holds a binding built from it, not the
            // view itself.
            View layoutCrop = ViewBindings.findChildViewById(rootView, id);
            if (layoutCrop == null) {
                break missingId;
            }
            // Runs before textView2 is searched; if this nested bind throws, its exception
            // propagates directly and skips the missing-id message.
            CropBackgroundBinding binding_layoutCrop = CropBackgroundBinding.bind(layoutCrop);

            id = R.id.textView2;
            TextView textView2 = ViewBindings.findChildViewById(rootView, id);
            if (textView2 == null) {
                break missingId;
            }

            // Reached only when all 17 lookups returned non-null; a root that is not a
            // ConstraintLayout fails here with ClassCastException rather than with the missing-id
            // message.
            return new ActivityNewThemePreviewBinding((ConstraintLayout) rootView, banner, btnBack,
                    btnShare, btnWallpaper, cardViewShare, clShare, clShareContent, cvContainer,
                    fluidView, imageView2, imgBackground, imgGooglePlay, imgPro, imgQR, imgThumbnail,
                    binding_layoutCrop, textView2);
        }
        // Reachable only through a break, so id names the first view that was not found, in
        // declaration order.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
