package dev.mmd.easyjapanese.model.dictionary

import androidx.annotation.Keep

/**
 * Representation of a word's writing or pronunciation.
 */
@Keep
data class SurfaceData(
    val type: SurfaceType,
    val text: String
)
