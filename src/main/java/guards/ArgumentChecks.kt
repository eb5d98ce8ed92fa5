/*
 * Throws IllegalArgumentException with the given message, typed as Nothing.
 */
package guards

object ArgumentChecks {
    fun fail(message: String): Nothing = throw IllegalArgumentException(message)
}
