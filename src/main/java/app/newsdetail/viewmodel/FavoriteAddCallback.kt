/*
 * Continuation passed to the auth layer: given headers, it enqueues the add-favorite request and
 * keeps the call on the shared state. Null headers only clear the busy flag.
 */
package app.newsdetail.viewmodel

import app.network.ApiClients

class FavoriteAddCallback(
    val loader: FavoriteRequestState,
    val newsId: String
) : (Map<String, String>?) -> Unit {
    override fun invoke(headers: Map<String, String>?) {
        if (headers != null) {
            loader.favoriteCall = ApiClients.favoriteService.addFavorite(newsId, headers)
                            .apply { enqueue(FavoriteAddResponseCallback(this@FavoriteAddCallback)) }
        } else {
            loader.busy = false
        }
    }
}
