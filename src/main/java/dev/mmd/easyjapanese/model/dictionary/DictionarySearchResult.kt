package dev.mmd.easyjapanese.model.dictionary

import androidx.annotation.Keep

/**
 * Data returned from the dictionary search.
 */
@Keep
data class DictionarySearchResult(
    val pronunciation: String,
    val writing: String,
    val words: List<WordData>
)
