package app.insets

import android.view.Window
import app.compat.KeyboardController

/**
 * Controls the system bars and keyboard of [window]; each API range has its own class.
 * [behavior] is how hidden bars come back: 1 (the platform default) from API 30, 0 (on touch) below.
 */
open class InsetsControllerImpl(
    @JvmField val window: Window,
    @JvmField val keyboard: KeyboardController,
    @JvmField val behavior: Int
)

/** For API 26 to 29. */
class InsetsControllerV26(window: Window, keyboard: KeyboardController, behavior: Int) :
    InsetsControllerImpl(window, keyboard, behavior)

/** For API 35 and up. */
class InsetsControllerV35(window: Window, keyboard: KeyboardController, behavior: Int) :
    InsetsControllerImpl(window, keyboard, behavior)
