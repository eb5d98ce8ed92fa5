package app.text

/**
 * A const, so its uses are inlined and a change needs its callers rebuilt.
 */
object TextDefaults {
    /** The text shown where none is given. */
    const val value = ""
}
