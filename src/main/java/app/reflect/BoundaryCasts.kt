package app.reflect

import java.lang.reflect.InvocationHandler
import org.chromium.support_lib_boundary.util.BoundaryInterfaceReflectionUtil

/**
 * Null passes through; any non-null value that is not an InvocationHandler throws
 * ClassCastException.
 */
object BoundaryCasts {
    /** Gives [handler] (an InvocationHandler from the WebView provider) as the boundary interface [type]. */
    @JvmStatic
    fun cast(type: Class<*>, handler: Any?): Any? =
        BoundaryInterfaceReflectionUtil.castToSuppLibClass(type, handler as InvocationHandler?)
}
