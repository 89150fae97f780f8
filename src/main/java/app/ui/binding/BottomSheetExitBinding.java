/*
 * Holds typed references to the exit bottom sheet's root ConstraintLayout, its MyExitNativeView
 * and its confirm Button. Both inflate overloads build the tree from R.layout.bottom_sheet_exit
 * and pass it to bind. bind looks up each required child by id and returns a new holder, or throws
 * a NullPointerException naming the id that was not found.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanbenix.tormezo.MyExitNativeView;
import com.lanbenix.fluidwallpaper.R;

public final class BottomSheetExitBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final MyExitNativeView adView;

  @NonNull
  public final Button confirmButton;

  public BottomSheetExitBinding(@NonNull ConstraintLayout rootView,
      @NonNull MyExitNativeView adView, @NonNull Button confirmButton) {
    this.rootView = rootView;
    this.adView = adView;
    this.confirmButton = confirmButton;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BottomSheetExitBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BottomSheetExitBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is given only so the inflater can build matching layout params. The addView below
    // attaches the view when asked, so parent must be non-null whenever attachToParent is true.
    View root = inflater.inflate(R.layout.bottom_sheet_exit, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BottomSheetExitBinding bind(@NonNull View rootView) {
    int id;
    // id is set before each lookup, so a break leaves the missing one for the message; a tree
    // without btnConfirmExit reports the resource name ending in id/btnConfirmExit.
    missingId: {
      id = R.id.adView;
      MyExitNativeView adView = ViewBindings.findChildViewById(rootView, id);
      if (adView == null) {
        break missingId;
      }

      id = R.id.btnConfirmExit;
      Button confirmButton = ViewBindings.findChildViewById(rootView, id);
      if (confirmButton == null) {
        break missingId;
      }

      return new BottomSheetExitBinding((ConstraintLayout) rootView, adView, confirmButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
