/*
 * Handles a next-page response by appending only favorites whose ids are not yet known, then
 * saving the list, page and end flag. Success, failure and an empty body all clear the loading
 * flag.
 */
package favorite.viewmodel

import dev.mmd.easyjapanese.model.favorite.Favorite
import dev.mmd.easyjapanese.model.favorite.FavoriteListApiResult
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

internal class FavoriteLoadMoreCallback(
    val store: FavoriteListStore
) : Callback<FavoriteListApiResult> {
    override fun onFailure(call: Call<FavoriteListApiResult>, t: Throwable) {
        t.printStackTrace()
        store.isLoading.value = false
    }

    override fun onResponse(call: Call<FavoriteListApiResult>, response: Response<FavoriteListApiResult>) {
        // A missing body or result leaves the list and page unchanged.
        response.body()?.result?.let { result ->
            val favorites = result.favorites
            val page = result.page
            if (favorites.isEmpty()) {
                store.savedState["isReachEnd"] = true
            } else {
                val newFavorites = ArrayList<Favorite>()
                for (favorite in favorites) {
                    // Skips ids already held, so overlapping pages cannot duplicate entries.
                    if (!store.favoriteIds.contains(favorite.id)) {
                        newFavorites.add(favorite)
                    }
                }

                store.favorites.addAll(newFavorites)
                store.favoriteIds.addAll(newFavorites.map { it.id })
                // Setting the key again publishes the grown list to the view model's LiveData.
                store.savedState["favoriteList"] = store.favorites
                store.savedState["page"] = page

                // A page shorter than the request size of 20 marks the end: 20 items keeps paging,
                // 7 stops. The count is taken before duplicates are removed.
                store.savedState["isReachEnd"] = favorites.size < 20
            }
        }

        store.isLoading.value = false
    }
}
