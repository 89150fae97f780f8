// View binding of R.layout.fragment_live_wallpaper, as the Android view-binding generator writes it.
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.lanbenix.fluidwallpaper.R;

import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.viewpager2.widget.ViewPager2;

/**
 * Holds six required views below a LinearLayout root, among them two tab TextViews and a
 * ViewPager2. Instances come only from bind, so every field is non-null.
 */
public final class FragmentLiveWallpaperBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;
    @NonNull
    public final FrameLayout frameButtonLedEdge;
    @NonNull
    public final TextView tabFirst;
    @NonNull
    public final TextView tabSecond;
    @NonNull
    public final TextView buttonPreview;
    @NonNull
    public final TextView btnEdgeSettings;
    /**
     * The view found under this id must be a ViewPager2 for the assignment in bind to succeed.
     */
    @NonNull
    public final ViewPager2 viewPager;

    private FragmentLiveWallpaperBinding(@NonNull LinearLayout rootView, @NonNull FrameLayout frameButtonLedEdge, @NonNull TextView tabFirst, @NonNull TextView tabSecond, @NonNull TextView buttonPreview, @NonNull TextView btnEdgeSettings, @NonNull ViewPager2 viewPager) {
        this.rootView = rootView;
        this.frameButtonLedEdge = frameButtonLedEdge;
        this.tabFirst = tabFirst;
        this.tabSecond = tabSecond;
        this.buttonPreview = buttonPreview;
        this.btnEdgeSettings = btnEdgeSettings;
        this.viewPager = viewPager;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentLiveWallpaperBinding inflate(@NonNull LayoutInflater inflater) {
        // Delegates with no parent, and nothing is attached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentLiveWallpaperBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // The inflater is never asked to attach, so it returns the layout root that bind needs;
        // the manual addView after it requires a non-null parent when attachToParent is true.
        View root = inflater.inflate(R.layout.fragment_live_wallpaper, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /** Throws NullPointerException naming the first missing view. */
    @NonNull
    public static FragmentLiveWallpaperBinding bind(@NonNull View rootView) {
        // Each lookup throws at once instead of breaking out of a labelled block. The message
        // carries a bare literal id name, not one resolved through Resources, so no resource
        // lookup happens on failure.
        FrameLayout frameButtonLedEdge = ViewBindings.findChildViewById(rootView, R.id.frameButtonLedEdge);
        if (frameButtonLedEdge == null) {
            throw new NullPointerException("Missing required view with ID: frameButtonLedEdge");
        }
        // Checks run in field order, so with tabFirst and viewPager both absent only tabFirst is
        // reported.
        TextView tabFirst = ViewBindings.findChildViewById(rootView, R.id.tabFirst);
        if (tabFirst == null) {
            throw new NullPointerException("Missing required view with ID: tabFirst");
        }
        TextView tabSecond = ViewBindings.findChildViewById(rootView, R.id.tabSecond);
        if (tabSecond == null) {
            throw new NullPointerException("Missing required view with ID: tabSecond");
        }
        TextView buttonPreview = ViewBindings.findChildViewById(rootView, R.id.buttonPreview);
        if (buttonPreview == null) {
            throw new NullPointerException("Missing required view with ID: buttonPreview");
        }
        TextView btnEdgeSettings = ViewBindings.findChildViewById(rootView, R.id.btnEdgeSettings);
        if (btnEdgeSettings == null) {
            throw new NullPointerException("Missing required view with ID: btnEdgeSettings");
        }
        // Each message literal matches its id only by hand; renaming an id in the layout leaves
        // these strings unchanged.
        ViewPager2 viewPager = ViewBindings.findChildViewById(rootView, R.id.viewPager);
        if (viewPager == null) {
            throw new NullPointerException("Missing required view with ID: viewPager");
        }
        // Throws ClassCastException if the root element is not a LinearLayout.
        return new FragmentLiveWallpaperBinding((LinearLayout) rootView, frameButtonLedEdge, tabFirst, tabSecond, buttonPreview, btnEdgeSettings, viewPager);
    }
}
