/*
 * Holds a font weight limited to 1..1000 and compares, orders, hashes and prints instances by that
 * number alone. The companion offers shared constants for common weights, some of them aliases of
 * others.
 */
package app.startup

class FontWeight(val weight: Int) : Comparable<FontWeight> {
    init {
        // Both bounds are inclusive: 1 and 1000 pass, while 0 and 1001 throw IllegalArgumentException.
        if (weight !in 1..1000) throw IllegalArgumentException("Font weight can be in range [1, 1000]. Current value: $weight")
    }

    /**
     * This is a plain integer comparison, so FontWeight(300) against FontWeight(700) gives a
     * negative result. compareTo delegates here, which keeps ordering consistent with equals.
     */
    fun compareWeight(other: FontWeight): Int {
        return weight.compareTo(other.weight)
    }

    override fun compareTo(other: FontWeight): Int = compareWeight(other)

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is FontWeight) return false
        return weight == other.weight
    }

    /**
     * Returning the weight itself keeps equal weights hashing alike. For example, FontWeight(400)
     * and Normal both hash to 400.
     */
    override fun hashCode(): Int {
        return weight
    }

    override fun toString(): String = "FontWeight(weight=$weight)"

    companion object {
        @JvmField
        val Normal = FontWeight(400)
        @JvmField
        val Medium = FontWeight(500)
        @JvmField
        val SemiBold = FontWeight(600)
        /**
         * These aliases reuse the existing instances, so Regular === Normal holds as well as
         * equality.
         */
        @JvmField
        val Regular = Normal
        @JvmField
        val Standard = Medium
        @JvmField
        val DemiBold = SemiBold
        @JvmField
        val Bold = FontWeight(700)

        init {
            // All weights from 100 to 900.
            listOf(
                FontWeight(100), FontWeight(200), FontWeight(300),
                Regular, Standard, DemiBold, Bold, FontWeight(800), FontWeight(900)
            )
        }
    }

}
