/*
 * Gives typed access to the four child views of the activity_theme layout under a ConstraintLayout
 * root. inflate creates the tree and passes it to bind. bind finds banner, rvTheme, tabLayout and
 * toolbar by ID and builds the binding, or throws an error naming the first view it cannot find.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanbenix.tormezo.MyBannerView;
import com.lanbenix.fluidwallpaper.R;
import com.google.android.material.tabs.TabLayout;

/**
 * View binding for activity_theme: one public `final` field per view with an ID.
 */
public final class ThemeBinding implements ViewBinding {
    public final ConstraintLayout rootView;
    public final MyBannerView banner;
    public final RecyclerView rvTheme;
    public final TabLayout tabLayout;
    public final Toolbar toolbar;

    public ThemeBinding(ConstraintLayout rootView, MyBannerView banner, RecyclerView rvTheme, TabLayout tabLayout, Toolbar toolbar) {
        this.rootView = rootView;
        this.banner = banner;
        this.rvTheme = rvTheme;
        this.tabLayout = tabLayout;
        this.toolbar = toolbar;
    }

    public static ThemeBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * The inflater never attaches, so the parent only supplies layout params before addView. The
     * parent must be non-null when attachToParent is true.
     */
    public static ThemeBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View v = inflater.inflate(R.layout.activity_theme, parent, false);
        if (attachToParent) parent.addView(v);
        return bind(v);
    }

    /**
     * Each ID is stored in id before its lookup, so the first null result breaks out with id
     * pointing at that view. For example, id is R.id.tabLayout if the TabLayout is missing, and
     * the exception message carries its resource name. On success, the cast throws
     * ClassCastException if the root is not a ConstraintLayout.
     */
    public static ThemeBinding bind(View rootView) {
        int id;
        missing:
        {
            id = R.id.banner;
            MyBannerView banner = ViewBindings.findChildViewById(rootView, id);
            if (banner == null) break missing;
            id = R.id.rvTheme;
            RecyclerView rvTheme = ViewBindings.findChildViewById(rootView, id);
            if (rvTheme == null) break missing;
            id = R.id.tabLayout;
            TabLayout tabLayout = ViewBindings.findChildViewById(rootView, id);
            if (tabLayout == null) break missing;
            id = R.id.toolbar;
            Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
            if (toolbar == null) break missing;
            return new ThemeBinding((ConstraintLayout) rootView, banner, rvTheme, tabLayout, toolbar);
        }
        String resName = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resName));
    }

    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }
}
