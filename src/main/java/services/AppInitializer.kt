package services

import android.app.Application
import kotlin.coroutines.Continuation
import kotlinx.coroutines.flow.MutableStateFlow
import org.json.JSONObject

/**
 * Holds one shared instance in [instance], the form Java callers reach without a Companion prefix.
 */
class AppInitializer {
    /** Becomes true once [initialize] has run. */
    val initialized = MutableStateFlow(false)

    /** Logs the app's start and marks it initialized; never suspends [cont]. */
    fun initialize(app: Application, cont: Continuation<Any?>): Any? {
        EventLogger.log("app_init", JSONObject().put("package", app.packageName))
        initialized.value = true
        // Returning Unit rather than COROUTINE_SUSPENDED tells the caller the call already
        // finished, so [cont] is never resumed.
        return Unit
    }

    companion object {
        @JvmField
        val instance = AppInitializer()
    }
}
