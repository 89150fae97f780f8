/*
 * Binds the views of the yearly purchase screen, with its yearly and weekly plan choices, to typed
 * fields. bind looks up each required child by id in declaration order, starting with
 * ivBackground. It then wraps the loading overlay's view as a ViewBinding and calls the private
 * constructor. The first id that is not found stops the search and becomes an exception naming it.
 * inflate only creates the root, optionally attaches it, and hands it to bind.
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
import androidx.recyclerview.widget.RecyclerView;
import com.airbnb.lottie.LottieAnimationView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanbenix.fluidwallpaper.R;

/**
 * Typed references for R.layout.activity_new_yearly_purchase: yearly and weekly plan buttons, the trial switch and their price texts.
 */
public final class ActivityNewYearlyPurchaseBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView ivBackground;

  @NonNull
  public final View view;

  @NonNull
  public final ScrollView scrollView;

  @NonNull
  public final LinearLayout llTitle;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final ImageView ivBadge;

  @NonNull
  public final LottieAnimationView lottieView;

  @NonNull
  public final RecyclerView rvFeatures;

  /**
   * Declared as LinearLayout, so the view with this id must be a LinearLayout in this layout, or
   * bind throws ClassCastException.
   */
  @NonNull
  public final LinearLayout clBannerPurchase;

  /**
   * Held as a RadioButton, like swWeekly; only swEnableFreeTrial is a SwitchCompat.
   */
  @NonNull
  public final RadioButton swYearly;

  @NonNull
  public final TextView tvYearlyPrice;

  @NonNull
  public final RadioButton swWeekly;

  @NonNull
  public final TextView tvTrialDays;

  @NonNull
  public final TextView tvThen;

  @NonNull
  public final TextView tvWeeklyPrice;

  @NonNull
  public final SwitchCompat swEnableFreeTrial;

  @NonNull
  public final TextView tvMessageTrial;

  @NonNull
  public final TextView tvGuideWeekly;

  @NonNull
  public final TextView tvSub2Weekly;

  @NonNull
  public final TextView tvGuideYearly;

  @NonNull
  public final TextView tvSub2Yearly;

  @NonNull
  public final Button btnPurchase;

  @NonNull
  public final TextView tvTerms;

  @NonNull
  public final ImageView btnClose;

  /**
   * Only the overlay's root view is reachable here, through getRoot.
   */
  @NonNull
  public final ViewBinding llLoading;

  /**
   * bind passes its locals in exactly this order; many adjacent parameters are TextViews, so a
   * swapped pair would compile yet bind the wrong views.
   */
  private ActivityNewYearlyPurchaseBinding(@NonNull FrameLayout rootView, @NonNull ImageView ivBackground, @NonNull View view, @NonNull ScrollView scrollView, @NonNull LinearLayout llTitle, @NonNull TextView tvTitle, @NonNull ImageView ivBadge, @NonNull LottieAnimationView lottieView, @NonNull RecyclerView rvFeatures, @NonNull LinearLayout clBannerPurchase, @NonNull RadioButton swYearly, @NonNull TextView tvYearlyPrice, @NonNull RadioButton swWeekly, @NonNull TextView tvTrialDays, @NonNull TextView tvThen, @NonNull TextView tvWeeklyPrice, @NonNull SwitchCompat swEnableFreeTrial, @NonNull TextView tvMessageTrial, @NonNull TextView tvGuideWeekly, @NonNull TextView tvSub2Weekly, @NonNull TextView tvGuideYearly, @NonNull TextView tvSub2Yearly, @NonNull Button btnPurchase, @NonNull TextView tvTerms, @NonNull ImageView btnClose, @NonNull ViewBinding llLoading) {
    // Field assignments only, so nothing here can fail.
    this.rootView = rootView;
    this.ivBackground = ivBackground;
    this.view = view;
    this.scrollView = scrollView;
    this.llTitle = llTitle;
    this.tvTitle = tvTitle;
    this.ivBadge = ivBadge;
    this.lottieView = lottieView;
    this.rvFeatures = rvFeatures;
    this.clBannerPurchase = clBannerPurchase;
    this.swYearly = swYearly;
    this.tvYearlyPrice = tvYearlyPrice;
    this.swWeekly = swWeekly;
    this.tvTrialDays = tvTrialDays;
    this.tvThen = tvThen;
    this.tvWeeklyPrice = tvWeeklyPrice;
    this.swEnableFreeTrial = swEnableFreeTrial;
    this.tvMessageTrial = tvMessageTrial;
    this.tvGuideWeekly = tvGuideWeekly;
    this.tvSub2Weekly = tvSub2Weekly;
    this.tvGuideYearly = tvGuideYearly;
    this.tvSub2Yearly = tvSub2Yearly;
    this.btnPurchase = btnPurchase;
    this.tvTerms = tvTerms;
    this.btnClose = btnClose;
    this.llLoading = llLoading;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    // Returns the FrameLayout that bind cast from its argument.
    return rootView;
  }

  @NonNull
  public static ActivityNewYearlyPurchaseBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent means the root's layout_ attributes get no LayoutParams from a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityNewYearlyPurchaseBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // attachToRoot is false even with a parent: the parent only supplies LayoutParams, and bind
    // gets the layout's own root rather than the parent.
    View root = inflater.inflate(R.layout.activity_new_yearly_purchase, parent, false);
    if (attachToParent) {
      // Needs a non-null parent when attachToParent is true, or this call throws
      // NullPointerException.
      parent.addView(root);
    }
    // All lookups happen in bind.
    return bind(root);
  }

  @NonNull
  public static ActivityNewYearlyPurchaseBinding bind(@NonNull View rootView) {
    // id is written before each lookup, so after a break it holds the first required id that was
    // not found.
    int id;
    // Falling out of this labelled block means a lookup failed; a full pass returns from inside.
    missingId: {
      id = R.id.ivBackground;
      // Searches the views under rootView for the id; null means the layout lacks it.
      ImageView ivBackground = ViewBindings.findChildViewById(rootView, id);
      if (ivBackground == null) {
        break missingId;
      }
      id = R.id.view;
      View view = ViewBindings.findChildViewById(rootView, id);
      if (view == null) {
        break missingId;
      }
      id = R.id.scrollView;
      ScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }
      id = R.id.llTitle;
      LinearLayout llTitle = ViewBindings.findChildViewById(rootView, id);
      if (llTitle == null) {
        break missingId;
      }
      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }
      id = R.id.ivBadge;
      ImageView ivBadge = ViewBindings.findChildViewById(rootView, id);
      // Example: a layout without ivBadge stops here with id equal to R.id.ivBadge, so the message
      // ends in id/ivBadge and the lookups after it never run.
      if (ivBadge == null) {
        break missingId;
      }
      id = R.id.lottieView;
      LottieAnimationView lottieView = ViewBindings.findChildViewById(rootView, id);
      if (lottieView == null) {
        break missingId;
      }
      id = R.id.rvFeatures;
      RecyclerView rvFeatures = ViewBindings.findChildViewById(rootView, id);
      if (rvFeatures == null) {
        break missingId;
      }
      id = R.id.clBannerPurchase;
      LinearLayout clBannerPurchase = ViewBindings.findChildViewById(rootView, id);
      if (clBannerPurchase == null) {
        break missingId;
      }
      id = R.id.swYearly;
      // A view with this id but of another class throws ClassCastException at this assignment, not
      // the missing-id exception.
      RadioButton swYearly = ViewBindings.findChildViewById(rootView, id);
      if (swYearly == null) {
        break missingId;
      }
      id = R.id.tvYearlyPrice;
      TextView tvYearlyPrice = ViewBindings.findChildViewById(rootView, id);
      if (tvYearlyPrice == null) {
        break missingId;
      }
      id = R.id.swWeekly;
      RadioButton swWeekly = ViewBindings.findChildViewById(rootView, id);
      if (swWeekly == null) {
        break missingId;
      }
      id = R.id.tvTrialDays;
      TextView tvTrialDays = ViewBindings.findChildViewById(rootView, id);
      if (tvTrialDays == null) {
        break missingId;
      }
      id = R.id.tvThen;
      TextView tvThen = ViewBindings.findChildViewById(rootView, id);
      if (tvThen == null) {
        break missingId;
      }
      id = R.id.tvWeeklyPrice;
      TextView tvWeeklyPrice = ViewBindings.findChildViewById(rootView, id);
      if (tvWeeklyPrice == null) {
        break missingId;
      }
      id = R.id.swEnableFreeTrial;
      // This is the only SwitchCompat lookup; a plain Switch with this id would fail the cast.
      SwitchCompat swEnableFreeTrial = ViewBindings.findChildViewById(rootView, id);
      if (swEnableFreeTrial == null) {
        break missingId;
      }
      id = R.id.tvMessageTrial;
      TextView tvMessageTrial = ViewBindings.findChildViewById(rootView, id);
      if (tvMessageTrial == null) {
        break missingId;
      }
      id = R.id.tvGuideWeekly;
      TextView tvGuideWeekly = ViewBindings.findChildViewById(rootView, id);
      if (tvGuideWeekly == null) {
        break missingId;
      }
      id = R.id.tvSub2Weekly;
      TextView tvSub2Weekly = ViewBindings.findChildViewById(rootView, id);
      if (tvSub2Weekly == null) {
        break missingId;
      }
      id = R.id.tvGuideYearly;
      TextView tvGuideYearly = ViewBindings.findChildViewById(rootView, id);
      if (tvGuideYearly == null) {
        break missingId;
      }
      id = R.id.tvSub2Yearly;
      TextView tvSub2Yearly = ViewBindings.findChildViewById(rootView, id);
      if (tvSub2Yearly == null) {
        break missingId;
      }
      id = R.id.btnPurchase;
      // Button-typed: a plain TextView with this id would fail the cast, while TextView fields
      // accept subclasses.
      Button btnPurchase = ViewBindings.findChildViewById(rootView, id);
      if (btnPurchase == null) {
        break missingId;
      }
      id = R.id.tvTerms;
      TextView tvTerms = ViewBindings.findChildViewById(rootView, id);
      if (tvTerms == null) {
        break missingId;
      }
      id = R.id.btnClose;
      ImageView btnClose = ViewBindings.findChildViewById(rootView, id);
      if (btnClose == null) {
        break missingId;
      }
      id = R.id.llLoading;
      // Fetched as a plain View, whatever its class, since only its root is kept.
      View llLoadingView = ViewBindings.findChildViewById(rootView, id);
      if (llLoadingView == null) {
        break missingId;
      }
      // The loading overlay is bound only for its root view.
      ViewBinding llLoading = () -> llLoadingView;
      // The cast requires the layout root to be a FrameLayout.
      return new ActivityNewYearlyPurchaseBinding((FrameLayout) rootView, ivBackground, view, scrollView, llTitle, tvTitle, ivBadge, lottieView, rvFeatures, clBannerPurchase, swYearly, tvYearlyPrice, swWeekly, tvTrialDays, tvThen, tvWeeklyPrice, swEnableFreeTrial, tvMessageTrial, tvGuideWeekly, tvSub2Weekly, tvGuideYearly, tvSub2Yearly, btnPurchase, tvTerms, btnClose, llLoading);
    }
    // Reached only after a break; getResourceName returns the full package:type/entry name for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    // Failing here means no binding is ever built with a null field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
