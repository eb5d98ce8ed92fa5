package app.startup

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

class AppCoroutineScope(val host: ScopeHost) {

    companion object {
        @JvmField
        val defaultContext = DefaultErrorHandler(CoroutineExceptionHandler)
    }

    val scope: CoroutineScope

    init {
        val combinedContext = defaultContext + Dispatchers.Default
        // Supervisor job without a parent.
        // Added last, so this job replaces any Job element carried by the contexts combined above.
        scope = CoroutineScope(combinedContext + SupervisorJob(null))
    }
}
