package app.provider

/** Gives an instance made elsewhere. */
interface InstanceProvider {
    /**
     * The instance is made elsewhere, so repeated calls may give the same one.
     */
    fun get(): Any?
}
