package app.http

/** The HTTP protocol versions a client speaks: OkHttp's own. */
typealias HttpVersion = okhttp3.Protocol
