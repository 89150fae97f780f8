/*
 * Inflates the nativeAdFull layout with a NativeAdView root and gathers nine required views:
 * headline, body and price text, a call-to-action button, an app icon, a rating bar, and the
 * content, stars and footer layouts. Both inflate overloads end in bind. bind resolves each id in
 * sequence and gives up at the first absent one with a NullPointerException that names it. The
 * constructor only stores references and performs no checks of its own.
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
import androidx.appcompat.widget.AppCompatRatingBar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanbenix.tormezo.Resources2;
import com.google.android.libraries.ads.mobile.sdk.nativead.NativeAdView;

public final class NativeAdFullBinding implements ViewBinding {
  @NonNull
  public final NativeAdView rootView;

  @NonNull
  public final TextView headline;

  @NonNull
  public final AppCompatButton callToAction;

  @NonNull
  public final TextView body;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final AppCompatRatingBar ratingBar;

  @NonNull
  public final ConstraintLayout contentLayout;

  @NonNull
  public final LinearLayout starsLayout;

  @NonNull
  public final LinearLayout footer;

  @NonNull
  public final TextView price;

  public NativeAdFullBinding(@NonNull NativeAdView rootView, @NonNull TextView headline,
      @NonNull AppCompatButton callToAction, @NonNull TextView body, @NonNull ImageView icon,
      @NonNull AppCompatRatingBar ratingBar, @NonNull ConstraintLayout contentLayout,
      @NonNull LinearLayout starsLayout, @NonNull LinearLayout footer, @NonNull TextView price) {
    this.rootView = rootView;
    this.headline = headline;
    this.callToAction = callToAction;
    this.body = body;
    this.icon = icon;
    this.ratingBar = ratingBar;
    this.contentLayout = contentLayout;
    this.starsLayout = starsLayout;
    this.footer = footer;
    this.price = price;
  }

  @Override
  @NonNull
  public NativeAdView getRoot() {
    return rootView;
  }

  @NonNull
  public static NativeAdFullBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NativeAdFullBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // When a parent is given, it supplies layout parameters; attaching happens in the next step.
    // With attachToParent true, a null parent makes addView throw.
    View root = inflater.inflate(Resources2.Layout.nativeAdFull, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NativeAdFullBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block and is reported by its resource name.
    int id;
    missingId: {
      // Lookup order decides which id the error reports. With headline present but both ratingBar
      // and price missing, the sequence stops at ratingBar and its name appears in the message.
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

      // Three fields take ids with other names: body comes from primaryText, icon from appIcon and
      // footer from bottomLayout.
      id = Resources2.Id.primaryText;
      TextView body = ViewBindings.findChildViewById(rootView, id);
      if (body == null) {
        break missingId;
      }

      id = Resources2.Id.appIcon;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = Resources2.Id.ratingBar;
      AppCompatRatingBar ratingBar = ViewBindings.findChildViewById(rootView, id);
      if (ratingBar == null) {
        break missingId;
      }

      id = Resources2.Id.contentLayout;
      // Each lookup also fixes the expected class. A view with the right id but a different type
      // makes the assignment throw ClassCastException rather than reach the missing-id path.
      ConstraintLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      id = Resources2.Id.starsLayout;
      LinearLayout starsLayout = ViewBindings.findChildViewById(rootView, id);
      if (starsLayout == null) {
        break missingId;
      }

      id = Resources2.Id.bottomLayout;
      LinearLayout footer = ViewBindings.findChildViewById(rootView, id);
      if (footer == null) {
        break missingId;
      }

      id = Resources2.Id.price;
      TextView price = ViewBindings.findChildViewById(rootView, id);
      if (price == null) {
        break missingId;
      }

      // All nine views were found; the root cast to NativeAdView throws if the layout's top view
      // is another class.
      return new NativeAdFullBinding((NativeAdView) rootView, headline, callToAction, body, icon,
          ratingBar, contentLayout, starsLayout, footer, price);
    }
    // getResourceName looks the id up in rootView's resources and throws
    // Resources.NotFoundException if it has no entry there.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
