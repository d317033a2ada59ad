/*
 * Handles a first-page or refresh response by clearing the current list and ids, then filling both
 * from the response items. It saves the list, page and end flag to saved state so the view model's
 * LiveData updates. An empty result only marks the end and keeps the old list, and loading is
 * cleared in every case.
 */
package app.newslist.viewmodel

import dev.mmd.easyjapanese.model.newslist.NewsListApiResult
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class NewsListReplaceCallback(private val repository: NewsListRepository) : Callback<NewsListApiResult> {
    override fun onFailure(call: Call<NewsListApiResult>, t: Throwable) {
        t.printStackTrace()
        repository.isLoading.value = false
    }

    override fun onResponse(call: Call<NewsListApiResult>, response: Response<NewsListApiResult>) {
        response.body()?.result?.apply {
            val items = news
            if (items.isNotEmpty()) {
                repository.apply {
                    this.news.clear()
                    loadedIds.clear()
                    this.news.addAll(items)
                    loadedIds.addAll(items.map { it.id })
                    savedState.set("newsList", this.news)
                    savedState.set("page", page)
                    // Fewer than 20 items means there is no further page to request.
                    savedState.set("isReachEnd", items.size < 20)
                }
            } else {
                repository.savedState.set("isReachEnd", true)
            }
        }
        repository.isLoading.value = false
    }
}
