/*
 * Typed references for one gravity preset tile: under a FrameLayout root sit a download badge, a
 * pro badge, a thumbnail and a name. There is no one-argument inflate, so callers always pass a
 * parent and an attach flag. inflate hands the new view to bind, which resolves the four children
 * by id in order and throws on the first one absent.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanbenix.fluidwallpaper.R;

/**
 * Holds typed references to the views of R.layout.item_gravity_preset.
 */
public final class ItemGravityPresetBinding implements ViewBinding {
  @NonNull
  public final FrameLayout root;

  @NonNull
  public final ImageView imgDownload;

  @NonNull
  public final ImageView imgPro;

  @NonNull
  public final ImageView ivThumb;

  @NonNull
  public final TextView tvName;

  private ItemGravityPresetBinding(@NonNull FrameLayout root, @NonNull ImageView imgDownload,
      @NonNull ImageView imgPro, @NonNull ImageView ivThumb, @NonNull TextView tvName) {
    this.root = root;
    this.imgDownload = imgDownload;
    this.imgPro = imgPro;
    this.ivThumb = ivThumb;
    this.tvName = tvName;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return root;
  }

  @NonNull
  public static ItemGravityPresetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches the view itself; parent only supplies layout params, and addView
    // runs below when attachToParent is true.
    View root = inflater.inflate(R.layout.item_gravity_preset, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemGravityPresetBinding bind(@NonNull View rootView) {
    int id;
    // The id of each lookup is kept before the search so the failure path after this block can
    // name the first absent view; for example, a missing name label leaves R.id.tvName in id.
    missingId: {
      id = R.id.imgDownload;
      ImageView imgDownload = ViewBindings.findChildViewById(rootView, id);
      if (imgDownload == null) {
        break missingId;
      }
      id = R.id.imgPro;
      ImageView imgPro = ViewBindings.findChildViewById(rootView, id);
      if (imgPro == null) {
        break missingId;
      }
      id = R.id.ivThumb;
      ImageView ivThumb = ViewBindings.findChildViewById(rootView, id);
      if (ivThumb == null) {
        break missingId;
      }
      id = R.id.tvName;
      TextView tvName = ViewBindings.findChildViewById(rootView, id);
      if (tvName == null) {
        break missingId;
      }
      // The cast requires a FrameLayout root; any other root type throws a ClassCastException.
      return new ItemGravityPresetBinding((FrameLayout) rootView, imgDownload, imgPro, ivThumb, tvName);
    }
    // Reached only by a break; the exception carries the resource name of the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
