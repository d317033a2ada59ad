/*
 * Holds one favorited news item with its id and creation time, and writes it to an Android Parcel
 * and rebuilds it from one, in the same field order.
 */
package dev.mmd.easyjapanese.model.favorite

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import dev.mmd.easyjapanese.model.newslist.News

@Keep
data class Favorite(
    var id: String,
    var createAt: Long,
    var news: News
): Parcelable {

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeLong(createAt)
        // The News is written inline after id and createAt, so its fields follow them at the next
        // position in the same parcel.
        news.writeToParcel(dest, 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField val CREATOR = Creator()
        @JvmField val dummy = Favorite("", 0, News.dummy)
    }
    class Creator : Parcelable.Creator<Favorite> {
        override fun createFromParcel(parcel: Parcel): Favorite {
            // Reads must match the write order: id, then createAt, then News.
            return Favorite(
                parcel.readString()!!,
                parcel.readLong(),
                News.CREATOR.createFromParcel(parcel))
        }

        override fun newArray(size: Int): Array<Favorite?> {
            return arrayOfNulls(size)
        }

    }
}
