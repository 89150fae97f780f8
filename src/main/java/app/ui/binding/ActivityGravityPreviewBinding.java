package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanbenix.tormezo.MySmallNativeView;
import com.lanbenix.fluidwallpaper.R;
import com.lanbenix.fluidwallpaper.view.BoxSeekbar;
import com.lanbenix.fluidwallpaper.view.WaterLevelOverlay;

/**
 * Binds activity_gravity_preview. All thirty views are required, and bind fails on the first one
 * absent rather than leaving a field null.
 */
public final class ActivityGravityPreviewBinding implements ViewBinding {
  @NonNull public final ConstraintLayout rootView;

  /**
   * banner, sbClear, sbFish and waterLevel are custom view types. The layout must declare those
   * classes or subclasses, or bind throws ClassCastException.
   */
  @NonNull public final MySmallNativeView banner;

  @NonNull public final LinearLayout bottomBar;

  @NonNull public final ImageView btnBack;

  @NonNull public final Button btnBuyBundle;

  @NonNull public final Button btnBuyPack;

  @NonNull public final ImageView btnConfig;

  @NonNull public final TextView btnGoPremium;

  @NonNull public final LinearLayout btnWallpaper;

  @NonNull public final LinearLayout buyRow;

  @NonNull public final CardView configPanel;

  @NonNull public final FrameLayout container;

  @NonNull public final CardView cvContainer;

  /**
   * dim is typed as a plain View, so any view with that id satisfies it.
   */
  @NonNull public final View dim;

  @NonNull public final LinearLayout fishGroup;

  @NonNull public final ImageView imgBackground;

  @NonNull public final ImageView imgPro;

  @NonNull public final ImageView imgTiltPhone;

  /**
   * main is the root view itself, the same object as rootView.
   */
  @NonNull public final ConstraintLayout main;

  @NonNull public final BoxSeekbar sbClear;

  @NonNull public final BoxSeekbar sbFish;

  @NonNull public final LinearLayout tiltHint;

  @NonNull public final TextView tvClear;

  @NonNull public final TextView tvClearLabel;

  @NonNull public final TextView tvFish;

  @NonNull public final TextView tvFishLabel;

  @NonNull public final TextView tvUnlockDesc;

  @NonNull public final TextView tvUnlockTitle;

  @NonNull public final LinearLayout unlockPanel;

  @NonNull public final WaterLevelOverlay waterLevel;

  /**
   * The arguments follow field order and bind passes them by position. Adding a view means
   * changing the fields, this list and the call in bind together.
   */
  public ActivityGravityPreviewBinding(@NonNull ConstraintLayout rootView,
      @NonNull MySmallNativeView banner, @NonNull LinearLayout bottomBar,
      @NonNull ImageView btnBack, @NonNull Button btnBuyBundle, @NonNull Button btnBuyPack,
      @NonNull ImageView btnConfig, @NonNull TextView btnGoPremium,
      @NonNull LinearLayout btnWallpaper, @NonNull LinearLayout buyRow,
      @NonNull CardView configPanel, @NonNull FrameLayout container, @NonNull CardView cvContainer,
      @NonNull View dim, @NonNull LinearLayout fishGroup, @NonNull ImageView imgBackground,
      @NonNull ImageView imgPro, @NonNull ImageView imgTiltPhone, @NonNull ConstraintLayout main,
      @NonNull BoxSeekbar sbClear, @NonNull BoxSeekbar sbFish, @NonNull LinearLayout tiltHint,
      @NonNull TextView tvClear, @NonNull TextView tvClearLabel, @NonNull TextView tvFish,
      @NonNull TextView tvFishLabel, @NonNull TextView tvUnlockDesc,
      @NonNull TextView tvUnlockTitle, @NonNull LinearLayout unlockPanel,
      @NonNull WaterLevelOverlay waterLevel) {
    this.rootView = rootView;
    this.banner = banner;
    this.bottomBar = bottomBar;
    this.btnBack = btnBack;
    this.btnBuyBundle = btnBuyBundle;
    this.btnBuyPack = btnBuyPack;
    this.btnConfig = btnConfig;
    this.btnGoPremium = btnGoPremium;
    this.btnWallpaper = btnWallpaper;
    this.buyRow = buyRow;
    this.configPanel = configPanel;
    this.container = container;
    this.cvContainer = cvContainer;
    this.dim = dim;
    this.fishGroup = fishGroup;
    this.imgBackground = imgBackground;
    this.imgPro = imgPro;
    this.imgTiltPhone = imgTiltPhone;
    this.main = main;
    this.sbClear = sbClear;
    this.sbFish = sbFish;
    this.tiltHint = tiltHint;
    this.tvClear = tvClear;
    this.tvClearLabel = tvClearLabel;
    this.tvFish = tvFish;
    this.tvFishLabel = tvFishLabel;
    this.tvUnlockDesc = tvUnlockDesc;
    this.tvUnlockTitle = tvUnlockTitle;
    this.unlockPanel = unlockPanel;
    this.waterLevel = waterLevel;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates without a parent, so the root has no container layout params and stays unattached.
   */
  @NonNull
  public static ActivityGravityPreviewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The parent only supplies layout params during inflation. The root is added only when
   * attachToParent is true, which then needs a non-null parent.
   */
  @NonNull
  public static ActivityGravityPreviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_gravity_preview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Checks the required children in the order listed. id always holds the id being looked up, so
   * when one is missing the break leaves it there for the message.
   */
  @NonNull
  public static ActivityGravityPreviewBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // findChildViewById is generic, so the cast to each local's type happens on assignment. A
      // matching id on a different widget type throws ClassCastException, not the missing-view
      // error.
      id = R.id.banner;
      MySmallNativeView banner = ViewBindings.findChildViewById(rootView, id);
      if (banner == null) {
        break missingId;
      }

      id = R.id.bottomBar;
      LinearLayout bottomBar = ViewBindings.findChildViewById(rootView, id);
      if (bottomBar == null) {
        break missingId;
      }

      id = R.id.btnBack;
      ImageView btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btnBuyBundle;
      Button btnBuyBundle = ViewBindings.findChildViewById(rootView, id);
      if (btnBuyBundle == null) {
        break missingId;
      }

      id = R.id.btnBuyPack;
      Button btnBuyPack = ViewBindings.findChildViewById(rootView, id);
      if (btnBuyPack == null) {
        break missingId;
      }

      id = R.id.btnConfig;
      ImageView btnConfig = ViewBindings.findChildViewById(rootView, id);
      if (btnConfig == null) {
        break missingId;
      }

      id = R.id.btnGoPremium;
      TextView btnGoPremium = ViewBindings.findChildViewById(rootView, id);
      if (btnGoPremium == null) {
        break missingId;
      }

      id = R.id.btnWallpaper;
      LinearLayout btnWallpaper = ViewBindings.findChildViewById(rootView, id);
      if (btnWallpaper == null) {
        break missingId;
      }

      id = R.id.buyRow;
      LinearLayout buyRow = ViewBindings.findChildViewById(rootView, id);
      if (buyRow == null) {
        break missingId;
      }

      id = R.id.configPanel;
      CardView configPanel = ViewBindings.findChildViewById(rootView, id);
      if (configPanel == null) {
        break missingId;
      }

      id = R.id.container;
      FrameLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = R.id.cvContainer;
      CardView cvContainer = ViewBindings.findChildViewById(rootView, id);
      if (cvContainer == null) {
        break missingId;
      }

      id = R.id.dim;
      View dim = ViewBindings.findChildViewById(rootView, id);
      if (dim == null) {
        break missingId;
      }

      id = R.id.fishGroup;
      LinearLayout fishGroup = ViewBindings.findChildViewById(rootView, id);
      if (fishGroup == null) {
        break missingId;
      }

      id = R.id.imgBackground;
      ImageView imgBackground = ViewBindings.findChildViewById(rootView, id);
      if (imgBackground == null) {
        break missingId;
      }

      id = R.id.imgPro;
      ImageView imgPro = ViewBindings.findChildViewById(rootView, id);
      if (imgPro == null) {
        break missingId;
      }

      id = R.id.imgTiltPhone;
      ImageView imgTiltPhone = ViewBindings.findChildViewById(rootView, id);
      if (imgTiltPhone == null) {
        break missingId;
      }

      // Taken from the root, not looked up, so it needs no id check. A root that is not a
      // ConstraintLayout throws here, after the lookups above have succeeded.
      ConstraintLayout main = (ConstraintLayout) rootView;

      id = R.id.sbClear;
      BoxSeekbar sbClear = ViewBindings.findChildViewById(rootView, id);
      if (sbClear == null) {
        break missingId;
      }

      id = R.id.sbFish;
      BoxSeekbar sbFish = ViewBindings.findChildViewById(rootView, id);
      if (sbFish == null) {
        break missingId;
      }

      id = R.id.tiltHint;
      LinearLayout tiltHint = ViewBindings.findChildViewById(rootView, id);
      if (tiltHint == null) {
        break missingId;
      }

      id = R.id.tvClear;
      TextView tvClear = ViewBindings.findChildViewById(rootView, id);
      if (tvClear == null) {
        break missingId;
      }

      id = R.id.tvClearLabel;
      TextView tvClearLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvClearLabel == null) {
        break missingId;
      }

      id = R.id.tvFish;
      TextView tvFish = ViewBindings.findChildViewById(rootView, id);
      if (tvFish == null) {
        break missingId;
      }

      id = R.id.tvFishLabel;
      TextView tvFishLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvFishLabel == null) {
        break missingId;
      }

      id = R.id.tvUnlockDesc;
      TextView tvUnlockDesc = ViewBindings.findChildViewById(rootView, id);
      if (tvUnlockDesc == null) {
        break missingId;
      }

      id = R.id.tvUnlockTitle;
      TextView tvUnlockTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvUnlockTitle == null) {
        break missingId;
      }

      id = R.id.unlockPanel;
      LinearLayout unlockPanel = ViewBindings.findChildViewById(rootView, id);
      if (unlockPanel == null) {
        break missingId;
      }

      id = R.id.waterLevel;
      WaterLevelOverlay waterLevel = ViewBindings.findChildViewById(rootView, id);
      if (waterLevel == null) {
        break missingId;
      }

      // rootView is cast again for the root field, so it and main refer to the same view.
      return new ActivityGravityPreviewBinding((ConstraintLayout) rootView, banner, bottomBar,
          btnBack, btnBuyBundle, btnBuyPack, btnConfig, btnGoPremium, btnWallpaper, buyRow,
          configPanel, container, cvContainer, dim, fishGroup, imgBackground, imgPro, imgTiltPhone,
          main, sbClear, sbFish, tiltHint, tvClear, tvClearLabel, tvFish, tvFishLabel, tvUnlockDesc,
          tvUnlockTitle, unlockPanel, waterLevel);
    }
    // Reached only through a break. getResourceName gives the package:type/name form of the
    // missing id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
