package app.compat

/** Hears how a profile install went. */
interface InstallCallback {
    /** [code] is one of ProfileInstaller's RESULT_ codes; [e] is the error, if any. */
    fun reportResult(code: Int, e: Any?)

    /**
     * Carries no result code or error, unlike reportResult.
     */
    fun logCompressedProfile()
}
