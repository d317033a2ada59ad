/*
 * Lists the kinds of surface text, and Gson maps each JSON string below onto its constant.
 */
package dev.mmd.easyjapanese.model.dictionary

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * Type of a [SurfaceData].
 */
@Keep
enum class SurfaceType {
    @SerializedName("pronunciation")
    PRONUNCIATION,
    /**
     * WordData.otherPronunciations keeps only the non-empty texts of this type.
     */
    @SerializedName("otherPronunciation")
    OTHER_PRONUNCIATION,
    @SerializedName("writing")
    WRITING
}
