/*
 * Gives the list screen read-only views of the repository's loading flag and of the list saved
 * under "noticeList", which NoticeListCallback fills.
 */
package app.notice.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel

import dev.mmd.easyjapanese.model.notice.Notice

class NoticeListViewModel(savedStateHandle: SavedStateHandle) : ViewModel() {
    val repository = NoticeRepository(savedStateHandle)

    val loading: LiveData<Boolean> = repository.loading
    val notices: LiveData<ArrayList<Notice>> = savedStateHandle.getLiveData<ArrayList<Notice>>("noticeList")
}
