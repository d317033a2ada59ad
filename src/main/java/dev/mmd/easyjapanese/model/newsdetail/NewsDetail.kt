/*
 * Holds one news article: its title and furigana title, optional media and translation links that
 * may be null, its paragraphs, and whether it is marked favorite.
 */
package dev.mmd.easyjapanese.model.newsdetail

import androidx.annotation.Keep

@Keep
data class NewsDetail(
    var id: String,
    var newsId: String,
    var date: String,
    var publicAt: Long,
    var title: String,
    var titleFurigana: String,
    var newsWebUrl: String?,
    var imageUrl: String?,
    var movieUrl: String?,
    var voiceUrl: String?,
    var imageOSSUrl: String?,
    var zhTranslationUrl: String?,
    var enTranslationUrl: String?,
    var paragraphs: List<NewsDetailParagraph>,
    var favorite: Boolean)
