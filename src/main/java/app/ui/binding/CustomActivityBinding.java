/*
 * Connects the views of the activity_custom layout to typed final fields, so callers can reach
 * each one without looking it up again. Both inflate overloads inflate that layout and pass the
 * resulting root to bind. bind looks up every expected child by resource ID, wraps the two
 * included sub-layouts in their own binding objects, and passes the results to the constructor.
 * Lookups run in a fixed order and stop at the first absent view, which is reported by its
 * resource name; no partly filled object is ever returned. A built object only holds references
 * and never searches the tree again; getRoot hands back the ConstraintLayout at its top.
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
import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.lanbenix.tormezo.MySmallNativeView;
import com.lanbenix.fluidwallpaper.R;
import com.lanbenix.fluidwallpaper.view.BoxSeekbar;
import com.lanbenix.fluidwallpaper.view.CustomTextViewsView;
import com.lanbenix.fluidwallpaper.view.NeonButton;
import com.lanbenix.fluidwallpaper.view.ToggleSwitch;
import com.lanbenix.fluidwallpaper.view.ViewPagerArrowIndicator;

/**
 * Meets the ViewBinding contract by returning rootView from getRoot. Every field is final and set
 * exactly once in the constructor, so an instance keeps pointing at the same view tree for its
 * whole life.
 */
public final class CustomActivityBinding implements ViewBinding {
    /**
     * Top view of the tree, stored as the very object bind received. bind casts it to
     * ConstraintLayout, so a root of another type fails with ClassCastException, and only after
     * every child has been found.
     */
    @NonNull
    public final ConstraintLayout rootView;

    /**
     * Found under R.id.banner and searched first in bind. Whenever this view is among several
     * absent ones, its ID is the one reported.
     */
    @NonNull
    public final MySmallNativeView banner;

    /**
     * btnBack, btnClose and btnConfig are held only as ImageView. Any click handling is set up by
     * code that uses this binding.
     */
    @NonNull
    public final ImageView btnBack;

    @NonNull
    public final ImageView btnClose;

    @NonNull
    public final ImageView btnConfig;

    /**
     * The three btnMaterial fields are typed TextView, not Button, so only TextView and View
     * methods are available on them without a cast.
     */
    @NonNull
    public final TextView btnMaterialHoney;

    @NonNull
    public final TextView btnMaterialMercury;

    @NonNull
    public final TextView btnMaterialWater;

    /**
     * btnPickColor and btnPickImage are CardView instances. A view with one of these IDs but
     * another class makes bind throw ClassCastException.
     */
    @NonNull
    public final CardView btnPickColor;

    @NonNull
    public final CardView btnPickImage;

    @NonNull
    public final TextView btnSubText;

    @NonNull
    public final TextView btnText;

    /**
     * btnWallpaper is the only field typed as android.widget.Button.
     */
    @NonNull
    public final Button btnWallpaper;

    @NonNull
    public final CardView cardViewBackgroundColor;

    @NonNull
    public final CardView cardViewColor;

    /**
     * Held as the custom NeonButton type, so the view under R.id.colorPalette must be that class
     * or a subclass of it.
     */
    @NonNull
    public final NeonButton colorPalette;

    /**
     * configView is a nested ConstraintLayout below rootView, not the root itself. bind finds it
     * by R.id.configView.
     */
    @NonNull
    public final ConstraintLayout configView;

    @NonNull
    public final FrameLayout container;

    /**
     * Looked up by R.id.custom_text, whose spelling differs from the field's. Renaming the layout
     * ID means changing the constant in bind, not this field.
     */
    @NonNull
    public final CustomTextViewsView customText;

    /**
     * Looked up by R.id.cv_container, in the underscore form of the ID.
     */
    @NonNull
    public final CardView cvContainer;

    /**
     * gridView and gridViewColor are separate GridLayout instances found by their own IDs. This
     * class adds no children to either.
     */
    @NonNull
    public final GridLayout gridView;

    @NonNull
    public final GridLayout gridViewColor;

    /**
     * Looked up by R.id.img_background and typed AppCompatImageView rather than plain ImageView.
     */
    @NonNull
    public final AppCompatImageView imgBackground;

    /**
     * Holds the binding that CropBackgroundBinding.bind built from the view with R.id.layoutCrop,
     * not that view itself. bind keeps no separate reference to the included view.
     */
    @NonNull
    public final CropBackgroundBinding layoutCrop;

    /**
     * Holds the binding that TextEditBinding.bind built from the view with R.id.layoutTextEdit. As
     * with layoutCrop, the included view is reached only through this object.
     */
    @NonNull
    public final TextEditBinding layoutTextEdit;

    /**
     * The five LinearLayout fields are each found independently. bind does not check how they nest
     * inside one another.
     */
    @NonNull
    public final LinearLayout lnBottomButton;

    @NonNull
    public final LinearLayout lnConfig;

    @NonNull
    public final LinearLayout lnDoubleColor1;

    @NonNull
    public final LinearLayout lnDoubleColor2;

    @NonNull
    public final LinearLayout lnSingleColor;

    /**
     * First of five ViewPagerArrowIndicator fields. Each is found by its own ID, apart from the
     * ViewPager2 whose name has the same suffix, and nothing here links an indicator to a pager.
     */
    @NonNull
    public final ViewPagerArrowIndicator pagerArrowBackground;

    @NonNull
    public final ViewPagerArrowIndicator pagerArrowColor;

    @NonNull
    public final ViewPagerArrowIndicator pagerArrowLongPress;

    @NonNull
    public final ViewPagerArrowIndicator pagerArrowQuality;

    @NonNull
    public final ViewPagerArrowIndicator pagerArrowSim;

    /**
     * First of five ViewPager2 fields. No adapter or page callback is set here, so pagers come out
     * of bind in whatever state the layout gives them.
     */
    @NonNull
    public final ViewPager2 pagerBackground;

    @NonNull
    public final ViewPager2 pagerColor;

    @NonNull
    public final ViewPager2 pagerLongPress;

    @NonNull
    public final ViewPager2 pagerQuality;

    @NonNull
    public final ViewPager2 pagerSim;

    /**
     * First of eight BoxSeekbar fields, most with a TextView field of a matching name such as
     * tvDissipation. This class does not wire any bar to its label.
     */
    @NonNull
    public final BoxSeekbar sbDissipation;

    @NonNull
    public final BoxSeekbar sbDoubleColor1;

    @NonNull
    public final BoxSeekbar sbDoubleColor2;

    @NonNull
    public final BoxSeekbar sbGravity;

    /**
     * sbRadius is found by R.id.sbRadius and its label by R.id.tvRadius; the two lookups are
     * independent.
     */
    @NonNull
    public final BoxSeekbar sbRadius;

    @NonNull
    public final BoxSeekbar sbSingleColor;

    /**
     * sbViscosity's matching label field is tvVicosity, spelled as its resource ID
     * R.id.tvVicosity.
     */
    @NonNull
    public final BoxSeekbar sbViscosity;

    @NonNull
    public final BoxSeekbar sbVorticity;

    /**
     * Looked up by R.id.scroll_view, the underscore form of the ID.
     */
    @NonNull
    public final ScrollView scrollView;

    /**
     * First of six ToggleSwitch fields, from swAuto to swSunrays. Each must resolve to that custom
     * class, or bind throws ClassCastException.
     */
    @NonNull
    public final ToggleSwitch swAuto;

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

    /**
     * The thirteen TextView fields starting with tv are the last lookups in bind. A missing one is
     * reported only after every earlier lookup has succeeded.
     */
    @NonNull
    public final TextView tvColorfulTitle;

    @NonNull
    public final TextView tvDissipation;

    @NonNull
    public final TextView tvDoubleColor1;

    @NonNull
    public final TextView tvDoubleColor1Title;

    @NonNull
    public final TextView tvDoubleColor2;

    @NonNull
    public final TextView tvDoubleColor2Title;

    @NonNull
    public final TextView tvGravity;

    @NonNull
    public final TextView tvRadius;

    @NonNull
    public final TextView tvSingleColor;

    @NonNull
    public final TextView tvSingleColorTitle;

    /**
     * Field and resource ID share the spelling tvVicosity, so a rename has to change both
     * together.
     */
    @NonNull
    public final TextView tvVicosity;

    @NonNull
    public final TextView tvVorticity;

    /**
     * Last field and last lookup in bind. Its ID is reported only when every other required view
     * is present.
     */
    @NonNull
    public final TextView tvVorticityLabel;

    public CustomActivityBinding(@NonNull ConstraintLayout rootView, @NonNull MySmallNativeView banner,
            @NonNull ImageView btnBack, @NonNull ImageView btnClose, @NonNull ImageView btnConfig,
            @NonNull TextView btnMaterialHoney, @NonNull TextView btnMaterialMercury,
            @NonNull TextView btnMaterialWater, @NonNull CardView btnPickColor,
            @NonNull CardView btnPickImage, @NonNull TextView btnSubText, @NonNull TextView btnText,
            @NonNull Button btnWallpaper, @NonNull CardView cardViewBackgroundColor,
            @NonNull CardView cardViewColor, @NonNull NeonButton colorPalette,
            @NonNull ConstraintLayout configView, @NonNull FrameLayout container,
            @NonNull CustomTextViewsView customText, @NonNull CardView cvContainer,
            @NonNull GridLayout gridView, @NonNull GridLayout gridViewColor,
            @NonNull AppCompatImageView imgBackground, @NonNull CropBackgroundBinding layoutCrop,
            @NonNull TextEditBinding layoutTextEdit, @NonNull LinearLayout lnBottomButton,
            @NonNull LinearLayout lnConfig, @NonNull LinearLayout lnDoubleColor1,
            @NonNull LinearLayout lnDoubleColor2, @NonNull LinearLayout lnSingleColor,
            @NonNull ViewPagerArrowIndicator pagerArrowBackground,
            @NonNull ViewPagerArrowIndicator pagerArrowColor,
            @NonNull ViewPagerArrowIndicator pagerArrowLongPress,
            @NonNull ViewPagerArrowIndicator pagerArrowQuality,
            @NonNull ViewPagerArrowIndicator pagerArrowSim, @NonNull ViewPager2 pagerBackground,
            @NonNull ViewPager2 pagerColor, @NonNull ViewPager2 pagerLongPress,
            @NonNull ViewPager2 pagerQuality, @NonNull ViewPager2 pagerSim,
            @NonNull BoxSeekbar sbDissipation, @NonNull BoxSeekbar sbDoubleColor1,
            @NonNull BoxSeekbar sbDoubleColor2, @NonNull BoxSeekbar sbGravity,
            @NonNull BoxSeekbar sbRadius, @NonNull BoxSeekbar sbSingleColor,
            @NonNull BoxSeekbar sbViscosity, @NonNull BoxSeekbar sbVorticity,
            @NonNull ScrollView scrollView, @NonNull ToggleSwitch swAuto,
            @NonNull ToggleSwitch swBeat, @NonNull ToggleSwitch swBloom,
            @NonNull ToggleSwitch swColorful, @NonNull ToggleSwitch swStars,
            @NonNull ToggleSwitch swSunrays, @NonNull TextView tvColorfulTitle,
            @NonNull TextView tvDissipation, @NonNull TextView tvDoubleColor1,
            @NonNull TextView tvDoubleColor1Title, @NonNull TextView tvDoubleColor2,
            @NonNull TextView tvDoubleColor2Title, @NonNull TextView tvGravity,
            @NonNull TextView tvRadius, @NonNull TextView tvSingleColor,
            @NonNull TextView tvSingleColorTitle, @NonNull TextView tvVicosity,
            @NonNull TextView tvVorticity, @NonNull TextView tvVorticityLabel) {
        // Plain reference copies: the views stay in their parent hierarchy, and this object never
        // detaches or releases them.
        this.rootView = rootView;
        this.banner = banner;
        this.btnBack = btnBack;
        this.btnClose = btnClose;
        this.btnConfig = btnConfig;
        this.btnMaterialHoney = btnMaterialHoney;
        this.btnMaterialMercury = btnMaterialMercury;
        this.btnMaterialWater = btnMaterialWater;
        this.btnPickColor = btnPickColor;
        this.btnPickImage = btnPickImage;
        this.btnSubText = btnSubText;
        this.btnText = btnText;
        this.btnWallpaper = btnWallpaper;
        this.cardViewBackgroundColor = cardViewBackgroundColor;
        this.cardViewColor = cardViewColor;
        this.colorPalette = colorPalette;
        this.configView = configView;
        this.container = container;
        this.customText = customText;
        this.cvContainer = cvContainer;
        this.gridView = gridView;
        this.gridViewColor = gridViewColor;
        this.imgBackground = imgBackground;
        this.layoutCrop = layoutCrop;
        this.layoutTextEdit = layoutTextEdit;
        this.lnBottomButton = lnBottomButton;
        this.lnConfig = lnConfig;
        this.lnDoubleColor1 = lnDoubleColor1;
        this.lnDoubleColor2 = lnDoubleColor2;
        this.lnSingleColor = lnSingleColor;
        this.pagerArrowBackground = pagerArrowBackground;
        this.pagerArrowColor = pagerArrowColor;
        this.pagerArrowLongPress = pagerArrowLongPress;
        this.pagerArrowQuality = pagerArrowQuality;
        this.pagerArrowSim = pagerArrowSim;
        this.pagerBackground = pagerBackground;
        this.pagerColor = pagerColor;
        this.pagerLongPress = pagerLongPress;
        this.pagerQuality = pagerQuality;
        this.pagerSim = pagerSim;
        this.sbDissipation = sbDissipation;
        this.sbDoubleColor1 = sbDoubleColor1;
        this.sbDoubleColor2 = sbDoubleColor2;
        this.sbGravity = sbGravity;
        this.sbRadius = sbRadius;
        this.sbSingleColor = sbSingleColor;
        this.sbViscosity = sbViscosity;
        this.sbVorticity = sbVorticity;
        this.scrollView = scrollView;
        this.swAuto = swAuto;
        this.swBeat = swBeat;
        this.swBloom = swBloom;
        this.swColorful = swColorful;
        this.swStars = swStars;
        this.swSunrays = swSunrays;
        this.tvColorfulTitle = tvColorfulTitle;
        this.tvDissipation = tvDissipation;
        this.tvDoubleColor1 = tvDoubleColor1;
        this.tvDoubleColor1Title = tvDoubleColor1Title;
        this.tvDoubleColor2 = tvDoubleColor2;
        this.tvDoubleColor2Title = tvDoubleColor2Title;
        this.tvGravity = tvGravity;
        this.tvRadius = tvRadius;
        this.tvSingleColor = tvSingleColor;
        this.tvSingleColorTitle = tvSingleColorTitle;
        this.tvVicosity = tvVicosity;
        this.tvVorticity = tvVorticity;
        this.tvVorticityLabel = tvVorticityLabel;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        // Returns the stored rootView, the object passed to bind. On the inflate path, it is also
        // the view added to parent when attachToParent was true.
        return rootView;
    }

    /**
     * Inflates with no parent and no attaching. With a null parent, LayoutInflater ignores the
     * root's layout_ attributes, so when the root is added elsewhere later it uses the caller's
     * params or the container's defaults.
     */
    @NonNull
    public static CustomActivityBinding inflate(@NonNull LayoutInflater inflater) {
        // Same as calling the three-argument overload with a null parent and false, so the
        // null-parent case of that overload never dereferences parent.
        return inflate(inflater, null, false);
    }

    /**
     * Always inflates with attachToRoot false and attaches by hand afterwards. Passing parent
     * still lets LayoutInflater build LayoutParams of the parent's type from the root's layout_
     * attributes, and the later addView keeps them. When attachToParent is true, parent must be
     * non-null, because addView is called on it.
     */
    @NonNull
    public static CustomActivityBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Since attachToRoot is false, this returns the layout's own root, not parent, and that
        // root is what bind needs.
        View root = inflater.inflate(R.layout.activity_custom, parent, false);
        if (attachToParent) {
            // Appends root as parent's last child before bind runs. If a required view is missing,
            // bind throws with the root already left inside parent.
            parent.addView(root);
        }
        // Any exception from bind reaches the caller of inflate unchanged, and no binding is
        // returned.
        return bind(root);
    }

    /**
     * Works on any view tree, not only one built by inflate, as long as the root is a
     * ConstraintLayout holding every required ID. Example: if btnBack and tvGravity are both
     * absent, banner is found, btnBack's lookup returns null, the block is left with id equal to
     * R.id.btnBack, and only btnBack is named; tvGravity is never searched.
     */
    @NonNull
    public static CustomActivityBinding bind(@NonNull View rootView) {
        // Every child view is required; the first missing one ends in a NullPointerException naming its ID.
        int id;
        // Every failed lookup breaks out of this labeled block and skips the return, so the throw
        // after it runs only on failure. id then still holds the constant set just before the
        // failed lookup. Setting id after a lookup instead of before it would report the previous
        // ID.
        missingId: {
            id = R.id.banner;
            // findChildViewById looks among rootView's descendants. Its generic result is cast to
            // the declared type on assignment, so a view with the right ID but the wrong class
            // throws ClassCastException here instead of taking the missing-ID path.
            MySmallNativeView banner = ViewBindings.findChildViewById(rootView, id);
            if (banner == null) {
                break missingId;
            }

            id = R.id.btnBack;
            ImageView btnBack = ViewBindings.findChildViewById(rootView, id);
            if (btnBack == null) {
                break missingId;
            }

            id = R.id.btnClose;
            ImageView btnClose = ViewBindings.findChildViewById(rootView, id);
            if (btnClose == null) {
                break missingId;
            }

            id = R.id.btnConfig;
            ImageView btnConfig = ViewBindings.findChildViewById(rootView, id);
            if (btnConfig == null) {
                break missingId;
            }

            id = R.id.btnMaterialHoney;
            TextView btnMaterialHoney = ViewBindings.findChildViewById(rootView, id);
            if (btnMaterialHoney == null) {
                break missingId;
            }

            id = R.id.btnMaterialMercury;
            TextView btnMaterialMercury = ViewBindings.findChildViewById(rootView, id);
            if (btnMaterialMercury == null) {
                break missingId;
            }

            id = R.id.btnMaterialWater;
            TextView btnMaterialWater = ViewBindings.findChildViewById(rootView, id);
            if (btnMaterialWater == null) {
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

            id = R.id.btnSubText;
            TextView btnSubText = ViewBindings.findChildViewById(rootView, id);
            if (btnSubText == null) {
                break missingId;
            }

            id = R.id.btnText;
            TextView btnText = ViewBindings.findChildViewById(rootView, id);
            if (btnText == null) {
                break missingId;
            }

            // btnWallpaper must resolve to a Button. A plain TextView under this ID fails the cast
            // even though Button extends TextView.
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

            id = R.id.cardViewColor;
            CardView cardViewColor = ViewBindings.findChildViewById(rootView, id);
            if (cardViewColor == null) {
                break missingId;
            }

            id = R.id.colorPalette;
            NeonButton colorPalette = ViewBindings.findChildViewById(rootView, id);
            if (colorPalette == null) {
                break missingId;
            }

            id = R.id.configView;
            ConstraintLayout configView = ViewBindings.findChildViewById(rootView, id);
            if (configView == null) {
                break missingId;
            }

            id = R.id.container;
            FrameLayout container = ViewBindings.findChildViewById(rootView, id);
            if (container == null) {
                break missingId;
            }

            // The ID constant is custom_text while the local and field are customText. Search the
            // layout for the underscore form.
            id = R.id.custom_text;
            CustomTextViewsView customText = ViewBindings.findChildViewById(rootView, id);
            if (customText == null) {
                break missingId;
            }

            id = R.id.cv_container;
            CardView cvContainer = ViewBindings.findChildViewById(rootView, id);
            if (cvContainer == null) {
                break missingId;
            }

            id = R.id.gridView;
            GridLayout gridView = ViewBindings.findChildViewById(rootView, id);
            if (gridView == null) {
                break missingId;
            }

            id = R.id.gridViewColor;
            GridLayout gridViewColor = ViewBindings.findChildViewById(rootView, id);
            if (gridViewColor == null) {
                break missingId;
            }

            // Constant img_background maps to the local imgBackground. Its class must be
            // AppCompatImageView or a subclass of it.
            id = R.id.img_background;
            AppCompatImageView imgBackground = ViewBindings.findChildViewById(rootView, id);
            if (imgBackground == null) {
                break missingId;
            }

            id = R.id.layoutCrop;
            // Kept as a plain View because only the nested binding built from it is stored. Its
            // class is not checked here.
            View layoutCrop = ViewBindings.findChildViewById(rootView, id);
            if (layoutCrop == null) {
                break missingId;
            }
            // The nested bind runs at once, before the remaining lookups. Anything it throws
            // leaves this method directly instead of going through missingId, so id plays no part
            // in that error.
            CropBackgroundBinding binding__layoutCrop = CropBackgroundBinding.bind(layoutCrop);

            id = R.id.layoutTextEdit;
            View layoutTextEdit = ViewBindings.findChildViewById(rootView, id);
            if (layoutTextEdit == null) {
                break missingId;
            }
            // Same pattern as layoutCrop: if this nested bind throws, it ends bind at once, even
            // when later views here are also missing.
            TextEditBinding binding__layoutTextEdit = TextEditBinding.bind(layoutTextEdit);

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

            id = R.id.lnDoubleColor1;
            LinearLayout lnDoubleColor1 = ViewBindings.findChildViewById(rootView, id);
            if (lnDoubleColor1 == null) {
                break missingId;
            }

            id = R.id.lnDoubleColor2;
            LinearLayout lnDoubleColor2 = ViewBindings.findChildViewById(rootView, id);
            if (lnDoubleColor2 == null) {
                break missingId;
            }

            id = R.id.lnSingleColor;
            LinearLayout lnSingleColor = ViewBindings.findChildViewById(rootView, id);
            if (lnSingleColor == null) {
                break missingId;
            }

            // Arrow indicators are looked up before their pagers. A layout missing both an
            // indicator and its pager reports the indicator.
            id = R.id.pagerArrowBackground;
            ViewPagerArrowIndicator pagerArrowBackground = ViewBindings.findChildViewById(rootView, id);
            if (pagerArrowBackground == null) {
                break missingId;
            }

            id = R.id.pagerArrowColor;
            ViewPagerArrowIndicator pagerArrowColor = ViewBindings.findChildViewById(rootView, id);
            if (pagerArrowColor == null) {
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

            // Pager lookups follow all five indicators, in the same suffix order: Background,
            // Color, LongPress, Quality, Sim.
            id = R.id.pagerBackground;
            ViewPager2 pagerBackground = ViewBindings.findChildViewById(rootView, id);
            if (pagerBackground == null) {
                break missingId;
            }

            id = R.id.pagerColor;
            ViewPager2 pagerColor = ViewBindings.findChildViewById(rootView, id);
            if (pagerColor == null) {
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

            // The seekbar lookups run in alphabetical order of ID, which decides which seekbar is
            // named when several are absent.
            id = R.id.sbDissipation;
            BoxSeekbar sbDissipation = ViewBindings.findChildViewById(rootView, id);
            if (sbDissipation == null) {
                break missingId;
            }

            id = R.id.sbDoubleColor1;
            BoxSeekbar sbDoubleColor1 = ViewBindings.findChildViewById(rootView, id);
            if (sbDoubleColor1 == null) {
                break missingId;
            }

            id = R.id.sbDoubleColor2;
            BoxSeekbar sbDoubleColor2 = ViewBindings.findChildViewById(rootView, id);
            if (sbDoubleColor2 == null) {
                break missingId;
            }

            id = R.id.sbGravity;
            BoxSeekbar sbGravity = ViewBindings.findChildViewById(rootView, id);
            if (sbGravity == null) {
                break missingId;
            }

            id = R.id.sbRadius;
            BoxSeekbar sbRadius = ViewBindings.findChildViewById(rootView, id);
            if (sbRadius == null) {
                break missingId;
            }

            id = R.id.sbSingleColor;
            BoxSeekbar sbSingleColor = ViewBindings.findChildViewById(rootView, id);
            if (sbSingleColor == null) {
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

            // Constant scroll_view maps to the local scrollView, the only ScrollView required
            // here.
            id = R.id.scroll_view;
            ScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
            if (scrollView == null) {
                break missingId;
            }

            // The six switch lookups follow the scroll view, so a missing switch is reported only
            // if every earlier view is present.
            id = R.id.swAuto;
            ToggleSwitch swAuto = ViewBindings.findChildViewById(rootView, id);
            if (swAuto == null) {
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

            id = R.id.tvColorfulTitle;
            TextView tvColorfulTitle = ViewBindings.findChildViewById(rootView, id);
            if (tvColorfulTitle == null) {
                break missingId;
            }

            id = R.id.tvDissipation;
            TextView tvDissipation = ViewBindings.findChildViewById(rootView, id);
            if (tvDissipation == null) {
                break missingId;
            }

            id = R.id.tvDoubleColor1;
            TextView tvDoubleColor1 = ViewBindings.findChildViewById(rootView, id);
            if (tvDoubleColor1 == null) {
                break missingId;
            }

            id = R.id.tvDoubleColor1Title;
            TextView tvDoubleColor1Title = ViewBindings.findChildViewById(rootView, id);
            if (tvDoubleColor1Title == null) {
                break missingId;
            }

            id = R.id.tvDoubleColor2;
            TextView tvDoubleColor2 = ViewBindings.findChildViewById(rootView, id);
            if (tvDoubleColor2 == null) {
                break missingId;
            }

            id = R.id.tvDoubleColor2Title;
            TextView tvDoubleColor2Title = ViewBindings.findChildViewById(rootView, id);
            if (tvDoubleColor2Title == null) {
                break missingId;
            }

            id = R.id.tvGravity;
            TextView tvGravity = ViewBindings.findChildViewById(rootView, id);
            if (tvGravity == null) {
                break missingId;
            }

            id = R.id.tvRadius;
            TextView tvRadius = ViewBindings.findChildViewById(rootView, id);
            if (tvRadius == null) {
                break missingId;
            }

            id = R.id.tvSingleColor;
            TextView tvSingleColor = ViewBindings.findChildViewById(rootView, id);
            if (tvSingleColor == null) {
                break missingId;
            }

            id = R.id.tvSingleColorTitle;
            TextView tvSingleColorTitle = ViewBindings.findChildViewById(rootView, id);
            if (tvSingleColorTitle == null) {
                break missingId;
            }

            // The ID constant is spelled tvVicosity, matching the field. The seekbar it sits next
            // to in field order uses sbViscosity.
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

            // Final lookup. If it succeeds, the block reaches its return and the throw below is
            // skipped.
            id = R.id.tvVorticityLabel;
            TextView tvVorticityLabel = ViewBindings.findChildViewById(rootView, id);
            if (tvVorticityLabel == null) {
                break missingId;
            }

            // Reached only when all 67 lookups succeed, with the two nested bindings passed in
            // place of their included views. The ConstraintLayout cast happens only now, so a
            // wrongly typed root throws ClassCastException, not the missing-view exception.
            return new CustomActivityBinding((ConstraintLayout) rootView, banner, btnBack, btnClose,
                    btnConfig, btnMaterialHoney, btnMaterialMercury, btnMaterialWater, btnPickColor,
                    btnPickImage, btnSubText, btnText, btnWallpaper, cardViewBackgroundColor,
                    cardViewColor, colorPalette, configView, container, customText, cvContainer,
                    gridView, gridViewColor, imgBackground, binding__layoutCrop,
                    binding__layoutTextEdit, lnBottomButton, lnConfig, lnDoubleColor1,
                    lnDoubleColor2, lnSingleColor, pagerArrowBackground, pagerArrowColor,
                    pagerArrowLongPress, pagerArrowQuality, pagerArrowSim, pagerBackground,
                    pagerColor, pagerLongPress, pagerQuality, pagerSim, sbDissipation,
                    sbDoubleColor1, sbDoubleColor2, sbGravity, sbRadius, sbSingleColor,
                    sbViscosity, sbVorticity, scrollView, swAuto, swBeat, swBloom, swColorful,
                    swStars, swSunrays, tvColorfulTitle, tvDissipation, tvDoubleColor1,
                    tvDoubleColor1Title, tvDoubleColor2, tvDoubleColor2Title, tvGravity, tvRadius,
                    tvSingleColor, tvSingleColorTitle, tvVicosity, tvVorticity, tvVorticityLabel);
        }
        // getResourceName turns the int into its package:type/entry form, for example a name
        // ending in id/btnBack. The message therefore names the layout entry instead of a raw
        // number.
        String missingId = rootView.getResources().getResourceName(id);
        // The message is the fixed prefix followed by that resource name. No binding object exists
        // on this path, so nothing partly built reaches the caller.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
