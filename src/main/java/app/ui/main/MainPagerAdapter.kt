/*
 * Supplies the two pages of a ViewPager2: position 1 is the LED edge wallpaper fragment, and any
 * other position is the magical live fragment.
 */
package app.ui.main

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.lanbenix.lededge.ui.fragment.LedEdgeWallpaperFragment
import com.lanbenix.lededge.ui.fragment.MagicalLiveFragment

class MainPagerAdapter(
    activity: FragmentActivity,
    private val activityClassName: String?,
) :
    FragmentStateAdapter(activity) {

    override fun getItemCount(): Int {
        return PAGE_COUNT
    }

    override fun createFragment(position: Int): Fragment {
        // Each page gets a new bundle carrying activityClassName, which may be null, under the key
        // purchase_activity_class_name.
        val bundle = Bundle()
        bundle.putString(
            "purchase_activity_class_name",
            activityClassName
        )
        val fragment = if (position == 1) {
            LedEdgeWallpaperFragment()
        } else {
            MagicalLiveFragment()
        }
        fragment.arguments = bundle
        return fragment
    }

    companion object {
        const val PAGE_COUNT = 2
    }
}
