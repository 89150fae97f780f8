/*
 * Binds one plan comparison row inside a LinearLayout root. inflate always inflates unattached,
 * adds the root to the parent only when asked, then hands it to bind. bind looks up the five views
 * in order and either builds the binding or throws with the full resource name of the first one
 * missing, so a binding never holds a null view.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanbenix.fluidwallpaper.R;

/**
 * Typed references for R.layout.bl_item_plan_comparison: a feature with its free and premium marks; the first row shows the plan names.
 */
public final class PlanComparisonBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final TextView tvFree;

  @NonNull
  public final ImageView ivFreeCheck;

  @NonNull
  public final TextView tvPremium;

  @NonNull
  public final ImageView ivPremiumCheck;

  private PlanComparisonBinding(@NonNull LinearLayout rootView, @NonNull TextView tvTitle, @NonNull TextView tvFree, @NonNull ImageView ivFreeCheck, @NonNull TextView tvPremium, @NonNull ImageView ivPremiumCheck) {
    this.rootView = rootView;
    this.tvTitle = tvTitle;
    this.tvFree = tvFree;
    this.ivFreeCheck = ivFreeCheck;
    this.tvPremium = tvPremium;
    this.ivPremiumCheck = ivPremiumCheck;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PlanComparisonBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PlanComparisonBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.bl_item_plan_comparison, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PlanComparisonBinding bind(@NonNull View rootView) {
    // Holds the ID being looked up; after a break it still names the view that was missing.
    int id;
    // A labeled block: a miss breaks out to the error code after it, while full success returns
    // from inside, so the lines after the block run only on failure.
    missingId: {
      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }
      id = R.id.tvFree;
      TextView tvFree = ViewBindings.findChildViewById(rootView, id);
      if (tvFree == null) {
        break missingId;
      }
      id = R.id.ivFreeCheck;
      ImageView ivFreeCheck = ViewBindings.findChildViewById(rootView, id);
      if (ivFreeCheck == null) {
        break missingId;
      }
      id = R.id.tvPremium;
      TextView tvPremium = ViewBindings.findChildViewById(rootView, id);
      if (tvPremium == null) {
        break missingId;
      }
      id = R.id.ivPremiumCheck;
      ImageView ivPremiumCheck = ViewBindings.findChildViewById(rootView, id);
      if (ivPremiumCheck == null) {
        break missingId;
      }
      // The root is cast to LinearLayout only once all five views were found.
      return new PlanComparisonBinding((LinearLayout) rootView, tvTitle, tvFree, ivFreeCheck, tvPremium, ivPremiumCheck);
    }
    // getResourceName turns the numeric ID into package:type/entry form, so a missing tvFree gives
    // a message ending in id/tvFree after the package name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
