package analytics

import android.content.Context
import android.util.Log
import com.google.firebase.analytics.FirebaseAnalytics

/**
 * Reads Firebase Analytics' per-install app instance id and caches it for the process, so purchases
 * can be tagged with it as an obfuscated account id.
 *
 * [fetchAppInstanceId] may be called repeatedly; it does nothing while a read is in flight or once an
 * id is cached. A failed read can be retried by calling it again.
 */
object PurchaseAccountIdTracker {

    private const val TAG = "ObfuscatedAccountId"

    @Volatile
    private var appInstanceId: String? = null

    @Volatile
    private var purchasePending: Boolean = false

    fun getAppInstanceId(): String? = appInstanceId

    fun fetchAppInstanceId(context: Context) {
        // Unlocked fast path; both fields are volatile, so an id cached or a read started by
        // another thread is seen here.
        if (appInstanceId != null || purchasePending) return
        synchronized(this) {
            // Checked again under the lock so two racing callers start only one read.
            if (appInstanceId != null || purchasePending) return
            purchasePending = true
        }
        try {
            FirebaseAnalytics.getInstance(context.applicationContext)
                .appInstanceId
                .addOnCompleteListener { task ->
                    purchasePending = false
                    // Only a successful task has a result; reading it from a failed one throws
                    val id = if (task.isSuccessful) task.result else null
                    // A blank id is stored as null, so the next call retries the read.
                    val result = id?.takeIf { !it.isNullOrBlank() }
                    appInstanceId = result
                    if (result == null) {
                        Log.w(TAG, "appInstanceId unavailable; purchases go out untagged", task.exception)
                    }
                }
        } catch (e: Exception) {
            // Cleared so a later call can retry after getInstance or the listener setup throws.
            purchasePending = false
            Log.w(TAG, "Could not read appInstanceId; Firebase Analytics may not be initialized", e)
        }
    }
}
