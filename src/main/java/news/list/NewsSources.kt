/*
 * Fixed order of news sources, where each index is a pager tab position.
 */
package news.list

import app.network.NewsSource

object NewsSources {
    val sources = arrayOf(NewsSource.NHK, NewsSource.MAINICHI, NewsSource.STORY)
}
