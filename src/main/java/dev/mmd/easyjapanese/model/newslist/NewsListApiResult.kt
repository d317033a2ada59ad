/*
 * Pairs a news list result with an integer status and a long timestamp.
 */
package dev.mmd.easyjapanese.model.newslist

import androidx.annotation.Keep

@Keep
data class NewsListApiResult(
        var result: NewsListResult,
        var status: Int,
        var timestamp: Long
)
