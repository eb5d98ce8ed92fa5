package app.registry

import androidx.compose.runtime.staticCompositionLocalOf
import app.di.DefaultLocalProvider

/** The registry local; where nothing provides it, it reads as null. */
object RegistryLocals {
    /**
     * Changing the provided value recomposes the whole provided subtree, not only readers.
     */
    @JvmField
    val local = staticCompositionLocalOf(DefaultLocalProvider(9))
}
