package app.content

import androidx.compose.runtime.staticCompositionLocalOf
import app.di.DefaultLocalProvider

/** The content local; where nothing provides it, it reads as null. */
object ContentLocals {
    /**
     * A new provided value recomposes everything inside the provider, not only readers.
     */
    @JvmField
    val local = staticCompositionLocalOf(DefaultLocalProvider(20))
}
