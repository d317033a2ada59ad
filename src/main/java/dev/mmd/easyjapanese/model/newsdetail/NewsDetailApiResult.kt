/*
 * Wraps a NewsDetailResult with an integer status and a timestamp.
 */
package dev.mmd.easyjapanese.model.newsdetail

import androidx.annotation.Keep

@Keep
data class NewsDetailApiResult(
    var result: NewsDetailResult,
    var status: Int,
    var timestamp: Long
)
