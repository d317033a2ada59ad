/*
 * Carries a single notice content under the field noticeContent.
 */
package dev.mmd.easyjapanese.model.notice

import androidx.annotation.Keep

@Keep
data class NoticeContentResult(
        val noticeContent: NoticeContent
)
