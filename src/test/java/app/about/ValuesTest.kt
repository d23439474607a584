/*
 * Checks that SubmittedAnswer behaves as a value type: equality and hash code depend on all six
 * constructor fields, it never equals a value of another type, and toString names each field in
 * order.
 */
package app.about

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Test

class ValuesTest {
    @Test
    fun submittedAnswerComparesAllSixFields() {
        val a = SubmittedAnswer(1, 2, 3, 4, 1, 2)
        assertEquals(a, SubmittedAnswer(1, 2, 3, 4, 1, 2))
        assertEquals(a.hashCode(), SubmittedAnswer(1, 2, 3, 4, 1, 2).hashCode())
        for (i in 0 until 6) {
            // Copies the base values and raises only field i by one (for i=4: 1,2,3,4,2,2), so
            // each field on its own must break equality.
            val f = IntArray(6) { listOf(1, 2, 3, 4, 1, 2)[it] + if (it == i) 1 else 0 }
            assertNotEquals(a, SubmittedAnswer(f[0], f[1], f[2], f[3], f[4], f[5]))
        }
        assertFalse(a.equals("SubmittedAnswer"))
        assertEquals("SubmittedAnswer(answerA=1, answerB=2, answerC=3, answerD=4, countStrike=1, countBall=2)", a.toString())
    }
}
