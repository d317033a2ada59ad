/*
 * One page of favorites, with its reported size and page number.
 */
package dev.mmd.easyjapanese.model.favorite

import androidx.annotation.Keep

@Keep
data class FavoriteListResult(
    var favorites: List<Favorite>,
    var size: Int,
    var page: Int
)
