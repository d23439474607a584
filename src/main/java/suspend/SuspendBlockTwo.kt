/*
 * Turns a plain block into a one-step coroutine on ContextContinuation, carrying the given
 * context. The label moves from 0 to 1 when the block starts, and from 1 to 2 when its suspension
 * resumes with a result. Any further resume throws IllegalStateException.
 */
package suspend

import coroutines.base.ContextContinuation
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext

// Runs the one-argument block once within the given context, passing itself as the continuation.
class SuspendBlockTwo(
    completion: Continuation<Any?>?,
    context: CoroutineContext?,
    val block: (Continuation<Any?>) -> Any?
) : ContextContinuation(completion, context) {
    var label = 0

    override fun invokeSuspend(result: Result<Any?>): Any? {
        val state = label
        if (state != 0) {
            if (state != 1) {
                throw IllegalStateException("This coroutine had already completed")
            }
            label = 2
            return result.getOrThrow()
        }
        label = 1
        // A failure passed to the first resume is rethrown here, so the block never runs.
        result.getOrThrow()
        return block(this)
    }
}
