/*
 * Packs many small startup coroutine bodies into one SuspendLambda subclass. caseId picks the body
 * that invokeSuspend runs, and payload holds the single value that body works on. invoke builds a
 * fresh instance through create and starts it at once. Each body keeps its resume point in label,
 * setting it before the suspending call so that a resumed call re-enters at the branch that reads
 * the result. The bodies cover loading, repository fetches, writing a logout flag, context and
 * application setup, timed splash and delay callbacks, reading a DataStore snapshot, collecting a
 * flow, publishing a stream and running a SuspendTask.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS")

package app.startup

import android.content.Context
import android.content.SharedPreferences
import androidx.compose.runtime.State
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import com.openvision.come.BaseApplication
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import org.json.JSONObject
import services.AppInitializer
import services.DataRepository
import services.EventLogger
import setup.ContextSetup
import storage.AppStores

/**
 * Several suspend lambdas sharing one class; [caseId] selects the body that runs.
 */
class StartupTaskContinuation : SuspendLambda, Function2<Any?, Any?, Any?> {
    /**
     * Fixed per instance. The arity constructor always selects 7, and create copies the current
     * caseId into every new instance.
     */
    val caseId: Int
    var payload: Any?
    var label = 0

    /**
     * Used where only arity and completion are known; payload stays null until create supplies the
     * value for case 7.
     */
    constructor(arity: Int, completion: Continuation<Any?>?) : super(arity, completion) {
        caseId = 7
        payload = null
    }

    constructor(payload: Any?, completion: Continuation<Any?>?, caseId: Int) : super(2, completion) {
        this.caseId = caseId
        this.payload = payload
    }

    /**
     * The second argument must be the caller's Continuation, or the cast throws. Starting with
     * Result.success(Unit) enters label 0 of the chosen body. The return value is either that
     * body's result or COROUTINE_SUSPENDED.
     */
    override fun invoke(p1: Any?, p2: Any?): Any? {
        return create(p1, p2 as Continuation<*>).invokeSuspend(Result.success(Unit))
    }

    /**
     * Only case 7 takes the value passed in as its payload. Every other case carries over this
     * instance's own payload, so those bodies ignore the argument given to invoke.
     */
    override fun create(value: Any?, completion: Continuation<*>): StartupTaskContinuation {
        @Suppress("UNCHECKED_CAST")
        val cont = completion as Continuation<Any?>
        return when (caseId) {
            7 -> StartupTaskContinuation(value, cont, 7)
            else -> StartupTaskContinuation(payload, cont, caseId)
        }
    }

    /**
     * Each branch first rethrows a failed result through getOrThrow. Any unexpected label means
     * the coroutine was resumed before it was started, and that throws IllegalStateException.
     */
    public override fun invokeSuspend(result: Result<Any?>): Any? {
        when (caseId) {
            0 -> {
                when (label) {
                    0 -> {
                        result.getOrThrow()
                        val loader = payload as AsyncLoader
                        // Setting label to 1 before load means a resumed call only checks the
                        // result instead of loading again.
                        label = 1
                        if (loader.load(this) == COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
                    }
                    1 -> result.getOrThrow()
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                return Unit
            }
            1 -> {
                when (label) {
                    0 -> {
                        result.getOrThrow()

                        // The host value is unwrapped through PartWrapper and HostArgs; a payload
                        // of any other shape fails with ClassCastException.
                        val partWrapper = payload as PartWrapper
                        val args = partWrapper.part as HostArgs
                        val host = args.host.part

                        label = 1
                        val out = DataRepository.instance.fetch(host, this)
                        if (out == COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
                        // When fetch does not suspend, its value is returned at once; when it
                        // does, the value arrives later through the label 1 branch.
                        return out
                    }
                    1 -> return result.getOrThrow()
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
            }
            2 -> {
                when (label) {
                    0 -> {
                        result.getOrThrow()
                        val v = payload as Boolean
                        val store = AppStores.store
                        val prefs: SharedPreferences = store.prefs
                        label = 1
                        // The flag is written to SharedPreferences with apply, which does not wait
                        // for the write to disk. It is then mirrored into the shared flow so that
                        // collectors see the new value.
                        val editor = prefs.edit()
                        editor.putBoolean("UserStore_isLogout", v)
                        editor.apply()
                        val flows = store.flows
                        // putIfAbsent keeps whichever flow was registered first, so a concurrent
                        // caller's flow wins and the locally created one is dropped. A new flow is
                        // seeded from the stored preference, with false as the default.
                        val isLogout = (flows.get("UserStore_isLogout") ?: run {
                            val created = MutableStateFlow(prefs.getBoolean("UserStore_isLogout", false))
                            flows.putIfAbsent("UserStore_isLogout", created) ?: created
                        }) as MutableStateFlow<Boolean>
                        isLogout.value = v
                    }
                    1 -> result.getOrThrow()
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                return Unit
            }
            3 -> {
                when (label) {
                    0 -> {
                        result.getOrThrow()
                        val context = payload as Context
                        label = 1
                        if (ContextSetup.setUp(context, this, 2) == COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
                    }
                    1 -> result.getOrThrow()
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                return Unit
            }
            4 -> {
                when (label) {
                    0 -> {
                        result.getOrThrow()
                        // Logs the start event, waits one second, then logs the finish event and
                        // runs the callback held in the State. The callback is read only after the
                        // wait, so whatever value the State holds at that moment is the one that
                        // runs.
                        val payloadJson = JSONObject().apply {
                            put("media_type", "image")
                            put("min_duration_ms", 1000L)
                        }
                        EventLogger.log("splash_composed", payloadJson)
                        label = 1
                        // Label 1 is stored before the delay, so the resumed call skips the start
                        // event and goes straight on to the finish event.
                        if (suspend { delay(1000L) }.startCoroutineUninterceptedOrReturn(this) == COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
                    }
                    1 -> result.getOrThrow()
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }

                val endPayload = JSONObject().apply { put("reason", "image_duration") }
                EventLogger.log("splash_finish", endPayload)

                // The State's value must be a no-argument function returning Unit. Otherwise the
                // call fails after both events have already been logged.
                val wrapper = payload as State<*>
                @Suppress("UNCHECKED_CAST")
                val block = wrapper.value as () -> Unit
                block()

                return Unit
            }
            5 -> {
                when (label) {
                    0 -> {
                        result.getOrThrow()
                        val app = payload as BaseApplication
                        label = 1
                        if (AppInitializer.instance.initialize(app, this) == COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
                    }
                    1 -> result.getOrThrow()
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                return Unit
            }
            6 -> {
                when (label) {
                    0 -> {
                        result.getOrThrow()
                        label = 1
                        // Waits 2.5 seconds, then invokes the payload, which must itself be a ()
                        // -> Unit.
                        if (suspend { delay(2500L) }.startCoroutineUninterceptedOrReturn(this) == COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
                    }
                    1 -> result.getOrThrow()
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                (payload as () -> Unit).invoke()
                return Unit
            }
            7 -> {
                when (label) {
                    0 -> {
                        result.getOrThrow()
                        // The user id is the value given to invoke, copied into this instance by
                        // create.
                        val userId = payload as String
                        label = 1
                        val out = DataRepository.instance.fetch(userId, this)
                        if (out == COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
                        return out
                    }
                    1 -> return result.getOrThrow()
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
            }
            8 -> {
                when (label) {
                    0 -> {
                        result.getOrThrow()
                        // The store is reached through StoreHolder.store.part. data.first() takes
                        // one snapshot of the preferences and then stops collecting.
                        val dataStore = (payload as StoreHolder).store.part as DataStore<*>
                        val data = dataStore.data
                        label = 1
                        val finish = suspend { data.first() }.startCoroutineUninterceptedOrReturn(this)
                        if (finish == COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
                        // The immediate and resumed paths both pass through finishWith, so a null
                        // result yields the fallback either way.
                        return finishWith(finish)
                    }
                    1 -> {
                        // Resumed here with the snapshot once first() has completed.
                        return finishWith(result.getOrThrow())
                    }
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
            }
            9 -> {
                when (label) {
                    0 -> {
                        result.getOrThrow()
                        // Three counters start at zero and are handed, together with the owner, to
                        // the collector that receives each emission of the owner's flow.
                        val all = Counter(0)
                        val nulls = Counter(0)
                        val values = Counter(0)

                        val owner = payload as StreamOwner
                        val stream = owner.holder.flow

                        val collector = EmitCounter(1, all, nulls, values, owner)
                        label = 1
                        // The collection never completes normally, so this always suspends.
                        suspend { stream.collect(collector) }.startCoroutineUninterceptedOrReturn(this)
                        return COROUTINE_SUSPENDED
                    }
                    1 -> {
                        // Reached only if the collection ends, and any error it ended with is
                        // rethrown here.
                        result.getOrThrow()
                        return Unit
                    }
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
            }
            10 -> {
                when (label) {
                    0 -> {
                        result.getOrThrow()
                        val holder = payload as StreamHolder
                        label = 1
                        // Label 1 is set first, so a resume lands on the result check rather than
                        // publishing again.
                        if (StreamPublisher.publish(holder, null) == COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
                    }
                    1 -> result.getOrThrow()
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                return Unit
            }
            else -> {
                // Any caseId not listed above runs a SuspendTask, passing the task itself and this
                // continuation to its body.
                val task = payload as SuspendTask
                when (label) {
                    0 -> {
                        result.getOrThrow()
                        val body = task.body
                        // Label 2 is stored here, while label 1 is also accepted on resume; both
                        // only check the result.
                        label = 2
                        if (body.invoke(task, this) == COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
                    }
                    1, 2 -> result.getOrThrow()
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                return Unit
            }
        }
    }

    // Returns the stored values, or the fallback when there are none.
    private fun finishWith(r: Any?): Any? {
        // A value that is not Preferences throws ClassCastException, and null gives an empty map.
        // For example, preferences holding one key produce a one-entry map.
        val prefs = r as Preferences?
        if (prefs != null) return prefs.asMap()
        return emptyMap<Any?, Any?>()
    }
}
