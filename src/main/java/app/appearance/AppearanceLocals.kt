package app.appearance

import androidx.compose.runtime.compositionLocalOf
import app.di.DefaultLocalProvider

/** The appearance local; where nothing provides it, it reads as null. */
object AppearanceLocals {
    /**
     * A new provided value recomposes only the composables that read this local.
     */
    @JvmField
    val local = compositionLocalOf(defaultFactory = DefaultLocalProvider(10))
}
