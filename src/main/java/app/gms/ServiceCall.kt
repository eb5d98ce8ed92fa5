package app.gms

/** A call made on a connected service; [callback] completes when the call is sent. */
interface ServiceCall {
    /**
     * transport and callback are untyped, so their kinds are not checked here.
     */
    fun accept(transport: Any?, callback: Any?)
}
