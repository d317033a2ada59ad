package dev.mmd.easyjapanese.ui.newsdetail

/**
 * Implemented by the screen that shows an article, to look up a tapped word.
 */
interface WordActionHandler {
    fun onWordTapped(morpheme: String, reading: String)
}
