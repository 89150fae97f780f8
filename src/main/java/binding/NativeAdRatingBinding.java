/*
 * Inflates the nativeAdRating layout, rooted in a NativeAdView, and keeps eight required children:
 * advertiser, headline and body text, a call-to-action button, a MediaView, a rating bar, a footer
 * row and a constraint Guideline. bind checks them in a fixed sequence and throws for the first
 * missing one, naming its resource. inflate simply produces the tree and passes it to bind. Every
 * field is final and non-null once construction succeeds.
 */
package binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanbenix.tormezo.Resources2;
import com.google.android.libraries.ads.mobile.sdk.nativead.MediaView;
import com.google.android.libraries.ads.mobile.sdk.nativead.NativeAdView;

public final class NativeAdRatingBinding implements ViewBinding {
  @NonNull
  public final NativeAdView rootView;

  @NonNull
  public final TextView advertiser;

  @NonNull
  public final AppCompatButton callToAction;

  @NonNull
  public final TextView body;

  @NonNull
  public final MediaView media;

  @NonNull
  public final TextView headline;

  @NonNull
  public final RatingBar ratingBar;

  @NonNull
  public final LinearLayout footer;

  @NonNull
  public final Guideline guideline;

  public NativeAdRatingBinding(@NonNull NativeAdView rootView, @NonNull TextView advertiser,
      @NonNull AppCompatButton callToAction, @NonNull TextView body, @NonNull MediaView media,
      @NonNull TextView headline, @NonNull RatingBar ratingBar, @NonNull LinearLayout footer,
      @NonNull Guideline guideline) {
    this.rootView = rootView;
    this.advertiser = advertiser;
    this.callToAction = callToAction;
    this.body = body;
    this.media = media;
    this.headline = headline;
    this.ratingBar = ratingBar;
    this.footer = footer;
    this.guideline = guideline;
  }

  @Override
  @NonNull
  public NativeAdView getRoot() {
    return rootView;
  }

  @NonNull
  public static NativeAdRatingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NativeAdRatingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only lends layout parameters here. The view is added to it afterwards when
    // attachToParent is true, which fails with a null parent.
    View root = inflater.inflate(Resources2.Layout.nativeAdRating, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NativeAdRatingBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block and is reported by its resource name.
    int id;
    missingId: {
      // The id assigned last is the one reported. With advertiser, callToAction and primaryText
      // present but media absent, the message names media even if later views are also missing.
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

      // body maps to primaryText, headline to secondaryText below, and footer to the footerLayout
      // id.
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

      id = Resources2.Id.secondaryText;
      TextView headline = ViewBindings.findChildViewById(rootView, id);
      if (headline == null) {
        break missingId;
      }

      id = Resources2.Id.ratingBar;
      // The field type is the framework RatingBar, so an AppCompatRatingBar, being a subclass, is
      // also accepted under this id.
      RatingBar ratingBar = ViewBindings.findChildViewById(rootView, id);
      if (ratingBar == null) {
        break missingId;
      }

      id = Resources2.Id.footerLayout;
      LinearLayout footer = ViewBindings.findChildViewById(rootView, id);
      if (footer == null) {
        break missingId;
      }

      id = Resources2.Id.guideline;
      // Even though a Guideline is only a layout helper, it is still required: without it bind
      // throws even when every other view is present.
      Guideline guideline = ViewBindings.findChildViewById(rootView, id);
      if (guideline == null) {
        break missingId;
      }

      // The root cast to NativeAdView throws ClassCastException for any other root type.
      return new NativeAdRatingBinding((NativeAdView) rootView, advertiser, callToAction, body,
          media, headline, ratingBar, footer, guideline);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
