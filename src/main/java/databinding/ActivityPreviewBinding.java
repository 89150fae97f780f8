// View binding of R.layout.activity_preview, as the Android view-binding generator writes it.
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.lanbenix.fluidwallpaper.R;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.lanbenix.lededge.view.EdgeLightView;

/**
 * Maps the views of the activity_preview layout to typed, final fields, so callers reach each
 * control without doing their own id lookups. Instances come only from bind. bind can be called
 * directly on a tree that is already inflated, or through the two inflate overloads, which inflate
 * R.layout.activity_preview and hand the new root to bind. bind looks up every required id beneath
 * the root and throws on the first one that is absent. It then passes all views by position to the
 * private constructor, which stores them, and the fields never change after that. getRoot returns
 * the root LinearLayout, which is the same object held in contentLayout.
 */
public final class ActivityPreviewBinding implements ViewBinding {
    /**
     * Holds the root of the bound tree and is returned by getRoot. bind passes the same cast
     * reference here and to contentLayout, so a change made through either field acts on one view.
     */
    @NonNull
    private final LinearLayout rootView;
    /**
     * Not looked up by id. bind casts the root itself to LinearLayout and passes it here, so
     * contentLayout and getRoot() are the same object for every binding bind builds.
     */
    @NonNull
    public final LinearLayout contentLayout;
    /**
     * Filled from R.id.btnBack, which is the first id bind checks. If the layout lacks this id
     * along with others, the error names btnBack.
     */
    @NonNull
    public final ImageView btnBack;
    @NonNull
    public final ImageView ivTitleIcon;
    /**
     * Declared as EdgeLightView, so the view carrying R.id.previewView must be that class or a
     * subclass. The generic lookup result is cast on assignment in bind, and any other View type
     * there throws ClassCastException.
     */
    @NonNull
    public final EdgeLightView previewView;
    @NonNull
    public final ImageView ivEdgeIcon;
    /**
     * The SeekBar and TextView fields below come in pairs that share a suffix, such as Speed, Size
     * and CornerTop. Each field is filled from its own id, and this class does not link one to the
     * other, so any syncing between a bar and its text is done by the caller.
     */
    @NonNull
    public final SeekBar sbSpeed;
    @NonNull
    public final TextView tvSpeed;
    @NonNull
    public final SeekBar sbSize;
    @NonNull
    public final TextView tvSize;
    @NonNull
    public final SeekBar sbCornerTop;
    @NonNull
    public final TextView tvCornerTop;
    @NonNull
    public final SeekBar sbCornerBottom;
    @NonNull
    public final TextView tvCornerBottom;
    /**
     * rgMode and the three rbMode buttons are separate lookups. The binding does not check how the
     * buttons sit in the tree; it only requires each id to exist somewhere beneath the root.
     */
    @NonNull
    public final RadioGroup rgMode;
    @NonNull
    public final RadioButton rbMode0;
    @NonNull
    public final RadioButton rbMode1;
    @NonNull
    public final RadioButton rbMode2;
    /**
     * rgBorderMode, rbGradientMode and rbSolidMode are bound independently. Checking or reading
     * them goes through the RadioGroup and RadioButton APIs directly, because this class adds no
     * behaviour.
     */
    @NonNull
    public final RadioGroup rgBorderMode;
    @NonNull
    public final RadioButton rbGradientMode;
    @NonNull
    public final RadioButton rbSolidMode;
    /**
     * layoutGradientOptions and layoutSolidColors are bound whatever their visibility. A view set
     * to GONE is still found by id, so only the presence of the id decides whether bind succeeds.
     */
    @NonNull
    public final LinearLayout layoutGradientOptions;
    /**
     * Typed as CheckBox, so the view with R.id.cbGradient must be a CheckBox or a subclass, or the
     * assignment in bind throws ClassCastException.
     */
    @NonNull
    public final CheckBox cbGradient;
    @NonNull
    public final LinearLayout layoutSolidColors;
    /**
     * The colour buttons are split across two RadioGroup fields, rgBorderColors1 and
     * rgBorderColors2, with four buttons listed after each. All ten ids are required.
     */
    @NonNull
    public final RadioGroup rgBorderColors1;
    @NonNull
    public final RadioButton rbRed;
    @NonNull
    public final RadioButton rbOrange;
    @NonNull
    public final RadioButton rbYellow;
    @NonNull
    public final RadioButton rbGreen;
    @NonNull
    public final RadioGroup rgBorderColors2;
    @NonNull
    public final RadioButton rbPurple;
    @NonNull
    public final RadioButton rbCyan;
    @NonNull
    public final RadioButton rbBlue;
    @NonNull
    public final RadioButton rbPink;
    /**
     * Typed as android.widget.Switch, so the view with R.id.swNotch must be that class or a
     * subclass. A switch widget from another library that does not extend it fails the cast in
     * bind.
     */
    @NonNull
    public final Switch swNotch;
    /**
     * Notch container and its SeekBar/TextView pairs for top, bottom, height and the two radii.
     * Each is required, even if the container is hidden at runtime.
     */
    @NonNull
    public final LinearLayout layoutNotch;
    @NonNull
    public final SeekBar sbNotchTop;
    @NonNull
    public final TextView tvNotchTop;
    @NonNull
    public final SeekBar sbNotchBottom;
    @NonNull
    public final TextView tvNotchBottom;
    @NonNull
    public final SeekBar sbNotchHeight;
    @NonNull
    public final TextView tvNotchHeight;
    @NonNull
    public final SeekBar sbNotchRadiusTop;
    @NonNull
    public final TextView tvNotchRadiusTop;
    @NonNull
    public final SeekBar sbNotchRadiusBottom;
    @NonNull
    public final TextView tvNotchRadiusBottom;
    /**
     * swHole follows the same Switch type rule as swNotch. layoutHole and the hole controls after
     * it are each required.
     */
    @NonNull
    public final Switch swHole;
    @NonNull
    public final LinearLayout layoutHole;
    @NonNull
    public final TextView tvHoleShape;
    /**
     * rbHoleCircle and rbHoleRound are bound as individual RadioButtons, by id, like every other
     * view here.
     */
    @NonNull
    public final RadioButton rbHoleCircle;
    @NonNull
    public final RadioButton rbHoleRound;
    @NonNull
    public final SeekBar sbHoleX;
    @NonNull
    public final TextView tvHoleX;
    @NonNull
    public final SeekBar sbHoleY;
    @NonNull
    public final TextView tvHoleY;
    @NonNull
    public final SeekBar sbHoleRadiusX;
    @NonNull
    public final TextView tvHoleRadiusX;
    /**
     * layoutHoleRoundOptions wraps the radius-Y controls in the layout, but bind finds
     * sbHoleRadiusY and tvHoleRadiusY directly from the root, not through this container.
     */
    @NonNull
    public final LinearLayout layoutHoleRoundOptions;
    @NonNull
    public final SeekBar sbHoleRadiusY;
    @NonNull
    public final TextView tvHoleRadiusY;
    /**
     * A title TextView is bound here as well as the value text, so callers can change the label as
     * well as the number.
     */
    @NonNull
    public final TextView tvHoleCornerTitle;
    @NonNull
    public final SeekBar sbHoleCorner;
    @NonNull
    public final TextView tvHoleCorner;
    /**
     * swInfinity, layoutInfinity and the controls that follow mirror the notch and hole sections.
     * Each field is required.
     */
    @NonNull
    public final Switch swInfinity;
    @NonNull
    public final LinearLayout layoutInfinity;
    @NonNull
    public final RadioButton rbInfinityU;
    @NonNull
    public final RadioButton rbInfinityV;
    @NonNull
    public final SeekBar sbInfinityWidth;
    @NonNull
    public final TextView tvInfinityWidth;
    @NonNull
    public final SeekBar sbInfinityHeight;
    @NonNull
    public final TextView tvInfinityHeight;
    @NonNull
    public final SeekBar sbInfinityRadiusTop;
    @NonNull
    public final TextView tvInfinityRadiusTop;
    /**
     * A second title TextView, like tvHoleCornerTitle, bound separately from
     * tvInfinityRadiusBottom.
     */
    @NonNull
    public final TextView tvInfinityRadiusBottomTitle;
    @NonNull
    public final SeekBar sbInfinityRadiusBottom;
    @NonNull
    public final TextView tvInfinityRadiusBottom;
    @NonNull
    public final ImageView ivShapeIcon;
    /**
     * Both RecyclerViews are only found here. This class sets no adapter or layout manager on
     * them, so callers configure them before they can show items.
     */
    @NonNull
    public final RecyclerView rvCategories;
    @NonNull
    public final RecyclerView rvIcons;
    /**
     * Last field, and the last id bind checks. Adding a view means a new field, a constructor
     * parameter, an assignment, a lookup in bind and an argument in the final call, each in
     * matching order.
     */
    @NonNull
    public final LinearLayout layoutText;

    /**
     * Private, so bind is the only way to build a binding, and that keeps every field non-null.
     * Arguments are positional and many share a type. Swapping two of them, for example sbSpeed
     * and sbSize (both SeekBar), still compiles and silently wires the wrong views. The order here
     * must match the argument order in bind's return statement.
     */
    private ActivityPreviewBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout contentLayout, @NonNull ImageView btnBack, @NonNull ImageView ivTitleIcon, @NonNull EdgeLightView previewView, @NonNull ImageView ivEdgeIcon, @NonNull SeekBar sbSpeed, @NonNull TextView tvSpeed, @NonNull SeekBar sbSize, @NonNull TextView tvSize, @NonNull SeekBar sbCornerTop, @NonNull TextView tvCornerTop, @NonNull SeekBar sbCornerBottom, @NonNull TextView tvCornerBottom, @NonNull RadioGroup rgMode, @NonNull RadioButton rbMode0, @NonNull RadioButton rbMode1, @NonNull RadioButton rbMode2, @NonNull RadioGroup rgBorderMode, @NonNull RadioButton rbGradientMode, @NonNull RadioButton rbSolidMode, @NonNull LinearLayout layoutGradientOptions, @NonNull CheckBox cbGradient, @NonNull LinearLayout layoutSolidColors, @NonNull RadioGroup rgBorderColors1, @NonNull RadioButton rbRed, @NonNull RadioButton rbOrange, @NonNull RadioButton rbYellow, @NonNull RadioButton rbGreen, @NonNull RadioGroup rgBorderColors2, @NonNull RadioButton rbPurple, @NonNull RadioButton rbCyan, @NonNull RadioButton rbBlue, @NonNull RadioButton rbPink, @NonNull Switch swNotch, @NonNull LinearLayout layoutNotch, @NonNull SeekBar sbNotchTop, @NonNull TextView tvNotchTop, @NonNull SeekBar sbNotchBottom, @NonNull TextView tvNotchBottom, @NonNull SeekBar sbNotchHeight, @NonNull TextView tvNotchHeight, @NonNull SeekBar sbNotchRadiusTop, @NonNull TextView tvNotchRadiusTop, @NonNull SeekBar sbNotchRadiusBottom, @NonNull TextView tvNotchRadiusBottom, @NonNull Switch swHole, @NonNull LinearLayout layoutHole, @NonNull TextView tvHoleShape, @NonNull RadioButton rbHoleCircle, @NonNull RadioButton rbHoleRound, @NonNull SeekBar sbHoleX, @NonNull TextView tvHoleX, @NonNull SeekBar sbHoleY, @NonNull TextView tvHoleY, @NonNull SeekBar sbHoleRadiusX, @NonNull TextView tvHoleRadiusX, @NonNull LinearLayout layoutHoleRoundOptions, @NonNull SeekBar sbHoleRadiusY, @NonNull TextView tvHoleRadiusY, @NonNull TextView tvHoleCornerTitle, @NonNull SeekBar sbHoleCorner, @NonNull TextView tvHoleCorner, @NonNull Switch swInfinity, @NonNull LinearLayout layoutInfinity, @NonNull RadioButton rbInfinityU, @NonNull RadioButton rbInfinityV, @NonNull SeekBar sbInfinityWidth, @NonNull TextView tvInfinityWidth, @NonNull SeekBar sbInfinityHeight, @NonNull TextView tvInfinityHeight, @NonNull SeekBar sbInfinityRadiusTop, @NonNull TextView tvInfinityRadiusTop, @NonNull TextView tvInfinityRadiusBottomTitle, @NonNull SeekBar sbInfinityRadiusBottom, @NonNull TextView tvInfinityRadiusBottom, @NonNull ImageView ivShapeIcon, @NonNull RecyclerView rvCategories, @NonNull RecyclerView rvIcons, @NonNull LinearLayout layoutText) {
        this.rootView = rootView;
        // Receives the same reference as rootView, because bind passes the root for both
        // parameters.
        this.contentLayout = contentLayout;
        this.btnBack = btnBack;
        this.ivTitleIcon = ivTitleIcon;
        // previewView is the only field of the custom EdgeLightView type. All other fields are
        // platform or RecyclerView widgets.
        this.previewView = previewView;
        this.ivEdgeIcon = ivEdgeIcon;
        this.sbSpeed = sbSpeed;
        this.tvSpeed = tvSpeed;
        this.sbSize = sbSize;
        this.tvSize = tvSize;
        this.sbCornerTop = sbCornerTop;
        this.tvCornerTop = tvCornerTop;
        this.sbCornerBottom = sbCornerBottom;
        this.tvCornerBottom = tvCornerBottom;
        this.rgMode = rgMode;
        this.rbMode0 = rbMode0;
        this.rbMode1 = rbMode1;
        this.rbMode2 = rbMode2;
        this.rgBorderMode = rgBorderMode;
        this.rbGradientMode = rbGradientMode;
        this.rbSolidMode = rbSolidMode;
        this.layoutGradientOptions = layoutGradientOptions;
        this.cbGradient = cbGradient;
        this.layoutSolidColors = layoutSolidColors;
        this.rgBorderColors1 = rgBorderColors1;
        this.rbRed = rbRed;
        this.rbOrange = rbOrange;
        this.rbYellow = rbYellow;
        this.rbGreen = rbGreen;
        this.rgBorderColors2 = rgBorderColors2;
        this.rbPurple = rbPurple;
        this.rbCyan = rbCyan;
        this.rbBlue = rbBlue;
        this.rbPink = rbPink;
        this.swNotch = swNotch;
        this.layoutNotch = layoutNotch;
        this.sbNotchTop = sbNotchTop;
        this.tvNotchTop = tvNotchTop;
        this.sbNotchBottom = sbNotchBottom;
        this.tvNotchBottom = tvNotchBottom;
        this.sbNotchHeight = sbNotchHeight;
        this.tvNotchHeight = tvNotchHeight;
        this.sbNotchRadiusTop = sbNotchRadiusTop;
        this.tvNotchRadiusTop = tvNotchRadiusTop;
        this.sbNotchRadiusBottom = sbNotchRadiusBottom;
        this.tvNotchRadiusBottom = tvNotchRadiusBottom;
        this.swHole = swHole;
        this.layoutHole = layoutHole;
        this.tvHoleShape = tvHoleShape;
        this.rbHoleCircle = rbHoleCircle;
        this.rbHoleRound = rbHoleRound;
        this.sbHoleX = sbHoleX;
        this.tvHoleX = tvHoleX;
        this.sbHoleY = sbHoleY;
        this.tvHoleY = tvHoleY;
        this.sbHoleRadiusX = sbHoleRadiusX;
        this.tvHoleRadiusX = tvHoleRadiusX;
        this.layoutHoleRoundOptions = layoutHoleRoundOptions;
        this.sbHoleRadiusY = sbHoleRadiusY;
        this.tvHoleRadiusY = tvHoleRadiusY;
        this.tvHoleCornerTitle = tvHoleCornerTitle;
        this.sbHoleCorner = sbHoleCorner;
        this.tvHoleCorner = tvHoleCorner;
        this.swInfinity = swInfinity;
        this.layoutInfinity = layoutInfinity;
        this.rbInfinityU = rbInfinityU;
        this.rbInfinityV = rbInfinityV;
        this.sbInfinityWidth = sbInfinityWidth;
        this.tvInfinityWidth = tvInfinityWidth;
        this.sbInfinityHeight = sbInfinityHeight;
        this.tvInfinityHeight = tvInfinityHeight;
        this.sbInfinityRadiusTop = sbInfinityRadiusTop;
        this.tvInfinityRadiusTop = tvInfinityRadiusTop;
        this.tvInfinityRadiusBottomTitle = tvInfinityRadiusBottomTitle;
        this.sbInfinityRadiusBottom = sbInfinityRadiusBottom;
        this.tvInfinityRadiusBottom = tvInfinityRadiusBottom;
        this.ivShapeIcon = ivShapeIcon;
        // Both RecyclerViews are stored as-is. Any adapter set later lives on the view, not in
        // this binding.
        this.rvCategories = rvCategories;
        this.rvIcons = rvIcons;
        this.layoutText = layoutText;
    }

    /**
     * Narrows the View return type of ViewBinding.getRoot to LinearLayout. The value is the root
     * given to bind, which is the whole bound tree.
     */
    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityPreviewBinding inflate(@NonNull LayoutInflater inflater) {
        // Delegates with a null parent and no attaching. With no parent, LayoutInflater cannot
        // build LayoutParams for the root, so the root's layout_ attributes are dropped. Use the
        // three-argument form when a parent is available.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityPreviewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Always inflates with attachToRoot false. When it attaches, LayoutInflater.inflate
        // returns the parent instead of the new root, and bind needs the inflated root to cast to
        // LinearLayout. Passing parent even without attaching still lets the inflater build
        // LayoutParams for the root from it.
        View root = inflater.inflate(R.layout.activity_preview, parent, false);
        // When attachToParent is true, parent must be non-null. With a null parent, the call below
        // is made on null and throws NullPointerException.
        if (attachToParent) {
            // Attaches the root after inflation, which gives the same result as attachToRoot true
            // while keeping root as the inflated view.
            parent.addView(root);
        }
        // bind runs after attaching. If an id is missing, the exception comes after root has
        // already been added to parent, so the parent keeps a view that has no binding.
        return bind(root);
    }

    /** Throws NullPointerException naming the first missing view. */
    @NonNull
    public static ActivityPreviewBinding bind(@NonNull View rootView) {
        // The root itself becomes contentLayout. This cast runs before any id check, so a root
        // that is not a LinearLayout fails with ClassCastException instead of a missing-view
        // message.
        LinearLayout contentLayout = (LinearLayout) rootView;
        // Every lookup follows the same pattern: find the id beneath rootView, and throw
        // NullPointerException naming the id if it is absent. Checks run in field order. If both
        // btnBack and tvSpeed are missing, the error names btnBack, and adding btnBack shows the
        // tvSpeed error on the next run.
        ImageView btnBack = ViewBindings.findChildViewById(rootView, R.id.btnBack);
        if (btnBack == null) {
            throw new NullPointerException("Missing required view with ID: btnBack");
        }
        ImageView ivTitleIcon = ViewBindings.findChildViewById(rootView, R.id.ivTitleIcon);
        if (ivTitleIcon == null) {
            throw new NullPointerException("Missing required view with ID: ivTitleIcon");
        }
        // The result is assigned to an EdgeLightView variable, so the generic lookup is cast here.
        // A wrong view type at this id throws ClassCastException before the null check runs.
        EdgeLightView previewView = ViewBindings.findChildViewById(rootView, R.id.previewView);
        if (previewView == null) {
            throw new NullPointerException("Missing required view with ID: previewView");
        }
        ImageView ivEdgeIcon = ViewBindings.findChildViewById(rootView, R.id.ivEdgeIcon);
        if (ivEdgeIcon == null) {
            throw new NullPointerException("Missing required view with ID: ivEdgeIcon");
        }
        // If two views beneath the root share an id, the lookup returns whichever one the search
        // reaches first. The binding cannot tell them apart.
        SeekBar sbSpeed = ViewBindings.findChildViewById(rootView, R.id.sbSpeed);
        if (sbSpeed == null) {
            throw new NullPointerException("Missing required view with ID: sbSpeed");
        }
        TextView tvSpeed = ViewBindings.findChildViewById(rootView, R.id.tvSpeed);
        if (tvSpeed == null) {
            throw new NullPointerException("Missing required view with ID: tvSpeed");
        }
        SeekBar sbSize = ViewBindings.findChildViewById(rootView, R.id.sbSize);
        if (sbSize == null) {
            throw new NullPointerException("Missing required view with ID: sbSize");
        }
        TextView tvSize = ViewBindings.findChildViewById(rootView, R.id.tvSize);
        if (tvSize == null) {
            throw new NullPointerException("Missing required view with ID: tvSize");
        }
        SeekBar sbCornerTop = ViewBindings.findChildViewById(rootView, R.id.sbCornerTop);
        if (sbCornerTop == null) {
            throw new NullPointerException("Missing required view with ID: sbCornerTop");
        }
        TextView tvCornerTop = ViewBindings.findChildViewById(rootView, R.id.tvCornerTop);
        if (tvCornerTop == null) {
            throw new NullPointerException("Missing required view with ID: tvCornerTop");
        }
        SeekBar sbCornerBottom = ViewBindings.findChildViewById(rootView, R.id.sbCornerBottom);
        if (sbCornerBottom == null) {
            throw new NullPointerException("Missing required view with ID: sbCornerBottom");
        }
        TextView tvCornerBottom = ViewBindings.findChildViewById(rootView, R.id.tvCornerBottom);
        if (tvCornerBottom == null) {
            throw new NullPointerException("Missing required view with ID: tvCornerBottom");
        }
        // The RadioGroup is found by id like any child. The groups and their buttons are looked up
        // separately, each from rootView.
        RadioGroup rgMode = ViewBindings.findChildViewById(rootView, R.id.rgMode);
        if (rgMode == null) {
            throw new NullPointerException("Missing required view with ID: rgMode");
        }
        RadioButton rbMode0 = ViewBindings.findChildViewById(rootView, R.id.rbMode0);
        if (rbMode0 == null) {
            throw new NullPointerException("Missing required view with ID: rbMode0");
        }
        RadioButton rbMode1 = ViewBindings.findChildViewById(rootView, R.id.rbMode1);
        if (rbMode1 == null) {
            throw new NullPointerException("Missing required view with ID: rbMode1");
        }
        RadioButton rbMode2 = ViewBindings.findChildViewById(rootView, R.id.rbMode2);
        if (rbMode2 == null) {
            throw new NullPointerException("Missing required view with ID: rbMode2");
        }
        RadioGroup rgBorderMode = ViewBindings.findChildViewById(rootView, R.id.rgBorderMode);
        if (rgBorderMode == null) {
            throw new NullPointerException("Missing required view with ID: rgBorderMode");
        }
        RadioButton rbGradientMode = ViewBindings.findChildViewById(rootView, R.id.rbGradientMode);
        if (rbGradientMode == null) {
            throw new NullPointerException("Missing required view with ID: rbGradientMode");
        }
        RadioButton rbSolidMode = ViewBindings.findChildViewById(rootView, R.id.rbSolidMode);
        if (rbSolidMode == null) {
            throw new NullPointerException("Missing required view with ID: rbSolidMode");
        }
        // Hidden containers are still found, because visibility has no effect on lookup by id.
        LinearLayout layoutGradientOptions = ViewBindings.findChildViewById(rootView, R.id.layoutGradientOptions);
        if (layoutGradientOptions == null) {
            throw new NullPointerException("Missing required view with ID: layoutGradientOptions");
        }
        // A CheckBox variable, so a different widget with this id fails the cast here.
        CheckBox cbGradient = ViewBindings.findChildViewById(rootView, R.id.cbGradient);
        if (cbGradient == null) {
            throw new NullPointerException("Missing required view with ID: cbGradient");
        }
        LinearLayout layoutSolidColors = ViewBindings.findChildViewById(rootView, R.id.layoutSolidColors);
        if (layoutSolidColors == null) {
            throw new NullPointerException("Missing required view with ID: layoutSolidColors");
        }
        // The first colour group and its four buttons, then the second group and its four, all
        // checked in this order.
        RadioGroup rgBorderColors1 = ViewBindings.findChildViewById(rootView, R.id.rgBorderColors1);
        if (rgBorderColors1 == null) {
            throw new NullPointerException("Missing required view with ID: rgBorderColors1");
        }
        RadioButton rbRed = ViewBindings.findChildViewById(rootView, R.id.rbRed);
        if (rbRed == null) {
            throw new NullPointerException("Missing required view with ID: rbRed");
        }
        RadioButton rbOrange = ViewBindings.findChildViewById(rootView, R.id.rbOrange);
        if (rbOrange == null) {
            throw new NullPointerException("Missing required view with ID: rbOrange");
        }
        RadioButton rbYellow = ViewBindings.findChildViewById(rootView, R.id.rbYellow);
        if (rbYellow == null) {
            throw new NullPointerException("Missing required view with ID: rbYellow");
        }
        RadioButton rbGreen = ViewBindings.findChildViewById(rootView, R.id.rbGreen);
        if (rbGreen == null) {
            throw new NullPointerException("Missing required view with ID: rbGreen");
        }
        RadioGroup rgBorderColors2 = ViewBindings.findChildViewById(rootView, R.id.rgBorderColors2);
        if (rgBorderColors2 == null) {
            throw new NullPointerException("Missing required view with ID: rgBorderColors2");
        }
        RadioButton rbPurple = ViewBindings.findChildViewById(rootView, R.id.rbPurple);
        if (rbPurple == null) {
            throw new NullPointerException("Missing required view with ID: rbPurple");
        }
        RadioButton rbCyan = ViewBindings.findChildViewById(rootView, R.id.rbCyan);
        if (rbCyan == null) {
            throw new NullPointerException("Missing required view with ID: rbCyan");
        }
        RadioButton rbBlue = ViewBindings.findChildViewById(rootView, R.id.rbBlue);
        if (rbBlue == null) {
            throw new NullPointerException("Missing required view with ID: rbBlue");
        }
        RadioButton rbPink = ViewBindings.findChildViewById(rootView, R.id.rbPink);
        if (rbPink == null) {
            throw new NullPointerException("Missing required view with ID: rbPink");
        }
        // The Switch type applies here and again for swHole and swInfinity. Each must be an
        // android.widget.Switch or a subclass.
        Switch swNotch = ViewBindings.findChildViewById(rootView, R.id.swNotch);
        if (swNotch == null) {
            throw new NullPointerException("Missing required view with ID: swNotch");
        }
        LinearLayout layoutNotch = ViewBindings.findChildViewById(rootView, R.id.layoutNotch);
        if (layoutNotch == null) {
            throw new NullPointerException("Missing required view with ID: layoutNotch");
        }
        // Notch SeekBar/TextView pairs are checked bar first, then text. If a pair is missing both
        // ids, the error names the SeekBar.
        SeekBar sbNotchTop = ViewBindings.findChildViewById(rootView, R.id.sbNotchTop);
        if (sbNotchTop == null) {
            throw new NullPointerException("Missing required view with ID: sbNotchTop");
        }
        TextView tvNotchTop = ViewBindings.findChildViewById(rootView, R.id.tvNotchTop);
        if (tvNotchTop == null) {
            throw new NullPointerException("Missing required view with ID: tvNotchTop");
        }
        SeekBar sbNotchBottom = ViewBindings.findChildViewById(rootView, R.id.sbNotchBottom);
        if (sbNotchBottom == null) {
            throw new NullPointerException("Missing required view with ID: sbNotchBottom");
        }
        TextView tvNotchBottom = ViewBindings.findChildViewById(rootView, R.id.tvNotchBottom);
        if (tvNotchBottom == null) {
            throw new NullPointerException("Missing required view with ID: tvNotchBottom");
        }
        SeekBar sbNotchHeight = ViewBindings.findChildViewById(rootView, R.id.sbNotchHeight);
        if (sbNotchHeight == null) {
            throw new NullPointerException("Missing required view with ID: sbNotchHeight");
        }
        TextView tvNotchHeight = ViewBindings.findChildViewById(rootView, R.id.tvNotchHeight);
        if (tvNotchHeight == null) {
            throw new NullPointerException("Missing required view with ID: tvNotchHeight");
        }
        SeekBar sbNotchRadiusTop = ViewBindings.findChildViewById(rootView, R.id.sbNotchRadiusTop);
        if (sbNotchRadiusTop == null) {
            throw new NullPointerException("Missing required view with ID: sbNotchRadiusTop");
        }
        TextView tvNotchRadiusTop = ViewBindings.findChildViewById(rootView, R.id.tvNotchRadiusTop);
        if (tvNotchRadiusTop == null) {
            throw new NullPointerException("Missing required view with ID: tvNotchRadiusTop");
        }
        SeekBar sbNotchRadiusBottom = ViewBindings.findChildViewById(rootView, R.id.sbNotchRadiusBottom);
        if (sbNotchRadiusBottom == null) {
            throw new NullPointerException("Missing required view with ID: sbNotchRadiusBottom");
        }
        TextView tvNotchRadiusBottom = ViewBindings.findChildViewById(rootView, R.id.tvNotchRadiusBottom);
        if (tvNotchRadiusBottom == null) {
            throw new NullPointerException("Missing required view with ID: tvNotchRadiusBottom");
        }
        // Start of the hole section. A missing swHole is reported before anything else in the
        // section.
        Switch swHole = ViewBindings.findChildViewById(rootView, R.id.swHole);
        if (swHole == null) {
            throw new NullPointerException("Missing required view with ID: swHole");
        }
        LinearLayout layoutHole = ViewBindings.findChildViewById(rootView, R.id.layoutHole);
        if (layoutHole == null) {
            throw new NullPointerException("Missing required view with ID: layoutHole");
        }
        // tvHoleShape is a plain TextView bound before the two shape buttons.
        TextView tvHoleShape = ViewBindings.findChildViewById(rootView, R.id.tvHoleShape);
        if (tvHoleShape == null) {
            throw new NullPointerException("Missing required view with ID: tvHoleShape");
        }
        RadioButton rbHoleCircle = ViewBindings.findChildViewById(rootView, R.id.rbHoleCircle);
        if (rbHoleCircle == null) {
            throw new NullPointerException("Missing required view with ID: rbHoleCircle");
        }
        RadioButton rbHoleRound = ViewBindings.findChildViewById(rootView, R.id.rbHoleRound);
        if (rbHoleRound == null) {
            throw new NullPointerException("Missing required view with ID: rbHoleRound");
        }
        SeekBar sbHoleX = ViewBindings.findChildViewById(rootView, R.id.sbHoleX);
        if (sbHoleX == null) {
            throw new NullPointerException("Missing required view with ID: sbHoleX");
        }
        TextView tvHoleX = ViewBindings.findChildViewById(rootView, R.id.tvHoleX);
        if (tvHoleX == null) {
            throw new NullPointerException("Missing required view with ID: tvHoleX");
        }
        SeekBar sbHoleY = ViewBindings.findChildViewById(rootView, R.id.sbHoleY);
        if (sbHoleY == null) {
            throw new NullPointerException("Missing required view with ID: sbHoleY");
        }
        TextView tvHoleY = ViewBindings.findChildViewById(rootView, R.id.tvHoleY);
        if (tvHoleY == null) {
            throw new NullPointerException("Missing required view with ID: tvHoleY");
        }
        SeekBar sbHoleRadiusX = ViewBindings.findChildViewById(rootView, R.id.sbHoleRadiusX);
        if (sbHoleRadiusX == null) {
            throw new NullPointerException("Missing required view with ID: sbHoleRadiusX");
        }
        TextView tvHoleRadiusX = ViewBindings.findChildViewById(rootView, R.id.tvHoleRadiusX);
        if (tvHoleRadiusX == null) {
            throw new NullPointerException("Missing required view with ID: tvHoleRadiusX");
        }
        // Found from rootView, not from layoutHole, so it only has to sit somewhere beneath the
        // root.
        LinearLayout layoutHoleRoundOptions = ViewBindings.findChildViewById(rootView, R.id.layoutHoleRoundOptions);
        if (layoutHoleRoundOptions == null) {
            throw new NullPointerException("Missing required view with ID: layoutHoleRoundOptions");
        }
        SeekBar sbHoleRadiusY = ViewBindings.findChildViewById(rootView, R.id.sbHoleRadiusY);
        if (sbHoleRadiusY == null) {
            throw new NullPointerException("Missing required view with ID: sbHoleRadiusY");
        }
        TextView tvHoleRadiusY = ViewBindings.findChildViewById(rootView, R.id.tvHoleRadiusY);
        if (tvHoleRadiusY == null) {
            throw new NullPointerException("Missing required view with ID: tvHoleRadiusY");
        }
        // Title and value TextViews are checked separately. The title is checked before
        // sbHoleCorner and tvHoleCorner.
        TextView tvHoleCornerTitle = ViewBindings.findChildViewById(rootView, R.id.tvHoleCornerTitle);
        if (tvHoleCornerTitle == null) {
            throw new NullPointerException("Missing required view with ID: tvHoleCornerTitle");
        }
        SeekBar sbHoleCorner = ViewBindings.findChildViewById(rootView, R.id.sbHoleCorner);
        if (sbHoleCorner == null) {
            throw new NullPointerException("Missing required view with ID: sbHoleCorner");
        }
        TextView tvHoleCorner = ViewBindings.findChildViewById(rootView, R.id.tvHoleCorner);
        if (tvHoleCorner == null) {
            throw new NullPointerException("Missing required view with ID: tvHoleCorner");
        }
        // Start of the infinity section, which has the same layout of checks as the notch and hole
        // sections.
        Switch swInfinity = ViewBindings.findChildViewById(rootView, R.id.swInfinity);
        if (swInfinity == null) {
            throw new NullPointerException("Missing required view with ID: swInfinity");
        }
        LinearLayout layoutInfinity = ViewBindings.findChildViewById(rootView, R.id.layoutInfinity);
        if (layoutInfinity == null) {
            throw new NullPointerException("Missing required view with ID: layoutInfinity");
        }
        // The two infinity RadioButtons are bound individually, with no group field in between.
        RadioButton rbInfinityU = ViewBindings.findChildViewById(rootView, R.id.rbInfinityU);
        if (rbInfinityU == null) {
            throw new NullPointerException("Missing required view with ID: rbInfinityU");
        }
        RadioButton rbInfinityV = ViewBindings.findChildViewById(rootView, R.id.rbInfinityV);
        if (rbInfinityV == null) {
            throw new NullPointerException("Missing required view with ID: rbInfinityV");
        }
        SeekBar sbInfinityWidth = ViewBindings.findChildViewById(rootView, R.id.sbInfinityWidth);
        if (sbInfinityWidth == null) {
            throw new NullPointerException("Missing required view with ID: sbInfinityWidth");
        }
        TextView tvInfinityWidth = ViewBindings.findChildViewById(rootView, R.id.tvInfinityWidth);
        if (tvInfinityWidth == null) {
            throw new NullPointerException("Missing required view with ID: tvInfinityWidth");
        }
        SeekBar sbInfinityHeight = ViewBindings.findChildViewById(rootView, R.id.sbInfinityHeight);
        if (sbInfinityHeight == null) {
            throw new NullPointerException("Missing required view with ID: sbInfinityHeight");
        }
        TextView tvInfinityHeight = ViewBindings.findChildViewById(rootView, R.id.tvInfinityHeight);
        if (tvInfinityHeight == null) {
            throw new NullPointerException("Missing required view with ID: tvInfinityHeight");
        }
        SeekBar sbInfinityRadiusTop = ViewBindings.findChildViewById(rootView, R.id.sbInfinityRadiusTop);
        if (sbInfinityRadiusTop == null) {
            throw new NullPointerException("Missing required view with ID: sbInfinityRadiusTop");
        }
        TextView tvInfinityRadiusTop = ViewBindings.findChildViewById(rootView, R.id.tvInfinityRadiusTop);
        if (tvInfinityRadiusTop == null) {
            throw new NullPointerException("Missing required view with ID: tvInfinityRadiusTop");
        }
        // The title TextView is checked before its SeekBar and value text.
        TextView tvInfinityRadiusBottomTitle = ViewBindings.findChildViewById(rootView, R.id.tvInfinityRadiusBottomTitle);
        if (tvInfinityRadiusBottomTitle == null) {
            throw new NullPointerException("Missing required view with ID: tvInfinityRadiusBottomTitle");
        }
        SeekBar sbInfinityRadiusBottom = ViewBindings.findChildViewById(rootView, R.id.sbInfinityRadiusBottom);
        if (sbInfinityRadiusBottom == null) {
            throw new NullPointerException("Missing required view with ID: sbInfinityRadiusBottom");
        }
        TextView tvInfinityRadiusBottom = ViewBindings.findChildViewById(rootView, R.id.tvInfinityRadiusBottom);
        if (tvInfinityRadiusBottom == null) {
            throw new NullPointerException("Missing required view with ID: tvInfinityRadiusBottom");
        }
        // ivShapeIcon is an ImageView, like btnBack, ivTitleIcon and ivEdgeIcon.
        ImageView ivShapeIcon = ViewBindings.findChildViewById(rootView, R.id.ivShapeIcon);
        if (ivShapeIcon == null) {
            throw new NullPointerException("Missing required view with ID: ivShapeIcon");
        }
        // RecyclerView here is the androidx class, so a view of another list type with this id
        // fails the cast.
        RecyclerView rvCategories = ViewBindings.findChildViewById(rootView, R.id.rvCategories);
        if (rvCategories == null) {
            throw new NullPointerException("Missing required view with ID: rvCategories");
        }
        RecyclerView rvIcons = ViewBindings.findChildViewById(rootView, R.id.rvIcons);
        if (rvIcons == null) {
            throw new NullPointerException("Missing required view with ID: rvIcons");
        }
        // Last lookup. Reaching the return below means every id checked in bind was found.
        LinearLayout layoutText = ViewBindings.findChildViewById(rootView, R.id.layoutText);
        if (layoutText == null) {
            throw new NullPointerException("Missing required view with ID: layoutText");
        }
        // Only reached after every lookup succeeds, so each constructor argument is non-null. The
        // root is cast again to fill the private rootView, so rootView and contentLayout hold the
        // same object.
        return new ActivityPreviewBinding((LinearLayout) rootView, contentLayout, btnBack, ivTitleIcon, previewView, ivEdgeIcon, sbSpeed, tvSpeed, sbSize, tvSize, sbCornerTop, tvCornerTop, sbCornerBottom, tvCornerBottom, rgMode, rbMode0, rbMode1, rbMode2, rgBorderMode, rbGradientMode, rbSolidMode, layoutGradientOptions, cbGradient, layoutSolidColors, rgBorderColors1, rbRed, rbOrange, rbYellow, rbGreen, rgBorderColors2, rbPurple, rbCyan, rbBlue, rbPink, swNotch, layoutNotch, sbNotchTop, tvNotchTop, sbNotchBottom, tvNotchBottom, sbNotchHeight, tvNotchHeight, sbNotchRadiusTop, tvNotchRadiusTop, sbNotchRadiusBottom, tvNotchRadiusBottom, swHole, layoutHole, tvHoleShape, rbHoleCircle, rbHoleRound, sbHoleX, tvHoleX, sbHoleY, tvHoleY, sbHoleRadiusX, tvHoleRadiusX, layoutHoleRoundOptions, sbHoleRadiusY, tvHoleRadiusY, tvHoleCornerTitle, sbHoleCorner, tvHoleCorner, swInfinity, layoutInfinity, rbInfinityU, rbInfinityV, sbInfinityWidth, tvInfinityWidth, sbInfinityHeight, tvInfinityHeight, sbInfinityRadiusTop, tvInfinityRadiusTop, tvInfinityRadiusBottomTitle, sbInfinityRadiusBottom, tvInfinityRadiusBottom, ivShapeIcon, rvCategories, rvIcons, layoutText);
    }
}
