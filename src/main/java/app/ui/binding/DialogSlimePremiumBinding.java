/*
 * Gives typed access to the views of the premium prompt layout: later, upgrade and watch-ad
 * buttons, a thumbnail, a message and a style label under a LinearLayout root. inflate hands the
 * new view to bind. bind looks up all six children by id and throws before building anything if
 * one is absent, so every field of a binding is non-null.
 */
package app.ui.binding;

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
 * Holds typed references to the views of R.layout.dialog_slime_premium.
 */
public final class DialogSlimePremiumBinding implements ViewBinding {
  @NonNull
  public final LinearLayout root;

  @NonNull
  public final TextView btnLater;

  @NonNull
  public final TextView btnUpgrade;

  @NonNull
  public final TextView btnWatchAd;

  @NonNull
  public final ImageView ivThumb;

  @NonNull
  public final TextView tvMessage;

  @NonNull
  public final TextView tvStyle;

  /**
   * Private; bind is the only caller, and only once all six views are in hand.
   */
  private DialogSlimePremiumBinding(@NonNull LinearLayout root, @NonNull TextView btnLater, @NonNull TextView btnUpgrade, @NonNull TextView btnWatchAd, @NonNull ImageView ivThumb, @NonNull TextView tvMessage, @NonNull TextView tvStyle) {
    this.root = root;
    this.btnLater = btnLater;
    this.btnUpgrade = btnUpgrade;
    this.btnWatchAd = btnWatchAd;
    this.ivThumb = ivThumb;
    this.tvMessage = tvMessage;
    this.tvStyle = tvStyle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return root;
  }

  @NonNull
  public static DialogSlimePremiumBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the view is inflated detached and without a parent's layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogSlimePremiumBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies only layout params here; attaching, when asked, happens through addView
    // below.
    View root = inflater.inflate(R.layout.dialog_slime_premium, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogSlimePremiumBinding bind(@NonNull View rootView) {
    int id;
    // id is updated before each lookup, so a break leaves it holding the first missing view's id,
    // and the views after it are never searched.
    missingId: {
      id = R.id.btnLater;
      TextView btnLater = ViewBindings.findChildViewById(rootView, id);
      if (btnLater == null) {
        break missingId;
      }
      id = R.id.btnUpgrade;
      TextView btnUpgrade = ViewBindings.findChildViewById(rootView, id);
      if (btnUpgrade == null) {
        break missingId;
      }
      id = R.id.btnWatchAd;
      TextView btnWatchAd = ViewBindings.findChildViewById(rootView, id);
      if (btnWatchAd == null) {
        break missingId;
      }
      id = R.id.ivThumb;
      ImageView ivThumb = ViewBindings.findChildViewById(rootView, id);
      if (ivThumb == null) {
        break missingId;
      }
      id = R.id.tvMessage;
      TextView tvMessage = ViewBindings.findChildViewById(rootView, id);
      if (tvMessage == null) {
        break missingId;
      }
      id = R.id.tvStyle;
      TextView tvStyle = ViewBindings.findChildViewById(rootView, id);
      if (tvStyle == null) {
        break missingId;
      }
      // The root must be a LinearLayout; any other root type throws a ClassCastException here.
      return new DialogSlimePremiumBinding((LinearLayout) rootView, btnLater, btnUpgrade, btnWatchAd, ivThumb, tvMessage, tvStyle);
    }
    // Turns the numeric id into its resource name so the exception says which view the layout
    // lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
