package app.startup

import android.util.Log
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

/** Logs an uncaught failure of the app's coroutines instead of crashing the process. */
class DefaultErrorHandler(key: CoroutineContext.Key<CoroutineExceptionHandler>) :
    AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
    /**
     * Only logs, so the failing coroutine still fails and is not restarted.
     */
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        Log.e("AppCoroutineScope", "Uncaught coroutine failure", exception)
    }
}
