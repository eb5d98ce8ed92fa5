package fonts

import android.content.Context
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.font.createFontFamilyResolver

object FontWeights {
    val MEDIUM = FontWeight.Medium
    val BOLD = FontWeight.Bold
}

/** Where fonts load from. */
class PlatformFontLoader {
    lateinit var context: Context
}

/** The system's font weight adjustment (API 31+). */
class FontAdjustment(val weightAdjustment: Int)

class FontWeightHelper private constructor() {
    /**
     * Needs API 31 or later, where Configuration has fontWeightAdjustment.
     */
    fun adjustmentFor(context: Context): Int = context.resources.configuration.fontWeightAdjustment

    companion object {
        val INSTANCE = FontWeightHelper()
    }
}

/** Compose's font family resolver for [loader]'s context. */
class FontResolver(val loader: PlatformFontLoader, val adjustment: FontAdjustment) {
    /**
     * Reads loader.context once, at construction, so it must be set first or the lateinit read
     * throws.
     */
    val resolver: FontFamily.Resolver = createFontFamilyResolver(loader.context)
}
