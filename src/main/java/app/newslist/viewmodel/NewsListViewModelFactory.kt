/*
 * Builds NewsListViewModel from the news source given to the factory and the SavedStateHandle
 * passed in by the base factory, so list, page and end flag are kept in saved state.
 */
package app.newslist.viewmodel

import android.os.Bundle
import androidx.lifecycle.AbstractSavedStateViewModelFactory
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.savedstate.SavedStateRegistryOwner

/**
 * ViewModelFactory creating ViewModel.
 * @param owner an instance of [SavedStateRegistryOwner]
 */
class NewsListViewModelFactory(
    private val newsSource: String,
    owner: SavedStateRegistryOwner,
    defaultArgs: Bundle? = null
) : AbstractSavedStateViewModelFactory(owner, defaultArgs) {
    override fun <T : ViewModel> create(
        key: String,
        modelClass: Class<T>,
        handle: SavedStateHandle
    ): T {
        // Rejects any requested class that NewsListViewModel cannot be assigned to, which keeps
        // the unchecked cast below valid.
        if (!modelClass.isAssignableFrom(NewsListViewModel::class.java)) {
            throw IllegalArgumentException("Unknown ViewModel class")
        }

        return NewsListViewModel(newsSource, handle) as T
    }
}
