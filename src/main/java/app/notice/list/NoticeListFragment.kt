/*
 * Shows the notice list with pull-to-refresh. The view model's notices LiveData feeds the adapter
 * through NoticeListObserver, and its loading LiveData stops the spinner through
 * RefreshingObserver. loadNotices requests the first 20 notices unless a request is already
 * running, and NoticeListCallback handles the result. The first load starts on its own only when
 * no notices are held yet.
 */
package app.notice.list

import android.animation.ObjectAnimator
import android.animation.StateListAnimator
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.network.ApiClients
import app.notice.viewmodel.NoticeListCallback
import app.notice.viewmodel.NoticeListViewModel
import com.bumptech.glide.Glide
import dev.mmd.easyjapanese.R
import dev.mmd.easyjapanese.ui.main.MainActivity
import common.ScreenHelpers
import java.lang.ref.WeakReference
import java.util.HashMap

class NoticeListFragment : Fragment() {
    companion object {
        private val TAG = NoticeListFragment::class.java.simpleName
    }

    private lateinit var swipeRefreshLayout: WeakReference<SwipeRefreshLayout>
    private val viewModel: NoticeListViewModel by viewModels()

    fun loadNotices() {
        val repository = viewModel.repository
        // Prevents overlapping requests, so a second swipe during loading enqueues no extra call.
        if (repository.loading.value != true) {
            repository.loading.value = true

            ApiClients.noticeService.listNotices(20, 0, HashMap())
                .enqueue(NoticeListCallback(repository))
        }

        // The layout is read through a weak reference that may yield null, so the spinner is only
        // turned on while the layout is still reachable.
        if (viewModel.loading.value == true) {
            swipeRefreshLayout.get()?.isRefreshing = true
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_notice_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        (activity as? MainActivity)?.also {
            it.supportActionBar?.title = it.getString(R.string.bottom_menu_notice)

            // Expands the app bar and shows bottom navigation only on a fresh creation, not when
            // state is restored.
            if (savedInstanceState == null) {
                it.appBarLayout.setExpanded(true, true)
                it.showBottomNavigation()
            }

            // Keep the app bar elevated in every state
            val clickAnim = StateListAnimator()
            clickAnim.addState(intArrayOf(),
                ObjectAnimator.ofFloat(view, "elevation", ScreenHelpers.dpToPx(4)))
            it.appBarLayout.stateListAnimator = clickAnim
        }

        val requestManager = Glide.with(view)

        val adapter = NoticeListAdapter(requestManager)
        viewModel.notices.observe(viewLifecycleOwner, NoticeListObserver(adapter))

        val recyclerView = view.findViewById<RecyclerView>(R.id.notice_list)
        recyclerView.adapter = adapter

        val swipeRefreshLayout = view.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh)
        swipeRefreshLayout.setOnRefreshListener(this::loadNotices)

        viewModel.loading.observe(viewLifecycleOwner, RefreshingObserver(swipeRefreshLayout))

        // Must be assigned before loadNotices runs below, because loadNotices reads this lateinit
        // field and would throw if it were unset.
        this.swipeRefreshLayout = WeakReference(swipeRefreshLayout)

        // Skips the automatic load when notices are already held, such as after a restore.
        if (viewModel.notices.value.isNullOrEmpty()) {
            loadNotices()
        }
    }
}
