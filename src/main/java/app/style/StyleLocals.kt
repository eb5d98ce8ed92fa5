package app.style

import androidx.compose.runtime.compositionLocalOf
import app.di.DefaultLocalProvider

/** The style local; where nothing provides it, it reads as StyleDefaults.value. */
object StyleLocals {
    /**
     * A new provided value recomposes only the readers of this local.
     */
    @JvmField
    val local = compositionLocalOf(defaultFactory = DefaultLocalProvider(5))
}
