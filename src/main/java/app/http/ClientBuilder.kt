package app.http

import java.util.concurrent.TimeUnit
import kotlin.time.Duration
import kotlin.time.Duration.Companion.seconds
import okhttp3.Interceptor
import okhttp3.OkHttpClient

/** The settings a [Client] is made from; a timeout left unset keeps OkHttp's default of 10 s. */
class ClientBuilder {
    var connectTimeout: Duration = 10.seconds
    var readTimeout: Duration = 10.seconds
    var writeTimeout: Duration = 10.seconds

    /** The interceptors each call runs through, in this order. */
    val interceptors: MutableList<Interceptor> = ArrayList()

    private var protocols: List<HttpVersion>? = null

    /** Limits the client to the protocols in [list]. */
    fun protocols(list: List<HttpVersion>) {
        protocols = list
    }

    internal fun build(): OkHttpClient {
        // Truncated to whole milliseconds, so 1.5 ms becomes 1 ms; in OkHttp a timeout of zero
        // means none.
        val builder = OkHttpClient.Builder()
            .connectTimeout(connectTimeout.inWholeMilliseconds, TimeUnit.MILLISECONDS)
            .readTimeout(readTimeout.inWholeMilliseconds, TimeUnit.MILLISECONDS)
            .writeTimeout(writeTimeout.inWholeMilliseconds, TimeUnit.MILLISECONDS)
        interceptors.forEach { builder.addInterceptor(it) }
        // Left unset, OkHttp's defaults stay; a list without HTTP/1.1 or h2 prior knowledge makes
        // OkHttp throw.
        protocols?.let { builder.protocols(it) }
        return builder.build()
    }
}
