/*
 * Pairs a SuccessResult with a status code and a timestamp.
 */
package dev.mmd.easyjapanese.model.favorite

import androidx.annotation.Keep

@Keep
data class FavoriteAddApiResult(
    var result: SuccessResult,
    var status: Int,
    var timestamp: Long
)
