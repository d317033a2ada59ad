package dev.mmd.easyjapanese.model.dictionary

import androidx.annotation.Keep

/**
 * Data for a word.
 */
@Keep
data class WordData(
    val frequency: Long,
    val pronunciation: String,
    val pos: String,
    val surfaces: List<SurfaceData>,
    val explanations: List<ExplanationData>
) {

    /**
     * Returns a list of other valid pronunciations for this word in japanese.
     */
    fun otherPronunciations(): List<String> {
        // Empty texts are dropped here, so blank alternate pronunciations never reach the caller.
        return surfaces.filter { it.type == SurfaceType.OTHER_PRONUNCIATION && it.text.isNotEmpty() }.map { it.text }
    }

    /**
     * Returns a list of valid writings for this word in japanese.
     */
    fun writings(): List<String> {
        // Unlike otherPronunciations, empty writing texts are kept, so the list may contain empty
        // strings.
        return surfaces.filter { it.type == SurfaceType.WRITING }.map { it.text }
    }
}
