/*
 * Holds typed references to the views of the theme item layout: a card, an inner ConstraintLayout,
 * five ImageViews and a name TextView, all under a ConstraintLayout root. inflate builds the
 * layout and passes it to bind. bind finds each of the eight children by ID in field order and
 * constructs the binding only when every one is found. Otherwise it throws a NullPointerException
 * naming the first absent ID.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanbenix.fluidwallpaper.R;

public final class ThemeItemBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout root;

  @NonNull
  public final CardView cardView;

  @NonNull
  public final ConstraintLayout constraintImage;

  @NonNull
  public final ImageView imgBackgroundImage;

  @NonNull
  public final ImageView imgDownloadImage;

  @NonNull
  public final ImageView imgLoading;

  @NonNull
  public final ImageView imgPro;

  @NonNull
  public final ImageView imgSelected;

  @NonNull
  public final TextView tvName;

  public ThemeItemBinding(@NonNull ConstraintLayout root, @NonNull CardView cardView,
      @NonNull ConstraintLayout constraintImage, @NonNull ImageView imgBackgroundImage,
      @NonNull ImageView imgDownloadImage, @NonNull ImageView imgLoading,
      @NonNull ImageView imgPro, @NonNull ImageView imgSelected, @NonNull TextView tvName) {
    this.root = root;
    this.cardView = cardView;
    this.constraintImage = constraintImage;
    this.imgBackgroundImage = imgBackgroundImage;
    this.imgDownloadImage = imgDownloadImage;
    this.imgLoading = imgLoading;
    this.imgPro = imgPro;
    this.imgSelected = imgSelected;
    this.tvName = tvName;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return root;
  }

  @NonNull
  public static ThemeItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  @CheckResult
  @SuppressWarnings("UnusedReturnValue")
  public static ThemeItemBinding bind(@NonNull View rootView) {
    // The last ID looked up is kept so a missing view can be reported by name.
    int id;
    // A miss at any step breaks out to the throw with id still set to that step's ID; with imgPro
    // and tvName both absent, only imgPro is named and tvName is never searched.
    missingId: {
      id = R.id.cardView;
      CardView cardView = ViewBindings.findChildViewById(rootView, id);
      if (cardView == null) {
        break missingId;
      }

      id = R.id.constraintImage;
      ConstraintLayout constraintImage = ViewBindings.findChildViewById(rootView, id);
      if (constraintImage == null) {
        break missingId;
      }

      id = R.id.imgBackgroundImage;
      ImageView imgBackgroundImage = ViewBindings.findChildViewById(rootView, id);
      if (imgBackgroundImage == null) {
        break missingId;
      }

      id = R.id.imgDownloadImage;
      ImageView imgDownloadImage = ViewBindings.findChildViewById(rootView, id);
      if (imgDownloadImage == null) {
        break missingId;
      }

      // The IDs img_loading and tv_name use underscores while the fields are imgLoading and
      // tvName, so the layout must declare the underscore forms.
      id = R.id.img_loading;
      ImageView imgLoading = ViewBindings.findChildViewById(rootView, id);
      if (imgLoading == null) {
        break missingId;
      }

      id = R.id.imgPro;
      ImageView imgPro = ViewBindings.findChildViewById(rootView, id);
      if (imgPro == null) {
        break missingId;
      }

      id = R.id.imgSelected;
      ImageView imgSelected = ViewBindings.findChildViewById(rootView, id);
      if (imgSelected == null) {
        break missingId;
      }

      id = R.id.tv_name;
      TextView tvName = ViewBindings.findChildViewById(rootView, id);
      if (tvName == null) {
        break missingId;
      }

      // rootView is cast to ConstraintLayout only here, after all lookups, so a root of another
      // type passes every lookup and then fails with ClassCastException.
      return new ThemeItemBinding((ConstraintLayout) rootView, cardView, constraintImage,
          imgBackgroundImage, imgDownloadImage, imgLoading, imgPro, imgSelected, tvName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  @CheckResult
  public static ThemeItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false and then calling addView leaves parent free to be null when
    // attachToParent is false; when attachToParent is true, parent must be non-null.
    View root = inflater.inflate(R.layout.item_theme, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
