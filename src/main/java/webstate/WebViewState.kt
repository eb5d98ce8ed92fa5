package webstate

import android.os.SystemClock
import android.view.View
import androidx.lifecycle.ViewModel
import kotlinx.coroutines.flow.MutableStateFlow

/** What the page screen shows: the full-screen [customView], the load [progress] (0..1) and [status]. */
data class WebViewState(
    val customView: View? = null,
    val progress: Float = 0f,
    val isLoading: Boolean = true,
    val status: LoadingStatus = LoadingStatus,
    val pageReady: Boolean = false,
)

/**
 * A page load's outcome: [code] is 0 while it loads normally (`LoadingStatus` itself), a WebViewClient
 * ERROR_* code (negative) when loading failed, or the error status (400 and up) the page's server answered.
 */
open class LoadingStatus(val code: Int) {
    /**
     * The companion is the status with code 0, so `LoadingStatus` alone is the normal status and
     * the default.
     */
    companion object : LoadingStatus(0)
}

/** A request to open [url]: in a new page screen, or outside the app when [external]. */
data class PageEvent(
    val url: String,
    val external: Boolean = false,
    val timestamp: Long = SystemClock.elapsedRealtime(),
)

/** The Activity's page events: the latest request a page made. */
class WebPageViewModel : ViewModel() {
    /**
     * A state flow keeps only the latest event; handleEvent sets it back to null once handled.
     */
    val event = MutableStateFlow<PageEvent?>(null)
}
