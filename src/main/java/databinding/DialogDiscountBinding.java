/*
 * Gives typed access to the thirteen required views of the discount dialog layout, including the
 * custom CountdownTimerView. Both inflate overloads finish in bind, which resolves each id beneath
 * the root in a fixed order and throws naming the first one absent. Only when all are found does
 * the private constructor run, so no field of an instance is null.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import com.lanbenix.billing.view.CountdownTimerView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanbenix.fluidwallpaper.R;

/**
 * Typed references for R.layout.dialog_discount: the sale artwork, countdown, price and buy button. btnClose and clContent sit in the root ConstraintLayout, so bias and ratio can be set on them.
 */
public final class DialogDiscountBinding implements ViewBinding {
  /**
   * Typed as ConstraintLayout so getRoot returns it without a cast; bind fails with
   * ClassCastException when the root is anything else.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout clContent;

  @NonNull
  public final ImageView ivBackground;

  @NonNull
  public final ImageView ivOff;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final TextView tvSubtitle;

  /**
   * Found through the same generic lookup as the stock widgets, so the view with this id must be a
   * CountdownTimerView or a subclass, or the assignment in bind throws ClassCastException.
   */
  @NonNull
  public final CountdownTimerView timerView;

  @NonNull
  public final TextView tvPrice;

  /**
   * tvBenefit1 to tvBenefit3 are separate fields, each checked on its own in bind. There is no
   * list, so each benefit line has its own field, constructor parameter and lookup.
   */
  @NonNull
  public final TextView tvBenefit1;

  @NonNull
  public final TextView tvBenefit2;

  @NonNull
  public final TextView tvBenefit3;

  @NonNull
  public final Button btnBuy;

  @NonNull
  public final TextView tvTerms;

  @NonNull
  public final ImageView btnClose;

  private DialogDiscountBinding(@NonNull ConstraintLayout rootView, @NonNull ConstraintLayout clContent, @NonNull ImageView ivBackground, @NonNull ImageView ivOff, @NonNull TextView tvTitle, @NonNull TextView tvSubtitle, @NonNull CountdownTimerView timerView, @NonNull TextView tvPrice, @NonNull TextView tvBenefit1, @NonNull TextView tvBenefit2, @NonNull TextView tvBenefit3, @NonNull Button btnBuy, @NonNull TextView tvTerms, @NonNull ImageView btnClose) {
    this.rootView = rootView;
    this.clContent = clContent;
    this.ivBackground = ivBackground;
    this.ivOff = ivOff;
    this.tvTitle = tvTitle;
    this.tvSubtitle = tvSubtitle;
    this.timerView = timerView;
    this.tvPrice = tvPrice;
    this.tvBenefit1 = tvBenefit1;
    this.tvBenefit2 = tvBenefit2;
    this.tvBenefit3 = tvBenefit3;
    this.btnBuy = btnBuy;
    this.tvTerms = tvTerms;
    this.btnClose = btnClose;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogDiscountBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout params from the XML are not resolved against any
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogDiscountBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Inflating with attach false returns the layout's own root; with true the inflater would
    // return parent instead, which bind cannot use. Attaching is therefore done afterwards by hand
    // when asked.
    View root = inflater.inflate(R.layout.dialog_discount, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogDiscountBinding bind(@NonNull View rootView) {
    int id;
    // On any miss the break skips the return and leaves id at the failed lookup. For example, if
    // ivOff is absent, clContent and ivBackground were already found and id equals R.id.ivOff.
    missingId: {
      id = R.id.clContent;
      ConstraintLayout clContent = ViewBindings.findChildViewById(rootView, id);
      if (clContent == null) {
        break missingId;
      }
      id = R.id.ivBackground;
      ImageView ivBackground = ViewBindings.findChildViewById(rootView, id);
      if (ivBackground == null) {
        break missingId;
      }
      id = R.id.ivOff;
      ImageView ivOff = ViewBindings.findChildViewById(rootView, id);
      if (ivOff == null) {
        break missingId;
      }
      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }
      id = R.id.tvSubtitle;
      TextView tvSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (tvSubtitle == null) {
        break missingId;
      }
      id = R.id.timerView;
      CountdownTimerView timerView = ViewBindings.findChildViewById(rootView, id);
      if (timerView == null) {
        break missingId;
      }
      id = R.id.tvPrice;
      TextView tvPrice = ViewBindings.findChildViewById(rootView, id);
      if (tvPrice == null) {
        break missingId;
      }
      id = R.id.tvBenefit1;
      TextView tvBenefit1 = ViewBindings.findChildViewById(rootView, id);
      if (tvBenefit1 == null) {
        break missingId;
      }
      id = R.id.tvBenefit2;
      TextView tvBenefit2 = ViewBindings.findChildViewById(rootView, id);
      if (tvBenefit2 == null) {
        break missingId;
      }
      id = R.id.tvBenefit3;
      TextView tvBenefit3 = ViewBindings.findChildViewById(rootView, id);
      if (tvBenefit3 == null) {
        break missingId;
      }
      id = R.id.btnBuy;
      Button btnBuy = ViewBindings.findChildViewById(rootView, id);
      if (btnBuy == null) {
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
      // Arguments must follow the constructor's parameter order, which holds many same-typed
      // TextViews, so swapping two of them would still compile.
      return new DialogDiscountBinding((ConstraintLayout) rootView, clContent, ivBackground, ivOff, tvTitle, tvSubtitle, timerView, tvPrice, tvBenefit1, tvBenefit2, tvBenefit3, btnBuy, tvTerms, btnClose);
    }
    // Reached only through a break; the full resource name makes the failing view identifiable in
    // the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
