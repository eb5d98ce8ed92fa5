package app.appearance

import androidx.compose.runtime.compositionLocalOf
import app.di.DefaultLocalProvider

/** The palette local; where nothing provides it, it reads as null. */
object PaletteLocals {
    /**
     * Changing the provided value recomposes just the readers of this local.
     */
    @JvmField
    val local = compositionLocalOf(defaultFactory = DefaultLocalProvider(11))
}
