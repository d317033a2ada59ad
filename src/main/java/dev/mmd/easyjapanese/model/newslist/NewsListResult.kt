/*
 * Holds one page of news items together with its size and page number.
 */
package dev.mmd.easyjapanese.model.newslist

import androidx.annotation.Keep

@Keep
data class NewsListResult(
        var news: List<News>,
        var size: Int,
        var page: Int
)
