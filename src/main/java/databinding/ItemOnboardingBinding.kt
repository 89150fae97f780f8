/*
 * Holds the title, description and intro image of an onboarding page, built from the inflated
 * layout by the companion's inflate and bind.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.lanbenix.fluidwallpaper.R

/** Binds item_onboarding: one onboarding page. */
class ItemOnboardingBinding(
    private val rootView: View,
    val title: TextView,
    val description: TextView,
    val introImg: ImageView,
) : ViewBinding {
    override fun getRoot(): View = rootView

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): ItemOnboardingBinding {
            val root = inflater.inflate(R.layout.item_onboarding, parent, false)
            // parent!! makes a true attachToParent with a null parent throw NullPointerException;
            // inflation itself never attaches.
            if (attachToParent) parent!!.addView(root)
            return bind(root)
        }

        /**
         * Uses plain findViewById with no null check of its own, so unlike the Java bindings here
         * this one reports no missing-view name.
         */
        fun bind(root: View) = ItemOnboardingBinding(
            root, root.findViewById(R.id.title), root.findViewById(R.id.description), root.findViewById(R.id.introImg),
        )
    }
}
