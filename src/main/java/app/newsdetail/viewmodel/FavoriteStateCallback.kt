/*
 * Stores the server's favorite flag for the news in the saved-state handle and then clears busy; a
 * failure or an empty body leaves the stored flag untouched.
 */
package app.newsdetail.viewmodel

import dev.mmd.easyjapanese.model.favorite.FavoriteStateApiResult
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class FavoriteStateCallback(
    val action: FavoriteStateAction
) : Callback<FavoriteStateApiResult> {
    override fun onFailure(call: Call<FavoriteStateApiResult>, t: Throwable) {
        action.loader.busy = false
    }

    override fun onResponse(
        call: Call<FavoriteStateApiResult>,
        response: Response<FavoriteStateApiResult>
    ) {
        response.body()?.let {
            action.loader.savedState["favorite"] = it.result.favorite
        }
        action.loader.busy = false
    }
}
