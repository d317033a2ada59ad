/*
 * Pairs a FavoriteState flag with a status code and a timestamp.
 */
package dev.mmd.easyjapanese.model.favorite

import androidx.annotation.Keep

@Keep
data class FavoriteStateApiResult(
    var result: FavoriteState,
    var status: Int,
    var timestamp: Long
)
