/*
 * Gives typed access to the fourteen required views of the weekly purchase layout: thirteen typed
 * as widgets and one loading overlay wrapped as a ViewBinding. Both inflate overloads end in bind,
 * which looks each view up by id in a fixed order and throws on the first one absent. Otherwise it
 * passes all of them to the private constructor, so each public field of a built instance is
 * non-null.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanbenix.fluidwallpaper.R;

/**
 * Typed references for R.layout.activity_weekly_purchase: one weekly plan with its price texts.
 */
public final class ActivityWeeklyPurchaseBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView imgBackground;

  @NonNull
  public final View view;

  @NonNull
  public final ScrollView scrollView;

  @NonNull
  public final LinearLayout layoutHeader;

  @NonNull
  public final ImageView imgIcon;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final RecyclerView rvFeatures;

  @NonNull
  public final TextView tvPrice;

  @NonNull
  public final TextView tvDescription;

  @NonNull
  public final TextView tvPriceNote;

  @NonNull
  public final Button btnPurchase;

  @NonNull
  public final TextView tvTermsPrivacy;

  @NonNull
  public final ImageView btnClose;

  /**
   * Exposes only getRoot(); the overlay's own children get no typed fields here and must be found
   * through llLoading.getRoot().
   */
  @NonNull
  public final ViewBinding llLoading;

  private ActivityWeeklyPurchaseBinding(@NonNull FrameLayout rootView, @NonNull ImageView imgBackground, @NonNull View view, @NonNull ScrollView scrollView, @NonNull LinearLayout layoutHeader, @NonNull ImageView imgIcon, @NonNull TextView tvTitle, @NonNull RecyclerView rvFeatures, @NonNull TextView tvPrice, @NonNull TextView tvDescription, @NonNull TextView tvPriceNote, @NonNull Button btnPurchase, @NonNull TextView tvTermsPrivacy, @NonNull ImageView btnClose, @NonNull ViewBinding llLoading) {
    this.rootView = rootView;
    this.imgBackground = imgBackground;
    this.view = view;
    this.scrollView = scrollView;
    this.layoutHeader = layoutHeader;
    this.imgIcon = imgIcon;
    this.tvTitle = tvTitle;
    this.rvFeatures = rvFeatures;
    this.tvPrice = tvPrice;
    this.tvDescription = tvDescription;
    this.tvPriceNote = tvPriceNote;
    this.btnPurchase = btnPurchase;
    this.tvTermsPrivacy = tvTermsPrivacy;
    this.btnClose = btnClose;
    this.llLoading = llLoading;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityWeeklyPurchaseBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout params from a container and is not
    // attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityWeeklyPurchaseBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // attachToParent is not passed to the inflater; the root is added by hand below only when it
    // is true, and that needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_weekly_purchase, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityWeeklyPurchaseBinding bind(@NonNull View rootView) {
    int id;
    // The labelled block lets each failed lookup jump past the return to the shared throw while id
    // still holds the id that failed. For example, with imgBackground present and view absent, id
    // is R.id.view when the break runs.
    missingId: {
      id = R.id.imgBackground;
      // findChildViewById searches the views below rootView, not rootView itself, so the root's
      // own id never satisfies a lookup.
      ImageView imgBackground = ViewBindings.findChildViewById(rootView, id);
      if (imgBackground == null) {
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
      id = R.id.layoutHeader;
      LinearLayout layoutHeader = ViewBindings.findChildViewById(rootView, id);
      if (layoutHeader == null) {
        break missingId;
      }
      id = R.id.imgIcon;
      ImageView imgIcon = ViewBindings.findChildViewById(rootView, id);
      if (imgIcon == null) {
        break missingId;
      }
      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }
      id = R.id.rvFeatures;
      RecyclerView rvFeatures = ViewBindings.findChildViewById(rootView, id);
      if (rvFeatures == null) {
        break missingId;
      }
      id = R.id.tvPrice;
      TextView tvPrice = ViewBindings.findChildViewById(rootView, id);
      if (tvPrice == null) {
        break missingId;
      }
      id = R.id.tvDescription;
      TextView tvDescription = ViewBindings.findChildViewById(rootView, id);
      if (tvDescription == null) {
        break missingId;
      }
      id = R.id.tvPriceNote;
      TextView tvPriceNote = ViewBindings.findChildViewById(rootView, id);
      if (tvPriceNote == null) {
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
      id = R.id.btnClose;
      ImageView btnClose = ViewBindings.findChildViewById(rootView, id);
      if (btnClose == null) {
        break missingId;
      }
      id = R.id.llLoading;
      View llLoadingView = ViewBindings.findChildViewById(rootView, id);
      if (llLoadingView == null) {
        break missingId;
      }
      // The loading overlay is bound only for its root view.
      ViewBinding llLoading = () -> llLoadingView;
      // Throws ClassCastException if the layout root is not a FrameLayout.
      return new ActivityWeeklyPurchaseBinding((FrameLayout) rootView, imgBackground, view, scrollView, layoutHeader, imgIcon, tvTitle, rvFeatures, tvPrice, tvDescription, tvPriceNote, btnPurchase, tvTermsPrivacy, btnClose, llLoading);
    }
    // getResourceName gives the fully qualified name in package:id/entry form, so the message
    // names the missing view rather than a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
