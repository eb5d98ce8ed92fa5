/*
 * Wraps platform calls behind version annotations: whether a window's decor fits the system
 * windows, and packing an integer sp size into a Long.
 */
package compat

import android.os.Build
import android.view.Window
import androidx.annotation.RequiresApi
import androidx.compose.ui.unit.sp
import unit.TextUnits

/** Whether the window's content fits inside the system bars. */
object DecorFitting {
    @RequiresApi(Build.VERSION_CODES.VANILLA_ICE_CREAM)
    fun applyApi35(window: Window, fits: Boolean) = window.setDecorFitsSystemWindows(fits)

    @RequiresApi(Build.VERSION_CODES.R)
    fun applyApi30(window: Window, fits: Boolean) = window.setDecorFitsSystemWindows(fits)
}

object SpUnits {
    fun sp(value: Int): Long = TextUnits.pack(value.sp)
}
