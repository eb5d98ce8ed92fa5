package app.logging

/** How much of each call is logged: OkHttp's logging levels. */
typealias LogLevel = okhttp3.logging.HttpLoggingInterceptor.Level
