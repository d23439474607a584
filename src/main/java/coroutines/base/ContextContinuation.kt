package coroutines.base

import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

/**
 * A [SimpleContinuation] that runs in the given context, else in its completion's context.
 */
abstract class ContextContinuation(
    completion: Continuation<Any?>?,
    private val ownContext: CoroutineContext? = null
) : SimpleContinuation(completion) {
    override val context: CoroutineContext
        get() = ownContext ?: completion?.context ?: EmptyCoroutineContext
}
