/*
 * Starts the app's UI. The page URL comes from the launching intent, or from the home_url string
 * when the intent has none. The view model, an external-link opener and a page resolver are then
 * provided as composition locals around a Voyager navigator that opens on that page.
 */
package com.openvision.come

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.CompositionLocalProvider
import androidx.lifecycle.ViewModelProvider
import app.web.WebPageScreen
import app.web.whiteScreen.LocalPageResolver
import app.web.whiteScreen.PageResolver
import cafe.adriel.voyager.navigator.Navigator
import providers.AppViewModel
import providers.HttpsPageTask
import providers.LocalAppViewModel
import providers.LocalHttpsPageTask

/** The launcher: shows the page the intent names (its data URL), else the home page. */
class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // intent.dataString is null on a plain launcher start, so the home page is shown then.
        val url = intent.dataString ?: getString(R.string.home_url)
        // Obtained through ViewModelProvider for this activity, so the same AppViewModel survives
        // configuration changes such as rotation.
        val appViewModel = ViewModelProvider(this)[AppViewModel::class.java]
        val httpsPageTask = HttpsPageTask { link ->
            try {
                // If no installed app handles the link, startActivity throws
                // ActivityNotFoundException. That is only logged as a warning, so the current
                // screen stays as it was.
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(link)))
            } catch (e: ActivityNotFoundException) {
                android.util.Log.w("MainActivity", "no app opens $link")
            }
        }
        val resolver = PageResolver()
        setContent {
            // Static locals: screens below read these, and reading LocalAppViewModel or
            // LocalHttpsPageTask outside this provider hits their error defaults.
            CompositionLocalProvider(
                LocalAppViewModel provides appViewModel,
                LocalHttpsPageTask provides httpsPageTask,
                LocalPageResolver provides resolver,
            ) {
                // Back presses go through the page's BackPressHandler, which pops the navigator itself.
                Navigator(WebPageScreen(url), onBackPressed = null)
            }
        }
    }
}
