/*
 * Exposes a notice's content as LiveData backed by the saved state. loadContent starts an
 * asynchronous request whose callback writes under the same key, so noticeContent observers
 * receive the result.
 */
package app.notice.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel

import app.network.ApiClients
import dev.mmd.easyjapanese.model.notice.NoticeContent
import common.ScreenHelpers
import java.util.Locale

class NoticeContentViewModel(savedStateHandle: SavedStateHandle) : ViewModel() {
    val repository = NoticeRepository(savedStateHandle)

    val noticeContent: MutableLiveData<NoticeContent> = savedStateHandle.getLiveData<NoticeContent>("noticeContent")

    /**
     * Loads the notice's content in the device language; the reply lands in noticeContent.
     */
    fun loadContent(id: Long) {
        // The language comes from the device locale at call time, and no extra query parameters
        // are sent.
        val call = ApiClients.noticeService.getNoticeContent(id, ScreenHelpers.noticeLanguage(Locale.getDefault()), HashMap())
        call.enqueue(NoticeContentCallback(repository))
        // Stored on the repository, replacing any earlier call reference.
        repository.pendingCall = call
    }
}
