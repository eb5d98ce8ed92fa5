package app.http

import okhttp3.Headers
import okhttp3.internal.addHeaderLenient

/**
 * An HTTP header list made from names and values side by side; [headers] is it as OkHttp's Headers,
 * built as held (lenient entries, as OkHttp's builder adds them, are not checked again).
 */
class HeaderList(namesAndValues: Array<String>) {
    val headers: Headers = Headers.Builder().apply {
        // Names sit at even indexes with their values after them; an odd length throws
        // ArrayIndexOutOfBoundsException.
        for (i in namesAndValues.indices step 2) addHeaderLenient(this, namesAndValues[i], namesAndValues[i + 1])
    }.build()
}
