/*
 * Drives the app's start-up continuation by case number and checks four things: application start
 * sets up stores and an error handler, stored values round-trip, timed cases advance virtual time,
 * and payload-driven cases run their payloads. Every case goes through the private run helper. It
 * wraps a payload and case id in a StartupTaskContinuation and invokes it as a one-argument
 * suspend function. Cases that read AppStores need awaitAppStart to finish first, because the
 * app's own start tasks fill those stores. The last test checks FontWeight bounds and ItemList
 * equality.
 */
package app.startup

import androidx.compose.runtime.mutableStateOf
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.preferencesOf
import androidx.test.core.app.ApplicationProvider
import com.openvision.come.BaseApplication
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.runTest
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.yield
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import services.AppInitializer
import storage.AppStores

@RunWith(RobolectricTestRunner::class)
class StartupTest {
    /**
     * Casting the continuation to a suspend function type lets invoking it with null start the
     * selected case; the return value is whatever that case produces.
     */
    @Suppress("UNCHECKED_CAST")
    private suspend fun run(caseId: Int, payload: Any?): Any? =
        (StartupTaskContinuation(payload, null, caseId) as suspend (Any?) -> Any?).invoke(null)

    /** Waits for the app's own start-up tasks, which set up the stores too. */
    private suspend fun awaitAppStart(): BaseApplication {
        val app = ApplicationProvider.getApplicationContext<BaseApplication>()
        // Joins each child job present in the app scope when iterated. The 5000 ms timeout fails
        // the test instead of hanging if a start task never completes.
        withTimeout(5000) { app.appScope.scope.coroutineContext[Job]!!.children.forEach { it.join() } }
        return app
    }

    /**
     * Fake DataStore whose data flow emits the given preferences once and whose update applies the
     * transform to them; passing null exercises the empty-map result of case 8.
     */
    private fun storeOf(prefs: Preferences?) = StoreHolder(PartWrapper(object : DataStore<Preferences?> {
        override val data = flowOf(prefs)
        override suspend fun updateData(transform: suspend (Preferences?) -> Preferences?) = transform(prefs)
    }))

    /**
     * Keeps only the first word of each EventLogger message, so tests compare event names without
     * their details.
     */
    private fun events() = ShadowLog.getLogsForTag("EventLogger").map { it.msg.substringBefore(' ') }

    @Test
    fun applicationStartSetsUpStoresAndInitializes() = runBlocking {
        val app = awaitAppStart()
        assertTrue(AppInitializer.instance.initialized.value)
        // The handler must be the app's DefaultErrorHandler, not just any
        // CoroutineExceptionHandler.
        assertTrue(app.appScope.scope.coroutineContext[kotlinx.coroutines.CoroutineExceptionHandler] is DefaultErrorHandler)
        assertTrue("app_init" in events())
        // Same instance, so the store writes through the app's UserStore preferences file.
        assertSame(app.getSharedPreferences("UserStore", 0), AppStores.store.prefs)
    }

    @Test
    fun storedValuesAreWrittenAndFetched() = runBlocking {
        // Case 3 receives the started application; case 2 then writes true, which must reach both
        // the preferences key and its in-memory flow.
        run(3, awaitAppStart())
        run(2, true)
        assertTrue(AppStores.store.prefs.getBoolean("UserStore_isLogout", false))
        assertEquals(true, (AppStores.store.flows["UserStore_isLogout"])!!.value)
        // Case 7 takes its id from the invoke argument; case 1 from the wrapped arguments.
        @Suppress("UNCHECKED_CAST")
        val byId = StartupTaskContinuation(1, null) as suspend (Any?) -> Any?
        assertEquals(true, byId("UserStore_isLogout"))
        assertEquals(true, run(1, PartWrapper(HostArgs(PartWrapper("UserStore_isLogout")))))
        val key = intPreferencesKey("a")
        // Case 8 returns the store's preferences as a map, and an empty map when the store holds
        // null.
        assertEquals(mapOf(Pair(key, 1)), run(8, storeOf(preferencesOf(key to 1))))
        assertEquals(emptyMap<Any?, Any?>(), run(8, storeOf(null)))
    }

    @Test
    fun timedBodiesWaitThenRunTheirBlocks() = runTest {
        var finished = 0
        // Case 4 waits 1000 ms of virtual time, logs the two splash events and runs the lambda
        // held in the state, making finished 1.
        run(4, mutableStateOf({ finished++ }))
        assertEquals(1000L, testScheduler.currentTime)
        assertEquals(listOf("splash_composed", "splash_finish"), events().takeLast(2))
        // Case 6 adds 2500 ms more, reaching 3500, then runs its lambda, so finished ends at 2.
        run(6, { finished++ })
        assertEquals(3500L, testScheduler.currentTime)
        assertEquals(2, finished)
    }

    @Test
    fun handedInBodiesRunThroughTheirPayloads() = runBlocking {
        val loaded = CompletableDeferred<Unit>()
        // Case 0 hands a continuation to the loader's load; completing the deferred there proves
        // load was called.
        run(0, object : AsyncLoader {
            override fun load(cont: Continuation<Any?>): Any? { loaded.complete(Unit); return Unit }
        })
        assertTrue(loaded.isCompleted)
        val holder = StreamHolder()
        // Case 10 leaves null as the single replayed value in the holder's flow.
        run(10, holder)
        assertEquals(null, holder.flow.replayCache.single())
        // Case 9 keeps collecting the owner's stream until it is cancelled.
        val owner = StreamOwner(holder)
        // Launched as a child of runBlocking so it can be cancelled after the emit; yield lets it
        // run and receive "x" first.
        val job = launch { run(9, owner) }
        holder.flow.emit("x")
        yield()
        assertTrue(job.isActive)
        job.cancel()
        var seen: Any? = null
        // Case 11 passes the task itself as the callback's first argument.
        run(11, SuspendTask { task, _ -> seen = task; Unit })
        assertTrue(seen is SuspendTask)
    }

    @Test
    fun fontWeightBoundsAndItemList() {
        assertEquals(1, FontWeight(1).weight)
        assertEquals(1000, FontWeight(1000).weight)
        // Both ends, 1 and 1000, are accepted; 0 and 1001 fail with exactly this message.
        for (bad in listOf(0, 1001)) {
            val e = runCatching { FontWeight(bad) }.exceptionOrNull()
            assertEquals("Font weight can be in range [1, 1000]. Current value: $bad", e?.message)
        }
        // Regular and Normal are the same instance, and weights compare by their value.
        assertSame(FontWeight.Normal, FontWeight.Regular)
        assertTrue(FontWeight.Bold > FontWeight.Medium)
        // ItemList compares by content, so two empty lists are equal.
        assertEquals(ItemList(), ItemList())
        val item = object : Item {}
        assertEquals(listOf(item), ItemList(item).items)
    }
}
