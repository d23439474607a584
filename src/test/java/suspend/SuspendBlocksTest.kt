package suspend

import coroutines.base.ArityBaseContinuation
import coroutines.base.ArityBaseSuspend
import coroutines.base.SimpleContinuation
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CoroutineName
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test

class SuspendBlocksTest {
    private val results = ArrayList<Result<Any?>>()
    private val completion = Continuation<Any?>(CoroutineName("outer")) { results.add(it) }

    /** The four blocks, each built around [body] (given the value "v" where the block takes one). */
    private fun blocks(body: (Any?, Continuation<Any?>) -> Any?): List<SimpleContinuation> = listOf(
        SuspendBlockOne({ c -> body(null, c) }, completion),
        SuspendBlockTwo(completion, null) { c -> body(null, c) },
        SuspendBlockWithValue({ v, c -> body(v, c) }, "v", completion),
        SuspendBlockWithValueScoped(completion, null, { v, c -> body(v, c) }, "v"),
    )

    @Test
    fun blockRunsOnceAndItsResultResumesTheCompletion() {
        val calls = ArrayList<Pair<Any?, Continuation<Any?>>>()
        val blocks = blocks { v, c -> calls.add(v to c); "done:$v" }
        blocks.forEach { it.resume(Unit) }
        assertEquals(listOf(null, null, "v", "v"), calls.map { it.first })
        blocks.forEachIndexed { i, b -> assertSame(b, calls[i].second) }
        assertEquals(listOf("done:null", "done:null", "done:v", "done:v"), results.map { it.getOrThrow() })
    }

    @Test
    fun secondResumePassesResultOrFailureAndThirdThrows() {
        var runs = 0
        val boom = IllegalArgumentException("boom")
        for (b in blocks { _, _ -> runs++; COROUTINE_SUSPENDED }) {
            b.resume(Unit)
            assertTrue(results.isEmpty())
            b.resume(42)
            assertEquals(42, results.removeAt(0).getOrThrow())
            b.resume(43)
            assertEquals("This coroutine had already completed", results.removeAt(0).exceptionOrNull()?.message)
        }
        for (b in blocks { _, _ -> runs++; COROUTINE_SUSPENDED }) {
            b.resume(Unit)
            b.resumeWithException(boom)
            assertSame(boom, results.removeAt(0).exceptionOrNull())
        }
        assertEquals(8, runs)
    }

    @Test
    fun contextComesFromTheBlockOrItsCompletion() {
        val own: CoroutineContext = CoroutineName("own")
        assertSame(EmptyCoroutineContext, SuspendBlockOne({ null }, completion).context)
        assertSame(completion.context, SuspendBlockTwo(completion, null) { null }.context)
        assertSame(own, SuspendBlockWithValueScoped(completion, own, { _, _ -> null }, 1).context)
    }

    private class Lambda2(completion: Continuation<Any?>?) : ArityBaseSuspend(completion), (Any?, Continuation<Any?>) -> Any? {
        override fun invokeSuspend(result: Result<Any?>): Any? = result.getOrThrow()
        override fun invoke(p1: Any?, p2: Continuation<Any?>): Any? = Lambda2(p2).invokeSuspend(Result.success(p1))
    }

    private class ContextLambda2(completion: Continuation<Any?>?) : ArityBaseContinuation(completion), (Any?, Continuation<Any?>) -> Any? {
        override fun invokeSuspend(result: Result<Any?>): Any? = result.getOrThrow()
        override fun invoke(p1: Any?, p2: Continuation<Any?>): Any? = ContextLambda2(p2).invokeSuspend(Result.success(p1))
    }

    @Test
    fun arityContinuationsPrintAsLambdaWithoutCompletion() {
        for (lambda in listOf(Lambda2(null), ContextLambda2(null))) {
            assertEquals(2, lambda.arity)
            assertEquals("Function2<java.lang.Object, kotlin.coroutines.Continuation<? super java.lang.Object>, java.lang.Object>", lambda.toString())
        }
        assertEquals("Continuation at " + Lambda2::class.java.name, Lambda2(completion).toString())
        assertEquals("Continuation at " + ContextLambda2::class.java.name, ContextLambda2(completion).toString())
    }
}
