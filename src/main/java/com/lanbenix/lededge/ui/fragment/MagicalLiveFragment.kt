/*
 * Shows a grid of downloadable video wallpapers under category tabs, downloads a chosen one in two
 * steps and then either applies it or opens a paid preview. Lists, loading state and
 * download-error events come from a WallpaperViewModel shared with the host activity and are
 * observed in onViewCreated, after setupRecyclerView has created mAdapter, which the observers
 * use. A tap on a grid item goes to openWallpaperPreview if the video already sits in
 * filesDir/background/<folder>, otherwise to downloadWallpaper. downloadWallpaper resolves
 * Firebase Storage URLs and enqueues a WorkManager job for the thumbnail, then a second one for
 * the video once the first succeeds, showing progress in a DownloadDialog kept in a field.
 */
package com.lanbenix.lededge.ui.fragment

import adapters.MagicalWallpaperAdapter
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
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
import com.lanbenix.lededge.models.BackgroundThumbnail
import com.lanbenix.lededge.models.DownloadFileWorker
import com.lanbenix.lededge.models.MagicalWallpaper
import com.lanbenix.lededge.ui.activity.WallpaperPreviewActivity
import com.lanbenix.lededge.ui.viewmodel.EventObserver
import com.lanbenix.lededge.ui.viewmodel.WallpaperViewModel
import com.lanbenix.lededge.ultis.PrefUtils
import com.lanbenix.lededge.ultis.StorageConfigUtils
import com.google.android.material.tabs.TabLayout
import com.google.firebase.storage.FirebaseStorage
import com.google.firebase.storage.StorageReference
import databinding.FragmentMagicalLiveBinding
import dialogs.DownloadDialog
import app.wallpaper.util.applyInsetsPadding
import app.wallpaper.util.setMagicWallpaper
import app.wallpaper.util.showToastResource
import com.lanbenix.fluidwallpaper.R
import java.io.File

class MagicalLiveFragment : Fragment() {
    /**
     * Inflated once per fragment instance, so every onCreateView call for this instance returns
     * the same root view.
     */
    val binding by lazy { FragmentMagicalLiveBinding.inflate(layoutInflater) }

    /**
     * Scoped to the host activity, so other fragments of that activity see the same lists and
     * events.
     */
    private val viewModelLazy: WallpaperViewModel by activityViewModels()

    /**
     * Receives the result of the preview activity started for pro wallpapers; only RESULT_OK
     * reaches the view model, and a cancelled preview does nothing here.
     */
    private val purchaseLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                viewModelLazy.emitDownloadEvents()
            }
        }
    /**
     * Handed to setMagicWallpaper for the system apply flow. Like purchaseLauncher it is
     * registered as a field initializer, because registerForActivityResult has to be called before
     * the fragment is created.
     */
    private var backgroundLinkLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                activity?.showToastResource(R.string.msg_set_wallpaper_success)
                // The stored link is copied to finish_background_link only after a reported
                // success, so a cancelled apply leaves the previous finished value as it was.
                val link = PrefUtils.getString("background_link", context)
                PrefUtils.putString(context, "finish_background_link", link)
                activity?.let {
                    LocalBroadcastManager.getInstance(it).sendBroadcast(
                        Intent("com.cutestudio.edge.lighting.colors.action.update.magical.live")
                    )
                }
            } else {
                // On any result other than RESULT_OK, only this broadcast is sent: no toast and no
                // preference change.
                activity?.let {
                    LocalBroadcastManager.getInstance(it).sendBroadcast(
                        Intent("action_not_show_open_ads")
                    )
                }
            }
        }

    /**
     * Stays null until onViewCreated, so the ?. chains in downloadWallpaper do nothing if it is
     * called earlier.
     */
    private var storageRef: StorageReference? = null
    private lateinit var mAdapter: MagicalWallpaperAdapter
    /**
     * Holds only the latest download's dialog; a new download replaces it, and downloadWallpaper
     * refuses to start while this one reports isDownloading.
     */
    private var downloadDialog: DownloadDialog? = null
    /**
     * Read from the key purchase_activity_class_name, but forwarded to the preview under the
     * literal key EXTRA_PURCHASE_ACTIVITY_CLASS_NAME; stays null when there are no arguments or
     * the key is absent.
     */
    private var purchaseActivityClassName: String? = null

    /**
     * Overwritten on every grid tap, before download or preview begins.
     */
    private var selectedWallpaper: MagicalWallpaper? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            purchaseActivityClassName = it.getString(EXTRA_PURCHASE_ACTIVITY_CLASS_NAME)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View = binding.root

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Root reference; downloadWallpaper appends the led_edge/background/... child paths to it.
        storageRef = FirebaseStorage.getInstance().reference
        setupRecyclerView()
        observeViewModel()
    }

    /**
     * Both list observers drive the same no-internet panel, so whichever list was emitted last
     * decides whether the grid or the panel shows.
     */
    private fun observeViewModel() =
        with(viewModelLazy) {
            backgroundThumbnails.observe(viewLifecycleOwner) { list ->
                if (list.isNotEmpty()) {
                    addTabs(list)
                    showNoInternet(false)
                } else {
                    showNoInternet(true)
                }
            }
            magicalWallpapers.observe(viewLifecycleOwner) { list ->
                if (list.isNotEmpty()) {
                    mAdapter.setWallpapers(list)
                    showNoInternet(false)
                } else {
                    showNoInternet(true)
                }
            }
            loading.observe(viewLifecycleOwner) { isShow ->
                showLoading(isShow)
            }
            // The isInitialized check guards the lateinit adapter, and the view check skips the
            // refresh once the view is gone; the refresh redraws every row.
            downloadErrorEvent.observe(
                viewLifecycleOwner,
                EventObserver<Unit> {
                    if (::mAdapter.isInitialized && view != null) {
                        mAdapter.notifyDataSetChanged()
                    }
                },
            )
        }

    private fun addTabs(tabs: List<BackgroundThumbnail>) {
        // getString below needs an attached context, so a detached fragment keeps its old tabs.
        if (context == null) {
            return
        }

        var position = 0
        // The All tab always sits at position 0, followed by one tab per thumbnail in list order.
        // A reloaded list replaces the tabs of the last one.
        binding.tabLayout.clearOnTabSelectedListeners()
        binding.tabLayout.removeAllTabs()
        addTab(getString(R.string.tab_all), position++)
        for (item in tabs) {
            addTab(item.name, position++)
        }
        // Add event for tab
        binding.tabLayout.addOnTabSelectedListener(
            object : TabLayout.OnTabSelectedListener {
                override fun onTabSelected(tab: TabLayout.Tab) {
                    val view = tab.customView
                    view?.isSelected = true
                    val txt = view?.findViewById<TextView>(R.id.tv_tab_title)
                    txt?.isSelected = true
                    // Tabs are matched by their text, not their position: a thumbnail whose name
                    // equals the All string would also clear the filter.
                    val isSelectedAllTab = tab.text == getString(R.string.tab_all)
                    if (isSelectedAllTab) {
                        // An empty constraint is passed for All; any other tab filters by its own
                        // name, e.g. tab "Ocean" runs filter("Ocean").
                        mAdapter.filter.filter("")
                    } else {
                        mAdapter.filter.filter(tab.text)
                    }
                }

                // Only the selected styling is cleared here; the filter changes when the next
                // tab's onTabSelected runs.
                override fun onTabUnselected(tab: TabLayout.Tab) {
                    val view = tab.customView
                    view?.isSelected = false
                    val txt = view?.findViewById<TextView>(R.id.tv_tab_title)
                    txt?.isSelected = false
                }

                // Tapping the tab that is already selected does not run the filter again.
                override fun onTabReselected(tab: TabLayout.Tab) {}
            },
        )
    }

    /**
     * Builds the local path filesDir/background/<folder>/<video_name>, e.g. folder "ocean" and
     * video "wave.mp4" give filesDir/background/ocean/wave.mp4. Pro wallpapers without a purchase
     * go to WallpaperPreviewActivity through purchaseLauncher; all others are applied directly
     * through setMagicWallpaper.
     */
    fun openWallpaperPreview(
        context: Context,
        wallpaper: MagicalWallpaper,
    ) {
        val wallpaperFolder =
            File(context.filesDir, "$BACKGROUND_FOLDER/${wallpaper.folder}")
        val wallpaperFile = File(wallpaperFolder, wallpaper.video_name)
        if (wallpaper.isPro && !AdsConstant.isPurchased) {
            // Preview wallpaper
            val intent =
                Intent(context, WallpaperPreviewActivity::class.java).apply {
                    putExtra("key_magical_live_video_path", wallpaperFile.path)
                    putExtra("key_wallpaper_name", wallpaper.video_name)
                    putExtra("EXTRA_PURCHASE_ACTIVITY_CLASS_NAME", purchaseActivityClassName)
                }
            purchaseLauncher.launch(intent)
        } else {
            context.setMagicWallpaper(
                wallpaperFile.path,
                backgroundLinkLauncher,
            )
        }
        // Sent after either branch has launched its activity, so both the preview and the apply
        // flow broadcast it.
        activity?.let {
            LocalBroadcastManager.getInstance(it).sendBroadcast(
                Intent("action_not_show_open_ads"),
            )
        }
    }

    /**
     * Runs in two chained steps: thumbnail URL, then thumbnail work, then video URL, then video
     * work. A failure at any step marks the dialog as failed and shows the error toast.
     */
    fun downloadWallpaper(
        context: Activity,
        wallpaper: MagicalWallpaper,
        position: Int,
    ) {
        if (downloadDialog?.isDownloading() == true) {
            return
        }
        // Remote paths put the file under a video or video_thumbnail subfolder, while both files
        // are saved together in the local background/<folder>.
        val videoPath = "led_edge/background/${wallpaper.folder}/video/${wallpaper.video_name}"
        val thumbnailPath = "led_edge/background/${wallpaper.folder}/video_thumbnail/${wallpaper.image_name}"
        // Both work requests carry this constraint, so WorkManager holds them while there is no
        // connection.
        val constraints =
            Constraints
                .Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build()
        // Offline, only the error toast is shown; no dialog is created and the previous dialog
        // stays in the field.
        if (AdsUtils.isNetworkAvailable(context)) {
            downloadDialog = DownloadDialog(context)
            downloadDialog?.createDialog()
            wallpaper.image_url?.let {
                downloadDialog?.loadThumbnail(context, it)
            }
            // The dialog cannot be dismissed and starts at 0 percent until the close listener
            // below is set.
            downloadDialog?.setDismissible(false)
            downloadDialog?.updateProgress(0)
            downloadDialog?.showDialog()
            // downloadUrl resolves asynchronously; the work is enqueued only after Firebase
            // returns the signed URL.
            storageRef?.child(thumbnailPath)?.downloadUrl?.addOnSuccessListener {
                // Input passed to DownloadFileWorker under the keys url, name and folder; folder
                // is relative, e.g. background/ocean.
                val data =
                    Data
                        .Builder()
                        .putString("url", it.toString())
                        .putString("name", wallpaper.image_name)
                        .putString("folder", "$BACKGROUND_FOLDER/${wallpaper.folder}")
                        .build()

                val workCreator =
                    OneTimeWorkRequest
                        .Builder(DownloadFileWorker::class.java)
                        .setInputData(data)
                        .setConstraints(constraints)
                        .build()
                WorkManager
                    .getInstance(context)
                    .enqueue(workCreator)
                // Three outcomes on close: complete with apply selected opens the preview or
                // applies; complete without apply does nothing more; incomplete cancels the
                // thumbnail request by its id and deletes the wallpaper's files through
                // StorageConfigUtils.
                downloadDialog?.setOnCloseListener {
                    downloadDialog?.updateProgress(0)
                    // If user stop download --> cancel work, don't start wallpaper preview activity
                    if (downloadDialog?.isDownloadComplete() == true && downloadDialog?.isApplySelected() == true) {
                        openWallpaperPreview(context, wallpaper)
                    } else if (downloadDialog?.isDownloadComplete() != true) {
                        WorkManager.getInstance(context).cancelWorkById(workCreator.id)
                        StorageConfigUtils.getInstance().deleteWallpaper(context, wallpaper)
                    }
                }

                // Listening for the end of download thumbnails to download the video file
                if (view == null) {
                    // Returning here leaves the thumbnail work enqueued and only skips watching
                    // it; viewLifecycleOwner throws when there is no view.
                    return@addOnSuccessListener
                }
                // Tied to viewLifecycleOwner, so the observer is removed when the view is
                // destroyed.
                WorkManager
                    .getInstance(context)
                    .getWorkInfoByIdLiveData(workCreator.id)
                    .observe(viewLifecycleOwner) {
                        // Only SUCCEEDED and FAILED act; null, ENQUEUED, RUNNING, BLOCKED and
                        // CANCELLED are ignored.
                        when (it?.state) {
                            null -> {}
                            WorkInfo.State.SUCCEEDED -> {
                                // Saved to the same local folder as the thumbnail, which is where
                                // isWallpaperDownloaded later looks for video_name.
                                storageRef?.child(videoPath)?.downloadUrl?.addOnSuccessListener {
                                    val data2 =
                                        Data
                                            .Builder()
                                            .putString("url", it.toString())
                                            .putString("name", wallpaper.video_name)
                                            .putString("folder", "$BACKGROUND_FOLDER/${wallpaper.folder}")
                                            .build()

                                    val downloadVideoWork =
                                        OneTimeWorkRequest
                                            .Builder(DownloadFileWorker::class.java)
                                            .setInputData(data2)
                                            .setConstraints(constraints)
                                            .build()
                                    WorkManager
                                        .getInstance(context)
                                        .enqueue(downloadVideoWork)
                                    // Checked again because this callback can arrive after the
                                    // view has been destroyed.
                                    if (view != null) {
                                        WorkManager
                                            .getInstance(context)
                                            .getWorkInfoByIdLiveData(downloadVideoWork.id)
                                            .observe(viewLifecycleOwner) {
                                                when (it?.state) {
                                                    null -> {}
                                                    WorkInfo.State.SUCCEEDED -> {
                                                        // The dialog jumps straight from 0 to 100; nothing
                                                        // in this method reports any progress in between.
                                                        mAdapter.addWallpaper(wallpaper)
                                                        downloadDialog?.updateProgress(100)
                                                        downloadDialog?.showDownloadSuccess()
                                                        WorkManager
                                                            .getInstance(context)
                                                            .cancelWorkById(downloadVideoWork.id)
                                                    }
                                                    // The dialog stays open in its failed state; closing
                                                    // it while incomplete removes the files through the
                                                    // close listener.
                                                    WorkInfo.State.FAILED -> {
                                                        context.showToastResource(R.string.msg_download_error)
                                                        downloadDialog?.showDownloadFailed()
                                                    }
                                                    else -> {}
                                                }
                                            }
                                    }
                                }?.addOnFailureListener {
                                    // The thumbnail has already been saved when the video URL
                                    // lookup fails, yet isWallpaperDownloaded still reports false.
                                    downloadDialog?.showDownloadFailed()
                                    context.showToastResource(R.string.msg_download_error)
                                }
                            }
                            WorkInfo.State.FAILED -> {
                                downloadDialog?.showDownloadFailed()
                                context.showToastResource(R.string.msg_download_error)
                            }
                            else -> {}
                        }
                    }
            }?.addOnFailureListener {
                downloadDialog?.showDownloadFailed()
                context.showToastResource(R.string.msg_download_error)
            }
        } else {
            context.showToastResource(R.string.msg_download_error)
        }
    }

    /**
     * True only when the folder holds an entry named exactly video_name. A folder with only the
     * thumbnail, e.g. from an interrupted download, gives false, and a missing or empty folder
     * gives false too.
     */
    fun isWallpaperDownloaded(
        context: Context,
        wallpaper: MagicalWallpaper,
    ): Boolean {
        val wallpaperFolder =
            File(context.filesDir, "$BACKGROUND_FOLDER/${wallpaper.folder}")
        if (wallpaperFolder.exists() && !wallpaperFolder.list().isNullOrEmpty()) {
            wallpaperFolder.list()?.forEach {
                if (it == wallpaper.video_name) {
                    return true
                }
            }
        }
        return false
    }

    /**
     * Taps that arrive while the fragment has no activity are ignored.
     */
    private fun setupRecyclerView() {
        applyRecyclerPadding()
        mAdapter =
            MagicalWallpaperAdapter { wallpaper, position ->
                activity?.let { context ->
                    selectedWallpaper = wallpaper
                    if (!isWallpaperDownloaded(context, wallpaper)) {
                        downloadWallpaper(context, wallpaper, position)
                    } else {
                        openWallpaperPreview(context, wallpaper)
                    }
                }
            }
        // Must run before the adapter is attached below, because RecyclerView throws if stable ids
        // change once the adapter has observers.
        mAdapter.setHasStableIds(true)
        binding.recycleBackgroundList.adapter = mAdapter
        binding.recycleBackgroundList.layoutManager = GridLayoutManager(activity, getGridSpanCount())
        binding.btnRetry.setOnClickListener {
            // Retry asks the view model to reload; the observers above then swap the panel back to
            // the grid when a non-empty list arrives.
            viewModelLazy.downloadBackgroundTree()
        }
    }

    /**
     * The grid container and the no-internet panel are always shown one at a time.
     */
    fun showNoInternet(isShow: Boolean) {
        binding.containerBackgroundList.visibility = if (!isShow) View.VISIBLE else View.GONE
        binding.clNoInternet.visibility = if (isShow) View.VISIBLE else View.GONE
    }

    /**
     * The retry button is shown whenever loading is not, and the progress bar only while loading.
     */
    fun showLoading(isShow: Boolean) {
        binding.progressBar.visibility = if (isShow) View.VISIBLE else View.GONE
        binding.btnRetry.visibility = if (!isShow) View.VISIBLE else View.GONE
    }

    /**
     * Inserts the tab at position, reads it back and replaces its content with an inflated
     * layout_tab_item carrying the same name and selected state. Because TabLayout selects the
     * first tab added, the All tab at position 0 starts out with the selected styling.
     */
    private fun addTab(
        tabName: String,
        position: Int,
    ) {
        activity?.let { context ->
            binding.tabLayout.addTab(binding.tabLayout.newTab().setText(tabName), position)
            val view = binding.tabLayout.getTabAt(position)
            view?.let { tab ->
                val mCustomView =
                    LayoutInflater
                        .from(context)
                        .inflate(R.layout.layout_tab_item, null) // Inflating the tab layout
                val mCustomImageView = mCustomView.findViewById<TextView>(R.id.tv_tab_title)
                // Setting tab name
                mCustomImageView?.let { it.isSelected = tab.isSelected; it.text = tabName }
                mCustomView.isSelected = tab.isSelected
                tab.customView = mCustomView
            }
        }
    }

    /**
     * screen_type is read from resources, so it follows the resource qualifiers: e.g. sw600dp-land
     * gives 4 columns, and any unmatched value gives 2.
     */
    private fun getGridSpanCount(): Int =
        when (getString(R.string.screen_type)) {
            "sw600dp" -> 3
            "sw600dp-land" -> 4
            "landscape" -> 3
            else -> 2
        }

    /**
     * Only purchased users get the bottom inset padding; with clipToPadding off, items still
     * scroll through the padded area.
     */
    private fun applyRecyclerPadding() {
        if (!AdsConstant.isPurchased) {
            return
        }
        binding.recycleBackgroundList.clipToPadding = false
        binding.recycleBackgroundList.applyInsetsPadding(bottom = true)
    }

    companion object {
        /**
         * Local folder under filesDir; remote files come from led_edge/background instead.
         */
        private const val BACKGROUND_FOLDER = "background"
        private const val EXTRA_PURCHASE_ACTIVITY_CLASS_NAME = "purchase_activity_class_name"
    }
}
