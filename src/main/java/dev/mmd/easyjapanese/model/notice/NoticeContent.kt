/*
 * Holds one notice's title and HTML body with its create and update times, made Parcelable through
 * @Parcelize.
 */
package dev.mmd.easyjapanese.model.notice

import android.os.Parcelable

import androidx.annotation.Keep

import kotlinx.android.parcel.Parcelize

@Keep
@Parcelize
data class NoticeContent(
        var id: Long,
        var createAt: Long,
        var updateAt: Long,
        var title: String,
        var html: String
) : Parcelable {

    companion object {
        /**
         * Placeholder with zero id and times and empty title and body.
         */
        var dummy: NoticeContent = NoticeContent(0,0,0,"","")
    }
}
