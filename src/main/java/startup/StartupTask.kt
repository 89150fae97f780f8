package startup

import android.content.Context
import app.locale.LocaleManager
import com.google.android.play.core.splitinstall.SplitInstallManagerFactory
import com.google.android.play.core.splitinstall.SplitInstallRequest

/**
 * The one-shot startup job that App runs once the user has chosen a language: it asks again for the
 * chosen language's resources (split install), so an update of the app keeps them, then calls back.
 * It runs once per process.
 */
class StartupTask private constructor(private val context: Context) {
    private var started = false

    fun run(onFinished: (() -> Unit)?) {
        if (!started) {
            started = true
            val request = SplitInstallRequest.newBuilder()
                .addLanguage(LocaleManager.getCurrentLocale())
                .build()
            SplitInstallManagerFactory.create(context).startInstall(request)
        }
        onFinished?.invoke()
    }

    companion object {
        @Volatile
        private var instance: StartupTask? = null

        fun getInstance(context: Context): StartupTask =
            instance ?: synchronized(this) {
                instance ?: StartupTask(context.applicationContext).also { instance = it }
            }
    }
}
