// View binding of R.layout.fragment_magical_live, as the Android view-binding generator writes it.
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.lanbenix.fluidwallpaper.R;

import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.material.tabs.TabLayout;

/**
 * Gives typed access to the six views of fragment_magical_live under a FrameLayout root. Instances
 * come only from bind, which checks every ID first, so each public field is non-null for the
 * binding's lifetime.
 */
public final class FragmentMagicalLiveBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;
    @NonNull
    public final LinearLayout containerBackgroundList;
    @NonNull
    public final TabLayout tabLayout;
    @NonNull
    public final RecyclerView recycleBackgroundList;
    @NonNull
    public final LinearLayout clNoInternet;
    @NonNull
    public final ProgressBar progressBar;
    @NonNull
    public final Button btnRetry;

    /**
     * Private so that the null checks in bind cannot be bypassed; the arguments are stored as
     * given.
     */
    private FragmentMagicalLiveBinding(@NonNull FrameLayout rootView, @NonNull LinearLayout containerBackgroundList, @NonNull TabLayout tabLayout, @NonNull RecyclerView recycleBackgroundList, @NonNull LinearLayout clNoInternet, @NonNull ProgressBar progressBar, @NonNull Button btnRetry) {
        this.rootView = rootView;
        this.containerBackgroundList = containerBackgroundList;
        this.tabLayout = tabLayout;
        this.recycleBackgroundList = recycleBackgroundList;
        this.clNoInternet = clNoInternet;
        this.progressBar = progressBar;
        this.btnRetry = btnRetry;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates with no parent and no attaching; the caller adds getRoot() to a container itself.
     */
    @NonNull
    public static FragmentMagicalLiveBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentMagicalLiveBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent is passed only so the inflater can build layout params for the root;
        // attaching is always left to the next step, so a true attachToParent needs a non-null
        // parent or addView throws NullPointerException.
        View root = inflater.inflate(R.layout.fragment_magical_live, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        // Binding happens after any addView, so the returned root is the same view now held by
        // parent.
        return bind(root);
    }

    /** Throws NullPointerException naming the first missing view. */
    @NonNull
    public static FragmentMagicalLiveBinding bind(@NonNull View rootView) {
        // Views are looked up among rootView's descendants, not rootView itself, in field order;
        // the first ID not found ends bind with its name, so if both tabLayout and btnRetry are
        // missing the message names tabLayout.
        LinearLayout containerBackgroundList = ViewBindings.findChildViewById(rootView, R.id.containerBackgroundList);
        if (containerBackgroundList == null) {
            throw new NullPointerException("Missing required view with ID: containerBackgroundList");
        }
        TabLayout tabLayout = ViewBindings.findChildViewById(rootView, R.id.tabLayout);
        if (tabLayout == null) {
            throw new NullPointerException("Missing required view with ID: tabLayout");
        }
        RecyclerView recycleBackgroundList = ViewBindings.findChildViewById(rootView, R.id.recycleBackgroundList);
        if (recycleBackgroundList == null) {
            throw new NullPointerException("Missing required view with ID: recycleBackgroundList");
        }
        LinearLayout clNoInternet = ViewBindings.findChildViewById(rootView, R.id.clNoInternet);
        if (clNoInternet == null) {
            throw new NullPointerException("Missing required view with ID: clNoInternet");
        }
        ProgressBar progressBar = ViewBindings.findChildViewById(rootView, R.id.progressBar);
        if (progressBar == null) {
            throw new NullPointerException("Missing required view with ID: progressBar");
        }
        Button btnRetry = ViewBindings.findChildViewById(rootView, R.id.btnRetry);
        if (btnRetry == null) {
            throw new NullPointerException("Missing required view with ID: btnRetry");
        }
        // The root is cast only after all six lookups succeed; a root that is not a FrameLayout
        // throws ClassCastException here, not the missing-view message.
        return new FragmentMagicalLiveBinding((FrameLayout) rootView, containerBackgroundList, tabLayout, recycleBackgroundList, clNoInternet, progressBar, btnRetry);
    }
}
