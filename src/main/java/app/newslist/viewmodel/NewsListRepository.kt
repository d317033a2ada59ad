/*
 * Holds the loaded news for one source, restored from saved state when present, and rebuilds
 * loadedIds from it so the callbacks' duplicate check matches the list.
 */
package app.newslist.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import dev.mmd.easyjapanese.model.newslist.News

class NewsListRepository(val newsSource: String, val savedState: SavedStateHandle) {
    @JvmField
    val isLoading = MutableLiveData(false)

    @JvmField
    val news: ArrayList<News> = savedState.get("newsList") ?: ArrayList()

    @JvmField
    val loadedIds = HashSet<String>().apply {
        news.forEach { add(it.id) }
    }
}
