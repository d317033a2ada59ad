package app.notice.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel

import dev.mmd.easyjapanese.model.notice.NoticeContent

class NoticeContentViewModel(savedStateHandle: SavedStateHandle) : ViewModel() {
    val repository = NoticeRepository(savedStateHandle)

    /**
     * Observes the "noticeContent" key that NoticeContentCallback sets on the repository's handle.
     */
    val noticeContent: MutableLiveData<NoticeContent> = savedStateHandle.getLiveData<NoticeContent>("noticeContent")
}
