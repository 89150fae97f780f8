/*
 * A dialog the caller drives through a download: start marks it running, setProgress updates bar
 * and text, then complete or showError ends the run. isRunning and isCompleted mirror those calls,
 * and dismissal clears isRunning. A one-shot flag guards the ready callback across Apply and
 * dismissal.
 */
package dialog

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.net.Uri
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import com.bumptech.glide.Glide
import com.lanbenix.fluidwallpaper.R

/**
 * The LED background download dialog: the background, progress, then Apply when complete. The ready
 * callback runs once: from Apply while the dialog still shows, or when it is closed or dismissed.
 */
class DownloadProgressDialog(private val activity: Activity) : Dialog(activity) {
    var isRunning = false
        private set
    var isCompleted = false
        private set
    private var onReady: (() -> Unit)? = null
    /**
     * Set on first delivery and never reset, so a reshown dialog or a callback set afterwards is
     * not called.
     */
    private var readyDelivered = false
    private val background: ImageView
    private val bar: ProgressBar
    private val text: TextView
    private val apply: Button

    init {
        setContentView(R.layout.dialog_download_progress)
        background = findViewById(R.id.progressBackground)
        bar = findViewById(R.id.progressDialogBar)
        text = findViewById(R.id.progressDialogText)
        apply = findViewById(R.id.progressDialogApply)
        // deliverReady runs before dismiss, so the dismiss listener that follows finds the flag
        // set and does not call the callback again.
        apply.setOnClickListener {
            deliverReady()
            dismiss()
        }
        findViewById<Button>(R.id.progressDialogClose).setOnClickListener { dismiss() }
        // Runs for every dismissal path; it clears isRunning but leaves isCompleted, so a finished
        // download still reads as completed after closing.
        setOnDismissListener {
            isRunning = false
            deliverReady()
        }
    }

    fun loadBackground(context: Context, uri: Uri) {
        Glide.with(context).load(uri).into(background)
    }

    fun setProgress(percent: Int) {
        bar.progress = percent
        // The same percent feeds the bar and the formatted text; 40 sets progress 40 and formats
        // led_downloading with 40.
        text.text = activity.getString(R.string.led_downloading, percent)
    }

    /**
     * Only sets flags; it neither shows the dialog nor resets the bar, text or Apply visibility.
     */
    fun start() {
        isRunning = true
        isCompleted = false
    }

    fun setOnReadyCallback(callback: () -> Unit) {
        onReady = callback
    }

    fun complete() {
        isRunning = false
        isCompleted = true
        text.text = activity.getString(R.string.led_download_done)
        apply.visibility = View.VISIBLE
    }

    /**
     * Leaves isCompleted unchanged and hides Apply.
     */
    fun showError() {
        isRunning = false
        text.text = activity.getString(R.string.download_failed)
        apply.visibility = View.GONE
    }

    private fun deliverReady() {
        if (readyDelivered) return
        readyDelivered = true
        onReady?.invoke()
    }
}
