package D

/** The host that owns an app.startup.AppCoroutineScope. */
interface o0_2
