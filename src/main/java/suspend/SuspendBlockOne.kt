/*
 * Turns a plain block into a one-step coroutine on SimpleContinuation. The label moves from 0 to 1
 * when the block starts, and from 1 to 2 when the block's suspension is resumed, returning that
 * result. Any later resume throws.
 */
package suspend

import coroutines.base.SimpleContinuation
import kotlin.coroutines.Continuation

// Runs the one-argument block once, passing itself as the continuation.
class SuspendBlockOne(
    val block: (Continuation<Any?>) -> Any?,
    completion: Continuation<Any?>?
) : SimpleContinuation(completion) {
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
