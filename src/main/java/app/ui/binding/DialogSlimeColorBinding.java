/*
 * Gives typed access to the views of the slime colour dialog layout: a LinearLayout root with
 * cancel, choose and close buttons, a colour picker, a brightness slider, old and new swatches and
 * a hex label. Both inflate overloads build the layout and pass it to bind. bind finds each view
 * by id and throws on the first one absent, so a binding that exists never holds a null view.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.skydoves.colorpickerview.ColorPickerView;

import com.lanbenix.fluidwallpaper.R;

/**
 * Holds typed references to the views of R.layout.dialog_slime_color.
 */
public final class DialogSlimeColorBinding implements ViewBinding {
  @NonNull
  public final LinearLayout root;

  @NonNull
  public final TextView btnCancel;

  @NonNull
  public final TextView btnChoose;

  @NonNull
  public final ImageView btnClose;

  @NonNull
  public final ColorPickerView picker;

  @NonNull
  public final SeekBar seekBrightness;

  @NonNull
  public final View swatchNew;

  @NonNull
  public final View swatchOld;

  @NonNull
  public final TextView tvHex;

  /**
   * Private, so instances come only from bind, after every view has been found.
   */
  private DialogSlimeColorBinding(@NonNull LinearLayout root, @NonNull TextView btnCancel, @NonNull TextView btnChoose, @NonNull ImageView btnClose, @NonNull ColorPickerView picker, @NonNull SeekBar seekBrightness, @NonNull View swatchNew, @NonNull View swatchOld, @NonNull TextView tvHex) {
    this.root = root;
    this.btnCancel = btnCancel;
    this.btnChoose = btnChoose;
    this.btnClose = btnClose;
    this.picker = picker;
    this.seekBrightness = seekBrightness;
    this.swatchNew = swatchNew;
    this.swatchOld = swatchOld;
    this.tvHex = tvHex;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return root;
  }

  @NonNull
  public static DialogSlimeColorBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the view gets no layout params from a parent and is left detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogSlimeColorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is never told to attach; it uses parent only for layout params, and the view is
    // added separately below when attachToParent is set.
    View root = inflater.inflate(R.layout.dialog_slime_color, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogSlimeColorBinding bind(@NonNull View rootView) {
    int id;
    // Each step stores the id before searching. On the first break out of this block, id therefore
    // names the view that was missing, and later views are not searched. For example, if picker is
    // absent, id holds R.id.picker and the exception names it.
    missingId: {
      id = R.id.btnCancel;
      TextView btnCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnCancel == null) {
        break missingId;
      }
      id = R.id.btnChoose;
      TextView btnChoose = ViewBindings.findChildViewById(rootView, id);
      if (btnChoose == null) {
        break missingId;
      }
      id = R.id.btnClose;
      ImageView btnClose = ViewBindings.findChildViewById(rootView, id);
      if (btnClose == null) {
        break missingId;
      }
      id = R.id.picker;
      ColorPickerView picker = ViewBindings.findChildViewById(rootView, id);
      if (picker == null) {
        break missingId;
      }
      id = R.id.seekBrightness;
      SeekBar seekBrightness = ViewBindings.findChildViewById(rootView, id);
      if (seekBrightness == null) {
        break missingId;
      }
      id = R.id.swatchNew;
      View swatchNew = ViewBindings.findChildViewById(rootView, id);
      if (swatchNew == null) {
        break missingId;
      }
      id = R.id.swatchOld;
      View swatchOld = ViewBindings.findChildViewById(rootView, id);
      if (swatchOld == null) {
        break missingId;
      }
      id = R.id.tvHex;
      TextView tvHex = ViewBindings.findChildViewById(rootView, id);
      if (tvHex == null) {
        break missingId;
      }
      // All views are found by this point; the root is cast, so a root of any other type fails
      // here with a ClassCastException.
      return new DialogSlimeColorBinding((LinearLayout) rootView, btnCancel, btnChoose, btnClose, picker, seekBrightness, swatchNew, swatchOld, tvHex);
    }
    // Reached only through a break. The resource name, in the form package:id/tvHex, makes the
    // missing view plain in the crash.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
