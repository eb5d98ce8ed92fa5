/*
 * Adapts Material 3 Button, Text and colour-scheme lookups to calls that pass colours and text
 * units as packed Longs, with a defaults bitmask. ButtonPalette turns four packed colours into
 * ButtonColors. Palette pairs a ColorScheme with a slot for resolved button colours and is
 * provided through a static composition local. Buttons and Texts run the Material composables on
 * the caller's composer.
 */
package material

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonColors
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ButtonElevation
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.Text
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composer
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextOverflow
import runtime.UiComposer
import runtime.runComposable
import unit.TextUnits

/**
 * Reinterprets the packed bits as a Compose Color; the Long holds Color.value, not ARGB.
 */
private fun color(value: Long) = Color(value.toULong())

/** Button colours as packed Compose colours. */
class ButtonPalette(val container: Long, val content: Long, val disabledContainer: Long, val disabledContent: Long) {
    // The order follows ButtonColors: container and content, then the disabled pair. Each call
    // builds a new ButtonColors.
    fun toColors() = ButtonColors(color(container), color(content), color(disabledContainer), color(disabledContent))
}

/** A colour scheme with its button colours cached once resolved. */
class Palette(val scheme: ColorScheme) {
    /**
     * Null until a caller stores the resolved colours.
     */
    var buttonColors: ButtonPalette? = null
}

object PaletteTokens {
    /**
     * Static local: providing a different Palette recomposes the whole subtree, not only its
     * readers. Without a provider it defaults to a light scheme.
     */
    val LOCAL_PALETTE = staticCompositionLocalOf { Palette(lightColorScheme()) }

    /**
     * token picks a slot, for example { it.primary }, and the colour comes back packed.
     */
    fun resolve(palette: Palette, token: (ColorScheme) -> Color): Long = token(palette.scheme).value.toLong()
}

object Buttons {
    /** Material's `Button`; `defaults` bit 2 leaves it enabled and a null elevation is the default one. */
    fun button(
        onClick: () -> Unit,
        modifier: Modifier,
        enabled: Boolean,
        shape: Shape,
        colors: ButtonPalette,
        elevation: ButtonElevation?,
        contentPadding: PaddingValues,
        content: (RowScope, Composer, Int) -> Any?,
        composer: UiComposer,
        changed: Int,
        defaults: Int,
    ) = composer.runComposable {
        // Enabled when enabled is true or defaults has bit 2 (value 4) set; enabled=false with
        // defaults=4 still gives an enabled button. The null is the border argument, so these
        // buttons have no border.
        Button(
            onClick, modifier, enabled || (defaults and 4) != 0, shape, colors.toColors(),
            elevation ?: ButtonDefaults.buttonElevation(), null, contentPadding,
        ) { content(this, currentComposer, 0) }
    }
}

object Texts {
    /**
     * Material's `Text`. Packed colour and text units; `defaults` bits 12-15 leave overflow, soft
     * wrap, max lines and min lines at their defaults, and a null style is the local text style.
     */
    fun text(
        text: String,
        modifier: Modifier?,
        color: Long,
        fontSize: Long,
        fontWeight: FontWeight?,
        fontFamily: FontFamily?,
        letterSpacing: Long,
        textDecoration: TextDecoration?,
        textAlign: TextAlign?,
        lineHeight: Long,
        overflow: Int,
        softWrap: Boolean,
        maxLines: Int,
        minLines: Int,
        style: TextStyle?,
        composer: UiComposer,
        changed: Int,
        changed1: Int,
        defaults: Int,
    ) = composer.runComposable<Unit> {
        // Reads one bit of defaults. For example, defaults = 0x3000 sets bits 12 and 13, so
        // overflow and soft wrap take their defaults.
        fun default(bit: Int) = (defaults shr bit and 1) != 0
        // overflow is a 1-based index into OVERFLOWS: 1 is Clip, 2 is Ellipsis and 3 is Visible.
        // Any other value throws unless bit 12 is set. Set default bits give Clip, soft wrap on,
        // unlimited max lines and 1 min line. Packed text units go through TextUnits.toTextUnit.
        Text(
            text, modifier ?: Modifier, color(color), fontSize = TextUnits.toTextUnit(fontSize), fontWeight = fontWeight,
            fontFamily = fontFamily, letterSpacing = TextUnits.toTextUnit(letterSpacing), textDecoration = textDecoration,
            textAlign = textAlign, lineHeight = TextUnits.toTextUnit(lineHeight),
            overflow = if (default(12)) TextOverflow.Clip else OVERFLOWS[overflow - 1], softWrap = default(13) || softWrap,
            maxLines = if (default(14)) Int.MAX_VALUE else maxLines, minLines = if (default(15)) 1 else minLines,
            style = style ?: LocalTextStyle.current,
        )
    }

    private val OVERFLOWS = listOf(TextOverflow.Clip, TextOverflow.Ellipsis, TextOverflow.Visible)
}
