package storage

import android.content.SharedPreferences
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.flow.MutableStateFlow

/** The app's key-value store: the preferences on disk and a state flow per watched key. */
class AppStores(@JvmField val prefs: SharedPreferences) {
    /**
     * One flow per key; the concurrent map lets threads look up and add flows without extra
     * locking.
     */
    @JvmField
    val flows = ConcurrentHashMap<String, MutableStateFlow<*>>()

    companion object {
        /** Set by setup.ContextSetup when the app starts. */
        @JvmStatic
        lateinit var store: AppStores
    }
}
