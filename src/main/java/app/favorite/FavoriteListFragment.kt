/*
 * Shows the signed-in user's favorites in a pull-to-refresh list, and a tappable login prompt when
 * no one is signed in. The auth state LiveData from AuthRepository decides which view is visible.
 * It starts a first load on sign-in, and on sign-out it cancels requests and wipes the stored
 * list. Loads go through repository.callWithAuth with a refresh or load-more function built on
 * viewModel.store. The store's isLoading flag is set before each request, so overlapping pulls and
 * scroll events start at most one load at a time.
 */
package app.favorite

import android.animation.ObjectAnimator
import android.animation.StateListAnimator
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import common.ScrollableView
import favorite.viewmodel.FavoriteListViewModel
import favorite.viewmodel.FavoriteListViewModelFactory
import favorite.viewmodel.RefreshFavoritesFunction
import favorite.viewmodel.LoadMoreFavoritesFunction
import com.bumptech.glide.Glide
import common.ScreenHelpers
import lib.account.auth.AuthRepository
import dev.mmd.easyjapanese.R
import dev.mmd.easyjapanese.model.favorite.Favorite
import dev.mmd.easyjapanese.ui.login.LoginActivity
import dev.mmd.easyjapanese.ui.main.MainActivity
import java.lang.ref.WeakReference

class FavoriteListFragment: Fragment(), ScrollableView{
    companion object {
        private val TAG: String = FavoriteListFragment::class.java.simpleName
    }
    /**
     * These are lateinit and are only assigned in onViewCreated, so scrollToTop and the load
     * methods must not run before the view exists. Weak references keep the fragment from holding
     * views past their lifetime.
     */
    private lateinit var notLoginText: WeakReference<TextView>
    private lateinit var swipeRefreshLayout: WeakReference<SwipeRefreshLayout>
    private lateinit var recyclerView: WeakReference<RecyclerView>
    /**
     * The view model is created lazily through the factory on first access and is scoped to this
     * fragment.
     */
    private val viewModel :FavoriteListViewModel by viewModels {
        FavoriteListViewModelFactory(
            this
        )
    }

    /**
     * Scrolls only while the list is visible, which means only while signed in.
     */
    override fun scrollToTop() {
        recyclerView.get()?.let {
            if (it.visibility == View.VISIBLE) {
                it.smoothScrollToPosition(0)
            }
        }
    }

    /**
     * The flag is set to true before callWithAuth, so a second call returns early until the load
     * clears it. The new RequestHandle is kept in pendingRequest so the sign-out branch can cancel
     * its call. If the repository is null, nothing starts.
     */
    private fun loadFavorites(){
        val state = viewModel.store
        if (state.isLoading.value != true) {
            AuthRepository.getInstance()?.let { repository ->
                state.isLoading.value = true
                state.pendingRequest = AuthRepository.RequestHandle()
                repository.callWithAuth(RefreshFavoritesFunction(state), state.pendingRequest)
            }
        }
        // This turns the spinner on when a load is running. The isLoading observer in
        // onViewCreated turns it off.
        if (viewModel.isLoading.value == true) {
            swipeRefreshLayout.get()?.isRefreshing = true
        }
    }

    /**
     * This also stops once savedState marks the end of the list. A missing "isReachEnd" counts as
     * not reached, because only true blocks the load.
     */
    private fun loadNextPage(){
        val state = viewModel.store
        if (state.isLoading.value != true
                && state.savedState.get<Boolean>("isReachEnd") != true) {
            AuthRepository.getInstance()?.let { repository ->
                state.isLoading.value = true
                state.pendingRequest = AuthRepository.RequestHandle()
                repository.callWithAuth(LoadMoreFavoritesFunction(state), state.pendingRequest)
            }
        }
    }
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_favorite_list_root, container, false)
    }

    /**
     * Title and app bar setup happen only when the host is MainActivity. Expanding the bar and
     * resetting elevation are skipped on a restore, so the restored layout is kept.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        activity?.let {activity ->
            if (activity  is MainActivity) {
                activity.supportActionBar?.setTitle(activity.getString(R.string.bottom_menu_favorite))
                if (savedInstanceState == null) {
                    activity.appBarLayout.setExpanded(true, false)
                    activity.resetElevation()
                }
                // An empty state set matches every state, so the app bar elevation stays at 4dp
                // whatever state it is in.
                val stateListAnimator = StateListAnimator().apply {
                    addState(IntArray(0), ObjectAnimator.ofFloat(view, "elevation", ScreenHelpers.dpToPx(4)))
                }
                activity.appBarLayout.stateListAnimator = stateListAnimator
            }
        }

        val glide = Glide.with(view)
        val adapter = FavoriteAdapter(glide).also {
            // Each emission is copied into a new list with Favorite.dummy at the front. For
            // example, 3 favorites give 4 rows, and the first real favorite sits at position 1.
            viewModel.favorites.observe(viewLifecycleOwner) { list ->
                it.submitList(
                    ArrayList<Favorite>().also { favorites ->
                        favorites.add(Favorite.dummy)
                        favorites.addAll(list)
                    }
                )
            }
        }.also {
            view.findViewById<RecyclerView>(R.id.favoriteList).also { recyclerView ->
                recyclerView.adapter = it
                recyclerView.addOnScrollListener(it.createScrollListener(this))
                recyclerView.addOnScrollListener(
                        object : RecyclerView.OnScrollListener() {
                            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                                super.onScrolled(recyclerView, dx, dy)

                                // This cast assumes the RecyclerView was given a
                                // LinearLayoutManager.
                                val layoutManager = recyclerView.layoutManager as LinearLayoutManager
                                val totalItemCount = layoutManager.itemCount
                                val lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition()
                                // Fetch the next page once the last 10 items come into view
                                if (lastVisibleItemPosition > totalItemCount - 10){
                                    // With 25 rows, dummy included, the test is position > 15, so
                                    // row 16 triggers a load. With fewer than 10 rows any scroll
                                    // qualifies. The guards in loadNextPage absorb repeated
                                    // events.
                                    loadNextPage()
                                }
                            }
                        }
                )
                this.recyclerView = WeakReference(recyclerView)
            }
        }
        view.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh).also {
            it.setOnRefreshListener {
                loadFavorites()
            }
            // This observer only switches the spinner off. It is switched on by the pull gesture
            // or by loadFavorites.
            viewModel.isLoading.observe(viewLifecycleOwner) { refreshing ->
                if (!refreshing) {
                    it.isRefreshing = false
                }
            }
            swipeRefreshLayout = WeakReference(it)
        }
        view.findViewById<TextView>(R.id.notLoginMsg).also { textView ->
            textView.setOnClickListener {
                // A tap on the prompt opens the login screen.
                textView.context?.let { context ->
                    context.startActivity(Intent(textView.context, LoginActivity::class.java))
                }
            }
            notLoginText = WeakReference(textView)
        }
        // If getInstance returns null, no auth observer is attached and no load ever starts.
        AuthRepository.getInstance()?.also { repository ->
            repository.authState.let {data ->
                data.observe(viewLifecycleOwner, Observer { authState ->
                    when (authState) {
                        AuthRepository.State.signin -> {
                            // Loading happens only when the list is null or empty, so coming back
                            // to the screen with data already held does not refetch.
                            val loading = viewModel.favorites.value.let {
                                it == null || it.isEmpty()
                            }
                            notLoginText.get()?.visibility = View.INVISIBLE
                            swipeRefreshLayout.get()?.visibility = View.VISIBLE
                            if (loading) {
                                loadFavorites()
                            }
                        }
                        AuthRepository.State.notSignin -> {
                            notLoginText.get()?.visibility = View.VISIBLE
                            swipeRefreshLayout.get()?.visibility = View.INVISIBLE
                            // Sign-out cancels both the running call and the pending request, then
                            // clears the loading flag and the lists. It writes an empty list,
                            // isReachEnd false and page 0 to savedState, so paging restarts and
                            // the next sign-in sees an empty list and reloads.
                            viewModel.store.let {
                                it.activeCall?.cancel()
                                it.activeCall = null
                                it.pendingRequest?.call?.cancel()
                                it.pendingRequest = null
                                it.isLoading.value = false
                                it.favorites.clear()
                                it.favoriteIds.clear()
                                it.savedState["favoriteList"] = it.favorites
                                it.savedState["isReachEnd"] = false
                                it.savedState["page"] = 0
                            }
                            activity?.also {activity ->
                                if (activity is MainActivity) {
                                    activity.appBarLayout?.setExpanded(true, false)
                                    activity.resetElevation()
                                }
                            }
                        }
                        // While auth is resolving, both the prompt and the list are hidden.
                        AuthRepository.State.loading -> {
                            notLoginText.get()?.visibility = View.INVISIBLE
                            swipeRefreshLayout.get()?.visibility = View.INVISIBLE
                            // Unlike the notSignin branch this uses let, so a null activity is passed
                            // in and fails the type check with no effect.
                            activity.let {
                                if (it is MainActivity) {
                                    it.appBarLayout?.setExpanded(true, false)
                                    it.resetElevation()
                                }
                            }
                        }
                    }
                })
            }
        }
    }
}
