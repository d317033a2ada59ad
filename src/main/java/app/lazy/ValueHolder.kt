package app.lazy

/**
 * Pairs a value with an initialized flag that starts false.
 */
class ValueHolder<out T>(val value: T) {

    var initialized = false
}
