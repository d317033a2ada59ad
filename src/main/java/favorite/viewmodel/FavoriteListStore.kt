/*
 * Shared mutable state for the favorites request functions and callbacks: a loading flag, the list
 * restored from saved state, its id set and the in-flight call.
 */
package favorite.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import dev.mmd.easyjapanese.model.favorite.Favorite
import lib.account.auth.AuthRepository
import retrofit2.Call

internal class FavoriteListStore(
    val savedState: SavedStateHandle
) {
    val isLoading = MutableLiveData(false)
    /**
     * This same list instance is mutated by the callbacks and written back under "favoriteList".
     */
    val favorites = savedState.get<ArrayList<Favorite>>("favoriteList") ?: ArrayList()

    // used to prevent favorites from duplicating
    val favoriteIds = HashSet<String>().also {
        for (favorite in favorites) {
            it.add(favorite.id)
        }
    }

    var activeCall: Call<*>? = null
    var pendingRequest: AuthRepository.RequestHandle? = null
}
