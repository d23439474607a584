/*
 * Turns a two-argument block and a stored value into a one-step coroutine on SimpleContinuation.
 * The label moves from 0 to 1 when the block starts, and from 1 to 2 when its suspension resumes,
 * returning that result. A third resume throws.
 */
package suspend

import coroutines.base.SimpleContinuation
import kotlin.coroutines.Continuation

// Runs the two-argument block once with the stored value and itself as the continuation.
class SuspendBlockWithValue(
    val block: (Any?, Continuation<Any?>) -> Any?,
    val value: Any?,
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
        return block(value, this)
    }
}
