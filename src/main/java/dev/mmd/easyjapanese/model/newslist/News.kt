/*
 * Describes one news list item: its ids, date, publish time, title and reading, web and source
 * fields, optional media and translation links, and a favorite flag. It is passed between Android
 * components as a Parcelable. writeToParcel writes the fields in declared order, and CREATOR reads
 * them back in that same order. A parcel carries no field names, so reordering only one side
 * shifts every later value into the wrong property. The companion object also offers a blank
 * placeholder instance.
 */
package dev.mmd.easyjapanese.model.newslist

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
data class News(
    var id: String,
    var newsId: String,
    var date: String,
    var publicAt: Long,
    var title: String,
    var titleFurigana: String,
    var newsWebUrl: String,
    var source: String,
    var imageUrl: String?,
    var movieUrl: String?,
    var voiceUrl: String?,
    var zhTranslationUrl: String?,
    var enTranslationUrl: String?,
    var zhTraditionalTranslationUrl: String?,
    var favorite: Boolean
) : Parcelable {
    /**
     * Returns 0 because no file descriptors are written into the parcel.
     */
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.let {
            it.writeString(id)
            it.writeString(newsId)
            it.writeString(date)
            it.writeLong(publicAt)
            it.writeString(title)
            it.writeString(titleFurigana)
            it.writeString(newsWebUrl)
            it.writeString(source)
            it.writeString(imageUrl)
            it.writeString(movieUrl)
            it.writeString(voiceUrl)
            it.writeString(zhTranslationUrl)
            it.writeString(enTranslationUrl)
            it.writeString(zhTraditionalTranslationUrl)
            // The flag is stored as an int, 1 for true and 0 for false. The reader treats any
            // non-zero value as true.
            it.writeInt(if (favorite) 1 else 0)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<News> = object : Parcelable.Creator<News> {
            override fun createFromParcel(source: Parcel): News {
                return source.let {
                    // The first seven strings and source are forced non-null with !!, so a null in
                    // any of those slots throws NullPointerException. The six link fields are read
                    // as nullable.
                    News(
                        it.readString()!!, // id
                        it.readString()!!, // newsId
                        it.readString()!!, // date
                        it.readLong(), // publicAt
                        it.readString()!!, // title
                        it.readString()!!, // titleFurigana
                        it.readString()!!, // newsWebUrl
                        it.readString()!!, // source
                        it.readString(), // imageUrl
                        it.readString(), // movieUrl
                        it.readString(), // voiceUrl
                        it.readString(), // zhTranslationUrl
                        it.readString(), // enTranslationUrl
                        it.readString(), // zhTraditionalTranslationUrl
                        it.readInt() != 0, // favorite
                    )
                }
            }

            // Returns an array of the requested size filled with nulls, as the Parcelable.Creator
            // contract expects.
            override fun newArray(size: Int): Array<News?> {
               return arrayOfNulls(size)
            }
        }

        @JvmField
        val dummy = News(
            id = "",
            newsId = "",
            date = "",
            publicAt = 0,
            title = "",
            titleFurigana = "",
            newsWebUrl = "",
            source = "",
            imageUrl = null,
            movieUrl = null,
            voiceUrl = null,
            zhTranslationUrl = null,
            enTranslationUrl = null,
            zhTraditionalTranslationUrl = null,
            favorite = false
        )
    }
}
