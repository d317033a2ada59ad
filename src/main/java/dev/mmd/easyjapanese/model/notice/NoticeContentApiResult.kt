/*
 * Wraps a notice content result with an integer status and a long timestamp.
 */
package dev.mmd.easyjapanese.model.notice

import androidx.annotation.Keep

@Keep
data class NoticeContentApiResult(
        var result: NoticeContentResult,
        var status: Int,
        var timestamp: Long
)
