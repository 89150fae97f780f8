/*
 * Inflates the nativeAdMedia layout, rooted in a NativeAdView, and holds seven required children:
 * a call-to-action button, headline and body text, a MediaView, icon and badge images, and a
 * footer row. inflate creates the tree without attaching it and hands it to bind. bind resolves
 * the children in a fixed order and either builds the binding or throws for the first one missing.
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
import com.google.android.libraries.ads.mobile.sdk.nativead.MediaView;
import com.google.android.libraries.ads.mobile.sdk.nativead.NativeAdView;

public final class NativeAdMediaBinding implements ViewBinding {
  @NonNull
  public final NativeAdView rootView;

  @NonNull
  public final AppCompatButton callToAction;

  @NonNull
  public final TextView headline;

  @NonNull
  public final MediaView media;

  @NonNull
  public final TextView body;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final ImageView adBadge;

  @NonNull
  public final LinearLayout footer;

  public NativeAdMediaBinding(@NonNull NativeAdView rootView, @NonNull AppCompatButton callToAction,
      @NonNull TextView headline, @NonNull MediaView media, @NonNull TextView body,
      @NonNull ImageView icon, @NonNull ImageView adBadge, @NonNull LinearLayout footer) {
    this.rootView = rootView;
    this.callToAction = callToAction;
    this.headline = headline;
    this.media = media;
    this.body = body;
    this.icon = icon;
    this.adBadge = adBadge;
    this.footer = footer;
  }

  @Override
  @NonNull
  public NativeAdView getRoot() {
    return rootView;
  }

  @NonNull
  public static NativeAdMediaBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NativeAdMediaBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false means the returned view is the layout's own root rather than parent.
    // attachToParent true then adds it, which needs a non-null parent.
    View root = inflater.inflate(Resources2.Layout.nativeAdMedia, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NativeAdMediaBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block and is reported by its resource name.
    int id;
    missingId: {
      // Because id is overwritten before each lookup, the failure message shows where the sequence
      // stopped. If callToAction exists but media and footer do not, the message names media.
      id = Resources2.Id.callToAction;
      AppCompatButton callToAction = ViewBindings.findChildViewById(rootView, id);
      if (callToAction == null) {
        break missingId;
      }

      // Here headline is read from primaryText and body from secondaryText below, the reverse of
      // the pairing in NativeAdBinding. icon and adBadge use the mediaIcon and mediaAdBadge ids.
      id = Resources2.Id.primaryText;
      TextView headline = ViewBindings.findChildViewById(rootView, id);
      if (headline == null) {
        break missingId;
      }

      id = Resources2.Id.media;
      // The media slot must be a MediaView below the root; a view of another class under this id
      // throws on assignment.
      MediaView media = ViewBindings.findChildViewById(rootView, id);
      if (media == null) {
        break missingId;
      }

      id = Resources2.Id.secondaryText;
      TextView body = ViewBindings.findChildViewById(rootView, id);
      if (body == null) {
        break missingId;
      }

      id = Resources2.Id.mediaIcon;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = Resources2.Id.mediaAdBadge;
      ImageView adBadge = ViewBindings.findChildViewById(rootView, id);
      if (adBadge == null) {
        break missingId;
      }

      id = Resources2.Id.footer;
      LinearLayout footer = ViewBindings.findChildViewById(rootView, id);
      if (footer == null) {
        break missingId;
      }

      // The root is cast to NativeAdView; any other root class throws ClassCastException.
      return new NativeAdMediaBinding((NativeAdView) rootView, callToAction, headline, media, body,
          icon, adBadge, footer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
