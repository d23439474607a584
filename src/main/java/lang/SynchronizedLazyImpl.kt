/*
 * Computes a value once, on first access, with double-checked locking on this instance. A sentinel
 * marks the not-yet-computed state, so a null result still counts as computed.
 */
package lang

import java.io.Serializable

internal class SynchronizedLazyImpl<out T>(
    initializer: () -> T
) : Lazy<T>, Serializable {
    private var initializer: (() -> T)? = initializer

    @Volatile
    private var storedValue: Any? = UNINITIALIZED_VALUE
    private val lock = this

    override val value: T
        get() {
            val cached = storedValue
            // A fast path without the lock, which relies on the volatile read of storedValue.
            if (cached !== UNINITIALIZED_VALUE) {
                @Suppress("UNCHECKED_CAST")
                return cached as T
            }
            synchronized(lock) {
                val current = storedValue
                // A second check under the lock keeps a competing thread from running the
                // initializer twice.
                if (current !== UNINITIALIZED_VALUE) {
                    @Suppress("UNCHECKED_CAST")
                    return current as T
                }

                // If the initializer throws, the sentinel and initializer stay in place, so the
                // next access retries.
                val newValue = initializer!!()
                storedValue = newValue
                initializer = null
                return newValue
            }
        }

    override fun isInitialized(): Boolean = storedValue !== UNINITIALIZED_VALUE

    override fun toString(): String {
        return if (storedValue !== UNINITIALIZED_VALUE) value.toString() else "Lazy value not initialized yet."
    }
}
