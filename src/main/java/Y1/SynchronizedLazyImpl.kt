package Y1

import java.io.Serializable

internal class SynchronizedLazyImpl<out T>(
    initializer: () -> T
) : Lazy<T>, Serializable {
    private var initializer: (() -> T)? = initializer

    /**
     * Volatile lets the unlocked fast path see a fully published value.
     */
    @Volatile
    private var storedValue: Any? = UNINITIALIZED_VALUE
    private val lock = this

    override val value: T
        get() {
            val well3 = storedValue
            if (well3 !== UNINITIALIZED_VALUE) {
                @Suppress("UNCHECKED_CAST")
                return well3 as T
            }
            // The value is re-checked under the lock because another thread may have initialized
            // it meanwhile.
            synchronized(lock) {
                val well1 = storedValue
                if (well1 !== UNINITIALIZED_VALUE) {
                    @Suppress("UNCHECKED_CAST")
                    return well1 as T
                }

                val well2 = initializer!!()
                storedValue = well2
                // If initializer throws, storedValue stays uninitialized and the next access
                // retries.
                initializer = null
                return well2
            }
        }

    override fun isInitialized(): Boolean = storedValue !== UNINITIALIZED_VALUE

    override fun toString(): String {
        // This never triggers initialization.
        return if (storedValue !== UNINITIALIZED_VALUE) value.toString() else "Lazy value not initialized yet."
    }
}
