/*
 * A single success flag, used as the result of FavoriteAddApiResult and FavoriteRemoveApiResult.
 */
package dev.mmd.easyjapanese.model.favorite

import androidx.annotation.Keep

@Keep
data class SuccessResult(
    var success: Boolean
)
