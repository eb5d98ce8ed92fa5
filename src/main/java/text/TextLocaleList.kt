/*
 * Holds an ordered list of Compose locales for text.
 */
package text

import androidx.compose.ui.text.intl.Locale

class TextLocaleList(val locales: List<Locale>)
