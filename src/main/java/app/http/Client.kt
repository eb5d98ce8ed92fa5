package app.http

import okhttp3.Call
import okhttp3.OkHttpClient

/** An HTTP client made from a [ClientBuilder]'s settings; OkHttp makes its calls. */
class Client private constructor(@JvmField val okHttp: OkHttpClient) : Call.Factory by okHttp {
    /**
     * Each client builds its own OkHttpClient, so clients share no connection pool.
     */
    constructor(builder: ClientBuilder) : this(builder.build())
}
