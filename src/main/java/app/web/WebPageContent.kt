/*
 * Shows a page's WebView at full size and picks an error screen from the page's status code to
 * cover it. The page's full-screen custom view, when it has one, goes on top of everything. Back
 * presses, disposal and retry are handed to helpers built on the same WebState, and the service
 * error screen also links to the support chat.
 */
package app.web

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.ViewGroup
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.viewinterop.AndroidView
import app.ui.util.ComposeHelpers
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import com.openvision.come.R
import providers.HttpsPageTask
import webstate.WebState

/** The page: its WebView, the error screen over it when loading failed, and its full-screen view. */
@Composable
fun WebPageContent(webState: WebState) {
    val context = LocalContext.current
    val navigator = LocalNavigator.currentOrThrow
    val viewState = webState.stateFlow.collectAsState()
    // A BackPressHandler is built on each press and reads viewState, so it sees the state as it is
    // at that moment.
    BackHandler { BackPressHandler(webState, navigator, viewState, context, UnhandledBackHandler())() }
    DisposableEffect(webState) { WhiteScreenCallback(webState, 0)(this) as DisposableEffectResult }
    // This is remembered per WebState, so the retry callback keeps the same identity across
    // recompositions.
    val retry = remember(webState) { { WebViewStateReader(webState, 0)(); Unit } }
    val customView = viewState.value.customView
    val code = viewState.value.status.code
    Box(Modifier.fillMaxSize()) {
        // The WebView lives longer than this composition, so it is taken off any earlier parent
        // first, because a view can have only one parent.
        AndroidView(
            factory = { webState.webView.also { (it.parent as? ViewGroup)?.removeView(it) } },
            modifier = Modifier.fillMaxSize(),
        )
        // A negative code shows the network error, and 400 and up shows the service error. For
        // example, 404 shows ServiceError and 200 shows neither.
        if (code < 0) {
            NetworkError(retry)
        } else if (code >= 400) {
            ServiceError(retry, { openSupportChat(context, webState.httpsPageTask) }, webState.appViewModel.socialItems)
        }
        // This is drawn last so the full-screen view covers both the page and any error screen.
        if (customView != null) {
            AndroidView(factory = { customView }, modifier = Modifier.fillMaxSize())
        }
    }
}

@Composable
private fun NetworkError(onRetry: () -> Unit) = ComposeHelpers.NetworkErrorContent(onRetry, currentComposer, 0, 0)

@Composable
private fun ServiceError(onRetry: () -> Unit, onContactSupport: () -> Unit, socialItems: ArrayList<*>) =
    ComposeHelpers.ServiceErrorContent(onRetry, onContactSupport, socialItems, currentComposer, 0)

/** Opens the support chat in the Telegram app; without it, in the browser. */
private fun openSupportChat(context: Context, httpsPageTask: HttpsPageTask) {
    val url = context.getString(R.string.support_chat_url)
    val telegram = with(ComposeHelpers) { context.findTelegramPackage() }
    try {
        // When no activity can take the intent, startActivity throws and the page task opens the
        // URL instead.
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).setPackage(telegram))
    } catch (e: ActivityNotFoundException) {
        httpsPageTask.open(url)
    }
}
