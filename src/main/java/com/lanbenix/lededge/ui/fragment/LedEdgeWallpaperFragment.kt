/*
 * Shows a grid of LED edge wallpapers with category tabs and turns the chosen entry into stored
 * preferences before starting the live wallpaper flow. A tap goes through onWallpaperClicked to
 * one of three paths: a color picker, a gallery pick followed by a crop, or applyWallpaper, which
 * uses a stored file or downloads one through WorkManager while a DownloadProgressDialog shows
 * progress. Each path writes its choices through PrefUtils and ends in onWallpaperApplied. That
 * method opens WallpaperPreviewActivity for a pro item when no purchase is recorded, and otherwise
 * starts the wallpaper service. The progressDialog field ties the worker's state updates to the
 * dialog's ready callback, and the list comes from an activity-scoped WallpaperViewModel.
 */
package com.lanbenix.lededge.ui.fragment

import app.ui.main.WallpaperAdapter
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.activityViewModels
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.GridLayoutManager
import androidx.work.Constraints
import androidx.work.Data
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.lanbenix.tormezo.AdsConstant
import com.lanbenix.tormezo.AdsUtils
import app.utils.WindowInsetsHelper
import com.lanbenix.lededge.models.ColorSet
import com.lanbenix.lededge.models.DownloadFileWorkerStorage
import com.lanbenix.lededge.models.LedEdgeWallpaper
import com.lanbenix.lededge.ui.activity.WallpaperPreviewActivity
import com.lanbenix.lededge.ui.viewmodel.EventObserver
import com.lanbenix.lededge.ui.viewmodel.WallpaperViewModel
import com.lanbenix.lededge.ultis.PrefUtils
import com.lanbenix.lededge.ultis.StorageConfigUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.google.android.material.tabs.TabLayout
import com.skydoves.colorpickerview.ColorEnvelope
import com.skydoves.colorpickerview.ColorPickerDialog
import com.skydoves.colorpickerview.listeners.ColorEnvelopeListener
import databinding.LedEdgeWallpaperBinding
import dialog.DownloadProgressDialog
import com.lanbenix.fluidwallpaper.R
import app.wallpaper.util.applyInsetsPadding
import app.wallpaper.util.copyBackgroundToFinish
import app.wallpaper.util.copyConfigToFinish
import app.wallpaper.util.launchWallpaperService
import app.wallpaper.util.showToast
import app.wallpaper.util.showToastResource
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.Calendar

class LedEdgeWallpaperFragment : Fragment() {
    /**
     * Built from layoutInflater on first access and kept for the fragment instance, so
     * onCreateView returns the same root each time and the gallery listener can reach it after a
     * background load.
     */
    val binding by lazy {
        LedEdgeWallpaperBinding.inflate(layoutInflater)
    }

    /**
     * Created in setupRecyclerView during onViewCreated; onDataRefreshed checks isInitialized
     * first, while onWallpaperApplied and the tab listener use it directly.
     */
    private lateinit var mAdapter: WallpaperAdapter

    /**
     * Holds the dialog of the latest download; applyWallpaper ignores new taps while it reports
     * isRunning, and the work-state handlers update whichever dialog it holds at that moment.
     */
    private var progressDialog: DownloadProgressDialog? = null
    /**
     * Read from the arguments in onCreate and passed unchanged to WallpaperPreviewActivity as an
     * extra; stays null when the arguments lack the key.
     */
    private var purchaseActivityClassName: String? = null
    /**
     * Scoped to the host activity, so the wallpaper list outlives this fragment's view.
     */
    val viewModel: WallpaperViewModel by activityViewModels()

    /**
     * Receives the result of WallpaperPreviewActivity for pro items; only RESULT_OK calls
     * emitDownloadEventsIfEnabled, and any resulting downloadEvent reaches onDataRefreshed.
     */
    private val purchaseLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            viewModel.emitDownloadEventsIfEnabled()
        }
    }
    /**
     * A null uri means the picker closed without a choice, and then nothing on screen changes.
     */
    private var galleryLauncher = registerForActivityResult(ActivityResultContracts.PickVisualMedia()) { imageUri ->
        imageUri?.let { uri ->
            val context = activity ?: return@registerForActivityResult
            
            // The crop view is shown at once and stays empty until BitmapLoadListener delivers the
            // bitmap.
            binding.cropContainer.visibility = View.VISIBLE
            binding.cropImageView.isShowCropOverlay = true

            val screenSize = WindowInsetsHelper.getScreenSize(context)
            val screenWidth = screenSize.x
            val screenHeight = screenSize.y

            // Locks the crop frame to the screen's proportions, e.g. a 1080 by 2400 screen gives a
            // 9:20 frame; a zero size leaves the ratio as it was.
            if (screenWidth > 0 && screenHeight > 0) {
                binding.cropImageView.setAspectRatio(screenWidth, screenHeight)
            }

            // The listener hands the decoded bitmap back to the UI thread
            Thread {
                // The future returned by submit is not kept, so the loaded bitmap arrives only
                // through the listener.
                Glide.with(this)
                    .asBitmap()
                    .load(uri)
                    .listener(BitmapLoadListener(context, this))
                    .submit(1080, 1080)
            }.start()
        }
    }
    /**
     * Gets the result of the flow started by launchWallpaperService in onWallpaperApplied.
     */
    private var liveWallpaperLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            val context = activity ?: return@registerForActivityResult
            // On RESULT_OK the background and config are copied by these two helpers before the
            // success toast and the broadcast.
            context.copyBackgroundToFinish()
            context.copyConfigToFinish()
            context.showToastResource(R.string.set_wallpaper_success)
            val intent = Intent("com.cutestudio.edge.lighting.colors.actionSetLiveWallpaper")
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
        } else {
            val context = activity ?: return@registerForActivityResult
            // A cancelled result still sends the same local action that onWallpaperApplied sends.
            val intent = Intent("action_not_show_open_ads")
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
        }
    }

    companion object {
        /**
         * Wallpaper names that onWallpaperClicked treats as the color-picker and gallery entries
         * instead of downloadable items.
         */
        const val TYPE_BACKGROUND_COLOR = "type_background_color"
        const val TYPE_BACKGROUND_GALLERY = "type_background_gallery"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let { bundle ->
            purchaseActivityClassName = bundle.getString("purchase_activity_class_name")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // setupRecyclerView runs first because the observers registered by observeViewModel use
        // the mAdapter it creates.
        setupRecyclerView()
        setupClickListeners()
        observeViewModel()
    }

    fun setupClickListeners() {
        binding.cancelButton.setOnClickListener { hideCropView(it) }
        binding.saveButton.setOnClickListener { saveCroppedBackground(it) }
    }

    private fun observeViewModel() {
        // Both observers use viewLifecycleOwner, so they stop when the view is destroyed and are
        // added again with a new view.
        viewModel.ledEdgeWallpapers.observe(viewLifecycleOwner) { wallpapers ->
            onWallpapersChanged(wallpapers)
        }

        viewModel.downloadEvent.observe(viewLifecycleOwner, EventObserver {
            onDataRefreshed(it)
        })
    }

    private fun onWallpapersChanged(wallpapers: List<LedEdgeWallpaper>) {
        mAdapter.setWallpapers(wallpapers)
        setupCategoryTabs(wallpapers)
    }

    private fun onDataRefreshed(it: Unit) {
        // Ignores the event when the adapter was never created or the view is gone; the Unit
        // payload carries nothing.
        if (::mAdapter.isInitialized.not() || view == null) return
        mAdapter.notifyDataSetChanged()
    }

    private fun setupCategoryTabs(wallpapers: List<LedEdgeWallpaper>) {
        if (context == null) return

        // Collects categories in order of first appearance, skipping duplicates and empty strings,
        // e.g. "Neon", "", "Neon", "Wave" gives tabs All, Neon, Wave at 0, 1, 2.
        val categories = ArrayList<String>()
        wallpapers.forEach {
            if (!categories.contains(it.category) && it.category.isNotEmpty()) {
                categories.add(it.category)
            }
        }

        // "All" always takes index 0, which shifts each category to index + 1. A reloaded list
        // replaces the tabs of the last one.
        binding.tabLayout.clearOnTabSelectedListeners()
        binding.tabLayout.removeAllTabs()
        addCategoryTab(getString(R.string.all), 0)
        categories.forEachIndexed { index, category ->
            addCategoryTab(category, index + 1)
        }

        // Registered after the tabs are added, so the automatic selection of the first tab during
        // addTab runs no filter.
        binding.tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                // The selected state goes to both the custom view and its title so both can
                // reflect the selection.
                val selectedColor = tab.customView
                if (selectedColor != null) {
                    selectedColor.isSelected = true
                }
                selectedColor?.findViewById<TextView?>(R.id.tvTabTitle)?.let {
                    it.isSelected = true
                }
                // The "All" tab is recognised by its text, so it maps to an empty query; any tab
                // whose text equals that string also clears the filter.
                if (tab.text == getString(R.string.all)) {
                    mAdapter.filter.filter("")
                } else {
                    mAdapter.filter.filter(tab.text)
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
                val selectedColor = tab.customView
                if (selectedColor != null) {
                    selectedColor.isSelected = false
                }
                selectedColor?.findViewById<TextView?>(R.id.tvTabTitle)?.let {
                    it.isSelected = false
                }
            }

            // Reselecting a tab leaves the current filter as it is.
            override fun onTabReselected(tab: TabLayout.Tab) {
            }
        })
    }

    private fun setupRecyclerView() {
        applyRecyclerInsets()

        mAdapter =
            WallpaperAdapter(
                onItemClick = { wallpaper, position -> onWallpaperClicked(wallpaper, position) }
            )
        // With stable ids, the adapter's item ids must stay fixed per item, which lets
        // notifyDataSetChanged keep existing item views.
        mAdapter.setHasStableIds(true)
        binding.recycleBackgroundList.adapter = mAdapter
        // The column count comes from getGridSpanCount.
        binding.recycleBackgroundList.layoutManager = GridLayoutManager(activity, getGridSpanCount())
    }

    private fun onWallpaperClicked(item: LedEdgeWallpaper, position: Int) {
        // Dispatch is by item name; each branch does nothing once the fragment has no activity.
        when (item.name) {
            TYPE_BACKGROUND_COLOR -> {
                val context = activity ?: return
                showColorPickerDialog(context)
            }

            TYPE_BACKGROUND_GALLERY -> {
                // Only a guard: the gallery launcher needs no context of its own.
                activity ?: return
                openGalleryPicker()
            }

            else -> {
                val context = activity ?: return
                applyWallpaper(context, item, position)
            }
        }
    }

    /**
     * Used both when no network is found before a download and when the work ends in FAILED.
     */
    private fun onDownloadError() {
        activity?.showToastResource(R.string.download_failed)
        progressDialog?.dismiss()
    }

    /**
     * The preference name lets the picker library keep its own state under that key; the alpha and
     * brightness bars are attached to the dialog.
     */
    fun showColorPickerDialog(context: Context) {
        ColorPickerDialog.Builder(context, R.style.ColorPickerDialogTheme)
            .setTitle(getString(R.string.select_color))
            .setPreferenceName("MyColorPickerDialog")
            .setPositiveButton(
                getString(R.string.ok),
                ColorEnvelopeListener { colorEnvelope, _ ->
                    onColorSelected(context, colorEnvelope)
                }
            )
            .setNegativeButton(
                getString(R.string.cancel)
            ) { dialog, which -> dismissDialog(dialog, which) }
            .attachAlphaSlideBar(true)
            .attachBrightnessSlideBar(true)
            .show()
    }

    private fun onColorSelected(context: Context, colorEnvelope: ColorEnvelope) {
        // hexCode has no leading '#', so one is added, e.g. opaque red is stored as "#FFFF0000".
        PrefUtils.putString(context, "background_color", "#" + colorEnvelope.hexCode)
        PrefUtils.setType("background", 0, context)
        // Passes a null wallpaper, so the pro check in onWallpaperApplied is skipped and the
        // wallpaper service starts directly.
        onWallpaperApplied(context, 0, null)
    }

    /**
     * The button index is unused; the dialog is only dismissed.
     */
    private fun dismissDialog(dialog: DialogInterface, position: Int) {
        dialog.dismiss()
    }

    fun openGalleryPicker() {
        galleryLauncher.launch(
            PickVisualMediaRequest.Builder()
                .setMediaType(ActivityResultContracts.PickVisualMedia.ImageOnly)
                .build()
        )
    }

    /**
     * Hides the crop view without saving; the loaded bitmap stays in cropImageView.
     */
    private fun hideCropView(view: View) {
        binding.cropContainer.visibility = View.GONE
    }

    private fun saveCroppedBackground(view: View) {
        val context = activity ?: return

        // A null crop skips all writes, but the crop container is still hidden below.
        val croppedImage = binding.cropImageView.getCroppedImage()
        if (croppedImage != null) {
            // Type 2 is also what applyLocalWallpaper sets for downloaded files; it is written
            // before the file is saved, so if the save returns null no link is written and nothing
            // is launched.
            PrefUtils.setType(
                "background",
                2,
                context
            )
            val imagePath = saveBitmapToCache(croppedImage, context)
            if (imagePath != null) {
                PrefUtils.putString(context, "background_link", imagePath)
                onWallpaperApplied(context, 0, null)
            }
        }
        binding.cropContainer.visibility = View.GONE
    }

    /**
     * Writes a new JPEG at quality 100 into cacheDir, named by the current time in milliseconds,
     * and returns its absolute path, or null if creating, compressing or closing fails.
     */
    fun saveBitmapToCache(bitmap: Bitmap, context: Context): String? {
        val tmpImg = Calendar.getInstance().timeInMillis.toString() + ".jpg"
        val outputStream = try {
            val f = File(context.cacheDir, tmpImg)
            if (!f.exists()) f.createNewFile()
            FileOutputStream(f)
        } catch (e: IOException) {
            e.printStackTrace()
            return null
        }
        // A compression failure shows a toast and still tries to flush and close the stream before
        // returning null.
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream)
        } catch (e: Exception) {
            activity?.showToast("Unexpected error occurs")
            try {
                outputStream.flush()
                outputStream.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
            return null
        }
        try {
            outputStream.flush()
            outputStream.close()
            return File(context.cacheDir, tmpImg).absolutePath
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * Return values of false let Glide carry on with its normal handling; a failed load only
     * returns false, so the crop view stays empty with no message.
     */
    private class BitmapLoadListener(private val activity: FragmentActivity, private val fragment: LedEdgeWallpaperFragment) : RequestListener<Bitmap> {
        override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Bitmap>, isFirstResource: Boolean): Boolean {
            return false
        }

        override fun onResourceReady(resource: Bitmap, model: Any, target: Target<Bitmap>?, dataSource: DataSource, isFirstResource: Boolean): Boolean {
            activity.runOnUiThread { fragment.binding.cropImageView.setImageBitmap(resource) }
            return false
        }
    }

    /**
     * A stored wallpaper is applied at once; otherwise a download starts, unless one is still
     * running.
     */
    fun applyWallpaper(activity: Activity, wallpaper: LedEdgeWallpaper, position: Int) {
        if (StorageConfigUtils.getInstance().isWallpaperStored(activity, wallpaper)) {
            applyLocalWallpaper(activity, wallpaper, position)
        } else {
            if (progressDialog?.isRunning == true) return

            // The CONNECTED constraint makes WorkManager wait for a network, in addition to the
            // availability check just below.
            val contraints = Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build()

            if (AdsUtils.isNetworkAvailable(activity)) {
                // The dialog cannot be cancelled by the user, starts at 0 and shows the
                // wallpaper's backgroundUri as a preview when there is one.
                progressDialog = DownloadProgressDialog(activity).also {
                    it.show()
                    wallpaper.backgroundUri?.let { uri ->
                        it.loadBackground(activity, uri)
                    }
                    it.setCancelable(false)
                    it.setProgress(0)
                    it.start()
                }

                // The folder and name are the same two values that applyLocalWallpaper joins into
                // its file path.
                val data = Data.Builder()
                    .putString("name", wallpaper.backgroundName)
                    .putString("folder", wallpaper.name)
                    .build()

                val request =
                    OneTimeWorkRequest.Builder(DownloadFileWorkerStorage::class.java)
                        .setInputData(data)
                        .setConstraints(contraints)
                        .build()

                val workManager = WorkManager.getInstance(activity)
                workManager.enqueue(request)

                // onDownloadCompleted runs whenever the dialog invokes its ready callback,
                // whatever the work state is at that time.
                progressDialog?.setOnReadyCallback { onDownloadCompleted(activity, wallpaper, position, request) }

                // The work is observed only while a view exists and through viewLifecycleOwner, so
                // a destroyed view stops the progress updates while the work itself goes on.
                view?.let {
                    workManager.getWorkInfoByIdLiveData(request.id).observe(viewLifecycleOwner) { workInfo ->
                        onWorkStateChanged(workInfo)
                    }
                }
            } else {
                onDownloadError()
            }
        }
    }

    /**
     * The stored file is applied only if the dialog is still showing and was marked completed by
     * onDownloadSucceeded; the progress is reset to 0 in both branches.
     */
    private fun onDownloadCompleted(activity: Activity, wallpaper: LedEdgeWallpaper, position: Int, request: OneTimeWorkRequest) {
        if (progressDialog?.isShowing == true && progressDialog?.isCompleted == true) {
            applyLocalWallpaper(activity, wallpaper, position)
        } else {
            // The download did not finish while the dialog was up, so the work is dropped
            WorkManager.getInstance(activity).cancelWorkById(request.id)
            progressDialog?.setProgress(0)
            StorageConfigUtils.getInstance().saveWallpaper(activity, wallpaper)
        }
        progressDialog?.setProgress(0)
    }

    /**
     * Reads filesDir/wallpaper/<name>/<backgroundName>, e.g. a wallpaper named aurora with
     * background bg.png maps to filesDir/wallpaper/aurora/bg.png.
     */
    fun applyLocalWallpaper(context: Context, wallpaper: LedEdgeWallpaper, position: Int) {
        val file = File(context.filesDir, "wallpaper/" + wallpaper.name + "/" + wallpaper.backgroundName)
        if (file.exists()) {
            PrefUtils.putString(context, "background_link", file.path)
            PrefUtils.setType(
                "background",
                2,
                context
            )

            val colors = wallpaper.colors
            // Colors are saved only when exactly six are given; any other count keeps the
            // previously stored colors.
            if (colors.size == 6) {
                val colorSet = ColorSet(
                    "Custom Color",
                    colors[0],
                    colors[1],
                    colors[2],
                    colors[3],
                    colors[4],
                    colors[5],
                    false
                )
                saveColorSet(context, colorSet)
            }

            // An empty border shape keeps the previously stored shape.
            if (wallpaper.borderShape.isNotEmpty()) {
                PrefUtils.putString(context, "shape", wallpaper.borderShape)
            }
            onWallpaperApplied(context, position, wallpaper)
        } else {
            // A missing file writes no preferences and only shows a toast.
            onWallpaperFileMissing()
        }
    }

    fun onWallpaperFileMissing() {
        val context = activity ?: return
        context.showToastResource(R.string.wallpaper_not_found)
    }

    /**
     * The position argument is not used here; only a non-null pro wallpaper without a recorded
     * purchase goes to the preview screen, so the color and gallery paths always start the
     * service.
     */
    fun onWallpaperApplied(context: Context, position: Int, wallpaper: LedEdgeWallpaper?) {
        mAdapter.notifyDataSetChanged()
        if (wallpaper != null && wallpaper.isPro && !AdsConstant.isPurchased) {
            val intent = Intent(context, WallpaperPreviewActivity::class.java)
            intent.putExtra("key_edge_live", true)
            intent.putExtra("key_wallpaper_name", wallpaper.name)
            intent.putExtra("EXTRA_PURCHASE_ACTIVITY_CLASS_NAME", purchaseActivityClassName)
            purchaseLauncher.launch(intent)
        } else {
            context.launchWallpaperService(liveWallpaperLauncher)
        }

        // Keeps the app-open ad away when the user returns from the launched screen
        val context2 = activity ?: return
        val intent2 = Intent("action_not_show_open_ads")
        LocalBroadcastManager.getInstance(context2).sendBroadcast(intent2)
    }

    /**
     * Each of the six colors is stored twice, under colorN and custom_color_N, e.g. set.color3
     * goes to both "color3" and "custom_color_3".
     */
    fun saveColorSet(context: Context, set: ColorSet) {
        PrefUtils.putString(context, "color1", set.color1)
        PrefUtils.putString(context, "color2", set.color2)
        PrefUtils.putString(context, "color3", set.color3)
        PrefUtils.putString(context, "color4", set.color4)
        PrefUtils.putString(context, "color5", set.color5)
        PrefUtils.putString(context, "color6", set.color6)
        PrefUtils.putString(context, "custom_color_1", set.color1)
        PrefUtils.putString(context, "custom_color_2", set.color2)
        PrefUtils.putString(context, "custom_color_3", set.color3)
        PrefUtils.putString(context, "custom_color_4", set.color4)
        PrefUtils.putString(context, "custom_color_5", set.color5)
        PrefUtils.putString(context, "custom_color_6", set.color6)
        PrefUtils.putString(context, "color_set_name", set.name)
        PrefUtils.setType("color_set", 6, context)
    }

    private fun onWorkStateChanged(workInfo: WorkInfo?) {
        // A null WorkInfo is skipped; ENQUEUED, BLOCKED and CANCELLED states change nothing.
        if (workInfo == null) return
        val state: WorkInfo.State = workInfo.state

        when (state) {
            WorkInfo.State.SUCCEEDED -> onDownloadSucceeded()
            WorkInfo.State.FAILED -> onDownloadFailed()
            WorkInfo.State.RUNNING -> onDownloadRunning(workInfo)
            else -> { /* no-op */ }
        }
    }

    /**
     * complete() marks the dialog so that onDownloadCompleted will apply the wallpaper.
     */
    private fun onDownloadSucceeded() {
        progressDialog?.setProgress(100)
        progressDialog?.complete()
    }

    /**
     * onDownloadError has already dismissed the dialog when showError is called on it.
     */
    private fun onDownloadFailed() {
        onDownloadError()
        progressDialog?.showError()
    }

    private fun onDownloadRunning(workInfo: WorkInfo) {
        // Defaults to 0 while the worker has published no "Progress" value; the value goes to
        // setProgress as is, on the same scale in which success sets 100.
        val downloaded = workInfo.progress.getInt("Progress", 0)
        progressDialog?.setProgress(downloaded)
    }

    fun getGridSpanCount(): Int {
        // The screen_type string picks the column count, e.g. "sw600dp-land" gives 4; any unknown
        // value gives 2.
        return when (getString(R.string.screen_type)) {
            "sw600dp" -> 3
            "sw600dp-land" -> 4
            "landscape" -> 3
            else -> 2
        }
    }

    private fun applyRecyclerInsets() {
        // Bottom insets are applied only when a purchase is recorded; otherwise the list keeps its
        // layout padding.
        if (!AdsConstant.isPurchased) return

        binding.recycleBackgroundList.clipToPadding = false
        binding.recycleBackgroundList.applyInsetsPadding(
            bottom = true,
            consumeInsets = false
        )
    }

    /**
     * Nothing is added once the fragment has no activity.
     */
    fun addCategoryTab(tabTitle: String, position: Int) {
        val context = activity ?: return
        binding.tabLayout.addTab(binding.tabLayout.newTab().setText(tabTitle), position)
        val tab = binding.tabLayout.getTabAt(position)
        if (tab != null) {
            // Each tab gets an inflated item_category_tab view; its selected state is copied from
            // the tab, so the first tab, selected automatically when added, shows as selected.
            val customView = LayoutInflater.from(context).inflate(R.layout.item_category_tab, null)
            val textView = customView.findViewById<TextView>(R.id.tvTabTitle)
            if (textView != null) {
                textView.isSelected = tab.isSelected
                textView.text = tabTitle
            }
            customView.isSelected = tab.isSelected
            tab.customView = customView
        }
    }
}
