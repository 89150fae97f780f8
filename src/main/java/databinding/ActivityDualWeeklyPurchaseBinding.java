/*
 * Binds the views of the dual weekly purchase screen to typed fields. inflate builds the layout
 * and passes its root to bind. bind looks up each required child by id in declaration order, wraps
 * the loading overlay's view as a ViewBinding and calls the private constructor with the full set.
 * The first id that is not found ends the lookup and turns into an exception naming that id.
 * Fields are final, so a binding keeps the views found at bind time.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import com.airbnb.lottie.LottieAnimationView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanbenix.fluidwallpaper.R;

/**
 * Typed references for R.layout.activity_dual_weekly_purchase: the trial and direct weekly plan rows, the trial switch and the loading overlay.
 */
public final class ActivityDualWeeklyPurchaseBinding implements ViewBinding {
  /**
   * The layout's root, cast to FrameLayout in bind and returned by getRoot.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final View view;

  @NonNull
  public final ScrollView scrollView;

  @NonNull
  public final ConstraintLayout clBannerPurchase;

  @NonNull
  public final ImageView ivBanner;

  @NonNull
  public final LottieAnimationView animationView;

  @NonNull
  public final LinearLayout layoutTitle;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final RecyclerView rvFeatures;

  @NonNull
  public final SwitchCompat swEnableFreeTrial;

  @NonNull
  public final LinearLayout rowTrial;

  @NonNull
  public final RadioButton rbTrial;

  @NonNull
  public final TextView tvTrialTitle;

  @NonNull
  public final TextView tvTrialSubtitle;

  @NonNull
  public final TextView tvTrialPrice;

  @NonNull
  public final LinearLayout rowDirect;

  @NonNull
  public final RadioButton rbDirect;

  @NonNull
  public final TextView tvBestOffer;

  @NonNull
  public final TextView tvDirectTitle;

  @NonNull
  public final TextView tvDirectSubtitle;

  @NonNull
  public final TextView tvDirectPrice;

  @NonNull
  public final TextView tvMessageTrial;

  @NonNull
  public final TextView tvGuideTrial;

  @NonNull
  public final TextView tvSub2Trial;

  @NonNull
  public final TextView tvGuideDirect;

  @NonNull
  public final TextView tvSub2Direct;

  @NonNull
  public final TextView tvSub3;

  @NonNull
  public final Button btnPurchase;

  @NonNull
  public final TextView tvPolicy;

  @NonNull
  public final ImageView btnClose;

  /**
   * Typed as a plain ViewBinding: it exposes only the overlay's root view through getRoot, with no
   * typed children.
   */
  @NonNull
  public final ViewBinding llLoading;

  /**
   * bind passes its locals in exactly this parameter order; swapping two of the same type, such as
   * two TextViews, would compile yet bind the wrong views.
   */
  private ActivityDualWeeklyPurchaseBinding(@NonNull FrameLayout rootView, @NonNull View view, @NonNull ScrollView scrollView, @NonNull ConstraintLayout clBannerPurchase, @NonNull ImageView ivBanner, @NonNull LottieAnimationView animationView, @NonNull LinearLayout layoutTitle, @NonNull TextView tvTitle, @NonNull RecyclerView rvFeatures, @NonNull SwitchCompat swEnableFreeTrial, @NonNull LinearLayout rowTrial, @NonNull RadioButton rbTrial, @NonNull TextView tvTrialTitle, @NonNull TextView tvTrialSubtitle, @NonNull TextView tvTrialPrice, @NonNull LinearLayout rowDirect, @NonNull RadioButton rbDirect, @NonNull TextView tvBestOffer, @NonNull TextView tvDirectTitle, @NonNull TextView tvDirectSubtitle, @NonNull TextView tvDirectPrice, @NonNull TextView tvMessageTrial, @NonNull TextView tvGuideTrial, @NonNull TextView tvSub2Trial, @NonNull TextView tvGuideDirect, @NonNull TextView tvSub2Direct, @NonNull TextView tvSub3, @NonNull Button btnPurchase, @NonNull TextView tvPolicy, @NonNull ImageView btnClose, @NonNull ViewBinding llLoading) {
    // These are plain field copies that touch no view, so the constructor cannot fail.
    this.rootView = rootView;
    this.view = view;
    this.scrollView = scrollView;
    this.clBannerPurchase = clBannerPurchase;
    this.ivBanner = ivBanner;
    this.animationView = animationView;
    this.layoutTitle = layoutTitle;
    this.tvTitle = tvTitle;
    this.rvFeatures = rvFeatures;
    this.swEnableFreeTrial = swEnableFreeTrial;
    this.rowTrial = rowTrial;
    this.rbTrial = rbTrial;
    this.tvTrialTitle = tvTrialTitle;
    this.tvTrialSubtitle = tvTrialSubtitle;
    this.tvTrialPrice = tvTrialPrice;
    this.rowDirect = rowDirect;
    this.rbDirect = rbDirect;
    this.tvBestOffer = tvBestOffer;
    this.tvDirectTitle = tvDirectTitle;
    this.tvDirectSubtitle = tvDirectSubtitle;
    this.tvDirectPrice = tvDirectPrice;
    this.tvMessageTrial = tvMessageTrial;
    this.tvGuideTrial = tvGuideTrial;
    this.tvSub2Trial = tvSub2Trial;
    this.tvGuideDirect = tvGuideDirect;
    this.tvSub2Direct = tvSub2Direct;
    this.tvSub3 = tvSub3;
    this.btnPurchase = btnPurchase;
    this.tvPolicy = tvPolicy;
    this.btnClose = btnClose;
    this.llLoading = llLoading;
  }

  /**
   * Returns the same FrameLayout that bind received; the override narrows ViewBinding's View
   * return type.
   */
  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityDualWeeklyPurchaseBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent the root is inflated detached, so its layout_ attributes have no parent to
    // build LayoutParams from.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDualWeeklyPurchaseBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Inflating with the parent but with attachToRoot false lets the parent supply LayoutParams,
    // while bind gets the layout's own root rather than the parent.
    View root = inflater.inflate(R.layout.activity_dual_weekly_purchase, parent, false);
    if (attachToParent) {
      // Attaching needs a non-null parent; with attachToParent true and a null parent this call
      // throws NullPointerException.
      parent.addView(root);
    }
    // All lookups happen in bind; inflate only creates the root and optionally attaches it.
    return bind(root);
  }

  @NonNull
  public static ActivityDualWeeklyPurchaseBinding bind(@NonNull View rootView) {
    // Set before every lookup so that, when a lookup breaks out, id still names the view that was
    // not found.
    int id;
    // Labelled block: any break skips the constructor call and falls through to the exception
    // below, while a full pass returns from inside.
    missingId: {
      id = R.id.view;
      // findChildViewById searches the views under rootView; a null result means the id is absent
      // from the inflated layout.
      View view = ViewBindings.findChildViewById(rootView, id);
      // A null here breaks out at once, so no later lookup runs and id stays R.id.view.
      if (view == null) {
        break missingId;
      }
      id = R.id.scrollView;
      ScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }
      id = R.id.clBannerPurchase;
      ConstraintLayout clBannerPurchase = ViewBindings.findChildViewById(rootView, id);
      if (clBannerPurchase == null) {
        break missingId;
      }
      id = R.id.ivBanner;
      ImageView ivBanner = ViewBindings.findChildViewById(rootView, id);
      if (ivBanner == null) {
        break missingId;
      }
      id = R.id.animationView;
      LottieAnimationView animationView = ViewBindings.findChildViewById(rootView, id);
      if (animationView == null) {
        break missingId;
      }
      id = R.id.layoutTitle;
      LinearLayout layoutTitle = ViewBindings.findChildViewById(rootView, id);
      if (layoutTitle == null) {
        break missingId;
      }
      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      // Example: if the layout lacks tvTitle, id is R.id.tvTitle when the break runs, so the
      // message ends in id/tvTitle.
      if (tvTitle == null) {
        break missingId;
      }
      id = R.id.rvFeatures;
      // The lookup is generic over the declared type, so a view with this id that is not a
      // RecyclerView fails with ClassCastException here, not with the missing-id exception.
      RecyclerView rvFeatures = ViewBindings.findChildViewById(rootView, id);
      if (rvFeatures == null) {
        break missingId;
      }
      id = R.id.swEnableFreeTrial;
      SwitchCompat swEnableFreeTrial = ViewBindings.findChildViewById(rootView, id);
      if (swEnableFreeTrial == null) {
        break missingId;
      }
      id = R.id.rowTrial;
      LinearLayout rowTrial = ViewBindings.findChildViewById(rootView, id);
      if (rowTrial == null) {
        break missingId;
      }
      id = R.id.rbTrial;
      RadioButton rbTrial = ViewBindings.findChildViewById(rootView, id);
      if (rbTrial == null) {
        break missingId;
      }
      id = R.id.tvTrialTitle;
      TextView tvTrialTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTrialTitle == null) {
        break missingId;
      }
      id = R.id.tvTrialSubtitle;
      TextView tvTrialSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTrialSubtitle == null) {
        break missingId;
      }
      id = R.id.tvTrialPrice;
      TextView tvTrialPrice = ViewBindings.findChildViewById(rootView, id);
      if (tvTrialPrice == null) {
        break missingId;
      }
      id = R.id.rowDirect;
      LinearLayout rowDirect = ViewBindings.findChildViewById(rootView, id);
      if (rowDirect == null) {
        break missingId;
      }
      id = R.id.rbDirect;
      RadioButton rbDirect = ViewBindings.findChildViewById(rootView, id);
      if (rbDirect == null) {
        break missingId;
      }
      id = R.id.tvBestOffer;
      TextView tvBestOffer = ViewBindings.findChildViewById(rootView, id);
      if (tvBestOffer == null) {
        break missingId;
      }
      id = R.id.tvDirectTitle;
      TextView tvDirectTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvDirectTitle == null) {
        break missingId;
      }
      id = R.id.tvDirectSubtitle;
      TextView tvDirectSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (tvDirectSubtitle == null) {
        break missingId;
      }
      id = R.id.tvDirectPrice;
      TextView tvDirectPrice = ViewBindings.findChildViewById(rootView, id);
      if (tvDirectPrice == null) {
        break missingId;
      }
      id = R.id.tvMessageTrial;
      TextView tvMessageTrial = ViewBindings.findChildViewById(rootView, id);
      if (tvMessageTrial == null) {
        break missingId;
      }
      id = R.id.tvGuideTrial;
      TextView tvGuideTrial = ViewBindings.findChildViewById(rootView, id);
      if (tvGuideTrial == null) {
        break missingId;
      }
      id = R.id.tvSub2Trial;
      TextView tvSub2Trial = ViewBindings.findChildViewById(rootView, id);
      if (tvSub2Trial == null) {
        break missingId;
      }
      id = R.id.tvGuideDirect;
      TextView tvGuideDirect = ViewBindings.findChildViewById(rootView, id);
      if (tvGuideDirect == null) {
        break missingId;
      }
      id = R.id.tvSub2Direct;
      TextView tvSub2Direct = ViewBindings.findChildViewById(rootView, id);
      if (tvSub2Direct == null) {
        break missingId;
      }
      id = R.id.tvSub3;
      TextView tvSub3 = ViewBindings.findChildViewById(rootView, id);
      if (tvSub3 == null) {
        break missingId;
      }
      id = R.id.btnPurchase;
      // The cast to Button requires a Button or a subclass, while the TextView-typed fields accept
      // any TextView subclass found.
      Button btnPurchase = ViewBindings.findChildViewById(rootView, id);
      if (btnPurchase == null) {
        break missingId;
      }
      id = R.id.tvPolicy;
      TextView tvPolicy = ViewBindings.findChildViewById(rootView, id);
      if (tvPolicy == null) {
        break missingId;
      }
      id = R.id.btnClose;
      ImageView btnClose = ViewBindings.findChildViewById(rootView, id);
      if (btnClose == null) {
        break missingId;
      }
      id = R.id.llLoading;
      // The overlay is fetched as a plain View, whatever its class, since only its root is kept.
      View llLoadingView = ViewBindings.findChildViewById(rootView, id);
      if (llLoadingView == null) {
        break missingId;
      }
      // The loading overlay is bound only for its root view.
      ViewBinding llLoading = () -> llLoadingView;
      // The cast requires the layout root to be a FrameLayout; any other root throws
      // ClassCastException.
      return new ActivityDualWeeklyPurchaseBinding((FrameLayout) rootView, view, scrollView, clBannerPurchase, ivBanner, animationView, layoutTitle, tvTitle, rvFeatures, swEnableFreeTrial, rowTrial, rbTrial, tvTrialTitle, tvTrialSubtitle, tvTrialPrice, rowDirect, rbDirect, tvBestOffer, tvDirectTitle, tvDirectSubtitle, tvDirectPrice, tvMessageTrial, tvGuideTrial, tvSub2Trial, tvGuideDirect, tvSub2Direct, tvSub3, btnPurchase, tvPolicy, btnClose, llLoading);
    }
    // Reached only through a break; getResourceName returns the full package:type/entry name, for
    // example one ending in id/btnClose.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing here makes a layout that lacks a required view fail at bind time rather than at the
    // first use of the field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
