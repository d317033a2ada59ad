/*
 * Builds NewsDetailViewModel from the preferences and the SavedStateHandle that
 * AbstractSavedStateViewModelFactory provides for the owner, so the favorite and paragraph state
 * is restored with it.
 */
package app.newsdetail.viewmodel

import android.content.SharedPreferences
import android.os.Bundle
import androidx.lifecycle.AbstractSavedStateViewModelFactory
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.savedstate.SavedStateRegistryOwner

class NewsDetailViewModelFactory(
    private val preferences: SharedPreferences,
    owner: SavedStateRegistryOwner,
    defaultArgs: Bundle? = null
) : AbstractSavedStateViewModelFactory(owner, defaultArgs) {
    override fun <T : ViewModel> create(key: String, modelClass: Class<T>, handle: SavedStateHandle): T {
        // Any other requested view model class is rejected with IllegalArgumentException.
        if (modelClass.isAssignableFrom(NewsDetailViewModel::class.java)) {
            @Suppress("UNCHECKED_CAST")
            return NewsDetailViewModel(preferences, handle) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
