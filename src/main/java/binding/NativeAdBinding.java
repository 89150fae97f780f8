/*
 * Inflates the nativeAd layout, whose root is a NativeAdView, and collects seven required child
 * views: badge and icon images, advertiser, headline and body text, a call-to-action button and a
 * footer row. bind looks them up one at a time in a fixed order and stops at the first one that is
 * missing. inflate only creates the view tree and passes it to bind. The resulting fields are
 * final, so a binding keeps pointing at the same views for its lifetime.
 */
package binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanbenix.tormezo.Resources2;
import com.google.android.libraries.ads.mobile.sdk.nativead.NativeAdView;

public final class NativeAdBinding implements ViewBinding {
  @NonNull
  public final NativeAdView rootView;

  @NonNull
  public final ImageView adBadge;

  @NonNull
  public final TextView advertiser;

  @NonNull
  public final AppCompatButton callToAction;

  @NonNull
  public final TextView body;

  @NonNull
  public final TextView headline;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final LinearLayout footer;

  public NativeAdBinding(@NonNull NativeAdView rootView, @NonNull ImageView adBadge,
      @NonNull TextView advertiser, @NonNull AppCompatButton callToAction, @NonNull TextView body,
      @NonNull TextView headline, @NonNull ImageView icon, @NonNull LinearLayout footer) {
    this.rootView = rootView;
    this.adBadge = adBadge;
    this.advertiser = advertiser;
    this.callToAction = callToAction;
    this.body = body;
    this.headline = headline;
    this.icon = icon;
    this.footer = footer;
  }

  @Override
  @NonNull
  public NativeAdView getRoot() {
    return rootView;
  }

  @NonNull
  public static NativeAdBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NativeAdBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches the view. The root is added to parent afterwards only when asked,
    // which requires parent to be non-null.
    View root = inflater.inflate(Resources2.Layout.nativeAd, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NativeAdBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block and is reported by its resource name.
    int id;
    missingId: {
      // id always holds the id of the most recent lookup, so the thrown message names the first
      // missing view. For example, if both advertiser and icon are absent, the lookups stop at
      // advertiser and report its name.
      id = Resources2.Id.adBadge;
      ImageView adBadge = ViewBindings.findChildViewById(rootView, id);
      if (adBadge == null) {
        break missingId;
      }

      id = Resources2.Id.advertiser;
      TextView advertiser = ViewBindings.findChildViewById(rootView, id);
      if (advertiser == null) {
        break missingId;
      }

      id = Resources2.Id.callToAction;
      AppCompatButton callToAction = ViewBindings.findChildViewById(rootView, id);
      if (callToAction == null) {
        break missingId;
      }

      // The body field is filled from the primaryText id, and headline below from secondaryText,
      // so field names and layout ids differ here.
      id = Resources2.Id.primaryText;
      TextView body = ViewBindings.findChildViewById(rootView, id);
      if (body == null) {
        break missingId;
      }

      id = Resources2.Id.secondaryText;
      TextView headline = ViewBindings.findChildViewById(rootView, id);
      if (headline == null) {
        break missingId;
      }

      id = Resources2.Id.icon;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = Resources2.Id.footer;
      LinearLayout footer = ViewBindings.findChildViewById(rootView, id);
      if (footer == null) {
        break missingId;
      }

      // The root is cast to NativeAdView; a different root type throws ClassCastException.
      return new NativeAdBinding((NativeAdView) rootView, adBadge, advertiser, callToAction, body,
          headline, icon, footer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
