/*
 * Collects the theme preview screen's views into one immutable holder, so screen code reads typed
 * fields instead of looking up each control. inflate builds the tree from
 * R.layout.activity_theme_preview and hands it to bind. bind looks up every required child in a
 * fixed order, wraps the included crop section in its own CropBackgroundBinding and passes the
 * results to the constructor. The first lookup that returns null stops the chain and becomes a
 * NullPointerException naming that id, so a holder is either built with every field set or not
 * built at all.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import androidx.viewpager2.widget.ViewPager2;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanbenix.tormezo.MySmallNativeView;
import com.lanbenix.fluidwallpaper.R;
import com.lanbenix.fluidwallpaper.view.BoxSeekbar;
import com.lanbenix.fluidwallpaper.view.ToggleSwitch;
import com.lanbenix.fluidwallpaper.view.ViewPagerArrowIndicator;

public final class ThemePreviewBinding implements ViewBinding {
  /**
   * getRoot returns this same instance; bind receives it as its argument and casts it to
   * ConstraintLayout.
   */
  @NonNull
  public final ConstraintLayout rootView;

  /**
   * Declared with the layout's custom view class, so the lookup in bind throws ClassCastException
   * if the element with id banner is of another class.
   */
  @NonNull
  public final MySmallNativeView banner;

  @NonNull
  public final ImageView btnBack;

  @NonNull
  public final ImageView btnConfig;

  @NonNull
  public final CardView btnPickColor;

  @NonNull
  public final CardView btnPickImage;

  @NonNull
  public final CardView btnResetImage;

  @NonNull
  public final ImageView btnShare;

  @NonNull
  public final LinearLayout btnWallpaper;

  @NonNull
  public final CardView cardViewBackgroundColor;

  @NonNull
  public final CardView cardViewShare;

  @NonNull
  public final ConstraintLayout clShare;

  @NonNull
  public final ConstraintLayout clShareContent;

  /**
   * configView and the two share layouts are inner ConstraintLayouts, separate from rootView,
   * which is the layout's top element.
   */
  @NonNull
  public final ConstraintLayout configView;

  @NonNull
  public final FrameLayout container;

  @NonNull
  public final CardView cvContainer;

  @NonNull
  public final GridLayout gridView;

  @NonNull
  public final ImageView imageView2;

  /**
   * Typed as AppCompatImageView while the other images are plain ImageView. The field type must be
   * the class the layout declares for img_background, or a supertype of it.
   */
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
   * This is a nested binding for the included crop section, not a view. bind builds it from
   * whatever view carries the layoutCrop id.
   */
  @NonNull
  public final CropBackgroundBinding layoutCrop;

  @NonNull
  public final LinearLayout lnConfig;

  @NonNull
  public final ViewPagerArrowIndicator pagerArrowBackground;

  @NonNull
  public final ViewPagerArrowIndicator pagerArrowLongPress;

  @NonNull
  public final ViewPagerArrowIndicator pagerArrowQuality;

  @NonNull
  public final ViewPagerArrowIndicator pagerArrowSim;

  /**
   * These four fields hold the pagers only; this class sets no adapter or page on them.
   */
  @NonNull
  public final ViewPager2 pagerBackground;

  @NonNull
  public final ViewPager2 pagerLongPress;

  @NonNull
  public final ViewPager2 pagerQuality;

  @NonNull
  public final ViewPager2 pagerSim;

  @NonNull
  public final BoxSeekbar sbDissipation;

  @NonNull
  public final BoxSeekbar sbRadius;

  @NonNull
  public final BoxSeekbar sbViscosity;

  @NonNull
  public final BoxSeekbar sbVorticity;

  @NonNull
  public final ScrollView scrollView;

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
  public final TextView textView2;

  @NonNull
  public final TextView tvDissipation;

  @NonNull
  public final TextView tvRadius;

  @NonNull
  public final TextView tvVicosity;

  @NonNull
  public final TextView tvVorticity;

  @NonNull
  public final TextView tvVorticityLabel;

  /**
   * Only stores the references. The NonNull annotations are not enforced at run time, so a direct
   * caller must supply every view, while bind checks each one for null before calling.
   */
  public ThemePreviewBinding(@NonNull ConstraintLayout rootView, @NonNull MySmallNativeView banner,
      @NonNull ImageView btnBack, @NonNull ImageView btnConfig, @NonNull CardView btnPickColor,
      @NonNull CardView btnPickImage, @NonNull CardView btnResetImage,
      @NonNull ImageView btnShare, @NonNull LinearLayout btnWallpaper,
      @NonNull CardView cardViewBackgroundColor, @NonNull CardView cardViewShare,
      @NonNull ConstraintLayout clShare, @NonNull ConstraintLayout clShareContent,
      @NonNull ConstraintLayout configView, @NonNull FrameLayout container,
      @NonNull CardView cvContainer, @NonNull GridLayout gridView, @NonNull ImageView imageView2,
      @NonNull AppCompatImageView imgBackground, @NonNull ImageView imgGooglePlay,
      @NonNull ImageView imgPro, @NonNull ImageView imgQR, @NonNull ImageView imgThumbnail,
      @NonNull CropBackgroundBinding layoutCrop, @NonNull LinearLayout lnConfig,
      @NonNull ViewPagerArrowIndicator pagerArrowBackground,
      @NonNull ViewPagerArrowIndicator pagerArrowLongPress,
      @NonNull ViewPagerArrowIndicator pagerArrowQuality,
      @NonNull ViewPagerArrowIndicator pagerArrowSim, @NonNull ViewPager2 pagerBackground,
      @NonNull ViewPager2 pagerLongPress, @NonNull ViewPager2 pagerQuality,
      @NonNull ViewPager2 pagerSim, @NonNull BoxSeekbar sbDissipation,
      @NonNull BoxSeekbar sbRadius, @NonNull BoxSeekbar sbViscosity,
      @NonNull BoxSeekbar sbVorticity, @NonNull ScrollView scrollView, @NonNull ToggleSwitch swBeat,
      @NonNull ToggleSwitch swBloom, @NonNull ToggleSwitch swColorful,
      @NonNull ToggleSwitch swStars, @NonNull ToggleSwitch swSunrays, @NonNull TextView textView2,
      @NonNull TextView tvDissipation, @NonNull TextView tvRadius, @NonNull TextView tvVicosity,
      @NonNull TextView tvVorticity, @NonNull TextView tvVorticityLabel) {
    this.rootView = rootView;
    this.banner = banner;
    this.btnBack = btnBack;
    this.btnConfig = btnConfig;
    this.btnPickColor = btnPickColor;
    this.btnPickImage = btnPickImage;
    this.btnResetImage = btnResetImage;
    this.btnShare = btnShare;
    this.btnWallpaper = btnWallpaper;
    this.cardViewBackgroundColor = cardViewBackgroundColor;
    this.cardViewShare = cardViewShare;
    this.clShare = clShare;
    this.clShareContent = clShareContent;
    this.configView = configView;
    this.container = container;
    this.cvContainer = cvContainer;
    this.gridView = gridView;
    this.imageView2 = imageView2;
    this.imgBackground = imgBackground;
    this.imgGooglePlay = imgGooglePlay;
    this.imgPro = imgPro;
    this.imgQR = imgQR;
    this.imgThumbnail = imgThumbnail;
    this.layoutCrop = layoutCrop;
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
    this.scrollView = scrollView;
    this.swBeat = swBeat;
    this.swBloom = swBloom;
    this.swColorful = swColorful;
    this.swStars = swStars;
    this.swSunrays = swSunrays;
    this.textView2 = textView2;
    this.tvDissipation = tvDissipation;
    this.tvRadius = tvRadius;
    this.tvVicosity = tvVicosity;
    this.tvVorticity = tvVorticity;
    this.tvVorticityLabel = tvVorticityLabel;
  }

  /**
   * Narrows the ViewBinding return type to ConstraintLayout, so callers get the layout type
   * without a cast.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Shorthand for inflating with no parent, so the root gets no parent-specific layout params and
   * stays detached for the caller to place.
   */
  @NonNull
  public static ThemePreviewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ThemePreviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches here, and parent only shapes the root's layout params. The
    // addView below attaches it when requested, which needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_theme_preview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ThemePreviewBinding bind(@NonNull View rootView) {
    // Updated before each lookup, so after a break it names the view that was missing. With only
    // btnBack absent, banner is found, id becomes R.id.btnBack, the lookup returns null, and the
    // exception reports the resource name ending in id/btnBack.
    int id;
    // A labeled block instead of a loop: every failed lookup breaks to the shared error path after
    // the block. Reaching the return at its end means every lookup succeeded.
    missingId: {
      id = R.id.banner;
      // findChildViewById returns null when no view under rootView has this id. Its generic result
      // is cast to the declared type on assignment, so a type mismatch throws ClassCastException
      // instead of breaking out.
      MySmallNativeView banner = ViewBindings.findChildViewById(rootView, id);
      if (banner == null) {
        break missingId;
      }

      id = R.id.btnBack;
      ImageView btnBack = ViewBindings.findChildViewById(rootView, id);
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

      id = R.id.btnResetImage;
      CardView btnResetImage = ViewBindings.findChildViewById(rootView, id);
      if (btnResetImage == null) {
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

      id = R.id.cardViewBackgroundColor;
      CardView cardViewBackgroundColor = ViewBindings.findChildViewById(rootView, id);
      if (cardViewBackgroundColor == null) {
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

      // The layout id is cv_container while the field is cvContainer: underscores are dropped and
      // the next letter is capitalized. The same mapping gives imgBackground from img_background
      // and scrollView from scroll_view.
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
      // Looked up as a plain View, because its class is whatever the included section's root is;
      // only its presence is checked here.
      View layoutCrop = ViewBindings.findChildViewById(rootView, id);
      if (layoutCrop == null) {
        break missingId;
      }
      // Any exception thrown while binding the included section propagates straight out of this
      // method, skipping the missingId path, and the lookups after it never run.
      CropBackgroundBinding binding_layoutCrop = CropBackgroundBinding.bind(layoutCrop);

      id = R.id.lnConfig;
      LinearLayout lnConfig = ViewBindings.findChildViewById(rootView, id);
      if (lnConfig == null) {
        break missingId;
      }

      // The four indicator lookups come before the four pager lookups. So if both pagerArrowSim
      // and pagerSim are absent, the error names pagerArrowSim.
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

      // The BoxSeekbar and ToggleSwitch lookups below follow the same pattern, so each element
      // must be declared in the layout with exactly that class or a subclass.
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

      id = R.id.scroll_view;
      ScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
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

      id = R.id.textView2;
      TextView textView2 = ViewBindings.findChildViewById(rootView, id);
      if (textView2 == null) {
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

      // This is the last required lookup; once it succeeds no break remains, and control reaches
      // the constructor with every local non-null.
      id = R.id.tvVorticityLabel;
      TextView tvVorticityLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvVorticityLabel == null) {
        break missingId;
      }

      // Argument order must match the constructor's parameter order. Several neighbours share a
      // type, such as the four ViewPager2 values, so swapping two would still compile but put the
      // wrong views in the fields.
      return new ThemePreviewBinding((ConstraintLayout) rootView, banner, btnBack, btnConfig,
          btnPickColor, btnPickImage, btnResetImage, btnShare, btnWallpaper,
          cardViewBackgroundColor, cardViewShare, clShare, clShareContent, configView, container,
          cvContainer, gridView, imageView2, imgBackground, imgGooglePlay, imgPro, imgQR,
          imgThumbnail, binding_layoutCrop, lnConfig, pagerArrowBackground, pagerArrowLongPress,
          pagerArrowQuality, pagerArrowSim, pagerBackground, pagerLongPress, pagerQuality,
          pagerSim, sbDissipation, sbRadius, sbViscosity, sbVorticity, scrollView, swBeat, swBloom,
          swColorful, swStars, swSunrays, textView2, tvDissipation, tvRadius, tvVicosity,
          tvVorticity, tvVorticityLabel);
    }
    // Reached only by a break. getResourceName turns the numeric id into its package:type/entry
    // form, so the message identifies the view by name.
    String missingId = rootView.getResources().getResourceName(id);
    // The message is the fixed prefix followed by that resource name, ending for example in
    // id/tvVorticityLabel when that is the first missing view.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
