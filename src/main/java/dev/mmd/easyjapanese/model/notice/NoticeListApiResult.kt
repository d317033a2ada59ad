/*
 * Wraps a notice list result with an integer status and a long timestamp.
 */
package dev.mmd.easyjapanese.model.notice

import androidx.annotation.Keep

@Keep
data class NoticeListApiResult(
    var result: NoticeListResult,
    var status: Int,
    var timestamp: Long
)
