/*
 * Applies a notice list reply to the shared repository. A non-empty list replaces the in-memory
 * list and the saved list and page, while an empty one only marks the end. Both callbacks clear
 * the loading flag.
 */
package app.notice.viewmodel

import dev.mmd.easyjapanese.model.notice.NoticeListApiResult

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class NoticeListCallback(val repository: NoticeRepository) : Callback<NoticeListApiResult> {

    override fun onFailure(call: Call<NoticeListApiResult>, t: Throwable) {
        t.printStackTrace()
        repository.loading.value = false
    }

    override fun onResponse(call: Call<NoticeListApiResult>, response: Response<NoticeListApiResult>) {
        response.body()?.result?.let { result ->
            val items = result.notices
            val page = result.page
            // A null body or result skips this block entirely, so the saved list stays as it was.
            if (items.isNotEmpty()) {
                repository.notices.clear()
                repository.notices.addAll(items)
                repository.savedState.set("noticeList", items)
                repository.savedState.set("page", page)

                // if the number of items is less than 20, it means reach end of page
                val isEnd = items.size < 20
                repository.savedState.set("isReachEnd", isEnd)
            } else {
                // mark reach end if no items
                repository.savedState.set("isReachEnd", true)
            }
        }
        // Runs even when the body or result is null, so the loading indicator still stops.
        repository.loading.value = false
    }
}
