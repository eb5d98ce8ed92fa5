package app.config

/** The app's settings. */
class Settings private constructor() {
    /**
     * The private constructor leaves defaultValue as the only instance this file makes.
     */
    companion object {
        /** The settings in use before any are stored. */
        @JvmField
        val defaultValue = Settings()
    }
}
