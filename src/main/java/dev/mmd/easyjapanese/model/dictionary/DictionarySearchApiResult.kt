package dev.mmd.easyjapanese.model.dictionary

import androidx.annotation.Keep

/**
 * Data returned from the dictionary search.
 */
@Keep
data class DictionarySearchApiResult(
    val result: DictionarySearchResult
)
