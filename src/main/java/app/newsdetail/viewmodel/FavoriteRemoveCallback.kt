/*
 * Removal counterpart of the add continuation: with headers it enqueues the remove-favorite
 * request and stores the call on the shared state. Otherwise it only clears busy.
 */
package app.newsdetail.viewmodel

import app.network.ApiClients

class FavoriteRemoveCallback(
    val loader: FavoriteRequestState,
    val newsId: String
) : (Map<String, String>?) -> Unit {
    override fun invoke(headers: Map<String, String>?) {
        if (headers != null) {
            loader.favoriteCall = ApiClients.favoriteService.removeFavorite(newsId, headers)
                            .apply { enqueue(FavoriteRemoveResponseCallback(this@FavoriteRemoveCallback)) }
        } else {
            loader.busy = false
        }
    }
}
