/*
 * Shares the saved state, the latest call, a loading flag and a notice list restored from saved
 * state between view models and callbacks.
 */
package app.notice.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle

import dev.mmd.easyjapanese.model.notice.Notice

import retrofit2.Call

class NoticeRepository(val savedState: SavedStateHandle) {
    var pendingCall: Call<*>? = null

    val loading = MutableLiveData(false)

    val notices: ArrayList<Notice> = savedState.get<ArrayList<Notice>>("noticeList") ?: ArrayList()
}
