package bridge

import kotlinx.coroutines.flow.MutableStateFlow
import org.json.JSONObject
import services.EventLogger
import webstate.PageEvent

/** The latest page signal from outside the page (e.g. a notification); each has its own timestamp. */
object PageSignals {
    /**
     * StateFlow skips a value equal to the current one, so differing timestamps let repeated
     * signals through.
     */
    val latest = MutableStateFlow<PageEvent?>(null)
}

/** Reports page-load trace events. */
object PageTracer {
    fun report(name: String, params: JSONObject) = EventLogger.log(name, params)
}

/** The address of the page on screen, for the rest of the app. */
object PageUrlHolder {
    /**
     * Volatile, so other threads see each update at once.
     */
    @Volatile
    var url = ""
        private set

    fun update(newUrl: String) {
        url = newUrl
    }
}
