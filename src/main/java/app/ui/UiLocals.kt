package app.ui

import androidx.compose.runtime.compositionLocalOf
import app.di.DefaultLocalProvider

/** The UI local; where nothing provides it, it reads as UiDefaults.value. */
object UiLocals {
    /**
     * A new provided value recomposes only the composables that read it.
     */
    @JvmField
    val local = compositionLocalOf(defaultFactory = DefaultLocalProvider(23))
}
