/*
 * Robolectric tests that check two notice-list rules without the server: a page with no notices
 * leaves the saved list as it was, and the adapter's row 0 is a placeholder. notices(count) builds
 * a successful Retrofit response holding notices with ids 1 to count, each copied from
 * Notice.dummy.
 */
package dev.mmd.easyjapanese.notice

import androidx.lifecycle.SavedStateHandle
import app.network.ApiClients
import app.notice.list.NoticeListAdapter
import app.notice.list.NoticeViewType
import app.notice.viewmodel.NoticeListCallback
import app.notice.viewmodel.NoticeRepository
import dev.mmd.easyjapanese.model.notice.Notice
import dev.mmd.easyjapanese.model.notice.NoticeListApiResult
import dev.mmd.easyjapanese.model.notice.NoticeListResult
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import retrofit2.Response

@RunWith(RobolectricTestRunner::class)
class NoticeRulesTest {
    /**
     * For count 0 the range 1..0 is empty, so this builds an empty page. The other constructor
     * arguments are the same for every call.
     */
    private fun notices(count: Int) = Response.success(NoticeListApiResult(
        NoticeListResult((1..count).map { Notice.dummy.copy(id = it.toLong()) }, 20, 0), 200, 0))

    @Test
    fun anEmptyPageKeepsTheShownNotices() {
        val repository = NoticeRepository(SavedStateHandle())
        // The call is only passed to onResponse and is never executed here.
        val call = ApiClients.noticeService.listNotices(20, 0, emptyMap())
        NoticeListCallback(repository).onResponse(call, notices(3))
        // Three notices arrive, then an empty page, yet "noticeList" in the saved state must still
        // hold 3.
        NoticeListCallback(repository).onResponse(call, notices(0))
        assertEquals(3, repository.savedState.get<ArrayList<Notice>>("noticeList")!!.size)
    }

    @Test
    fun theFirstRowIsThePlaceholder() {
        // The adapter is built with null, and getItemViewType answers for positions 0 and 1
        // without any notices loaded.
        val adapter = NoticeListAdapter(null)
        assertEquals(NoticeViewType.DUMMY.code, adapter.getItemViewType(0))
        assertEquals(NoticeViewType.NORMAL.code, adapter.getItemViewType(1))
    }
}
