/*
 * Gives typed access to the views of the activity_slime_preview layout. A caller either inflates
 * the layout through one of the inflate overloads, which hand the new root to bind, or passes an
 * already inflated root to bind directly. bind looks up each view by ID under that root and then
 * calls the constructor, which only stores the references. Every field is final and refers to a
 * view in the same tree, so the binding stays valid for as long as that view tree is in use.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanbenix.tormezo.MySmallNativeView;
import com.lanbenix.fluidwallpaper.R;

/**
 * View binding for activity_slime_preview: one public `final` field per view with an ID.
 */
public final class SlimePreviewBinding implements ViewBinding {
    /**
     * Root of the inflated tree, returned by getRoot. bind fills it by casting the passed root to
     * ConstraintLayout.
     */
    public final ConstraintLayout rootView;
    public final LinearLayout arrangeBar;
    public final MySmallNativeView banner;
    public final LinearLayout bottomBar;
    public final TextView btnArrangeDone;
    public final ImageView btnBack;
    public final ImageView btnCloseSettings;
    public final ImageView btnScrollDown;
    public final ImageView btnSettings;
    public final ImageView btnShare;
    public final LinearLayout btnWallpaper;
    public final CardView cardViewShare;
    public final ConstraintLayout clShare;
    public final ConstraintLayout clShareContent;
    public final FrameLayout container;
    public final ImageView imgLocked;
    public final ImageView imgShareFrame;
    public final ImageView imgShareGooglePlay;
    public final ImageView imgShareIcon;
    public final ImageView imgShareQR;
    /**
     * Same object as rootView. bind takes it from that same cast instead of an ID lookup, so it is
     * never null and needs no check.
     */
    public final ConstraintLayout rootLayout;
    public final LinearLayout settingsList;
    public final LinearLayout settingsPanel;
    public final NestedScrollView settingsScroll;
    public final TextView tvHint;
    public final TextView tvShareAppName;
    public final TextView tvWallpaper;

    /**
     * Stores each argument as given, without checks. bind is the path that guarantees none of them
     * is null, so code that calls this directly must ensure that itself.
     */
    public SlimePreviewBinding(ConstraintLayout rootView, LinearLayout arrangeBar, MySmallNativeView banner,
            LinearLayout bottomBar, TextView btnArrangeDone, ImageView btnBack, ImageView btnCloseSettings,
            ImageView btnScrollDown, ImageView btnSettings, ImageView btnShare, LinearLayout btnWallpaper,
            CardView cardViewShare, ConstraintLayout clShare, ConstraintLayout clShareContent, FrameLayout container,
            ImageView imgLocked, ImageView imgShareFrame, ImageView imgShareGooglePlay, ImageView imgShareIcon,
            ImageView imgShareQR, ConstraintLayout rootLayout, LinearLayout settingsList, LinearLayout settingsPanel,
            NestedScrollView settingsScroll, TextView tvHint, TextView tvShareAppName, TextView tvWallpaper) {
        this.rootView = rootView;
        this.arrangeBar = arrangeBar;
        this.banner = banner;
        this.bottomBar = bottomBar;
        this.btnArrangeDone = btnArrangeDone;
        this.btnBack = btnBack;
        this.btnCloseSettings = btnCloseSettings;
        this.btnScrollDown = btnScrollDown;
        this.btnSettings = btnSettings;
        this.btnShare = btnShare;
        this.btnWallpaper = btnWallpaper;
        this.cardViewShare = cardViewShare;
        this.clShare = clShare;
        this.clShareContent = clShareContent;
        this.container = container;
        this.imgLocked = imgLocked;
        this.imgShareFrame = imgShareFrame;
        this.imgShareGooglePlay = imgShareGooglePlay;
        this.imgShareIcon = imgShareIcon;
        this.imgShareQR = imgShareQR;
        this.rootLayout = rootLayout;
        this.settingsList = settingsList;
        this.settingsPanel = settingsPanel;
        this.settingsScroll = settingsScroll;
        this.tvHint = tvHint;
        this.tvShareAppName = tvShareAppName;
        this.tvWallpaper = tvWallpaper;
    }

    /**
     * Inflates with no parent, so the root gets no layout params from a parent until it is added
     * somewhere, for example through setContentView.
     */
    public static SlimePreviewBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * The inflater is always told not to attach, so the parent only supplies layout params.
     * Attaching happens afterwards through addView, so bind always receives the layout's own root
     * rather than the parent. When attachToParent is true, parent must be non-null or addView
     * throws a NullPointerException.
     */
    public static SlimePreviewBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View v = inflater.inflate(R.layout.activity_slime_preview, parent, false);
        if (attachToParent) parent.addView(v);
        return bind(v);
    }

    /**
     * Looks up each required view under rootView in a fixed order and returns a binding only if
     * all of them are found. Before each lookup the ID is stored in id, so when a lookup returns
     * null the break leaves the labeled block with id naming exactly that first missing view, and
     * later views are not searched. If rootView is not a ConstraintLayout, the casts throw
     * ClassCastException instead.
     */
    public static SlimePreviewBinding bind(View rootView) {
        int id;
        // Labeled block used as a single error exit: any break jumps past the return to the
        // exception code below.
        missing:
        {
            id = R.id.arrangeBar;
            LinearLayout arrangeBar = ViewBindings.findChildViewById(rootView, id);
            if (arrangeBar == null) break missing;
            id = R.id.banner;
            MySmallNativeView banner = ViewBindings.findChildViewById(rootView, id);
            if (banner == null) break missing;
            id = R.id.bottomBar;
            LinearLayout bottomBar = ViewBindings.findChildViewById(rootView, id);
            if (bottomBar == null) break missing;
            id = R.id.btnArrangeDone;
            TextView btnArrangeDone = ViewBindings.findChildViewById(rootView, id);
            if (btnArrangeDone == null) break missing;
            id = R.id.btnBack;
            ImageView btnBack = ViewBindings.findChildViewById(rootView, id);
            if (btnBack == null) break missing;
            id = R.id.btnCloseSettings;
            ImageView btnCloseSettings = ViewBindings.findChildViewById(rootView, id);
            if (btnCloseSettings == null) break missing;
            id = R.id.btnScrollDown;
            ImageView btnScrollDown = ViewBindings.findChildViewById(rootView, id);
            if (btnScrollDown == null) break missing;
            id = R.id.btnSettings;
            ImageView btnSettings = ViewBindings.findChildViewById(rootView, id);
            if (btnSettings == null) break missing;
            id = R.id.btnShare;
            ImageView btnShare = ViewBindings.findChildViewById(rootView, id);
            if (btnShare == null) break missing;
            id = R.id.btnWallpaper;
            LinearLayout btnWallpaper = ViewBindings.findChildViewById(rootView, id);
            if (btnWallpaper == null) break missing;
            id = R.id.cardViewShare;
            CardView cardViewShare = ViewBindings.findChildViewById(rootView, id);
            if (cardViewShare == null) break missing;
            id = R.id.clShare;
            ConstraintLayout clShare = ViewBindings.findChildViewById(rootView, id);
            if (clShare == null) break missing;
            id = R.id.clShareContent;
            ConstraintLayout clShareContent = ViewBindings.findChildViewById(rootView, id);
            if (clShareContent == null) break missing;
            id = R.id.container;
            FrameLayout container = ViewBindings.findChildViewById(rootView, id);
            if (container == null) break missing;
            id = R.id.imgLocked;
            ImageView imgLocked = ViewBindings.findChildViewById(rootView, id);
            if (imgLocked == null) break missing;
            id = R.id.imgShareFrame;
            ImageView imgShareFrame = ViewBindings.findChildViewById(rootView, id);
            if (imgShareFrame == null) break missing;
            id = R.id.imgShareGooglePlay;
            ImageView imgShareGooglePlay = ViewBindings.findChildViewById(rootView, id);
            if (imgShareGooglePlay == null) break missing;
            id = R.id.imgShareIcon;
            ImageView imgShareIcon = ViewBindings.findChildViewById(rootView, id);
            if (imgShareIcon == null) break missing;
            id = R.id.imgShareQR;
            ImageView imgShareQR = ViewBindings.findChildViewById(rootView, id);
            if (imgShareQR == null) break missing;
            // No lookup here because the root itself is the rootLayout view. If the layout's root
            // type changes, this cast fails with ClassCastException rather than a missing-view
            // error.
            ConstraintLayout rootLayout = (ConstraintLayout) rootView;
            id = R.id.settingsList;
            LinearLayout settingsList = ViewBindings.findChildViewById(rootView, id);
            if (settingsList == null) break missing;
            id = R.id.settingsPanel;
            LinearLayout settingsPanel = ViewBindings.findChildViewById(rootView, id);
            if (settingsPanel == null) break missing;
            id = R.id.settingsScroll;
            NestedScrollView settingsScroll = ViewBindings.findChildViewById(rootView, id);
            if (settingsScroll == null) break missing;
            id = R.id.tvHint;
            TextView tvHint = ViewBindings.findChildViewById(rootView, id);
            if (tvHint == null) break missing;
            id = R.id.tvShareAppName;
            TextView tvShareAppName = ViewBindings.findChildViewById(rootView, id);
            if (tvShareAppName == null) break missing;
            id = R.id.tvWallpaper;
            TextView tvWallpaper = ViewBindings.findChildViewById(rootView, id);
            if (tvWallpaper == null) break missing;
            return new SlimePreviewBinding((ConstraintLayout) rootView, arrangeBar, banner, bottomBar, btnArrangeDone, btnBack, btnCloseSettings, btnScrollDown, btnSettings, btnShare, btnWallpaper, cardViewShare, clShare, clShareContent, container, imgLocked, imgShareFrame, imgShareGooglePlay, imgShareIcon, imgShareQR, rootLayout, settingsList, settingsPanel, settingsScroll, tvHint, tvShareAppName, tvWallpaper);
        }
        // Turns the numeric ID into its full resource name. For example, if btnBack is absent, id
        // holds R.id.btnBack and the message ends with a name ending in id/btnBack.
        String resName = rootView.getResources().getResourceName(id);
        // Reached only through a break, never after the successful return.
        throw new NullPointerException("Missing required view with ID: ".concat(resName));
    }

    /**
     * Narrows the return type from View to ConstraintLayout, so callers get the root's real type
     * without casting.
     */
    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }
}
