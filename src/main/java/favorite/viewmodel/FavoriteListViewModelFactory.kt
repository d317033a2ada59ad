/*
 * Creates FavoriteListViewModel with the registry-backed SavedStateHandle, so its store reads and
 * writes saved state.
 */
package favorite.viewmodel

import android.os.Bundle
import androidx.lifecycle.AbstractSavedStateViewModelFactory
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.savedstate.SavedStateRegistryOwner

class FavoriteListViewModelFactory(
    owner: SavedStateRegistryOwner,
    defaultArgs: Bundle? = null
) : AbstractSavedStateViewModelFactory(owner, defaultArgs) {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(key: String, modelClass: Class<T>, handle: SavedStateHandle): T {
        // Any other class is rejected. The unchecked cast holds because the check passes only when
        // T is FavoriteListViewModel or a supertype of it.
        if (modelClass.isAssignableFrom(FavoriteListViewModel::class.java)) {
            return FavoriteListViewModel(handle) as T
        } else {
            throw IllegalArgumentException("Unknown ViewModel class")
        }
    }
}
