/*
 * Wraps the views of the crop-background layout in final fields so callers reach the close and
 * done buttons, the CropImageView, the toolbar and its text without further lookups. inflate
 * builds the layout and hands it to bind. bind finds each required child by ID and then either
 * constructs the binding or throws, naming the first absent ID. The root is the only view not
 * looked up; it is cast from the inflated view itself.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanbenix.fluidwallpaper.R;
import com.canhub.cropper.CropImageView;

public final class CropBackgroundBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout root;

  @NonNull
  public final ImageView btnCropClose;

  @NonNull
  public final ImageView btnCropDone;

  @NonNull
  public final CropImageView cropImageView;

  /**
   * This is the same object as root, because bind casts rootView for both fields, so changes made
   * through either one reach a single layout.
   */
  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final RelativeLayout cropToolbar;

  @NonNull
  public final TextView txtCrop;

  public CropBackgroundBinding(@NonNull ConstraintLayout root, @NonNull ImageView btnCropClose,
      @NonNull ImageView btnCropDone, @NonNull CropImageView cropImageView,
      @NonNull ConstraintLayout container, @NonNull RelativeLayout cropToolbar,
      @NonNull TextView txtCrop) {
    this.root = root;
    this.btnCropClose = btnCropClose;
    this.btnCropDone = btnCropDone;
    this.cropImageView = cropImageView;
    this.container = container;
    this.cropToolbar = cropToolbar;
    this.txtCrop = txtCrop;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return root;
  }

  @NonNull
  public static CropBackgroundBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  @CheckResult
  @SuppressWarnings("UnusedReturnValue")
  public static CropBackgroundBinding bind(@NonNull View rootView) {
    // The last ID looked up is kept so a missing view can be reported by name.
    int id;
    // Lookups run in a fixed order and each miss breaks out at once, so only the first absent ID
    // is reported; with btnCropDone and txtCrop both absent, the message names btnCropDone and
    // txtCrop is never searched.
    missingId: {
      id = R.id.btnCropClose;
      ImageView btnCropClose = ViewBindings.findChildViewById(rootView, id);
      if (btnCropClose == null) {
        break missingId;
      }

      id = R.id.btnCropDone;
      ImageView btnCropDone = ViewBindings.findChildViewById(rootView, id);
      if (btnCropDone == null) {
        break missingId;
      }

      id = R.id.cropImageView;
      CropImageView cropImageView = ViewBindings.findChildViewById(rootView, id);
      if (cropImageView == null) {
        break missingId;
      }

      ConstraintLayout container = (ConstraintLayout) rootView;

      // The layout ID is rlCropToolbar while the field is cropToolbar, so search the layout by the
      // ID, not by the field name.
      id = R.id.rlCropToolbar;
      RelativeLayout cropToolbar = ViewBindings.findChildViewById(rootView, id);
      if (cropToolbar == null) {
        break missingId;
      }

      id = R.id.txtCrop;
      TextView txtCrop = ViewBindings.findChildViewById(rootView, id);
      if (txtCrop == null) {
        break missingId;
      }

      return new CropBackgroundBinding((ConstraintLayout) rootView, btnCropClose, btnCropDone,
          cropImageView, container, cropToolbar, txtCrop);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  @CheckResult
  public static CropBackgroundBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach false lets the inflater build the root's layout params from the
    // parent, while the addView below does the attaching; attachToParent true therefore needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.layout_crop_background, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
