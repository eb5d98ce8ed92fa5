/*
 * Shows one URL as a full-screen white page backed by a WebState that is built once per screen.
 * Page events from the Activity-scoped WebPageViewModel and global page signals are collected as
 * state and forwarded to that WebState from launched effects. The resolver is attached to it after
 * each composition. Drawing is left to WebPageContent.
 */
package app.web

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import app.web.whiteScreen.LocalPageResolver
import bridge.PageSignals
import cafe.adriel.voyager.core.model.rememberScreenModel
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.core.screen.uniqueScreenKey
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import providers.LocalAppViewModel
import providers.LocalHttpsPageTask
import webstate.WebPageViewModel
import webstate.WebState

/**
 * WebView 页面屏幕
 *
 * 通过 WebState 统一管理浏览器状态。
 */
class WebPageScreen(val url: String) : Screen {
    /**
     * A unique key per instance keeps two screens with the same url apart in the navigator.
     */
    override val key = uniqueScreenKey

    @Composable
    override fun Content() {
        val context = LocalContext.current
        val vm = LocalAppViewModel.current
        val httpsPageTask = LocalHttpsPageTask.current
        val resolver = LocalPageResolver.current
        val navigator = LocalNavigator.currentOrThrow

        // 页面级 ViewModel 取自宿主 Activity
        val pageViewModel = viewModel<WebPageViewModel>(
            viewModelStoreOwner = context as ViewModelStoreOwner
        )
        val event = pageViewModel.event.collectAsState()
        val signal = PageSignals.latest.collectAsState()

        // The WebState is created only once, so url and the captured providers are read at first
        // composition only.
        val webState = rememberScreenModel {
            WebState(context, url, vm, httpsPageTask, resolver)
        }

        // SideEffect runs after every successful composition, so attach may be called repeatedly
        // with the same WebState.
        SideEffect {
            resolver.attach(webState)
        }

        // 响应页面事件
        LaunchedEffect(event.value) {
            webState.handleEvent(event.value, this@WebPageScreen, navigator, pageViewModel, httpsPageTask)
        }

        // 响应全局页面信号
        LaunchedEffect(signal.value?.timestamp) {
            signal.value?.let { webState.onSignal(it, httpsPageTask) }
        }

        Surface(
            modifier = Modifier.fillMaxSize(),
            color = Color.White
        ) {
            WebPageContent(webState)
        }
    }
}
