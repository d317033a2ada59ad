/*
 * Handles a response for a further page of news by appending only items whose ids are not yet
 * loaded. It then saves the merged list, the page and an end flag to saved state, which updates
 * the view model's "newsList" LiveData. Loading is cleared after success, failure, or a missing
 * body or result.
 */
package app.newslist.viewmodel

import dev.mmd.easyjapanese.model.newslist.News
import dev.mmd.easyjapanese.model.newslist.NewsListApiResult
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class NewsListAppendCallback(private val repository: NewsListRepository) : Callback<NewsListApiResult> {
    override fun onFailure(call: Call<NewsListApiResult>, t: Throwable) {
        t.printStackTrace()
        repository.isLoading.value = false
    }

    override fun onResponse(call: Call<NewsListApiResult>, response: Response<NewsListApiResult>) {
        response.body()?.result?.apply {
            val items = news
            if (items.isNotEmpty()) {
                repository.apply {
                    val appendNews = ArrayList<News>()

                    items.forEach {
                        // Skips items already loaded; for example, a page of 20 with 3 known ids
                        // appends 17.
                        if (!loadedIds.contains(it.id)) {
                            appendNews.add(it)
                        }
                    }

                    this.news.addAll(appendNews)
                    loadedIds.addAll(appendNews.map { it.id })

                    savedState.set("newsList", this.news)
                    savedState.set("page", page)
                    // The end test counts the items as received, before duplicates are removed, so
                    // a short page of fewer than 20 marks the end.
                    savedState.set("isReachEnd", items.size < 20)
                }
            } else {
                repository.savedState.set("isReachEnd", true)
            }
        }
        repository.isLoading.value = false
    }
}
