package providers

import android.app.Application
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.lifecycle.AndroidViewModel
import com.openvision.come.R

/** The app-wide view model: holds the community items (a resource list) the service error screen lists. */
class AppViewModel(app: Application) : AndroidViewModel(app) {
    /**
     * Copied into a new list once, when the view model is created.
     */
    val socialItems = ArrayList(app.resources.getStringArray(R.array.community_items).asList())
}

/** Opens an https page outside the app (in the browser). */
fun interface HttpsPageTask {
    fun open(url: String)
}

/**
 * Reading it without a provider throws, so a missing provider fails at first use.
 */
val LocalAppViewModel = staticCompositionLocalOf<AppViewModel> { error("LocalAppViewModel not provided") }

val LocalHttpsPageTask = staticCompositionLocalOf<HttpsPageTask> { error("LocalHttpsPageTask not provided") }
