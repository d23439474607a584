package lang

/**
 * Marks a lazy value that has not been initialized yet.
 */
object UNINITIALIZED_VALUE
