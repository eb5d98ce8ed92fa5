package com.openvision.come

import android.app.Application
import app.startup.AppCoroutineScope
import app.startup.ScopeHost
import app.startup.StartupTaskContinuation
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlinx.coroutines.launch

/** The app's Application: sets up its coroutine scope and runs the start-up tasks on it. */
class BaseApplication : Application(), ScopeHost {
    /**
     * Set in onCreate before any start-up task runs; reading it earlier throws.
     */
    lateinit var appScope: AppCoroutineScope

    override fun onCreate() {
        super.onCreate()
        appScope = AppCoroutineScope(this)
        // The stores are set up (case 3) before the initializer (case 5) runs.
        appScope.scope.launch {
            // Each task finishes before the next starts, since both run in order in one coroutine.
            runStartupTask(3)
            runStartupTask(5)
        }
    }

    /**
     * Runs one start-up task in this coroutine: returns its result at once, or suspends until the
     * task resumes it.
     */
    private suspend fun runStartupTask(caseId: Int): Any? =
        suspendCoroutineUninterceptedOrReturn { cont -> StartupTaskContinuation(this, null, caseId).invoke(null, cont) }
}
