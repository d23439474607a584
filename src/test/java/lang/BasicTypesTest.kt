/*
 * JUnit checks that Pair prints both values, that Failure equality follows the exception instance
 * it holds, that the unsigned wrappers order and print a signed value's bits as unsigned, and that
 * SynchronizedLazyImpl initialises once under contention but runs its initializer again after it
 * throws.
 */
package lang

import java.util.concurrent.CountDownLatch
import java.util.concurrent.atomic.AtomicInteger
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class BasicTypesTest {
    @Test
    fun pairPrintsBothValuesAndFailureComparesItsException() {
        assertEquals("(1, a)", Pair(1, "a").toString())
        val e = IllegalStateException("x")
        assertEquals(Failure(e), Failure(e))
        assertEquals(Failure(e).hashCode(), Failure(e).hashCode())
        // An exception with the same message is still a different instance, so these Failures
        // differ.
        assertNotEquals(Failure(e), Failure(IllegalStateException("x")))
        assertNotEquals(Failure(e) as Any, e)
    }

    @Test
    fun unsignedTypesOrderAndPrintAsUnsigned() {
        assertTrue(UByte(-1) > UByte(127))
        assertEquals("255", UByte(-1).toString())
        // -1 reads as 255 and -128 as 128, so sorting 255, 128, 0 and 127 gives 0, 127, 128, 255.
        assertEquals(listOf("0", "127", "128", "255"), listOf(UByte(-1), UByte(-128), UByte(0), UByte(127)).sorted().map { it.toString() })
        assertTrue(UShort(-1) > UShort(Short.MAX_VALUE))
        assertEquals("65535", UShort(-1).toString())
        assertEquals("32768", UShort(Short.MIN_VALUE).toString())
        assertTrue(UInt(-1) > UInt(Int.MAX_VALUE))
        // Int.MIN_VALUE reads as 2147483648, so the comparison cannot use the signed value.
        assertTrue(UInt(Int.MIN_VALUE) > UInt(1))
        assertTrue(UInt(1) > UInt(0))
        assertEquals("4294967295", UInt(-1).toString())
        assertEquals(UInt(7), UInt(7))
        assertNotEquals(UShort(1), UShort(2))
    }

    @Test
    fun synchronizedLazyInitialisesOnceAcrossThreads() {
        val calls = AtomicInteger()
        // The 50 ms sleep keeps the first caller inside the initializer while the other threads
        // arrive, so a second run would show up as calls above 1.
        val lazy = SynchronizedLazyImpl { Thread.sleep(50); "v" + calls.incrementAndGet() }
        assertFalse(lazy.isInitialized())
        assertEquals("Lazy value not initialized yet.", lazy.toString())
        val start = CountDownLatch(1)
        val seen = java.util.Collections.synchronizedList(ArrayList<String>())
        val threads = List(8) { Thread { start.await(); seen.add(lazy.value) } }
        threads.forEach { it.start() }
        start.countDown()
        threads.forEach { it.join() }
        assertEquals(1, calls.get())
        assertEquals(List(8) { "v1" }, seen)
        assertTrue(lazy.isInitialized())
        assertEquals("v1", lazy.toString())
    }

    @Test
    fun synchronizedLazyRetriesAfterThrowingInitializer() {
        var calls = 0
        val lazy = SynchronizedLazyImpl { if (++calls == 1) throw IllegalStateException("boom") else 42 }
        val failure = runCatching { lazy.value }.exceptionOrNull()
        assertEquals("boom", failure?.message)
        assertFalse(lazy.isInitialized())
        // The failed run cached nothing, so this read runs the initializer again; the next read
        // reuses 42.
        assertEquals(42, lazy.value)
        assertEquals(42, lazy.value)
        assertEquals(2, calls)
    }
}
