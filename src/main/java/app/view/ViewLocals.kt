package app.view

import androidx.compose.runtime.staticCompositionLocalOf
import app.di.DefaultLocalProvider

/** The view local; where nothing provides it, it reads as null. */
object ViewLocals {
    /**
     * A new provided value recomposes everything under the provider.
     */
    @JvmField
    val local = staticCompositionLocalOf(DefaultLocalProvider(25))
}
