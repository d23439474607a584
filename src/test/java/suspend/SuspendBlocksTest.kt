/*
 * JUnit checks on the four SuspendBlock variants, which blocks() builds around one body and a
 * completion that records each Result it receives. The first resume runs the body with the block
 * itself as its continuation, passing "v" to the variants that take a value. A value the body
 * returns, unless it is COROUTINE_SUSPENDED, completes the outer continuation at once.
 */
package suspend

import coroutines.base.SimpleContinuation
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CoroutineName
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test

class SuspendBlocksTest {
    /**
     * JUnit makes a new instance for each test, so each test starts with no results.
     */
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
        // The body suspends, so the first resume records nothing, and the value passed to the
        // second resume completes the block.
        for (b in blocks { _, _ -> runs++; COROUTINE_SUSPENDED }) {
            b.resume(Unit)
            assertTrue(results.isEmpty())
            b.resume(42)
            assertEquals(42, results.removeAt(0).getOrThrow())
            b.resume(43)
            // A third resume does not throw to the caller; it reaches the completion as a failure.
            assertEquals("This coroutine had already completed", results.removeAt(0).exceptionOrNull()?.message)
        }
        for (b in blocks { _, _ -> runs++; COROUTINE_SUSPENDED }) {
            b.resume(Unit)
            b.resumeWithException(boom)
            assertSame(boom, results.removeAt(0).exceptionOrNull())
        }
        // Each loop has four blocks, and each body runs only on the first resume.
        assertEquals(8, runs)
    }
}
