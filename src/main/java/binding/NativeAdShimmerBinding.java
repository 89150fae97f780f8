/*
 * Inflates the nativeAdShimmer layout and binds its NativeAdView root plus seven required
 * children: headline and body text, a call-to-action button, a MediaView, two ConstraintLayouts
 * and a ShimmerFrameLayout. The root appears twice in the binding, as rootView and as adView, and
 * both refer to the same object. bind performs the lookups in order and throws at the first
 * missing id. inflate produces the tree and passes it to bind.
 */
package binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanbenix.tormezo.Resources2;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.libraries.ads.mobile.sdk.nativead.MediaView;
import com.google.android.libraries.ads.mobile.sdk.nativead.NativeAdView;

public final class NativeAdShimmerBinding implements ViewBinding {
  @NonNull
  public final NativeAdView rootView;

  @NonNull
  public final TextView headline;

  @NonNull
  public final AppCompatButton callToAction;

  @NonNull
  public final TextView body;

  @NonNull
  public final MediaView media;

  @NonNull
  public final ConstraintLayout contentLayout;

  @NonNull
  public final ConstraintLayout infoLayout;

  @NonNull
  public final ShimmerFrameLayout shimmer;

  /**
   * This is not a separate child: bind passes the root view here, so adView == rootView.
   */
  @NonNull
  public final NativeAdView adView;

  public NativeAdShimmerBinding(@NonNull NativeAdView rootView, @NonNull TextView headline,
      @NonNull AppCompatButton callToAction, @NonNull TextView body, @NonNull MediaView media,
      @NonNull ConstraintLayout contentLayout, @NonNull ConstraintLayout infoLayout,
      @NonNull ShimmerFrameLayout shimmer, @NonNull NativeAdView adView) {
    this.rootView = rootView;
    this.headline = headline;
    this.callToAction = callToAction;
    this.body = body;
    this.media = media;
    this.contentLayout = contentLayout;
    this.infoLayout = infoLayout;
    this.shimmer = shimmer;
    this.adView = adView;
  }

  @Override
  @NonNull
  public NativeAdView getRoot() {
    return rootView;
  }

  @NonNull
  public static NativeAdShimmerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NativeAdShimmerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater does not attach, so the returned view is the NativeAdView root itself.
    // attachToParent true then adds it and requires a non-null parent.
    View root = inflater.inflate(Resources2.Layout.nativeAdShimmer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NativeAdShimmerBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block and is reported by its resource name.
    int id;
    missingId: {
      // Only the first absent id is reported. For instance, if headline is found but callToAction
      // and shimmer are both missing, the message names callToAction.
      id = Resources2.Id.headline;
      TextView headline = ViewBindings.findChildViewById(rootView, id);
      if (headline == null) {
        break missingId;
      }

      id = Resources2.Id.callToAction;
      AppCompatButton callToAction = ViewBindings.findChildViewById(rootView, id);
      if (callToAction == null) {
        break missingId;
      }

      // body is taken from the primaryText id.
      id = Resources2.Id.primaryText;
      TextView body = ViewBindings.findChildViewById(rootView, id);
      if (body == null) {
        break missingId;
      }

      id = Resources2.Id.media;
      MediaView media = ViewBindings.findChildViewById(rootView, id);
      if (media == null) {
        break missingId;
      }

      id = Resources2.Id.contentLayout;
      ConstraintLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      id = Resources2.Id.infoLayout;
      ConstraintLayout infoLayout = ViewBindings.findChildViewById(rootView, id);
      if (infoLayout == null) {
        break missingId;
      }

      // The shimmer container must sit below the NativeAdView root and be a ShimmerFrameLayout, or
      // bind throws.
      id = Resources2.Id.shimmer;
      ShimmerFrameLayout shimmer = ViewBindings.findChildViewById(rootView, id);
      if (shimmer == null) {
        break missingId;
      }

      // The cast happens once, after all lookups, and the same reference fills both rootView and
      // adView. A root of another class throws ClassCastException here.
      NativeAdView adView = (NativeAdView) rootView;

      return new NativeAdShimmerBinding(adView, headline, callToAction, body, media, contentLayout,
          infoLayout, shimmer, adView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
