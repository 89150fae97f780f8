/*
 * Holds typed references to every view the activity_main layout needs, so callers reach them as
 * fields instead of repeated id lookups. Both inflate overloads inflate the layout and then call
 * bind, and bind can also be called directly on a root that is already inflated. bind looks up
 * each child id in a fixed order and builds the binding only when all of them are found. The first
 * absent id stops the search and is reported by resource name in a NullPointerException. The
 * layoutCrop entry is wrapped in its own nested binding, and the root itself must be a
 * ConstraintLayout.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.lanbenix.fluidwallpaper.R;
import com.lanbenix.fluidwallpaper.view.BoxSeekbar;
import com.lanbenix.fluidwallpaper.view.ToggleSwitch;
import com.lanbenix.fluidwallpaper.view.ViewPagerArrowIndicator;

/** @noinspection ALL*/
public final class ActivityMainBinding implements ViewBinding {
    /**
     * The root of the inflated layout, returned by getRoot; bind fills it by casting the view it
     * was given to ConstraintLayout, so a root of any other class cannot produce a binding.
     */
    @NonNull
    public final ConstraintLayout rootView;

    @NonNull
    public final Button btnBack;

    @NonNull
    public final ImageView btnConfig;

    @NonNull
    public final CardView btnPickColor;

    @NonNull
    public final CardView btnPickImage;

    @NonNull
    public final Button btnWallpaper;

    @NonNull
    public final CardView cardViewBackgroundColor;

    @NonNull
    public final ScrollView configView;

    @NonNull
    public final FrameLayout container;

    @NonNull
    public final GridLayout gridView;

    /**
     * Holds a nested binding rather than a view, so the views inside the cropping area are reached
     * through this object; it is built over the child whose id is layoutCrop.
     */
    @NonNull
    public final CropBackgroundBinding layoutCrop;

    @NonNull
    public final LinearLayout lnBottomButton;

    @NonNull
    public final LinearLayout lnConfig;

    /**
     * The four indicator fields here and the four pager fields below share suffixes (Background,
     * LongPress, Quality, Sim), but this class only stores them and links none of them to each
     * other.
     */
    @NonNull
    public final ViewPagerArrowIndicator pagerArrowBackground;

    @NonNull
    public final ViewPagerArrowIndicator pagerArrowLongPress;

    @NonNull
    public final ViewPagerArrowIndicator pagerArrowQuality;

    @NonNull
    public final ViewPagerArrowIndicator pagerArrowSim;

    @NonNull
    public final ViewPager2 pagerBackground;

    @NonNull
    public final ViewPager2 pagerLongPress;

    @NonNull
    public final ViewPager2 pagerQuality;

    @NonNull
    public final ViewPager2 pagerSim;

    /**
     * Each seek bar, switch and text view below is found by its own id in bind, so removing any
     * one of them from the layout makes bind throw instead of leaving the field null.
     */
    @NonNull
    public final BoxSeekbar sbDissipation;

    @NonNull
    public final BoxSeekbar sbRadius;

    @NonNull
    public final BoxSeekbar sbViscosity;

    @NonNull
    public final BoxSeekbar sbVorticity;

    @NonNull
    public final ToggleSwitch swBeat;

    @NonNull
    public final ToggleSwitch swBloom;

    @NonNull
    public final ToggleSwitch swColorful;

    @NonNull
    public final ToggleSwitch swStars;

    @NonNull
    public final ToggleSwitch swSunrays;

    @NonNull
    public final TextView tvDissipation;

    @NonNull
    public final TextView tvRadius;

    @NonNull
    public final TextView tvVicosity;

    @NonNull
    public final TextView tvVorticity;

    /**
     * tvVorticityLabel has an id separate from tvVorticity, so both views must exist in the layout
     * for bind to succeed.
     */
    @NonNull
    public final TextView tvVorticityLabel;

    public ActivityMainBinding(@NonNull ConstraintLayout rootView, @NonNull Button btnBack,
            @NonNull ImageView btnConfig, @NonNull CardView btnPickColor,
            @NonNull CardView btnPickImage, @NonNull Button btnWallpaper,
            @NonNull CardView cardViewBackgroundColor, @NonNull ScrollView configView,
            @NonNull FrameLayout container, @NonNull GridLayout gridView,
            @NonNull CropBackgroundBinding layoutCrop, @NonNull LinearLayout lnBottomButton,
            @NonNull LinearLayout lnConfig, @NonNull ViewPagerArrowIndicator pagerArrowBackground,
            @NonNull ViewPagerArrowIndicator pagerArrowLongPress,
            @NonNull ViewPagerArrowIndicator pagerArrowQuality,
            @NonNull ViewPagerArrowIndicator pagerArrowSim, @NonNull ViewPager2 pagerBackground,
            @NonNull ViewPager2 pagerLongPress, @NonNull ViewPager2 pagerQuality,
            @NonNull ViewPager2 pagerSim, @NonNull BoxSeekbar sbDissipation,
            @NonNull BoxSeekbar sbRadius, @NonNull BoxSeekbar sbViscosity,
            @NonNull BoxSeekbar sbVorticity, @NonNull ToggleSwitch swBeat,
            @NonNull ToggleSwitch swBloom, @NonNull ToggleSwitch swColorful,
            @NonNull ToggleSwitch swStars, @NonNull ToggleSwitch swSunrays,
            @NonNull TextView tvDissipation, @NonNull TextView tvRadius,
            @NonNull TextView tvVicosity, @NonNull TextView tvVorticity,
            @NonNull TextView tvVorticityLabel) {
        this.rootView = rootView;
        this.btnBack = btnBack;
        this.btnConfig = btnConfig;
        this.btnPickColor = btnPickColor;
        this.btnPickImage = btnPickImage;
        this.btnWallpaper = btnWallpaper;
        this.cardViewBackgroundColor = cardViewBackgroundColor;
        this.configView = configView;
        this.container = container;
        this.gridView = gridView;
        this.layoutCrop = layoutCrop;
        this.lnBottomButton = lnBottomButton;
        this.lnConfig = lnConfig;
        this.pagerArrowBackground = pagerArrowBackground;
        this.pagerArrowLongPress = pagerArrowLongPress;
        this.pagerArrowQuality = pagerArrowQuality;
        this.pagerArrowSim = pagerArrowSim;
        this.pagerBackground = pagerBackground;
        this.pagerLongPress = pagerLongPress;
        this.pagerQuality = pagerQuality;
        this.pagerSim = pagerSim;
        this.sbDissipation = sbDissipation;
        this.sbRadius = sbRadius;
        this.sbViscosity = sbViscosity;
        this.sbVorticity = sbVorticity;
        this.swBeat = swBeat;
        this.swBloom = swBloom;
        this.swColorful = swColorful;
        this.swStars = swStars;
        this.swSunrays = swSunrays;
        this.tvDissipation = tvDissipation;
        this.tvRadius = tvRadius;
        this.tvVicosity = tvVicosity;
        this.tvVorticity = tvVorticity;
        this.tvVorticityLabel = tvVorticityLabel;
    }

    /**
     * Satisfies ViewBinding with the narrower ConstraintLayout return type, so callers need no
     * cast to use the root.
     */
    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates with no parent, so the root gets no layout params from a parent and stays detached
     * until the caller adds it somewhere.
     */
    @NonNull
    public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent is passed only so the inflater can build layout params for the root;
        // attachToRoot is always false here, and attaching is left to the addView call below.
        View root = inflater.inflate(R.layout.activity_main, parent, false);
        // When attachToParent is true, parent must be non-null, because addView is called on it
        // directly.
        if (attachToParent) {
            parent.addView(root);
        }
        // Binding runs after attachment, so if a child is missing, the exception is thrown while
        // the root is already inside parent.
        return bind(root);
    }

    /**
     * Works on any root inflated from this layout; each lookup searches the descendants of the
     * root, not the root itself.
     */
    @NonNull
    public static ActivityMainBinding bind(@NonNull View rootView) {
        // Leaves the block with the id of the first missing view.
        int id;
        // Each step writes its id into id before searching, so after a break, id still holds the
        // id that failed. Example: if btnBack and btnConfig are found but btnPickColor is not, the
        // third check breaks with id equal to R.id.btnPickColor, and no later id is searched.
        missingId: {
            id = R.id.btnBack;
            // The assignment casts the found view to the declared type, so a view with the right
            // id but a different class throws ClassCastException here instead of breaking out.
            Button btnBack = ViewBindings.findChildViewById(rootView, id);
            if (btnBack == null) {
                break missingId;
            }

            id = R.id.btnConfig;
            ImageView btnConfig = ViewBindings.findChildViewById(rootView, id);
            if (btnConfig == null) {
                break missingId;
            }

            id = R.id.btnPickColor;
            CardView btnPickColor = ViewBindings.findChildViewById(rootView, id);
            if (btnPickColor == null) {
                break missingId;
            }

            id = R.id.btnPickImage;
            CardView btnPickImage = ViewBindings.findChildViewById(rootView, id);
            if (btnPickImage == null) {
                break missingId;
            }

            id = R.id.btnWallpaper;
            Button btnWallpaper = ViewBindings.findChildViewById(rootView, id);
            if (btnWallpaper == null) {
                break missingId;
            }

            id = R.id.cardViewBackgroundColor;
            CardView cardViewBackgroundColor = ViewBindings.findChildViewById(rootView, id);
            if (cardViewBackgroundColor == null) {
                break missingId;
            }

            id = R.id.configView;
            ScrollView configView = ViewBindings.findChildViewById(rootView, id);
            if (configView == null) {
                break missingId;
            }

            id = R.id.container;
            FrameLayout container = ViewBindings.findChildViewById(rootView, id);
            if (container == null) {
                break missingId;
            }

            id = R.id.gridView;
            GridLayout gridView = ViewBindings.findChildViewById(rootView, id);
            if (gridView == null) {
                break missingId;
            }

            id = R.id.layoutCrop;
            // Looked up as a plain View because the field stores a binding, not the view itself.
            View layoutCrop = ViewBindings.findChildViewById(rootView, id);
            if (layoutCrop == null) {
                break missingId;
            }
            // The nested bind runs before the remaining ids are searched; if it throws, that
            // exception propagates at once and the missing-id message below is not produced.
            CropBackgroundBinding binding_layoutCrop = CropBackgroundBinding.bind(layoutCrop);

            id = R.id.lnBottomButton;
            LinearLayout lnBottomButton = ViewBindings.findChildViewById(rootView, id);
            if (lnBottomButton == null) {
                break missingId;
            }

            id = R.id.lnConfig;
            LinearLayout lnConfig = ViewBindings.findChildViewById(rootView, id);
            if (lnConfig == null) {
                break missingId;
            }

            id = R.id.pagerArrowBackground;
            ViewPagerArrowIndicator pagerArrowBackground = ViewBindings.findChildViewById(rootView, id);
            if (pagerArrowBackground == null) {
                break missingId;
            }

            id = R.id.pagerArrowLongPress;
            ViewPagerArrowIndicator pagerArrowLongPress = ViewBindings.findChildViewById(rootView, id);
            if (pagerArrowLongPress == null) {
                break missingId;
            }

            id = R.id.pagerArrowQuality;
            ViewPagerArrowIndicator pagerArrowQuality = ViewBindings.findChildViewById(rootView, id);
            if (pagerArrowQuality == null) {
                break missingId;
            }

            id = R.id.pagerArrowSim;
            ViewPagerArrowIndicator pagerArrowSim = ViewBindings.findChildViewById(rootView, id);
            if (pagerArrowSim == null) {
                break missingId;
            }

            id = R.id.pagerBackground;
            ViewPager2 pagerBackground = ViewBindings.findChildViewById(rootView, id);
            if (pagerBackground == null) {
                break missingId;
            }

            id = R.id.pagerLongPress;
            ViewPager2 pagerLongPress = ViewBindings.findChildViewById(rootView, id);
            if (pagerLongPress == null) {
                break missingId;
            }

            id = R.id.pagerQuality;
            ViewPager2 pagerQuality = ViewBindings.findChildViewById(rootView, id);
            if (pagerQuality == null) {
                break missingId;
            }

            id = R.id.pagerSim;
            ViewPager2 pagerSim = ViewBindings.findChildViewById(rootView, id);
            if (pagerSim == null) {
                break missingId;
            }

            id = R.id.sbDissipation;
            BoxSeekbar sbDissipation = ViewBindings.findChildViewById(rootView, id);
            if (sbDissipation == null) {
                break missingId;
            }

            id = R.id.sbRadius;
            BoxSeekbar sbRadius = ViewBindings.findChildViewById(rootView, id);
            if (sbRadius == null) {
                break missingId;
            }

            id = R.id.sbViscosity;
            BoxSeekbar sbViscosity = ViewBindings.findChildViewById(rootView, id);
            if (sbViscosity == null) {
                break missingId;
            }

            id = R.id.sbVorticity;
            BoxSeekbar sbVorticity = ViewBindings.findChildViewById(rootView, id);
            if (sbVorticity == null) {
                break missingId;
            }

            id = R.id.swBeat;
            ToggleSwitch swBeat = ViewBindings.findChildViewById(rootView, id);
            if (swBeat == null) {
                break missingId;
            }

            id = R.id.swBloom;
            ToggleSwitch swBloom = ViewBindings.findChildViewById(rootView, id);
            if (swBloom == null) {
                break missingId;
            }

            id = R.id.swColorful;
            ToggleSwitch swColorful = ViewBindings.findChildViewById(rootView, id);
            if (swColorful == null) {
                break missingId;
            }

            id = R.id.swStars;
            ToggleSwitch swStars = ViewBindings.findChildViewById(rootView, id);
            if (swStars == null) {
                break missingId;
            }

            id = R.id.swSunrays;
            ToggleSwitch swSunrays = ViewBindings.findChildViewById(rootView, id);
            if (swSunrays == null) {
                break missingId;
            }

            id = R.id.tvDissipation;
            TextView tvDissipation = ViewBindings.findChildViewById(rootView, id);
            if (tvDissipation == null) {
                break missingId;
            }

            id = R.id.tvRadius;
            TextView tvRadius = ViewBindings.findChildViewById(rootView, id);
            if (tvRadius == null) {
                break missingId;
            }

            id = R.id.tvVicosity;
            TextView tvVicosity = ViewBindings.findChildViewById(rootView, id);
            if (tvVicosity == null) {
                break missingId;
            }

            id = R.id.tvVorticity;
            TextView tvVorticity = ViewBindings.findChildViewById(rootView, id);
            if (tvVorticity == null) {
                break missingId;
            }

            id = R.id.tvVorticityLabel;
            TextView tvVorticityLabel = ViewBindings.findChildViewById(rootView, id);
            if (tvVorticityLabel == null) {
                break missingId;
            }

            // Reached only after all 34 child lookups succeed. The ConstraintLayout cast on
            // rootView comes last, so a root of the wrong type is detected only once every child
            // has been found.
            return new ActivityMainBinding((ConstraintLayout) rootView, btnBack, btnConfig,
                    btnPickColor, btnPickImage, btnWallpaper, cardViewBackgroundColor, configView,
                    container, gridView, binding_layoutCrop, lnBottomButton, lnConfig,
                    pagerArrowBackground, pagerArrowLongPress, pagerArrowQuality, pagerArrowSim,
                    pagerBackground, pagerLongPress, pagerQuality, pagerSim, sbDissipation, sbRadius,
                    sbViscosity, sbVorticity, swBeat, swBloom, swColorful, swStars, swSunrays,
                    tvDissipation, tvRadius, tvVicosity, tvVorticity, tvVorticityLabel);
        }
        // Reachable only through a break, so id is the first missing id; getResourceName turns it
        // into the package:type/entry name used in the message.
        String missingId = rootView.getResources().getResourceName(id);
        // Throwing here instead of returning null keeps the @NonNull promise that bind makes to
        // its callers.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
