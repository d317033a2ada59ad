/*
 * Receives auth headers and requests the page after the saved one, 20 items each. Null headers
 * only end loading.
 */
package favorite.viewmodel

import app.network.ApiClients

internal class LoadMoreFavoritesFunction(
    val store: FavoriteListStore
) : (Map<String, String>?) -> Unit {
    override fun invoke(headers: Map<String, String>?) {
        if (headers == null) {
            store.isLoading.value = false
            return
        }

        // With no saved page this is 0, so the first load-more asks for page 1.
        val currentPage = store.savedState.get<Int>("page") ?: 0
        val call = ApiClients.favoriteService.listFavorites(20, currentPage + 1, headers)
        call.enqueue(FavoriteLoadMoreCallback(store))

        store.activeCall = call
    }
}
