package app.interceptor

import java.util.Locale
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Adds a header to each request that lacks it: kind 1 the platform's User-Agent (when it has one),
 * any other kind the device's language as Accept-Language.
 */
class RequestInterceptor(@JvmField val kind: Int) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val name = if (kind == 1) "User-Agent" else "Accept-Language"
        // Read on every request, so a change of locale applies to the next call.
        val value = if (kind == 1) System.getProperty("http.agent") else Locale.getDefault().toLanguageTag()
        // A header already set wins; a null or empty value adds nothing.
        if (value.isNullOrEmpty() || request.header(name) != null) return chain.proceed(request)
        return chain.proceed(request.newBuilder().header(name, value).build())
    }
}
