/*
 * A single boolean flag saying whether an item is favorited.
 */
package dev.mmd.easyjapanese.model.favorite

import androidx.annotation.Keep

@Keep
data class FavoriteState(
    var favorite: Boolean
)
