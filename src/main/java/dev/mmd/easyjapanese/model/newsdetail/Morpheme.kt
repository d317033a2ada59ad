/*
 * Describes one morpheme of a text: its part of speech, base form, position, length, reading and
 * pronunciation. Gson fills it from the JSON names given in the annotations, and it can be passed
 * between Android components as a Parcelable.
 */
package dev.mmd.easyjapanese.model.newsdetail

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

@Keep
data class Morpheme(
    @SerializedName("pos")
    var type: MorphemeType,
    @SerializedName("baseform")
    var key: String,
    @SerializedName("position")
    var position: Int,
    @SerializedName("length")
    var length: Int,
    @SerializedName("reading")
    var reading: String,
    @SerializedName("pronunciation")
    var pronunciation: String
) : Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Stores the enum by its name. createFromParcel reads the fields back in this exact order,
        // so any change to the fields needs both methods changed together.
        parcel.writeString(type.name)
        parcel.writeString(key)
        parcel.writeInt(position)
        parcel.writeInt(length)
        parcel.writeString(reading)
        parcel.writeString(pronunciation)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Morpheme> {
        override fun createFromParcel(parcel: Parcel): Morpheme {
            return Morpheme(
                MorphemeType.valueOf(parcel.readString()!!),
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<Morpheme?> {
            return arrayOfNulls(size)
        }
    }
}
