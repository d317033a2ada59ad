/*
 * Lets a registry reset its holders so each rebuilds on next access.
 */
package app.lazy

internal interface Resettable {

    fun reset()
}
