/*
 * Shows one news source's list, paging in more near the bottom and replacing it on
 * pull-to-refresh. The "NewsSource" argument, defaulting to NHK, keys the view model. Both loaders
 * use the view model's repository, whose isLoading flag blocks overlapping requests and whose
 * saved "page" and "isReachEnd" drive paging. The observer re-submits each list with a leading
 * dummy item. Views are held through weak references.
 */
package news.list

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.network.ApiClients
import app.network.NewsSource
import app.newslist.viewmodel.NewsListAppendCallback
import app.newslist.viewmodel.NewsListReplaceCallback
import app.newslist.viewmodel.NewsListViewModel
import app.newslist.viewmodel.NewsListViewModelFactory
import app.speech.AppConfig
import com.bumptech.glide.Glide
import common.ScrollableView
import dev.mmd.easyjapanese.R
import dev.mmd.easyjapanese.model.newslist.News
import java.lang.ref.WeakReference

class NewsListFragment : Fragment(), ScrollableView {
    private lateinit var recyclerView: WeakReference<RecyclerView>

    /**
     * A name that is not a NewsSource constant makes valueOf throw; a missing argument falls back
     * to NHK.
     */
    private val viewModel: NewsListViewModel by viewModels {
        NewsListViewModelFactory(
            (arguments?.getString("NewsSource")?.let { name -> NewsSource.valueOf(name) } ?: NewsSource.NHK).key,
            this
        )
    }

    override fun scrollToTop() {
        recyclerView.get()?.run {
            smoothScrollToPosition(0)
        }
    }

    private fun loadNextPage() {
        val store = viewModel.repository
        // Returns while a request runs or after the last page, so repeated scroll events cannot
        // queue duplicate loads.
        if (store.isLoading.value == true) return
        if (store.savedState.get<Boolean>("isReachEnd") == true) return
        store.isLoading.value = true
        // Asks for the page after the last saved one, 20 per page; with no saved page this is page
        // 1.
        val currentPage = store.savedState.get<Int>("page") ?: 0
        val call = ApiClients.newsService.getNewsList(store.newsSource, 20, currentPage + 1, AppConfig.withHeaders())
        call.enqueue(NewsListAppendCallback(store))
    }

    private fun refreshNews() {
        val store = viewModel.repository
        // A request already running is not restarted, but the spinner below is still shown.
        if (store.isLoading.value != true) {
            store.isLoading.value = true
            val call = ApiClients.newsService.getNewsList(store.newsSource, 20, 0, AppConfig.withHeaders())
            call.enqueue(NewsListReplaceCallback(store))
        }
        // Shows the spinner only while the view model reports loading; the observer in
        // onViewCreated hides it when loading ends.
        if (viewModel.loading.value == true) {
            swipeRefreshLayout.get()?.run {
                isRefreshing = true
            }
        }
    }

    private lateinit var swipeRefreshLayout: WeakReference<SwipeRefreshLayout>

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_news_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val glide = Glide.with(view)
        val adapter = NewsAdapter(glide)
        viewModel.newsList.observe(viewLifecycleOwner) { newsList ->
            val newList = ArrayList<News>()
            newList.add(News.dummy) // leading dummy item before the news entries
            newList.addAll(newsList)
            // The dummy shifts every news entry one position down in the adapter.
            adapter.submitList(newList)
        }

        view.findViewById<RecyclerView>(R.id.news_list).apply {
            this.adapter = adapter
            addOnScrollListener(adapter.createScrollListener(this@NewsListFragment))

            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    val layoutManager = recyclerView.layoutManager as LinearLayoutManager
                    val itemCount = layoutManager.itemCount
                    val last = layoutManager.findLastVisibleItemPosition()
                    // Fires within 10 positions of the end: with 41 items including the dummy,
                    // position 32 is the first to trigger. It runs on every scroll event and
                    // relies on loadNextPage's guards.
                    if (last > itemCount - 10) {
                        loadNextPage()
                    }
                }
            })
            this@NewsListFragment.recyclerView = WeakReference(this)
        }

        view.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh).apply {
            setOnRefreshListener {
                refreshNews()
            }
            // Only hides the spinner; it is shown by the user's pull or by refreshNews.
            viewModel.loading.observe(viewLifecycleOwner) { loading ->
                if (!loading) isRefreshing = false
            }
            swipeRefreshLayout = WeakReference(this)
        }

        // refresh news when first opening
        if (viewModel.newsList.value.isNullOrEmpty()) {
            refreshNews()
        }
    }
}
