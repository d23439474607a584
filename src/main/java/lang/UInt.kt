/*
 * Compares as an unsigned 32-bit number. Flipping the sign bit maps -1 to Int.MAX_VALUE, so it
 * ranks above 1, and toString prints 4294967295.
 */
package lang

class UInt(val value: Int) : Comparable<UInt> {
    override fun compareTo(other: UInt): Int {
        val a = value xor Int.MIN_VALUE
        val b = other.value xor Int.MIN_VALUE
        return a.compareTo(b)
    }

    override fun equals(other: Any?): Boolean = other is UInt && this.value == other.value

    override fun hashCode(): Int = value.hashCode()

    override fun toString(): String = (value.toLong() and 0xFFFFFFFFL).toString()
}
