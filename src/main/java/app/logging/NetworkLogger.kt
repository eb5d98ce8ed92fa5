package app.logging

/** How an app.interceptor.LoggingBridge logs: its level and the headers and query parameters it hides. */
class NetworkLogger {
    /**
     * NONE until set, so by default nothing is logged.
     */
    var level: LogLevel = LogLevel.NONE
    var redactedHeaders: Set<String> = emptySet()
    var redactedParams: Set<String> = emptySet()
}
