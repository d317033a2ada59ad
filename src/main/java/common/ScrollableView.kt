package common

/**
 * A screen whose list can be scrolled back to its first row, as when its tab is reselected.
 */
interface ScrollableView {
    /**
     * Reselecting the news tab must bring the first visible row back to 0, as LaunchTest checks.
     */
    fun scrollToTop()
}
