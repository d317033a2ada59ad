package dev.mmd.easyjapanese.model.dictionary

import androidx.annotation.Keep

/**
 * Explanation for a [WordData] in a given language.
 */
@Keep
data class ExplanationData(
    val id: Long,
    val language: String,
    val text: String
)
