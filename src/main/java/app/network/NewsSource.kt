/*
 * Lists news sources, each with a key string and a display label.
 */
package app.network

enum class NewsSource(
    val key: String,
    val label: String
) {

    NHK("nhk", "NHK"),

    MAINICHI("mainichi", "毎日新聞"),

    STORY("story", "昔話"),
    ;
}
