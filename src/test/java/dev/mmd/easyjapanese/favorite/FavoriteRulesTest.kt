/*
 * Drives the favorite callbacks and the detail view model directly, without any screen, to pin
 * their rules. The list test feeds canned Retrofit responses to the refresh and load-more
 * callbacks, which share one store. It then reads the merged list and the isReachEnd entry from
 * the store's saved state. The remove test feeds error bodies to the remove response callback and
 * checks the favorite flag, message and busy flag of the request state. The last test uses the
 * test server and the auth repository to check that a signed-out add sends nothing and that a
 * second request does not replace one in flight.
 */
package dev.mmd.easyjapanese.favorite

import android.os.Looper
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import app.network.ApiClients
import app.newsdetail.viewmodel.FavoriteRemoveCallback
import app.newsdetail.viewmodel.FavoriteRemoveResponseCallback
import app.newsdetail.viewmodel.FavoriteRequestState
import app.newsdetail.viewmodel.NewsDetailViewModel
import androidx.preference.PreferenceManager
import dev.mmd.easyjapanese.R
import dev.mmd.easyjapanese.TestServer
import dev.mmd.easyjapanese.awaitUntil
import dev.mmd.easyjapanese.firstNews
import dev.mmd.easyjapanese.signInAs
import dev.mmd.easyjapanese.model.favorite.Favorite
import dev.mmd.easyjapanese.model.favorite.FavoriteListApiResult
import dev.mmd.easyjapanese.model.favorite.FavoriteListResult
import dev.mmd.easyjapanese.model.favorite.FavoriteRemoveApiResult
import dev.mmd.easyjapanese.model.newslist.News
import favorite.viewmodel.FavoriteListViewModel
import favorite.viewmodel.FavoriteLoadMoreCallback
import favorite.viewmodel.FavoriteRefreshCallback
import lib.account.auth.AuthRepository
import okhttp3.MediaType
import okhttp3.ResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import retrofit2.Response

@RunWith(RobolectricTestRunner::class)
class FavoriteRulesTest {
    /**
     * Builds a successful page holding favorites with ids f<n> for each n in the range; the 20
     * matches the limit passed to listFavorites, so a page with fewer items counts as short.
     */
    private fun page(ids: IntRange, page: Int) = Response.success(FavoriteListApiResult(
        FavoriteListResult(ids.map { Favorite("f$it", 0, News.dummy) }, 20, page), 200, 0))

    @Test
    fun favoritePagesSkipHeldIdsAndAShortPageEndsTheList() {
        val model = FavoriteListViewModel(SavedStateHandle())
        val store = model.store
        val call = ApiClients.favoriteService.listFavorites(20, 0, emptyMap())
        // The spinner is turned on first, so the later check shows that the callbacks turn it off.
        store.isLoading.value = true
        FavoriteRefreshCallback(store).onResponse(call, page(1..20, 0))
        // Ids 15 to 20 are already held, so only 21 to 34 are appended, giving f1 to f34 with no
        // duplicates; a full page of 20 leaves isReachEnd false.
        FavoriteLoadMoreCallback(store).onResponse(call, page(15..34, 1))
        assertEquals((1..34).map { "f$it" }, model.favorites.value!!.map { it.id })
        assertEquals(false, store.savedState.get<Boolean>("isReachEnd"))
        // Two items is fewer than the 20 asked for, so this short page sets isReachEnd.
        FavoriteLoadMoreCallback(store).onResponse(call, page(35..36, 2))
        assertEquals(true, store.savedState.get<Boolean>("isReachEnd"))
        assertFalse(store.isLoading.value!!)

        // A refresh replaces the list instead of merging with it, and an empty refresh leaves an
        // empty list rather than null.
        FavoriteRefreshCallback(store).onResponse(call, page(7..8, 0))
        assertEquals(listOf("f7", "f8"), model.favorites.value!!.map { it.id })
        FavoriteRefreshCallback(store).onResponse(call, page(IntRange.EMPTY, 0))
        assertTrue(model.favorites.value!!.isEmpty())
    }

    @Test
    fun aRemoveTheServerRejectsAsNotAFavoriteCountsAsRemoved() {
        val state = FavoriteRequestState(SavedStateHandle(), MutableLiveData())
        state.busy = true
        val callback = FavoriteRemoveResponseCallback(FavoriteRemoveCallback(state, "nhk-001"))
        val call = ApiClients.favoriteService.removeFavorite("nhk-001", emptyMap())
        val error = ResponseBody.create(MediaType.get("application/json"), "{\"error\":2002}")
        // A 400 whose body carries error 2002 is taken to mean the favorite is already gone: the
        // flag turns false, the removed message is posted and busy clears.
        callback.onResponse(call, Response.error<FavoriteRemoveApiResult>(400, error))
        assertEquals(false, state.savedState.get<Boolean>("favorite"))
        assertEquals(R.string.removed_from_favorite, state.messageData.value!!.value)
        assertFalse(state.busy)

        // The flag is set back to true to show that a different error code leaves it untouched.
        state.savedState["favorite"] = true
        val other = ResponseBody.create(MediaType.get("application/json"), "{\"error\":500}")
        callback.onResponse(call, Response.error<FavoriteRemoveApiResult>(400, other))
        assertEquals(true, state.savedState.get<Boolean>("favorite"))
    }

    @Test
    fun oneFavoriteRequestAtATimeAndNoneWhenSignedOut() {
        TestServer.use()
        val auth = AuthRepository.getInstance()!!
        // Signed out, addFavorite must leave the loader idle and create no call.
        auth.signOut()
        val model = NewsDetailViewModel(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()),
            SavedStateHandle())
        model.newsData.value = firstNews("story")
        model.addFavorite()
        // Idling the main looper runs any posted work before the test checks that nothing started.
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(model.loader.busy)
        assertNull(model.loader.favoriteCall)

        signInAs("busy@mail.example")
        model.addFavorite()
        val first = model.loader.pendingRequest
        // A remove issued while the add is in flight is ignored: the pending request stays the
        // same object, and the end state is favorited.
        model.removeFavorite()
        assertSame(first, model.loader.pendingRequest)
        awaitUntil { !model.loader.busy }
        assertEquals(true, model.favoriteData.value)
        assertTrue(model.loader.favoriteCall!!.isExecuted)
    }
}
