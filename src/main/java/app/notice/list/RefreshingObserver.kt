/*
 * Only clears the refresh spinner when loading ends; turning it on is left to the caller, as in
 * loadNotices.
 */
package app.notice.list

import androidx.lifecycle.Observer
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

/**
 * Observer controlling status of [SwipeRefreshLayout].
 */
class RefreshingObserver(private val swipeRefreshLayout: SwipeRefreshLayout?) :
    Observer<Boolean> {
    override fun onChanged(loading: Boolean) {
        if (!loading) {
            swipeRefreshLayout!!.isRefreshing = false
        }
    }
}
