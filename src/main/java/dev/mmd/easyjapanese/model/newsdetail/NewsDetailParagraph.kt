/*
 * Holds one paragraph of a news article: its text and reading, dictionary positions, order, an
 * optional translation, language and morphemes, all flattened into an Android Parcel by hand.
 * writeToParcel writes the fields in a fixed order, then the morpheme count, then each morpheme.
 * CREATOR reads them back in exactly that order, so the two must change together.
 */
package dev.mmd.easyjapanese.model.newsdetail

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
data class NewsDetailParagraph(
    var paragraph: String,
    var furigara: String,
    var dicPositions: String,
    var sequence: Int,
    var translation: String?,
    var language: String,
    var morphemes: List<Morpheme>
): Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.let {
            it.writeString(paragraph)
            it.writeString(furigara)
            it.writeString(dicPositions)
            it.writeInt(sequence)
            it.writeString(translation)
            it.writeString(language)
            // The count goes before the morphemes so the reader knows how many to read; an empty
            // list writes 0 and nothing after it.
            it.writeInt(morphemes.size)
            for (m in morphemes) {
                m.writeToParcel(it, 0)
            }
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<NewsDetailParagraph> = object : Parcelable.Creator<NewsDetailParagraph> {
            override fun createFromParcel(source: Parcel): NewsDetailParagraph {
                return source.let {
                    val paragraph = it.readString()
                    val furigara = it.readString()
                    val dicPositions = it.readString()
                    val sequence = it.readInt()
                    // Translation is the only nullable field, so it is read without !!; any other
                    // slot holding null throws NullPointerException.
                    val translation = it.readString()
                    val language = it.readString()
                    val morphemeSize = it.readInt()
                    val morphemes = ArrayList<Morpheme>(morphemeSize)
                    // Counts down from the stored size, so 3 reads three morphemes and 0 skips the
                    // loop entirely.
                    var index = morphemeSize
                    while (index != 0) {
                        morphemes.add(Morpheme.CREATOR.createFromParcel(it)!!)
                        index--
                    }
                    NewsDetailParagraph(paragraph!!, furigara!!, dicPositions!!, sequence, translation, language!!, morphemes)
                }
            }

            override fun newArray(size: Int): Array<NewsDetailParagraph?> {
                return arrayOfNulls(size)
            }

        }
    }
}
