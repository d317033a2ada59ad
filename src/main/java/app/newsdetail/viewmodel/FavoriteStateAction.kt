/*
 * Continuation that, given auth headers, enqueues the favorite-state query for the news and keeps
 * the call on the shared state. Without headers it only clears busy.
 */
package app.newsdetail.viewmodel

import app.network.ApiClients

class FavoriteStateAction(
    val loader: FavoriteRequestState,
    val newsId: String
) : (Map<String, String>?) -> Unit {
    override fun invoke(headers: Map<String, String>?) {
        if (headers != null) {
            loader.favoriteCall = ApiClients.favoriteService.getFavoriteState(newsId, headers)
                            .apply { enqueue(FavoriteStateCallback(this@FavoriteStateAction)) }
        } else {
            loader.busy = false
        }
    }
}
