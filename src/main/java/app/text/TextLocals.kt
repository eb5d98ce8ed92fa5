package app.text

import androidx.compose.runtime.compositionLocalOf
import app.di.DefaultLocalProvider

/** The text local; where nothing provides it, it reads as null. */
object TextLocals {
    /**
     * Changing the provided value recomposes only the composables reading it.
     */
    @JvmField
    val local = compositionLocalOf(defaultFactory = DefaultLocalProvider(26))
}
