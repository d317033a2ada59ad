package app.lazy

/**
 * Pairs a value with a handled flag that starts false.
 */
class ValueHolder<out T>(val value: T) {

    var handled = false
}
