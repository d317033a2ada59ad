package app.lazy

import kotlin.reflect.KProperty

internal class ResettableLazy<out T>(
        val registry: ResetRegistry,
        val initializer: () -> T
) : Resettable {

    /**
     * Volatile so the replacement lazy from reset is seen by getValue on every thread.
     */
    @Volatile
    private var lazy: Lazy<T> = lazy(ResetInitializer(this))

    operator fun getValue(thisRef: Any?, property: KProperty<*>): T {
        return lazy.value
    }

    // Replaces the lazy so that the next access runs the initializer again.
    override fun reset() {
        lazy = lazy(ResetInitializer(this))
    }
}
