/*
 * Wraps one NewsDetail; @Keep stops shrinkers from removing or renaming it.
 */
package dev.mmd.easyjapanese.model.newsdetail

import androidx.annotation.Keep

@Keep
data class NewsDetailResult(
    var newsDetail: NewsDetail
)
