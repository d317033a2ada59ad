/*
 * Handles the add-favorite reply: a successful body, or an error body whose code is 2001, sets the
 * saved favorite flag to true and shows the added message. Busy is cleared afterwards.
 */
package app.newsdetail.viewmodel

import dev.mmd.easyjapanese.R
import dev.mmd.easyjapanese.model.favorite.FavoriteAddApiResult
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import app.lazy.ValueHolder

class FavoriteAddResponseCallback(val action: FavoriteAddCallback)
    : Callback<FavoriteAddApiResult> {

    override fun onFailure(call: Call<FavoriteAddApiResult>, t: Throwable) {
        action.loader.busy = false
    }

    override fun onResponse(
        call: Call<FavoriteAddApiResult>,
        response: Response<FavoriteAddApiResult>
    ) {
        response.body()?.let {
            if (it.result.success) {
                action.loader.savedState["favorite"] = true
                action.loader.messageData.value = ValueHolder(R.string.added_to_favorite)
            }
        }
        response.errorBody()?.let {
            // An error body that is not JSON, or has no integer error field, is only logged and
            // leaves the favorite flag unchanged.
            try {
                val json = JSONObject(it.string())
                if (json.getInt("error") == 2001) {
                    action.loader.savedState["favorite"] = true
                    action.loader.messageData.value = ValueHolder(R.string.added_to_favorite)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        // Cleared on every response, including other error codes, so the view model accepts the
        // next favorite request.
        action.loader.busy = false
    }
}
