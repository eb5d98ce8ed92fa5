/*
 * Adapts Compose foundation calls to packed arguments. Colours arrive as Long colour values, and
 * Image gets its nullable alignment and scale filled with defaults before it runs on the given
 * composer.
 */
package drawing

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.DefaultAlpha
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.layout.ContentScale
import runtime.UiComposer
import runtime.runComposable

object FoundationKit {
    /**
     * color holds a Compose Color's packed value bits, so it is reinterpreted as ULong and not
     * read as ARGB.
     */
    fun background(modifier: Modifier, color: Long, shape: Shape): Modifier = modifier.background(Color(color.toULong()), shape)

    fun clickable(modifier: Modifier, onClick: () -> Unit): Modifier = modifier.clickable(onClick = onClick)

    /** Compose's `Image`; `defaults` bit 5 leaves the alpha at its default. */
    fun image(
        painter: Painter,
        contentDescription: String?,
        modifier: Modifier,
        alignment: Alignment?,
        contentScale: ContentScale?,
        alpha: Float,
        composer: UiComposer,
        changed: Int,
        defaults: Int,
    ) = composer.runComposable {
        // A null alignment becomes Center and a null contentScale becomes Fit. For example,
        // defaults = 0x20 draws at DefaultAlpha whatever alpha was passed.
        Image(
            painter, contentDescription, modifier, alignment ?: Alignment.Center, contentScale ?: ContentScale.Fit,
            if ((defaults and 0x20) != 0) DefaultAlpha else alpha,
        )
    }
}
