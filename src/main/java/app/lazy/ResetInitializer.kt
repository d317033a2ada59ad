package app.lazy

// Registers the owner with its registry on first access, then computes the value.
internal class ResetInitializer<out T>(private val owner: ResettableLazy<T>) : () -> T {

    override fun invoke(): T {
        owner.registry.apply {
            // Locks the list because LinkedList is unsynchronized and several lazies may
            // initialize at once.
            synchronized(listeners) {
                listeners.add(owner)
            }
        }
        return owner.initializer()
    }
}
