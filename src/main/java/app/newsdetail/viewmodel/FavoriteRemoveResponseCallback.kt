/*
 * Handles the remove-favorite reply: a successful body, or an error body whose code is 2002, sets
 * the saved favorite flag to false and shows the removed message.
 */
package app.newsdetail.viewmodel

import dev.mmd.easyjapanese.R
import dev.mmd.easyjapanese.model.favorite.FavoriteRemoveApiResult
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import app.lazy.ValueHolder

class FavoriteRemoveResponseCallback(val action: FavoriteRemoveCallback)
    : Callback<FavoriteRemoveApiResult> {

    override fun onFailure(call: Call<FavoriteRemoveApiResult>, t: Throwable) {
        action.loader.busy = false
    }

    override fun onResponse(
        call: Call<FavoriteRemoveApiResult>,
        response: Response<FavoriteRemoveApiResult>
    ) {
        response.body()?.let {
            if (it.result.success) {
                action.loader.savedState["favorite"] = false
                action.loader.messageData.value = ValueHolder(R.string.removed_from_favorite)
            }
        }
        response.errorBody()?.let {
            // Parsing failures, such as a missing error field, are only logged, and the favorite
            // flag then stays as it was.
            try {
                val json = JSONObject(it.string())
                if (json.getInt("error") == 2002) {
                    action.loader.savedState["favorite"] = false
                    action.loader.messageData.value = ValueHolder(R.string.removed_from_favorite)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        // Reset last on every response so the view model will send the next favorite request.
        action.loader.busy = false
    }
}
