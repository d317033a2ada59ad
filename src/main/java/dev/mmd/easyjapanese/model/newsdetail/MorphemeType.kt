/*
 * Lists the parts of speech a morpheme can have. Gson maps the lowercase JSON names to these
 * constants, while the Morpheme parcel stores the constant name instead.
 */
package dev.mmd.easyjapanese.model.newsdetail

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

@Keep
enum class MorphemeType {
    @SerializedName("noun")
    NOUN,
    @SerializedName("particle")
    PARTICLE,
    @SerializedName("verb")
    VERB,
    @SerializedName("adverb")
    ADVERB,
    @SerializedName("adjective")
    ADJECTIVE,
    @SerializedName("auxiliary")
    AUXILIARY,
    @SerializedName("punctuation")
    PUNCTUATION,
    @SerializedName("interjection")
    INTERJECTION,
    @SerializedName("other")
    OTHER
}
