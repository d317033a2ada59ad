/*
 * Holds one page of notices together with its size and page number.
 */
package dev.mmd.easyjapanese.model.notice

import androidx.annotation.Keep

@Keep
data class NoticeListResult(
    var notices: List<Notice>,
    var size: Int,
    var page: Int
)
