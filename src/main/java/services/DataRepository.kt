package services

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import storage.AppStores

class DataRepository {
    /**
     * Reads the value stored under [id] off the main thread; null when nothing is stored. Returns
     * the value, or COROUTINE_SUSPENDED and resumes [cont] with it later.
     */
    fun fetch(id: Any?, cont: Continuation<Any?>): Any? = suspend {
        // Keys are strings, so [id] is looked up by its toString(); a null id looks up the key
        // "null".
        withContext(Dispatchers.IO) { AppStores.store.prefs.all[id.toString()] }
    }.startCoroutineUninterceptedOrReturn(cont)

    companion object {
        @JvmField
        val instance = DataRepository()
    }
}
