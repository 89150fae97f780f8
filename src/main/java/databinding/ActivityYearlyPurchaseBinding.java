/*
 * Gives typed access to the twenty-two required views of the yearly purchase layout. Among them
 * are the plan RadioGroup with its weekly and yearly RadioButtons, the free-trial switch, a Lottie
 * animation view and the loading overlay wrapped as a ViewBinding. Both inflate overloads end in
 * bind, which checks every id in order and throws on the first miss, so an instance exists only
 * with all fields non-null. The binding holds references and adds no behaviour or state of its
 * own.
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
import android.widget.RadioGroup;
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
 * Typed references for R.layout.activity_yearly_purchase: weekly and yearly plan cards in one radio group.
 */
public final class ActivityYearlyPurchaseBinding implements ViewBinding {
  /**
   * Kept private and returned by getRoot; the public fields below are all descendants that bind
   * found.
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
  public final LinearLayout colLeft;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final LinearLayout colRight;

  @NonNull
  public final RecyclerView rvComparison;

  /**
   * Typed as the AppCompat SwitchCompat, so the layout element must be that class or a subclass,
   * or the generic lookup's assignment in bind throws ClassCastException.
   */
  @NonNull
  public final SwitchCompat swEnableFreeTrial;

  /**
   * rgPlan, cardWeekly and cardYearly are looked up separately by id. bind does not check that the
   * two buttons sit inside rgPlan, only that each exists somewhere below the root.
   */
  @NonNull
  public final RadioGroup rgPlan;

  @NonNull
  public final RadioButton cardWeekly;

  @NonNull
  public final RadioButton cardYearly;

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
  public final TextView tvTermsPrivacy;

  @NonNull
  public final ImageView btnBack;

  /**
   * Only the overlay's root is reachable, through getRoot; its children have no typed fields.
   */
  @NonNull
  public final ViewBinding llLoading;

  private ActivityYearlyPurchaseBinding(@NonNull FrameLayout rootView, @NonNull View view, @NonNull ScrollView scrollView, @NonNull ConstraintLayout clBannerPurchase, @NonNull ImageView ivBanner, @NonNull LottieAnimationView animationView, @NonNull LinearLayout colLeft, @NonNull TextView tvTitle, @NonNull LinearLayout colRight, @NonNull RecyclerView rvComparison, @NonNull SwitchCompat swEnableFreeTrial, @NonNull RadioGroup rgPlan, @NonNull RadioButton cardWeekly, @NonNull RadioButton cardYearly, @NonNull TextView tvMessageTrial, @NonNull TextView tvGuideWeekly, @NonNull TextView tvSub2Weekly, @NonNull TextView tvGuideYearly, @NonNull TextView tvSub2Yearly, @NonNull Button btnPurchase, @NonNull TextView tvTermsPrivacy, @NonNull ImageView btnBack, @NonNull ViewBinding llLoading) {
    this.rootView = rootView;
    this.view = view;
    this.scrollView = scrollView;
    this.clBannerPurchase = clBannerPurchase;
    this.ivBanner = ivBanner;
    this.animationView = animationView;
    this.colLeft = colLeft;
    this.tvTitle = tvTitle;
    this.colRight = colRight;
    this.rvComparison = rvComparison;
    this.swEnableFreeTrial = swEnableFreeTrial;
    this.rgPlan = rgPlan;
    this.cardWeekly = cardWeekly;
    this.cardYearly = cardYearly;
    this.tvMessageTrial = tvMessageTrial;
    this.tvGuideWeekly = tvGuideWeekly;
    this.tvSub2Weekly = tvSub2Weekly;
    this.tvGuideYearly = tvGuideYearly;
    this.tvSub2Yearly = tvSub2Yearly;
    this.btnPurchase = btnPurchase;
    this.tvTermsPrivacy = tvTermsPrivacy;
    this.btnBack = btnBack;
    this.llLoading = llLoading;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityYearlyPurchaseBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as inflate(inflater, null, false): no parent, no layout params from one, and nothing is
    // attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityYearlyPurchaseBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Told never to attach, the inflater returns the layout's own root rather than parent, which
    // is what bind must receive. attachToParent true therefore requires a non-null parent for the
    // addView below.
    View root = inflater.inflate(R.layout.activity_yearly_purchase, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityYearlyPurchaseBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in declaration order from view to llLoading, and each assigns id first, so on a
    // break id names exactly the view that was absent. If both swEnableFreeTrial and cardYearly
    // are missing, only swEnableFreeTrial is reported because it is checked earlier.
    missingId: {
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
      // The found view must be a LottieAnimationView for this typed assignment to succeed.
      LottieAnimationView animationView = ViewBindings.findChildViewById(rootView, id);
      if (animationView == null) {
        break missingId;
      }
      id = R.id.colLeft;
      LinearLayout colLeft = ViewBindings.findChildViewById(rootView, id);
      if (colLeft == null) {
        break missingId;
      }
      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }
      id = R.id.colRight;
      LinearLayout colRight = ViewBindings.findChildViewById(rootView, id);
      if (colRight == null) {
        break missingId;
      }
      id = R.id.rvComparison;
      RecyclerView rvComparison = ViewBindings.findChildViewById(rootView, id);
      if (rvComparison == null) {
        break missingId;
      }
      id = R.id.swEnableFreeTrial;
      SwitchCompat swEnableFreeTrial = ViewBindings.findChildViewById(rootView, id);
      if (swEnableFreeTrial == null) {
        break missingId;
      }
      id = R.id.rgPlan;
      RadioGroup rgPlan = ViewBindings.findChildViewById(rootView, id);
      if (rgPlan == null) {
        break missingId;
      }
      id = R.id.cardWeekly;
      RadioButton cardWeekly = ViewBindings.findChildViewById(rootView, id);
      if (cardWeekly == null) {
        break missingId;
      }
      id = R.id.cardYearly;
      RadioButton cardYearly = ViewBindings.findChildViewById(rootView, id);
      if (cardYearly == null) {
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
      Button btnPurchase = ViewBindings.findChildViewById(rootView, id);
      if (btnPurchase == null) {
        break missingId;
      }
      id = R.id.tvTermsPrivacy;
      TextView tvTermsPrivacy = ViewBindings.findChildViewById(rootView, id);
      if (tvTermsPrivacy == null) {
        break missingId;
      }
      id = R.id.btnBack;
      ImageView btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }
      id = R.id.llLoading;
      View llLoadingView = ViewBindings.findChildViewById(rootView, id);
      if (llLoadingView == null) {
        break missingId;
      }
      // The loading overlay is bound only for its root view.
      ViewBinding llLoading = () -> llLoadingView;
      // The cast fixes getRoot's return type to FrameLayout and throws ClassCastException for any
      // other root type.
      return new ActivityYearlyPurchaseBinding((FrameLayout) rootView, view, scrollView, clBannerPurchase, ivBanner, animationView, colLeft, tvTitle, colRight, rvComparison, swEnableFreeTrial, rgPlan, cardWeekly, cardYearly, tvMessageTrial, tvGuideWeekly, tvSub2Weekly, tvGuideYearly, tvSub2Yearly, btnPurchase, tvTermsPrivacy, btnBack, llLoading);
    }
    // Runs only after a break. The message ends with the fully qualified resource name of the
    // first absent view, in package:id/entry form, as returned by getResourceName.
    String missingId = rootView.getResources().getResourceName(id);
    // NullPointerException is thrown here although nothing was dereferenced, so a caller handling
    // a failed bind has to catch that type.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
