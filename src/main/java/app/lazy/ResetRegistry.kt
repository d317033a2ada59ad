package app.lazy

import java.util.LinkedList

internal class ResetRegistry {

    /**
     * Callers must lock this list itself before adding or iterating, as ResetInitializer does.
     */
    val listeners = LinkedList<Resettable>()

    /**
     * Resets every registered holder under the list's lock; each registers again when it rebuilds
     * on its next access.
     */
    fun reset() {
        synchronized(listeners) {
            listeners.forEach { it.reset() }
            listeners.clear()
        }
    }
}
