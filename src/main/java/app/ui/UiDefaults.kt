package app.ui

import androidx.compose.ui.Modifier

/**
 * The empty chain, so a.then(Modifier) gives back a unchanged.
 */
object UiDefaults {
    /** The modifier used where none is provided: the empty one. */
    @JvmField
    val value: Modifier = Modifier
}
