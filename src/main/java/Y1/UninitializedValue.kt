package Y1

/**
 * Marks a lazy value that has not been initialized yet.
 */
object UNINITIALIZED_VALUE
