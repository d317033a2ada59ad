/*
 * Exposes the repository's loading flag and a saved-state LiveData for the news list, which
 * changes when the callbacks write the "newsList" key.
 */
package app.newslist.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import dev.mmd.easyjapanese.model.newslist.News

class NewsListViewModel(newsSource: String, handle: SavedStateHandle): ViewModel() {
    val repository: NewsListRepository = NewsListRepository(newsSource, handle)

    val loading: LiveData<Boolean>
        get() = repository.isLoading

    val newsList: LiveData<ArrayList<News>> = handle.getLiveData("newsList")
}
