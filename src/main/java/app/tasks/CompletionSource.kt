package app.tasks

/** Completes a play-services Task: its TaskCompletionSource. */
typealias CompletionSource = com.google.android.gms.tasks.TaskCompletionSource<Any?>
