/*
 * Gives typed, final access to the views of the purchase-benefit layout: 22 children found by ID,
 * plus the root ConstraintLayout, which is held twice, as root and as contentLayout. inflate
 * creates the layout and passes it to bind. bind casts the root, looks up every child in field
 * order and constructs the binding only when all 22 are present. Any absent child ends binding
 * with a NullPointerException naming that ID, so a caller gets either a fully populated object or
 * none. Every field is set once, in the constructor.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanbenix.fluidwallpaper.R;

public final class PurchaseBenefitBinding implements ViewBinding {
  /**
   * This is the top of the inflated hierarchy and is returned by getRoot; it is the same object as
   * contentLayout.
   */
  @NonNull
  public final ConstraintLayout root;

  /**
   * This field is not looked up by ID; bind takes it from rootView itself.
   */
  @NonNull
  public final ConstraintLayout contentLayout;

  @NonNull
  public final AppCompatImageView imgFree1;

  @NonNull
  public final AppCompatImageView imgFree2;

  @NonNull
  public final AppCompatImageView imgFree3;

  @NonNull
  public final AppCompatImageView imgFree4;

  @NonNull
  public final AppCompatImageView imgFree5;

  @NonNull
  public final AppCompatImageView imgIcon1;

  @NonNull
  public final AppCompatImageView imgIcon2;

  @NonNull
  public final AppCompatImageView imgIcon3;

  @NonNull
  public final AppCompatImageView imgIcon4;

  @NonNull
  public final AppCompatImageView imgIcon5;

  @NonNull
  public final AppCompatImageView imgPro1;

  @NonNull
  public final AppCompatImageView imgPro2;

  @NonNull
  public final AppCompatImageView imgPro3;

  @NonNull
  public final AppCompatImageView imgPro4;

  @NonNull
  public final AppCompatImageView imgPro5;

  @NonNull
  public final TextView tv1;

  @NonNull
  public final TextView tv2;

  @NonNull
  public final TextView tv3;

  @NonNull
  public final TextView tv4;

  @NonNull
  public final TextView tv5;

  @NonNull
  public final TextView tvFree;

  @NonNull
  public final TextView tvPro;

  /**
   * Stores each view as given, with the arguments in field order; bind passes the root twice, once
   * as root and once as contentLayout.
   */
  public PurchaseBenefitBinding(@NonNull ConstraintLayout root,
      @NonNull ConstraintLayout contentLayout, @NonNull AppCompatImageView imgFree1,
      @NonNull AppCompatImageView imgFree2, @NonNull AppCompatImageView imgFree3,
      @NonNull AppCompatImageView imgFree4, @NonNull AppCompatImageView imgFree5,
      @NonNull AppCompatImageView imgIcon1, @NonNull AppCompatImageView imgIcon2,
      @NonNull AppCompatImageView imgIcon3, @NonNull AppCompatImageView imgIcon4,
      @NonNull AppCompatImageView imgIcon5, @NonNull AppCompatImageView imgPro1,
      @NonNull AppCompatImageView imgPro2, @NonNull AppCompatImageView imgPro3,
      @NonNull AppCompatImageView imgPro4, @NonNull AppCompatImageView imgPro5,
      @NonNull TextView tv1, @NonNull TextView tv2, @NonNull TextView tv3, @NonNull TextView tv4,
      @NonNull TextView tv5, @NonNull TextView tvFree, @NonNull TextView tvPro) {
    this.root = root;
    this.contentLayout = contentLayout;
    this.imgFree1 = imgFree1;
    this.imgFree2 = imgFree2;
    this.imgFree3 = imgFree3;
    this.imgFree4 = imgFree4;
    this.imgFree5 = imgFree5;
    this.imgIcon1 = imgIcon1;
    this.imgIcon2 = imgIcon2;
    this.imgIcon3 = imgIcon3;
    this.imgIcon4 = imgIcon4;
    this.imgIcon5 = imgIcon5;
    this.imgPro1 = imgPro1;
    this.imgPro2 = imgPro2;
    this.imgPro3 = imgPro3;
    this.imgPro4 = imgPro4;
    this.imgPro5 = imgPro5;
    this.tv1 = tv1;
    this.tv2 = tv2;
    this.tv3 = tv3;
    this.tv4 = tv4;
    this.tv5 = tv5;
    this.tvFree = tvFree;
    this.tvPro = tvPro;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return root;
  }

  /**
   * Passes no parent, so the root's own layout attributes are not turned into layout params; the
   * caller attaches the returned root itself.
   */
  @NonNull
  public static PurchaseBenefitBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Turns an already inflated view into a binding. rootView must be a ConstraintLayout: the cast
   * comes before any lookup, so a root of another type fails with ClassCastException instead of
   * the missing-view message. The 22 lookups then follow the field order: imgFree1 to imgFree5,
   * imgIcon1 to imgIcon5, imgPro1 to imgPro5, tv1 to tv5, tvFree and tvPro.
   */
  @NonNull
  @CheckResult
  @SuppressWarnings("UnusedReturnValue")
  public static PurchaseBenefitBinding bind(@NonNull View rootView) {
    // The last ID looked up is kept so a missing view can be reported by name.
    ConstraintLayout contentLayout = (ConstraintLayout) rootView;

    int id;
    // Each break skips the return and lands on the throw below; with imgIcon3 and tvPro both
    // absent, the lookups stop at imgIcon3, only that name is reported, and tvPro is never
    // searched.
    missingId: {
      id = R.id.imgFree1;
      AppCompatImageView imgFree1 = ViewBindings.findChildViewById(rootView, id);
      if (imgFree1 == null) {
        break missingId;
      }

      id = R.id.imgFree2;
      AppCompatImageView imgFree2 = ViewBindings.findChildViewById(rootView, id);
      if (imgFree2 == null) {
        break missingId;
      }

      id = R.id.imgFree3;
      AppCompatImageView imgFree3 = ViewBindings.findChildViewById(rootView, id);
      if (imgFree3 == null) {
        break missingId;
      }

      id = R.id.imgFree4;
      AppCompatImageView imgFree4 = ViewBindings.findChildViewById(rootView, id);
      if (imgFree4 == null) {
        break missingId;
      }

      id = R.id.imgFree5;
      AppCompatImageView imgFree5 = ViewBindings.findChildViewById(rootView, id);
      if (imgFree5 == null) {
        break missingId;
      }

      id = R.id.imgIcon1;
      AppCompatImageView imgIcon1 = ViewBindings.findChildViewById(rootView, id);
      if (imgIcon1 == null) {
        break missingId;
      }

      id = R.id.imgIcon2;
      AppCompatImageView imgIcon2 = ViewBindings.findChildViewById(rootView, id);
      if (imgIcon2 == null) {
        break missingId;
      }

      id = R.id.imgIcon3;
      AppCompatImageView imgIcon3 = ViewBindings.findChildViewById(rootView, id);
      if (imgIcon3 == null) {
        break missingId;
      }

      id = R.id.imgIcon4;
      AppCompatImageView imgIcon4 = ViewBindings.findChildViewById(rootView, id);
      if (imgIcon4 == null) {
        break missingId;
      }

      id = R.id.imgIcon5;
      AppCompatImageView imgIcon5 = ViewBindings.findChildViewById(rootView, id);
      if (imgIcon5 == null) {
        break missingId;
      }

      id = R.id.imgPro1;
      AppCompatImageView imgPro1 = ViewBindings.findChildViewById(rootView, id);
      if (imgPro1 == null) {
        break missingId;
      }

      id = R.id.imgPro2;
      AppCompatImageView imgPro2 = ViewBindings.findChildViewById(rootView, id);
      if (imgPro2 == null) {
        break missingId;
      }

      id = R.id.imgPro3;
      AppCompatImageView imgPro3 = ViewBindings.findChildViewById(rootView, id);
      if (imgPro3 == null) {
        break missingId;
      }

      id = R.id.imgPro4;
      AppCompatImageView imgPro4 = ViewBindings.findChildViewById(rootView, id);
      if (imgPro4 == null) {
        break missingId;
      }

      id = R.id.imgPro5;
      AppCompatImageView imgPro5 = ViewBindings.findChildViewById(rootView, id);
      if (imgPro5 == null) {
        break missingId;
      }

      id = R.id.tv1;
      TextView tv1 = ViewBindings.findChildViewById(rootView, id);
      if (tv1 == null) {
        break missingId;
      }

      id = R.id.tv2;
      TextView tv2 = ViewBindings.findChildViewById(rootView, id);
      if (tv2 == null) {
        break missingId;
      }

      id = R.id.tv3;
      TextView tv3 = ViewBindings.findChildViewById(rootView, id);
      if (tv3 == null) {
        break missingId;
      }

      id = R.id.tv4;
      TextView tv4 = ViewBindings.findChildViewById(rootView, id);
      if (tv4 == null) {
        break missingId;
      }

      id = R.id.tv5;
      TextView tv5 = ViewBindings.findChildViewById(rootView, id);
      if (tv5 == null) {
        break missingId;
      }

      id = R.id.tvFree;
      TextView tvFree = ViewBindings.findChildViewById(rootView, id);
      if (tvFree == null) {
        break missingId;
      }

      id = R.id.tvPro;
      TextView tvPro = ViewBindings.findChildViewById(rootView, id);
      if (tvPro == null) {
        break missingId;
      }

      // This return is reached only when all 22 lookups returned views; rootView is cast again for
      // root, giving the same object that was stored as contentLayout.
      return new PurchaseBenefitBinding((ConstraintLayout) rootView, contentLayout, imgFree1,
          imgFree2, imgFree3, imgFree4, imgFree5, imgIcon1, imgIcon2, imgIcon3, imgIcon4, imgIcon5,
          imgPro1, imgPro2, imgPro3, imgPro4, imgPro5, tv1, tv2, tv3, tv4, tv5, tvFree, tvPro);
    }
    // getResourceName turns the integer ID into its full package:id/entry name, so the message
    // shows the layout ID, for example ending in id/imgPro2.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  @CheckResult
  public static PurchaseBenefitBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is given only so the inflater can create fitting layout params; attaching happens
    // through addView, so attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.layout_purchase_benefit, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
