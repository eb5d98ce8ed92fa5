package providers

import androidx.compose.runtime.staticCompositionLocalOf
import androidx.lifecycle.ViewModel

/** The app-wide view model: holds the community items the service error screen lists. */
class AppViewModel : ViewModel() {
    val socialItems = ArrayList<Any>()
}

/** Opens an https page outside the app (in the browser). */
fun interface HttpsPageTask {
    fun open(url: String)
}

val LocalAppViewModel = staticCompositionLocalOf<AppViewModel> { error("LocalAppViewModel not provided") }

val LocalHttpsPageTask = staticCompositionLocalOf<HttpsPageTask> { error("LocalHttpsPageTask not provided") }
