/*
 * Exposes the favorites store to the UI as read-only loading and list LiveData, with the list
 * taken from the saved-state key that the callbacks write.
 */
package favorite.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import dev.mmd.easyjapanese.model.favorite.Favorite

class FavoriteListViewModel(
    savedStateHandle: SavedStateHandle
) : ViewModel() {
    internal val store = FavoriteListStore(savedStateHandle)
    val isLoading: LiveData<Boolean> = store.isLoading
    val favorites: LiveData<ArrayList<Favorite>> = savedStateHandle.getLiveData("favoriteList")
}
