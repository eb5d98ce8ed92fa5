/*
 * Turns an integer code, fixed per instance, into a default value each time it is invoked. Codes
 * 4, 8, 15 and 21 build a new object on every call. Codes 2, 3, 6, 7, 12, 13 and 24 throw
 * IllegalStateException. Codes 0, 9, 10, 11, 20, 25, 26 and 28 read a locals object and then
 * return null. Any code outside 0 to 28, negatives included, falls through to
 * ColorSchemes.create().
 */
package app.di

import app.appearance.AppearanceLocals
import app.appearance.PaletteLocals
import app.colors.ColorSchemes
import app.config.Settings
import app.content.ContentLocals
import app.coroutine.RuntimeErrors

import app.http.Client
import app.http.ClientBuilder
import app.http.HttpVersion

import app.interceptor.LoggingBridge
import app.interceptor.RequestInterceptor

import app.logging.LogLevel
import app.logging.NetworkLogger

import app.model.DefaultModel
import app.random.RandomSource

import app.registry.Registry
import app.registry.RegistryLocals

import app.style.StyleDefaults
import app.style.StyleLocals

import app.text.TextDefaults
import app.text.TextLocals

import app.timing.Durations

import app.ui.UiDefaults
import app.ui.UiLocals

import app.view.ViewLocals
import app.window.WindowLocals

import java.util.LinkedHashMap

/**
 * Implementing () -> Any? lets an instance stand wherever a no-argument factory is expected; type
 * is immutable, so one instance always takes the same branch.
 */
class DefaultLocalProvider(@JvmField val type:Int):()->Any?{

    override fun invoke(): Any? {
        return when(type){
            0->{
                // Reading the object initializes it on first access; the value read is discarded
                // and the branch yields null.
                ScopeLocals.local
                null
            }
            1->{
                // Unlike the codes that throw directly, this one hands off to RuntimeErrors.raise,
                // and whatever that call returns becomes the result.
                RuntimeErrors.raise("Unexpected call to default provider")
            }
            2->{
                throw IllegalStateException("CompositionLocal LocalHostDefaultProvider not present")
            }
            3->{
                throw IllegalStateException("CompositionLocal LocalSavedStateRegistryOwner not present")
            }
            4->{
                // Only the last level assignment counts, so logging runs at HEADERS: bodies are not
                // written, and the values of credential and cookie headers are hidden.
                val config = NetworkLogger().apply {
                    redactedHeaders = setOf("Authorization", "Proxy-Authorization", "Cookie", "Set-Cookie")
                    redactedParams = emptySet()
                    level = LogLevel.NONE
                    level = LogLevel.HEADERS
                }
                // Connect, read and write limits are all 10 seconds; the interceptor with code 1
                // is added before the one with code 0, and the logging bridge is added after both.
                ClientBuilder().run {
                    connectTimeout = Durations.ofSeconds(10L)
                    readTimeout = Durations.ofSeconds(10L)
                    writeTimeout = Durations.ofSeconds(10L)

                    interceptors.add(RequestInterceptor(1))
                    interceptors.add(RequestInterceptor(0))

                    interceptors.add(LoggingBridge(config))
                    // The client is built from the configured builder, so each invocation with
                    // code 4 yields a separate client and logger.
                    Client(this)
                }
            }
            5->{
                StyleLocals.local
                StyleDefaults.value
            }
            6->{
                throw IllegalStateException("LocalAppNavigator not provided")
            }
            7->{
                throw IllegalStateException("LocalRouteMapper not provided")
            }
            8->{
                // Each call gets a new registry over an empty, insertion-ordered map, so no
                // entries are shared between calls.
                Registry(LinkedHashMap())
            }
            9->{
                RegistryLocals.local
                null
            }
            10->{
                AppearanceLocals.local
                null
            }
            11->{
                PaletteLocals.local
                null
            }
            12->{
                throw IllegalStateException("LocalSecureStore not provided")
            }
            13->{
                throw IllegalStateException("LocalStore not provided")
            }
            14->{
                // Codes 14, 16 and 19 all return Unit.
                Unit
            }
            15->{
                // Differs from code 4: limits are 15 seconds, no interceptors or logger are added,
                // and the protocol list holds only HTTP/1.1.
                ClientBuilder().run {
                    connectTimeout = Durations.ofSeconds(15L)
                    readTimeout = Durations.ofSeconds(15L)
                    writeTimeout = Durations.ofSeconds(15L)
                    protocols(listOf(HttpVersion.HTTP_1_1))
                    Client(this)
                }
            }
            16->{
                Unit
            }
            17->{
                true
            }
            18->{
                Settings.defaultValue
            }
            19->{
                Unit
            }
            20->{
                ContentLocals.local
                null
            }
            21->{
                DefaultModel()
            }
            22->{
                // nextInt(2147418112) yields 0 to 2147418111, so adding 65536 gives 65536 up to
                // 2147483647; the result is never below 65536 and never overflows.
                RandomSource.platform.current().nextInt(2147418112) + 65536
            }
            23->{
                UiLocals.local
                UiDefaults.value
            }
            24->{
                throw IllegalStateException("CompositionLocal LocalLifecycleOwner not present")
            }
            25->{
                ViewLocals.local
                null
            }
            26->{
                TextLocals.local
                null
            }
            27->{
                TextDefaults.value
            }
            28->{
                WindowLocals.local
                null
            }
            else->ColorSchemes.create()
        }
    }
}
