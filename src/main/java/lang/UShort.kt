/*
 * Compares and prints a Short as an unsigned 16-bit number by masking to 0..65535, so -1 counts as
 * 65535.
 */
package lang

class UShort(

    val value: Short

) : Comparable<UShort> {



    override fun compareTo(other: UShort): Int {

        val a = value.toInt() and 0xFFFF

        val b = other.value.toInt() and 0xFFFF

        return a.compareTo(b)

    }



    override fun equals(other: Any?) = other is UShort && this.value == other.value



    override fun hashCode() = value.hashCode()



    override fun toString() = (value.toInt() and 0xFFFF).toString()

}
