/*
 * Loads a drawable resource as a Painter on the given composer.
 */
package resources

import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.res.painterResource
import runtime.UiComposer
import runtime.runComposable

object Painters {
    fun painter(id: Int, composer: UiComposer): Painter = composer.runComposable { painterResource(id) }
}
