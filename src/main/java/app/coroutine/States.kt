package app.coroutine

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

/**
 * Uses structural equality, so writing an equal value notifies no reader.
 */
object States {
    /** Compose state holding [value]; reads and writes are seen by snapshots. */
    @JvmStatic
    fun <T> mutableOf(value: T): MutableState<T> = mutableStateOf(value)
}
