/*
 * Shared state for the news detail screen's network work. The favorite callbacks write results
 * into the saved-state handle and messageData, a busy flag gates favorite requests, and
 * loadNewsDetail refetches the paragraphs.
 */
package app.newsdetail.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import dev.mmd.easyjapanese.R
import dev.mmd.easyjapanese.model.newsdetail.NewsDetailApiResult
import app.lazy.ValueHolder
import app.network.ApiClients
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.util.HashMap
import lib.account.auth.AuthRepository

class FavoriteRequestState(
    val savedState: SavedStateHandle,
    val messageData: MutableLiveData<ValueHolder<Int>>
) {
    /**
     * Set by the view model before a favorite request and cleared by the favorite callbacks; while
     * it is true, further favorite requests are dropped.
     */
    var busy = false
    var pendingRequest: AuthRepository.RequestHandle? = null
    var favoriteCall: Call<*>? = null
    var newsCall: Call<*>? = null

    fun loadNewsDetail(newsId: String, translateLang: String) {
        // Cancelling the older call stops a stale reply, for example one for a previously chosen
        // language, from replacing the paragraphs.
        newsCall?.cancel()
        val call = ApiClients.newsService.getNewsDetail(newsId, translateLang, HashMap())
        call.enqueue(object : Callback<NewsDetailApiResult> {
            override fun onFailure(call: Call<NewsDetailApiResult>, t: Throwable) {
                // A cancelled call was superseded by a newer one, so it raises no network error
                // message.
                if (call.isCanceled) {
                    return
                }
                messageData.value = ValueHolder(R.string.error_network)
            }

            override fun onResponse(
                call: Call<NewsDetailApiResult>,
                response: Response<NewsDetailApiResult>
            ) {
                response.body()?.let {
                    savedState["paragraph"] = it.result.newsDetail.paragraphs
                }
            }
        })
        newsCall = call
    }
}
