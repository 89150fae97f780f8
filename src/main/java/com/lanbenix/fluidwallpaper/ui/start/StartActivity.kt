/*
 * Runs the app's start screen: a navigation drawer, buttons that open the theme, slime, custom,
 * LED edge and purchase screens, and ad and upsell views that are switched on or off by
 * isProUser() from the billing base class. Premium state is re-applied on every resume through
 * updatePremiumUi, and again when the purchase and custom screens return or a discount purchase
 * completes. nativeAdView can be swapped for a freshly inflated view at any time, and
 * nativeAdHidden links showExitDialog to restoreNativeAdVisibility. Back presses go to one of two
 * callbacks: the drawer callback wins while the drawer is open, and the exit flow handles them
 * otherwise.
 */
package com.lanbenix.fluidwallpaper.ui.start

import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.content.ActivityNotFoundException
import android.content.Intent
import android.os.Bundle
import android.util.AttributeSet
import android.util.Xml
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.core.net.toUri
import androidx.core.view.GravityCompat
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.drawerlayout.widget.DrawerLayout
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.lanbenix.tormezo.AdsConstant
import com.lanbenix.tormezo.AdsUtils
import com.lanbenix.tormezo.MyExitNativeView
import com.lanbenix.tormezo.MyNativeView
import com.lanbenix.billing.ProductDetailsStore
import com.lanbenix.billing.PurchaseCache
import com.lanbenix.billing.billing.BillingActivityLifeCycle
import com.lanbenix.billing.dialog.DiscountDialog
import com.lanbenix.billing.view.GiftBoxFloatingView
import com.lanbenix.fluidwallpaper.R
import com.lanbenix.fluidwallpaper.base.BaseBillingActivity
import com.lanbenix.fluidwallpaper.helper.AppPrefs
import com.lanbenix.fluidwallpaper.ui.custom.CustomActivity
import com.lanbenix.fluidwallpaper.ui.purchase.PurchaseActivity
import com.lanbenix.fluidwallpaper.ui.slime.SlimeGalleryActivity
import com.lanbenix.fluidwallpaper.ui.theme.ThemeActivity
import com.lanbenix.fluidwallpaper.view.ExitBottomSheetDialogFragment
import com.lanbenix.languagepicker.dialog.LanguagePickerDialog
import com.lanbenix.lededge.ui.activity.LedEdgeWallpaperActivity
import com.bumptech.glide.Glide
import com.google.android.material.navigation.NavigationView
import app.ui.binding.StartBinding
import extensions.LanguageOptions
import extensions.ToastHelper
import assetpack.AssetPackManager
import app.utils.WindowInsetsHelper
import app.utils.AnalyticsLogger
import dialogs.ExitDialogBuilder
import dialogs.ExitDialogListener
import prefs.PremiumPrefs

class StartActivity : BaseBillingActivity(), NavigationView.OnNavigationItemSelectedListener {

    private val binding by lazy { StartBinding.inflate(layoutInflater) }
    /**
     * Runs whatever result code PurchaseActivity returns: a user who is now pro loses both ad
     * views, and anyone else is shown the discount offer, which itself does nothing when offline.
     */
    private val purchaseLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            if (isProUser()) {
                nativeAdView.isGone = true
                binding.adContainer?.isGone = true
            } else {
                showDiscountDialog()
            }
        }
    /**
     * Returning from CustomActivity only hides the native ad for pro users and leaves adContainer
     * as it was.
     */
    private val customLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            if (isProUser()) {
                nativeAdView.isGone = true
            }
        }
    /**
     * True only while showExitDialog has hidden nativeAdView; while it is set, updatePremiumUi
     * will not inflate a replacement, and only restoreNativeAdVisibility clears it.
     */
    private var nativeAdHidden = false
    /**
     * Assigned in setupViews and reassigned by replaceNativeAdView, so always read the field again
     * rather than keeping a local copy of the view.
     */
    private lateinit var nativeAdView: MyNativeView
    private lateinit var drawerToggle: ActionBarDrawerToggle
    private var giftBoxView: GiftBoxFloatingView? = null
    private var discountDialog: DiscountDialog? = null

    /**
     * Pulses the guideline view between 1.0 and 1.2 scale, 600 ms each way and forever; it is
     * built on the first onResume, started there and cancelled in onPause.
     */
    private val iconAnimator by lazy {
        ObjectAnimator.ofPropertyValuesHolder(
            binding.guideline,
            PropertyValuesHolder.ofFloat(View.SCALE_X, 1f, 1.2f),
            PropertyValuesHolder.ofFloat(View.SCALE_Y, 1f, 1.2f)
        ).apply {
            duration = 600
            repeatCount = ObjectAnimator.INFINITE
            repeatMode = ObjectAnimator.REVERSE
        }
    }

    override fun getContentView(): View = binding.root

    override fun getAdContainerId(): Int = R.id.contentMain

    /**
     * Copies pro status into AdsConstant and AppPrefs, where the back handler reads it, and keeps
     * ProductDetailsStore updated with each product list that is emitted.
     */
    override fun onProductsLoaded() {
        AdsConstant.isPurchased = isProUser()
        AppPrefs.create(this).isPro = isProUser()
        observeProducts().observe(this) { productDetails ->
            ProductDetailsStore.productDetails = productDetails!!
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setupViews runs before onResume, so nativeAdView is assigned before updatePremiumUi
        // reads it.
        initialize()
        setupViews()
        setupToolbar()
        setupDrawer()
        loadDrawerBackground()
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                // Reads the stored AppPrefs flag, not isProUser(): pro users get a plain confirm
                // dialog, and everyone else gets the exit bottom sheet with its native ad.
                if (AppPrefs.create(this@StartActivity).isPro) {
                    ExitDialogBuilder.create(this@StartActivity)
                        .setCancelable(true)
                        .setMessage(getString(R.string.exit))
                        .setPositiveButton { finish() }
                        .show()
                } else {
                    showExitDialog()
                }
            }
        })

        // Added after the exit callback, so while it is enabled (drawer open) the dispatcher gives
        // it the back press, which closes the drawer instead of starting the exit flow.
        onBackPressedDispatcher.addCallback(this, backCallback)

        MyExitNativeView.load(this)
        AssetPackManager.getInstance(this).download(null)
        // Network is checked only here, so a gift box is never added if the activity was created
        // while offline.
        if (AdsUtils.isNetworkAvailable(this)) {
            setupGiftBoxFloatingView()
        }
    }

    private fun setupDrawer() {
        // A null tint list keeps the drawer menu icons in their own colours.
        binding.navView.itemIconTintList = null
        drawerToggle = ActionBarDrawerToggle(
            this,
            binding.drawerLayout,
            binding.toolbar,
            R.string.navigation_drawer_open,
            R.string.navigation_drawer_close
        )
        binding.drawerLayout.addDrawerListener(drawerToggle)
        binding.drawerLayout.addDrawerListener(object : DrawerLayout.DrawerListener {
            override fun onDrawerSlide(drawerView: View, slideOffset: Float) {
                // Moves the main content with the drawer by slideOffset times the full
                // DrawerLayout width; at width 1080 and offset 0.5 the content shifts by 540 px.
                binding.contentMain.translationX = slideOffset * binding.drawerLayout.width
            }

            override fun onDrawerOpened(drawerView: View) {
                // Lets backCallback take back presses only while the drawer is open.
                backCallback.isEnabled = true
            }

            override fun onDrawerClosed(drawerView: View) {
                backCallback.isEnabled = false
            }

            override fun onDrawerStateChanged(newState: Int) = Unit
        })
        drawerToggle.isDrawerIndicatorEnabled = true
        drawerToggle.syncState()

        binding.navView.setNavigationItemSelectedListener(this)
        binding.navView.getHeaderView(0).findViewById<ImageView>(R.id.nav_back)
            .setOnClickListener { closeDrawer() }
        // Set after syncState, so the toolbar shows ic_menu in place of the toggle's own
        // indicator.
        binding.toolbar.setNavigationIcon(R.drawable.ic_menu)
    }

    private fun setupToolbar() {
        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
    }

    private fun loadDrawerBackground() {
        val headerView = binding.navView.getHeaderView(0)
        val imageView = headerView.findViewById<ImageView>(R.id.imgBackground)
        // Loads the banner drawable into the drawer header through Glide, which is tied to the
        // NavigationView.
        Glide.with(binding.navView)
            .load(R.drawable.ic_banner)
            .into(imageView)
    }

    private fun setupViews() {
        // 1. Initialize nativeAdView from binding
        nativeAdView = binding.nativeView

        // 2. Apply window inset padding to navView
        WindowInsetsHelper.addInsetPadding(binding.navView, true, true, true, true, false)

        // 3. Wire up click listeners
        binding.layoutButton.setOnClickListener { view ->
            AnalyticsLogger.getInstance().logSeaLifeClick(this@StartActivity, "themes", isProUser())
            startActivity(Intent(this@StartActivity, ThemeActivity::class.java))
        }

        binding.btnSlime.setOnClickListener { view ->
            AnalyticsLogger.getInstance().logSeaLifeClick(this@StartActivity, "slime", isProUser())
            startActivity(Intent(this@StartActivity, SlimeGalleryActivity::class.java))
        }

        binding.btnPro.setOnClickListener {
            AnalyticsLogger.getInstance().logSeaLifeClick(this@StartActivity, "pro", isProUser())
            openPurchase()
        }
        binding.btnCustom.setOnClickListener {
            AnalyticsLogger.getInstance().logSeaLifeClick(this@StartActivity, "custom", isProUser())
            // Goes through customLauncher so that a purchase made inside CustomActivity hides the
            // native ad on return.
            customLauncher.launch(Intent(this@StartActivity, CustomActivity::class.java))
        }
        binding.btnLedEdge.setOnClickListener {
            AnalyticsLogger.getInstance().logSeaLifeClick(this@StartActivity, "led_edge", isProUser())
            val intent = Intent(this@StartActivity, LedEdgeWallpaperActivity::class.java)
            // Passes PurchaseActivity's fully qualified class name as a string extra under the key
            // EXTRA_PURCHASE_ACTIVITY_CLASS_NAME.
            intent.putExtra(
                "EXTRA_PURCHASE_ACTIVITY_CLASS_NAME",
                PurchaseActivity::class.java.name
            )
            startActivity(intent)
        }
    }

    override fun onResume() {
        super.onResume()
        updatePremiumUi()
        iconAnimator.start()
    }


    override fun onPause() {
        iconAnimator.cancel()
        super.onPause()
    }


    /**
     * Updates visibility of Pro button, ad views, and gift box
     * based on current premium state.
     */
    private fun updatePremiumUi() {
        // 1. Pro button visibility: hidden for pro users, visible for non-pro
        binding.btnPro.isVisible = !isProUser()

        // 2. Ad container: gone for pro users, visible for non-pro
        binding.adContainer?.isGone = isProUser()

        // 3. For pro users: remove giftbox floating view
        if (isProUser()) {
            // Clears the gift box's children and drops the reference, so later calls and the
            // purchase handler skip this step.
            giftBoxView?.let {
                it.removeAllViews()
                giftBoxView = null
            }
        }

        // Update nav-drawer Pro item visibility
        val item = binding.navView.menu.findItem(R.id.nav_pro)
        item?.isVisible = !isProUser()

        // Set premium flag for ads
        AdsConstant.isPurchased = isProUser()

        // 4. Native ad visibility logic
        if (isProUser()) {
            // Pro: never show native ad
            nativeAdView.isGone = true
        } else {
            // Every other UI update has already run by this point, so returning early only avoids
            // replacing an ad view that is already showing.
            if (nativeAdView.isVisible) {
                // Already visible, do nothing
                return
            }

            // A hidden ad view that the exit sheet did not hide is replaced by a freshly inflated
            // one, whose visibility then comes from its XML attributes.
            if (!nativeAdHidden) {
                replaceNativeAdView()
            }
            // If nativeAdHidden == true, we keep it gone
        }
    }


    private fun setupGiftBoxFloatingView() {
        // The layout may have no container; then no gift box is created and giftBoxView stays
        // null.
        val container = binding.container ?: return
        giftBoxView = GiftBoxFloatingView(
            context = this,
            parentView = container,
            size = 200,
            onClick = { showDiscountDialog() }
        )
        container.addView(giftBoxView)
    }

    /**
     * Closes the drawer before it handles the item, ignores unknown ids and always returns true,
     * which marks the item as selected.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        val drawerLayout = binding.drawerLayout
        drawerLayout.closeDrawers()
        when (item.itemId) {
            R.id.nav_language -> {
                val languagePickerDialog = LanguagePickerDialog.newInstance(
                    options = LanguageOptions.Default,
                )
                languagePickerDialog.show(supportFragmentManager, LanguagePickerDialog.tag)
            }

            R.id.nav_pro -> openPurchase()
            R.id.nav_share -> shareApp()
            R.id.nav_more_apps -> openDeveloperPage()
            else -> null
        }
        return true
    }

    private fun closeDrawer() {
        binding.drawerLayout.closeDrawer(GravityCompat.START)
    }

    /**
     * Does nothing for null details. The result handler checks isProUser() instead of the
     * BillingResult, so a failed or cancelled flow changes nothing. The dialog is dismissed only
     * while it is showing and the activity is neither finishing nor destroyed.
     */
    private fun launchDiscountPurchase(productDetails: ProductDetails?) {
        productDetails?.let { details ->
            launchPurchaseFlow(details, object : BillingActivityLifeCycle.PurchaseFlowListener {
                override fun onPurchaseFlowEnded() {
                }

                override fun onPurchaseResult(result: BillingResult, purchases: List<Purchase>?) {
                    if (isProUser()) {
                        AdsConstant.isPurchased = true
                        PremiumPrefs.setPremium(this@StartActivity, true)
                        if (discountDialog?.isShowing == true && !this@StartActivity.isFinishing && !this@StartActivity.isDestroyed) {
                            discountDialog?.dismissDialog()
                        }
                        giftBoxView?.let { it.removeAllViews() }
                        giftBoxView = null
                        nativeAdView.isGone = true
                        Toast.makeText(
                            this@StartActivity,
                            R.string.you_are_premium_now,
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }
            })
        }
    }


    /**
     * Swaps in a newly inflated MyNativeView at the same child index, with the same id and layout
     * params, so siblings that refer to that id still find it. If there is no parent or inflation
     * fails, the old view stays.
     */
    private fun replaceNativeAdView() {
        val oldView = nativeAdView
        val container = oldView.parent as? ViewGroup ?: return

        val index = container.indexOfChild(oldView)
        val oldLayoutParams = oldView.layoutParams

        val newView = try {
            val parser = resources.getXml(R.xml.main_native_view_attributes)
            // attachToRoot is false because addView below attaches the view at the saved index.
            layoutInflater.inflate(parser, container, false) as MyNativeView
        } catch (e: Exception) {
            e.printStackTrace()
            return
        }

        newView.id = oldView.id

        container.removeViewAt(index)
        container.addView(newView, index, oldLayoutParams)
        nativeAdView = newView
    }

    /**
     * Acts only when the exit sheet hid the ad, then shows or hides it by current pro status.
     */
    private fun restoreNativeAdVisibility() {
        if (!nativeAdHidden) return
        nativeAdHidden = false
        nativeAdView.isGone = isProUser()
    }

    /**
     * Sends the store link as plain text directly to startActivity, with no chooser.
     */
    private fun shareApp() {
        val sendIntent: Intent = Intent().apply {
            action = Intent.ACTION_SEND
            putExtra(
                Intent.EXTRA_TEXT,
                "https://play.google.com/store/apps/details?id=com.example.fluidwallpaper"
            )
            type = "text/plain"
        }
        startActivity(sendIntent)
    }

    /**
     * Empties adContainer and, when there is no container, hides nativeAdView before the sheet
     * appears. Cancelling adds a new MyNativeView built from the XML attributes to adContainer and
     * restores the hidden view. Exiting finishes the activity.
     */
    private fun showExitDialog() {
        val exitSheet = ExitBottomSheetDialogFragment()
        exitSheet.setListener(object : ExitDialogListener {
            override fun onExit() {
                finish()
            }

            override fun onCancel() {
                try {
                    val parser = resources.getXml(R.xml.main_native_view_attributes)
                    val attrs: AttributeSet = Xml.asAttributeSet(parser)
                    binding.adContainer?.addView(MyNativeView(this@StartActivity, attrs))
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                restoreNativeAdVisibility()
            }
        })

        try {
            binding.adContainer?.removeAllViews()

            // Only hide the native ad view when there is no ad container
            if (binding.adContainer == null && nativeAdView.isVisible) {
                nativeAdView.isGone = true
                nativeAdHidden = true
            }

            // show commits a fragment transaction, which throws IllegalStateException once state
            // has been saved; the catch puts the hidden ad back.
            exitSheet.show(supportFragmentManager, exitSheet.tag)
        } catch (e: IllegalStateException) {
            e.printStackTrace()
            restoreNativeAdVisibility()
        }
    }

    private fun openPurchase() {
        val intent = Intent(this, PurchaseActivity::class.java)
        purchaseLauncher.launch(intent)
    }

    /**
     * Tries the Play Store app first by pinning the package, then any handler for the web URL, and
     * shows a toast if neither can be opened.
     */
    private fun openDeveloperPage() {
        try {
            val developerUri = "market://dev?id=1234567890123456789".toUri()
            startActivity(
                Intent(Intent.ACTION_VIEW, developerUri).apply {
                    `package` = "com.android.vending"
                },
            )
        } catch (_: ActivityNotFoundException) {
            try {
                startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        "https://play.google.com/store/apps/dev?id=1234567890123456789".toUri(),
                    ),
                )
            } catch (_: ActivityNotFoundException) {
                ToastHelper.show(this, "Cannot open link")
            }
        }
    }

    /**
     * Starts disabled; the drawer listener in setupDrawer is the only code that enables or
     * disables it.
     */
    private val backCallback = object : OnBackPressedCallback(false) {
        override fun handleOnBackPressed() {
            binding.drawerLayout.closeDrawers()
        }
    }

    /**
     * Does nothing offline. Each call builds a new dialog and replaces the stored reference. The
     * purchase callback looks up the product details in PurchaseCache only when clicked, and a
     * missing entry reaches launchDiscountPurchase as null, so no purchase starts.
     */
    private fun showDiscountDialog() {
        if (AdsUtils.isNetworkAvailable(this)) {
            discountDialog = DiscountDialog(
                context = this,
                productId = "pro_yearly_discount_2",
                purchaseCallback = {
                    launchDiscountPurchase(
                        PurchaseCache.getInstance().getProductDetail("pro_yearly_discount_2")
                    )
                },
                userDismissCallback = { }
            )
            discountDialog?.showDiscount()
        }
    }


}
