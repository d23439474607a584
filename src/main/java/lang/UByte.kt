/*
 * Wraps a signed Byte as an unsigned 0..255 value: comparison and printing use the masked value,
 * while equality and hash use the raw byte.
 */
package lang

class UByte(

    val value: Byte

) : Comparable<UByte> {

    override fun compareTo(other: UByte): Int {

        // Masking to 0..255 makes byte -1 compare as 255, above 127.
        val a = value.toInt() and 0xFF

        val b = other.value.toInt() and 0xFF

        return a.compareTo(b)

    }

    override fun equals(other: Any?) = other is UByte && this.value == other.value

    override fun hashCode() = value.hashCode()

    /**
     * Byte -128 prints as 128, consistent with the order in compareTo.
     */
    override fun toString() = (value.toInt() and 0xFF).toString()

}
