/*
 * Receives auth headers and requests page 0 of 20 favorites with the replacing callback, recording
 * the call as active. Null headers end loading without a request.
 */
package favorite.viewmodel

import app.network.ApiClients

internal class RefreshFavoritesFunction(
    val store: FavoriteListStore
) : (Map<String, String>?) -> Unit {
    override fun invoke(headers: Map<String, String>?) {
        if (headers == null) {
            store.isLoading.value = false
            return
        }

        val call = ApiClients.favoriteService.listFavorites(20, 0, headers)
        call.enqueue(FavoriteRefreshCallback(store))

        store.activeCall = call
    }
}
