/*
 * Pairs one FavoriteListResult page with a status code and a timestamp.
 */
package dev.mmd.easyjapanese.model.favorite

import androidx.annotation.Keep

@Keep
data class FavoriteListApiResult(
    var result: FavoriteListResult,
    var status: Int,
    var timestamp: Long
)
