/*
 * Typed references for one slime card: a FrameLayout root holding a pro badge, a thumbnail and an
 * in-use label. Both inflate overloads end in bind, which resolves the three children by id and
 * throws, naming the first one absent. As a result, no field is null once a binding exists.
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
 * Holds typed references to the views of R.layout.item_slime_card.
 */
public final class ItemSlimeCardBinding implements ViewBinding {
  @NonNull
  public final FrameLayout root;

  @NonNull
  public final ImageView imgPro;

  @NonNull
  public final ImageView ivThumb;

  @NonNull
  public final TextView tvInUse;

  private ItemSlimeCardBinding(@NonNull FrameLayout root, @NonNull ImageView imgPro, @NonNull ImageView ivThumb, @NonNull TextView tvInUse) {
    this.root = root;
    this.imgPro = imgPro;
    this.ivThumb = ivThumb;
    this.tvInUse = tvInUse;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return root;
  }

  @NonNull
  public static ItemSlimeCardBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent, so the card is inflated detached and without a parent's layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemSlimeCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is never left to the inflater; the parent only lends layout params, and addView
    // adds the view when attachToParent is true.
    View root = inflater.inflate(R.layout.item_slime_card, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemSlimeCardBinding bind(@NonNull View rootView) {
    int id;
    // id is set before each search, so breaking out leaves the first missing view's id for the
    // message below; the later lookups are skipped.
    missingId: {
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
      id = R.id.tvInUse;
      TextView tvInUse = ViewBindings.findChildViewById(rootView, id);
      if (tvInUse == null) {
        break missingId;
      }
      // The root must be a FrameLayout, or this cast throws a ClassCastException.
      return new ItemSlimeCardBinding((FrameLayout) rootView, imgPro, ivThumb, tvInUse);
    }
    // The message names the missing view's resource name rather than its number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
