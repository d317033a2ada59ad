/*
 * Handles a first-page response by replacing the list and id set with the returned favorites and
 * resetting the page and end flag. On failure or a missing body the old list stays, and the
 * loading flag is cleared either way.
 */
package favorite.viewmodel

import dev.mmd.easyjapanese.model.favorite.FavoriteListApiResult
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

internal class FavoriteRefreshCallback(
    val store: FavoriteListStore
) : Callback<FavoriteListApiResult> {
    override fun onFailure(call: Call<FavoriteListApiResult>, t: Throwable) {
        t.printStackTrace()
        store.isLoading.value = false
    }

    override fun onResponse(call: Call<FavoriteListApiResult>, response: Response<FavoriteListApiResult>) {
        response.body()?.result?.let { result ->
            val favorites = result.favorites
            val page = result.page

            // An empty first page means no favorites are left, so the list is emptied and ends.
            if (favorites.isEmpty()) {
                store.favorites.clear()
                store.favoriteIds.clear()
                store.savedState["favoriteList"] = store.favorites
                store.savedState["isReachEnd"] = true
            } else {
                // Clearing before adding drops entries from later pages, so the list starts again
                // from the server's first page.
                store.favorites.clear()
                store.favoriteIds.clear()

                store.favorites.addAll(favorites)
                store.favoriteIds.addAll(favorites.map { it.id })

                store.savedState["favoriteList"] = store.favorites
                store.savedState["page"] = page
                // Fewer than 20 items means this single page is everything.
                store.savedState["isReachEnd"] = favorites.size < 20
            }
        }

        store.isLoading.value = false
    }
}
