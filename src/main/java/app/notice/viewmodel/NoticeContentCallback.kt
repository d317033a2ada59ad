/*
 * Takes the reply to a notice content request: a body's content is written to the saved state
 * under "noticeContent". Failures print their stack trace unless the call was cancelled.
 */
package app.notice.viewmodel

import dev.mmd.easyjapanese.model.notice.NoticeContentApiResult

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class NoticeContentCallback(val repository: NoticeRepository) : Callback<NoticeContentApiResult> {

    override fun onFailure(call: Call<NoticeContentApiResult>, t: Throwable) {
        if (call.isCanceled) {

        } else {
            t.printStackTrace()
        }
    }

    override fun onResponse(call: Call<NoticeContentApiResult>, response: Response<NoticeContentApiResult>) {
        // A response without a body, such as an error status, leaves the saved state unchanged.
        response.body()?.let {
            repository.savedState.set("noticeContent", it.result.noticeContent)
        }
    }
}
