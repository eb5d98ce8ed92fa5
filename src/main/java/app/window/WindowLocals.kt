package app.window

import androidx.compose.runtime.staticCompositionLocalOf
import app.di.DefaultLocalProvider

/** The window local; where nothing provides it, it reads as null. */
object WindowLocals {
    /**
     * A new provided value recomposes the whole subtree under the provider.
     */
    @JvmField
    val local = staticCompositionLocalOf(DefaultLocalProvider(28))
}
