package app.notice.list

import androidx.lifecycle.Observer
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

/**
 * Observer controlling status of [SwipeRefreshLayout].
 */
class RefreshingObserver<T>(private val swipeRefreshLayout: SwipeRefreshLayout?) :
    Observer<Any?> {
    override fun onChanged(o: Any?) {
        val loading = o as Boolean
        // Only stops the spinner; starting it is left to the code that begins a load.
        if (!loading) {
            swipeRefreshLayout!!.isRefreshing = false
        }
    }
}
