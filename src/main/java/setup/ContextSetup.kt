package setup

import android.content.Context
import kotlin.coroutines.Continuation
import storage.AppStores

object ContextSetup {
    /**
     * The preferences file name; a different name opens a separate file without the values earlier
     * runs stored.
     */
    const val PREFS_NAME = "UserStore"

    /**
     * Opens the app's preferences and makes them the store; [continuation] is the caller's and is
     * never suspended on. [defaults] is a default-argument mask and carries no value of its own.
     */
    @JvmStatic
    fun setUp(context: Context, continuation: Continuation<Any?>, defaults: Int): Any? {
        AppStores.store = AppStores(context.applicationContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE))
        return Unit
    }
}
