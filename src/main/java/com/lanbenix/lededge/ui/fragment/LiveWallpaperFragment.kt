/*
 * Shows a ViewPager2 driven by two tab views, where swiping the pager and tapping a tab both go
 * through updateTabSelection. That method marks the matching tab as selected, shows the preview
 * button only away from position 0, and reports the position to an optional listener. The purchase
 * activity class name comes from the fragment arguments or from a setter, and is handed to
 * MainPagerAdapter once the view exists. The binding is inflated lazily, so the same root view is
 * reused if the view is created again.
 */
package com.lanbenix.lededge.ui.fragment

import app.ui.main.MainPagerAdapter
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.widget.ViewPager2
import com.lanbenix.tormezo.AdsConstant
import com.lanbenix.lededge.ui.activity.PreviewActivity
import databinding.FragmentLiveWallpaperBinding
import app.wallpaper.util.applyInsetsPadding

class LiveWallpaperFragment : Fragment() {

    /**
     * Inflated once, on first access, with the fragment's own layoutInflater, so every
     * onCreateView call returns this same root.
     */
    val binding by lazy {
        FragmentLiveWallpaperBinding.inflate(
            layoutInflater
        )
    }
    private var adapter: MainPagerAdapter? = null
    /**
     * Kept so that setupViews can unregister an earlier callback before adding a new one, which
     * prevents duplicate page-selection handling.
     */
    private var pageChangeCallback: ViewPager2.OnPageChangeCallback? = null
    private var pageSelectedListener: ((Int) -> Unit)? = null
    private var purchaseActivityClassName: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // If arguments exist but lack the key, getString yields null and replaces any value
            // set earlier through the setter.
            purchaseActivityClassName = it.getString(PURCHASE_ACTIVITY_CLASS_NAME_KEY)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews() // Call setupViews after the view is created
    }

    private fun setupViews() {
        // Nothing is wired up when the fragment has no activity.
        activity?.let { activity ->
            adapter = MainPagerAdapter(activity, purchaseActivityClassName)

            binding.viewPager.adapter = adapter
            pageChangeCallback?.let { binding.viewPager.unregisterOnPageChangeCallback(it) }
            binding.viewPager.registerOnPageChangeCallback(object :
                ViewPager2.OnPageChangeCallback() {
                override fun onPageSelected(position: Int) {
                    handlePageSelected(position)
                    super.onPageSelected(position)
                }
            }.also { pageChangeCallback = it })

            binding.tabFirst.setOnClickListener {
                onFirstTabClicked(it)
            }

            binding.tabSecond.setOnClickListener {
                onSecondTabClicked(it)
            }

            binding.buttonPreview.setOnClickListener {
                onPreviewClicked(activity, it)
            }
            // Top inset padding is applied only when AdsConstant.isPurchased is true, and it is
            // called with consumeInsets = false.
            if (AdsConstant.isPurchased) {
                binding.frameButtonLedEdge.applyInsetsPadding(top = true, consumeInsets = false)
            }
        }
    }

    /**
     * Has an effect only if called before setupViews builds the adapter, and onCreate overwrites
     * it whenever arguments are present.
     */
    fun setPurchaseActivityClassName(purchaseActivityClassName: String?) {
        this.purchaseActivityClassName = purchaseActivityClassName
    }

    private fun onFirstTabClicked(view: View) {
        binding.viewPager.currentItem = 0
        updateTabSelection(0)
    }

    private fun onSecondTabClicked(view: View) {
        binding.viewPager.currentItem = 1
        updateTabSelection(1)
    }

    /**
     * Any position other than 0 counts as the second tab: for example, 1 selects tabSecond and
     * makes buttonPreview visible, while 0 hides it.
     */
    fun updateTabSelection(position: Int) {
        pageSelectedListener?.invoke(position)

        if (position == 0) {
            binding.tabFirst.isSelected = true
            binding.tabSecond.isSelected = false
            binding.buttonPreview.visibility = View.GONE
        } else {
            binding.tabFirst.isSelected = false
            binding.tabSecond.isSelected = true
            binding.buttonPreview.visibility = View.VISIBLE
        }
    }

    /**
     * Holds a single listener, so a later call replaces the earlier one.
     */
    fun setPageSelectedListener(callback: (Int) -> Unit) {
        this.pageSelectedListener = callback
    }

    private fun handlePageSelected(position: Int) {
        updateTabSelection(position)
    }

    private fun onPreviewClicked(activity: FragmentActivity, it: View) {
        startActivity(Intent(activity, PreviewActivity::class.java))
    }

    companion object {
        const val TAG = "NewLiveWallpaperFragment"
        const val PURCHASE_ACTIVITY_CLASS_NAME_KEY = "purchase_activity_class_name"

        /**
         * Places the name in the arguments so that onCreate reads it back, including when the
         * fragment framework recreates the fragment.
         */
        fun newInstance(purchaseActivityClassName: String): LiveWallpaperFragment {
            val fragment = LiveWallpaperFragment()

            val args = Bundle().apply {
                putString(PURCHASE_ACTIVITY_CLASS_NAME_KEY, purchaseActivityClassName)
            }

            fragment.arguments = args

            return fragment
        }
    }
}
