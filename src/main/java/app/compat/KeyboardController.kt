package app.compat

/** Shows and hides the soft keyboard for a view: androidx.core's own controller. */
typealias KeyboardController = androidx.core.view.SoftwareKeyboardControllerCompat
