/*
 * Gives typed access to the views of the activity_start layout, whose root is a DrawerLayout.
 * inflate creates the tree and hands the root to bind, which looks up nineteen required views and
 * five optional ones by ID and passes them to the constructor. A missing required view stops the
 * lookups and raises an error that names it. Several field names differ from their IDs:
 * adContainer is fl_ad, guideline is guideline2, imgLedEdge is ivLedEdge, and the underscore IDs
 * map to camel-case fields.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.core.widget.NestedScrollView;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanbenix.tormezo.MyNativeView;
import com.lanbenix.fluidwallpaper.R;
import com.google.android.material.navigation.NavigationView;

/**
 * View binding for activity_start: one public `final` field per view with an ID.
 * container, fl_ad, guideline2, scrollButton and scrollNative are optional and may be null.
 */
public final class StartBinding implements ViewBinding {
    /**
     * Root of the tree. bind passes the same cast root for this field and for drawerLayout, so
     * both fields hold one object.
     */
    public final DrawerLayout rootView;
    public final CardView btnCustom;
    public final CardView btnLedEdge;
    public final LinearLayout btnPro;
    public final CardView btnSlime;
    public final CardView btnTheme;
    /**
     * Optional, like adContainer, guideline, scrollButton and scrollNative. bind accepts null for
     * these, so callers must check them before use.
     */
    public final ConstraintLayout container;
    public final ConstraintLayout contentMain;
    public final DrawerLayout drawerLayout;
    /**
     * Bound from the ID fl_ad.
     */
    public final FrameLayout adContainer;
    /**
     * Bound from the ID guideline2.
     */
    public final Guideline guideline;
    public final AppCompatImageView imgSlime;
    public final AppCompatImageView imgThemes;
    public final AppCompatImageView imgWriteName;
    /**
     * Bound from the ID ivLedEdge, not imgLedEdge.
     */
    public final AppCompatImageView imgLedEdge;
    public final ConstraintLayout layoutButton;
    public final MyNativeView nativeView;
    public final NavigationView navView;
    public final NestedScrollView scrollButton;
    public final NestedScrollView scrollNative;
    public final Toolbar toolbar;
    public final AppCompatTextView tvLedEdge;
    public final AppCompatTextView tvSlime;
    public final AppCompatTextView tvSlimeNew;
    public final AppCompatTextView tvThemes;
    public final AppCompatTextView tvWriteName;

    /**
     * Takes the views in the same order as the fields and stores them unchecked. Only bind
     * enforces which of them may be null.
     */
    public StartBinding(DrawerLayout rootView,
            CardView btnCustom, CardView btnLedEdge, LinearLayout btnPro, CardView btnSlime, CardView btnTheme,
            ConstraintLayout container, ConstraintLayout contentMain, DrawerLayout drawerLayout,
            FrameLayout adContainer, Guideline guideline,
            AppCompatImageView imgSlime, AppCompatImageView imgThemes, AppCompatImageView imgWriteName,
            AppCompatImageView imgLedEdge, ConstraintLayout layoutButton, MyNativeView nativeView,
            NavigationView navView, NestedScrollView scrollButton, NestedScrollView scrollNative,
            Toolbar toolbar,
            AppCompatTextView tvLedEdge, AppCompatTextView tvSlime, AppCompatTextView tvSlimeNew,
            AppCompatTextView tvThemes, AppCompatTextView tvWriteName) {
        this.rootView = rootView;
        this.btnCustom = btnCustom;
        this.btnLedEdge = btnLedEdge;
        this.btnPro = btnPro;
        this.btnSlime = btnSlime;
        this.btnTheme = btnTheme;
        this.container = container;
        this.contentMain = contentMain;
        this.drawerLayout = drawerLayout;
        this.adContainer = adContainer;
        this.guideline = guideline;
        this.imgSlime = imgSlime;
        this.imgThemes = imgThemes;
        this.imgWriteName = imgWriteName;
        this.imgLedEdge = imgLedEdge;
        this.layoutButton = layoutButton;
        this.nativeView = nativeView;
        this.navView = navView;
        this.scrollButton = scrollButton;
        this.scrollNative = scrollNative;
        this.toolbar = toolbar;
        this.tvLedEdge = tvLedEdge;
        this.tvSlime = tvSlime;
        this.tvSlimeNew = tvSlimeNew;
        this.tvThemes = tvThemes;
        this.tvWriteName = tvWriteName;
    }

    /**
     * Inflates without a parent, so no layout params come from a parent until the root is placed
     * somewhere.
     */
    public static StartBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Always inflates with attach set to false, so the parent only supplies layout params and bind
     * gets the layout's own root. When attachToParent is true, the root is added to the parent
     * afterwards, and parent must not be null.
     */
    public static StartBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View v = inflater.inflate(R.layout.activity_start, parent, false);
        if (attachToParent) parent.addView(v);
        return bind(v);
    }

    /**
     * Required views are looked up only after their ID is stored in id, so a null result breaks
     * out with id naming the first one missing. Optional views are looked up inline, without
     * touching id and without a check, because they never break out. A null from one of them flows
     * straight into the binding.
     */
    public static StartBinding bind(View rootView) {
        int id;
        missing:
        {
            id = R.id.btnCustom;
            CardView btnCustom = ViewBindings.findChildViewById(rootView, id);
            if (btnCustom == null) break missing;
            id = R.id.btnLedEdge;
            CardView btnLedEdge = ViewBindings.findChildViewById(rootView, id);
            if (btnLedEdge == null) break missing;
            id = R.id.btnPro;
            LinearLayout btnPro = ViewBindings.findChildViewById(rootView, id);
            if (btnPro == null) break missing;
            id = R.id.btnSlime;
            CardView btnSlime = ViewBindings.findChildViewById(rootView, id);
            if (btnSlime == null) break missing;
            id = R.id.btnTheme;
            CardView btnTheme = ViewBindings.findChildViewById(rootView, id);
            if (btnTheme == null) break missing;
            // Optional, so it is not assigned to id. Any failure reported later still names a
            // required view.
            ConstraintLayout container = ViewBindings.findChildViewById(rootView, R.id.container);
            id = R.id.contentMain;
            ConstraintLayout contentMain = ViewBindings.findChildViewById(rootView, id);
            if (contentMain == null) break missing;
            // The root itself is the drawer, so there is no lookup. A root of any other type
            // throws ClassCastException here.
            DrawerLayout drawerLayout = (DrawerLayout) rootView;
            FrameLayout adContainer = ViewBindings.findChildViewById(rootView, R.id.fl_ad);
            Guideline guideline = ViewBindings.findChildViewById(rootView, R.id.guideline2);
            id = R.id.imgSlime;
            AppCompatImageView imgSlime = ViewBindings.findChildViewById(rootView, id);
            if (imgSlime == null) break missing;
            id = R.id.img_themes;
            AppCompatImageView imgThemes = ViewBindings.findChildViewById(rootView, id);
            if (imgThemes == null) break missing;
            id = R.id.img_write_name;
            AppCompatImageView imgWriteName = ViewBindings.findChildViewById(rootView, id);
            if (imgWriteName == null) break missing;
            id = R.id.ivLedEdge;
            AppCompatImageView imgLedEdge = ViewBindings.findChildViewById(rootView, id);
            if (imgLedEdge == null) break missing;
            id = R.id.layout_button;
            ConstraintLayout layoutButton = ViewBindings.findChildViewById(rootView, id);
            if (layoutButton == null) break missing;
            id = R.id.nativeView;
            MyNativeView nativeView = ViewBindings.findChildViewById(rootView, id);
            if (nativeView == null) break missing;
            id = R.id.nav_view;
            NavigationView navView = ViewBindings.findChildViewById(rootView, id);
            if (navView == null) break missing;
            // Both scroll views are optional, and either may come back null.
            NestedScrollView scrollButton = ViewBindings.findChildViewById(rootView, R.id.scrollButton);
            NestedScrollView scrollNative = ViewBindings.findChildViewById(rootView, R.id.scrollNative);
            id = R.id.toolbar;
            Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
            if (toolbar == null) break missing;
            id = R.id.tvLedEdge;
            AppCompatTextView tvLedEdge = ViewBindings.findChildViewById(rootView, id);
            if (tvLedEdge == null) break missing;
            id = R.id.tvSlime;
            AppCompatTextView tvSlime = ViewBindings.findChildViewById(rootView, id);
            if (tvSlime == null) break missing;
            id = R.id.tvSlimeNew;
            AppCompatTextView tvSlimeNew = ViewBindings.findChildViewById(rootView, id);
            if (tvSlimeNew == null) break missing;
            id = R.id.tv_themes;
            AppCompatTextView tvThemes = ViewBindings.findChildViewById(rootView, id);
            if (tvThemes == null) break missing;
            id = R.id.tv_write_name;
            AppCompatTextView tvWriteName = ViewBindings.findChildViewById(rootView, id);
            if (tvWriteName == null) break missing;
            // drawerLayout is passed twice: first as rootView and again for the drawerLayout
            // field.
            return new StartBinding(drawerLayout, btnCustom, btnLedEdge, btnPro, btnSlime, btnTheme, container, contentMain, drawerLayout, adContainer, guideline, imgSlime, imgThemes, imgWriteName, imgLedEdge, layoutButton, nativeView, navView, scrollButton, scrollNative, toolbar, tvLedEdge, tvSlime, tvSlimeNew, tvThemes, tvWriteName);
        }
        // Reached only through a break. For example, if nav_view is absent, id is R.id.nav_view
        // and the message ends with a resource name ending in id/nav_view.
        String resName = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resName));
    }

    /**
     * Narrows the return type to DrawerLayout, so callers can use drawer methods without casting.
     */
    @Override
    public DrawerLayout getRoot() {
        return rootView;
    }
}
