package app.http

import okhttp3.Headers

/** An HTTP header list made from names and values side by side; [headers] is it as OkHttp's Headers. */
class HeaderList(namesAndValues: Array<String>) {
    val headers: Headers = Headers.headersOf(*namesAndValues)
}
