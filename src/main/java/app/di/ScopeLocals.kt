package app.di

import androidx.compose.runtime.staticCompositionLocalOf

/** The scope local; where nothing provides it, it reads as null. */
object ScopeLocals {
    /**
     * A new provided value recomposes the whole subtree under the provider.
     */
    @JvmField
    val local = staticCompositionLocalOf(DefaultLocalProvider(0))
}
