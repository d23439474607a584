package suspend

import coroutines.base.ContextContinuation
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext

// Runs the two-argument block once within the given context, with the stored value and itself as the continuation.
class SuspendBlockWithValueScoped(
    completion: Continuation<Any?>?,
    context: CoroutineContext?,
    val block: (Any?, Continuation<Any?>) -> Any?,
    val value: Any?
) : ContextContinuation(completion, context) {
    var label = 0

    /**
     * Same three-state rule: the first call runs the block with the stored value, the next resume
     * returns its result, and later resumes throw.
     */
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
        result.getOrThrow()
        return block(value, this)
    }
}
