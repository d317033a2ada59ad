package dev.mmd.easyjapanese.ui.settings.profile

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import lib.account.auth.AuthRepository

/**
 * The signed-in user's avatar, mail and user name, filled by getInfo.
 */
class ProfileViewModel : ViewModel() {
    val avatar = MutableLiveData<String?>()
    val email = MutableLiveData<String>()
    val username = MutableLiveData<String>()

    /**
     * Fetches the account info; when nobody is signed in the fields keep their values.
     */
    fun getInfo() {
        // getInstance may return null and the error callback is empty, so in both cases the fields
        // keep their values.
        AuthRepository.getInstance()?.fetchAccountInfo({ info ->
            avatar.value = info.avatar
            email.value = info.mail
            username.value = info.nickname
        }, {})
    }
}
