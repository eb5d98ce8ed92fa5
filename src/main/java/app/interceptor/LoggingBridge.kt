package app.interceptor

import app.logging.NetworkLogger
import okhttp3.Interceptor
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor

/**
 * Logs each call through OkHttp's HttpLoggingInterceptor as [config] sets it: at its level, with the
 * values of its redacted headers and query parameters shown as ██.
 */
class LoggingBridge(config: NetworkLogger) : Interceptor {
    /**
     * Escaped, so "a.b" matches literally; the value is masked up to the next & or whitespace.
     */
    private val params = config.redactedParams.map { Regex("([?&]" + Regex.escape(it) + "=)[^&\\s]*") }

    private val logging = HttpLoggingInterceptor { message ->
        HttpLoggingInterceptor.Logger.DEFAULT.log(params.fold(message) { text, param -> param.replace(text, "$1██") })
    }.apply {
        level = config.level
        // OkHttp matches redacted header names without regard to case.
        config.redactedHeaders.forEach { redactHeader(it) }
    }

    override fun intercept(chain: Interceptor.Chain): Response = logging.intercept(chain)
}
