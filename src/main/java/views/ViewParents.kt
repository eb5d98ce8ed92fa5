/*
 * Gets a view's parent, which is null when it has none.
 */
package views

import android.view.View
import android.view.ViewParent

object ViewParents {
    fun parentOf(view: View): ViewParent? = view.parent
}
