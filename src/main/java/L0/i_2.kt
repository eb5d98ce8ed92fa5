package L0

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.Dispatchers

object i_2 {
    /** The dispatcher the app's own coroutines run on. */
    @JvmField
    val a: CoroutineContext = Dispatchers.Default
}
