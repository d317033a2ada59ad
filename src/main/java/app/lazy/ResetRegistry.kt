package app.lazy

import java.util.LinkedList

internal class ResetRegistry {

    /**
     * Callers must lock this list itself before adding or iterating, as ResetInitializer does.
     */
    val listeners = LinkedList<Resettable>()
}
