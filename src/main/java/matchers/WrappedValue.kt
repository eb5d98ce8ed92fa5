/*
 * An object that exposes one wrapped value of any type.
 */
package matchers

interface WrappedValue {
    val value: Any?
}
