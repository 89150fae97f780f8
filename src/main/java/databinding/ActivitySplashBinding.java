/*
 * Gives typed access to the four named views of the splash layout. Both inflate overloads end in
 * bind, and bind can also be called on a view that is already inflated. bind looks up each
 * required view by id, stops at the first one that is absent and throws; otherwise it hands all
 * four to the private constructor, so every public field of a built instance is non-null.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanbenix.fluidwallpaper.R;

/**
 * Typed references for R.layout.activity_splash: the logo, the app name, the progress bar and the
 * note that ads may follow.
 */
public final class ActivitySplashBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot, so callers reach the layout root through the
   * ViewBinding interface.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView lpImgLogo;

  @NonNull
  public final TextView lpTvAppName;

  @NonNull
  public final ProgressBar lpProgressBar;

  @NonNull
  public final TextView lpTvAdMessage;

  private ActivitySplashBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView lpImgLogo, @NonNull TextView lpTvAppName, @NonNull ProgressBar lpProgressBar, @NonNull TextView lpTvAdMessage) {
    this.rootView = rootView;
    this.lpImgLogo = lpImgLogo;
    this.lpTvAppName = lpTvAppName;
    this.lpProgressBar = lpProgressBar;
    this.lpTvAdMessage = lpTvAdMessage;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySplashBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySplashBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // The inflater is given parent but told not to attach, so it returns the layout's own root and
    // not parent; attaching happens by hand below, so attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_splash, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySplashBinding bind(@NonNull View rootView) {
    int id;
    // id always holds the id of the lookup in progress, so a break leaves the absent view's id for
    // the message below. The check order decides which view is named when several are missing.
    missingId: {
      id = R.id.lpImgLogo;
      ImageView lpImgLogo = ViewBindings.findChildViewById(rootView, id);
      if (lpImgLogo == null) {
        break missingId;
      }
      id = R.id.lpTvAppName;
      TextView lpTvAppName = ViewBindings.findChildViewById(rootView, id);
      if (lpTvAppName == null) {
        break missingId;
      }
      id = R.id.lpProgressBar;
      ProgressBar lpProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (lpProgressBar == null) {
        break missingId;
      }
      id = R.id.lpTvAdMessage;
      TextView lpTvAdMessage = ViewBindings.findChildViewById(rootView, id);
      if (lpTvAdMessage == null) {
        break missingId;
      }
      // The cast throws ClassCastException if the layout root is not a ConstraintLayout.
      return new ActivitySplashBinding((ConstraintLayout) rootView, lpImgLogo, lpTvAppName, lpProgressBar, lpTvAdMessage);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
