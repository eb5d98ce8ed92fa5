package unit

import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.TextUnitType

/** A screen [Density] working on packed text units (see [TextUnits]). */
class ScreenDensity(private val density: Density) {
    fun fontScale(): Float = density.fontScale

    fun toPx(unit: Long): Float = with(density) { TextUnits.toTextUnit(unit).toPx() }

    fun toSp(px: Float): Long = with(density) { TextUnits.pack(px.toSp()) }
}

/** Packed text units: the unit type in bits 32-39 (sp 1, em 2), the float value in the low 32 bits. */
object TextUnits {
    /**
     * Keeps bits 32-39 only; e.g. 12.sp packed as 0x1_4140_0000 gives 0x1_0000_0000.
     */
    fun typeOf(unit: Long): Long = unit and 0xff00000000L

    /**
     * toInt keeps the low 32 bits, which are the float's raw bits.
     */
    fun valueOf(unit: Long): Float = Float.fromBits(unit.toInt())

    fun pack(unit: TextUnit): Long =
        when (unit.type) {
            TextUnitType.Sp -> 0x100000000L
            TextUnitType.Em -> 0x200000000L
            else -> 0L
        } or (unit.value.toRawBits().toLong() and 0xffffffffL)

    fun toTextUnit(unit: Long): TextUnit =
        when (typeOf(unit)) {
            // Any type other than sp or em, including 0, reads back as Unspecified.
            0x100000000L -> TextUnit(valueOf(unit), TextUnitType.Sp)
            0x200000000L -> TextUnit(valueOf(unit), TextUnitType.Em)
            else -> TextUnit.Unspecified
        }
}

object TextUnitTypes {
    fun isSame(type: Long, other: Long): Boolean = type == other
}

/** Packs layout constraints as Compose's `Constraints` does. */
object ConstraintsFactory {
    fun create(minWidth: Int, maxWidth: Int, minHeight: Int, maxHeight: Int): Long =
        Constraints::class.java.getMethod("unbox-impl").invoke(Constraints(minWidth, maxWidth, minHeight, maxHeight)) as Long

    fun failTooLarge(size: Int): Nothing = throw IllegalArgumentException("Can't represent a size of $size in Constraints")
}
