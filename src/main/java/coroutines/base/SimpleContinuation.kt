package coroutines.base

import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED

/**
 * A continuation whose resume runs [invokeSuspend] and hands its outcome (value or failure) to
 * [completion]; when [invokeSuspend] suspends, [completion] is resumed later by the next resume.
 */
abstract class SimpleContinuation(val completion: Continuation<Any?>?) : Continuation<Any?> {
    override val context: CoroutineContext
        get() = EmptyCoroutineContext

    abstract fun invokeSuspend(result: Result<Any?>): Any?

    override fun resumeWith(result: Result<Any?>) {
        val outcome = try {
            val value = invokeSuspend(result)
            if (value === COROUTINE_SUSPENDED) return
            Result.success(value)
        } catch (e: Throwable) {
            Result.failure(e)
        }
        // Without a completion nobody takes the value; a failure is not swallowed.
        if (completion != null) completion.resumeWith(outcome) else outcome.getOrThrow()
    }

    override fun toString(): String = "Continuation at ${javaClass.name}"
}
