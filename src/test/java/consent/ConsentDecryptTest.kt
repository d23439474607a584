package consent

import org.junit.Assert.assertEquals
import org.junit.Test

class ConsentDecryptTest {
    @Test
    fun decryptStringTakesLengthAndFillerBranchesWithoutAKey() {
        val c = ConsentController()
        assertEquals("", c.decryptString(0, intArrayOf(5)))
        assertEquals("", c.decryptString(0, intArrayOf(40, 1, 2, 3)))
        assertEquals("268459008", c.decryptString(16, intArrayOf(1, 2)))
        assertEquals(c.decryptString(16, intArrayOf(1, 2)), c.decryptString(16, intArrayOf(9, 9, 9)))
        assertEquals("", c.decryptString(16, IntArray(1)))
    }
}
