/*
 * Wraps a plain Dialog built from dialog_download that the caller drives step by step:
 * createDialog builds it, showDialog shows it, updateProgress moves the bar and text, and
 * showDownloadSuccess or showDownloadFailed ends the download. The complete, failed and
 * applySelected flags live in this wrapper and are never reset, so one instance serves one
 * download.
 */
package dialogs

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import com.bumptech.glide.Glide
import com.lanbenix.fluidwallpaper.R

/**
 * The video download dialog: thumbnail, progress, then Apply (when done) or Close. Closing it either
 * way calls the close listener once; isApplySelected tells which button closed it.
 */
class DownloadDialog(private val activity: Activity) {
    private var dialog: Dialog? = null
    /**
     * lateinit: loadThumbnail, updateProgress and the show-result methods throw
     * UninitializedPropertyAccessException if called before createDialog.
     */
    private lateinit var thumbnail: ImageView
    private lateinit var progress: ProgressBar
    private lateinit var status: TextView
    private lateinit var apply: Button
    private var complete = false
    private var failed = false
    private var applySelected = false
    private var onClose: (() -> Unit)? = null

    fun createDialog() {
        val view = LayoutInflater.from(activity).inflate(R.layout.dialog_download, null)
        thumbnail = view.findViewById(R.id.downloadThumbnail)
        progress = view.findViewById(R.id.downloadProgress)
        status = view.findViewById(R.id.downloadStatus)
        apply = view.findViewById(R.id.downloadApply)
        // applySelected is set before dismiss, so the close listener run by that dismissal already
        // sees it true.
        apply.setOnClickListener {
            applySelected = true
            dialog?.dismiss()
        }
        view.findViewById<Button>(R.id.downloadClose).setOnClickListener { dialog?.dismiss() }
        dialog = Dialog(activity).apply {
            setContentView(view)
            // Fires for Apply, Close and cancelling alike; the listener is read at dismissal, so
            // setOnCloseListener may be called after createDialog.
            setOnDismissListener { onClose?.invoke() }
        }
    }

    fun loadThumbnail(context: Context, uri: Uri) {
        Glide.with(context).load(uri).into(thumbnail)
    }

    /**
     * Does nothing until createDialog has run, since dialog is still null.
     */
    fun setDismissible(dismissible: Boolean) {
        dialog?.setCancelable(dismissible)
    }

    fun updateProgress(percent: Int) {
        progress.progress = percent
        status.text = activity.getString(R.string.led_downloading, percent)
    }

    fun showDialog() {
        dialog?.show()
    }

    fun setOnCloseListener(listener: () -> Unit) {
        onClose = listener
    }

    /** Shown, and neither done nor failed. */
    fun isDownloading() = dialog?.isShowing == true && !complete && !failed

    fun isDownloadComplete() = complete

    fun isApplySelected() = applySelected

    fun showDownloadSuccess() {
        complete = true
        status.text = activity.getString(R.string.led_download_done)
        apply.visibility = View.VISIBLE
    }

    fun showDownloadFailed() {
        failed = true
        status.text = activity.getString(R.string.download_failed)
        apply.visibility = View.GONE
    }
}
