/*
 * Holds a notice with keyed titles and top and visible flags; @Parcelize generates its Parcelable
 * code.
 */
package dev.mmd.easyjapanese.model.notice

import android.os.Parcelable

import androidx.annotation.Keep

import kotlinx.android.parcel.Parcelize

@Keep
@Parcelize
data class Notice(
        var id: Long,
        var createAt: Long,
        var updateAt: Long,
        var titles: Map<String, String>,
        var top: Boolean,
        var visible: Boolean
) : Parcelable {

    companion object {
        /**
         * Static placeholder for Java callers: zero id and times, empty titles, both flags false.
         */
        @JvmField
        val dummy: Notice = Notice(0,0,0,HashMap<String,String>(),false,false)
    }
}
