// Stand-in for the account (sign-in) service client. It is not the real service: accounts live in
// memory in this process, and every answer is posted back on the main thread as the real client's
// network replies would be.
package lib.account.auth

import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import java.util.UUID

enum class AuthError {
    mailIsNotVerified,
    mailNotExists,
    invalidPassword,
    mailAlreadyRegistered,
    usernameExist,
    mailAlreadyVerified,
    unknown
}

data class UserInfo(val nickname: String, val avatar: String?, val mail: String)

class AuthRepository private constructor() {

    enum class State { loading, notSignin, signin }

    /** A pending request; `call` is what cancel() stops. */
    class RequestHandle {
        var call: PendingCall? = null
    }

    class PendingCall(private val work: () -> Unit) : Runnable {
        fun cancel() = handler.removeCallbacks(this)
        override fun run() = work()
    }

    private class Account(val mail: String, var password: String, val username: String, var verified: Boolean)

    private val accounts = LinkedHashMap<String, Account>()
    private var current: Account? = null
    private var token: String? = null

    private val stateData = MutableLiveData(State.notSignin)
    val authState: LiveData<State> = stateData

    fun register(mail: String, password: String, username: String, onSuccess: () -> Unit, onError: (AuthError) -> Unit) = post {
        when {
            accounts.containsKey(mail) -> onError(AuthError.mailAlreadyRegistered)
            accounts.values.any { it.username == username } -> onError(AuthError.usernameExist)
            else -> {
                accounts[mail] = Account(mail, password, username, false)
                onSuccess()
            }
        }
    }

    fun signIn(mail: String, password: String, onSuccess: () -> Unit, onError: (AuthError) -> Unit) {
        stateData.value = State.loading
        post {
            val account = accounts[mail]
            when {
                account == null -> fail(AuthError.mailNotExists, onError)
                account.password != password -> fail(AuthError.invalidPassword, onError)
                !account.verified -> fail(AuthError.mailIsNotVerified, onError)
                else -> signedIn(account, onSuccess)
            }
        }
    }

    /** Google sign-in: the id token stands for the Google account, which gets a verified account here. */
    fun signIn(idToken: String, onSuccess: () -> Unit, onError: (AuthError) -> Unit) {
        stateData.value = State.loading
        post {
            if (idToken.isEmpty()) {
                fail(AuthError.unknown, onError)
            } else {
                val account = accounts.getOrPut(idToken) {
                    Account(idToken, "", idToken.substringBefore('@'), true)
                }
                signedIn(account, onSuccess)
            }
        }
    }

    /** Stands for the user following the confirmation mail, so the account becomes verified. */
    fun resendConfirmationEmail(mail: String, onSuccess: () -> Unit, onError: (AuthError) -> Unit) = post {
        val account = accounts[mail]
        when {
            account == null -> onError(AuthError.mailNotExists)
            account.verified -> onError(AuthError.mailAlreadyVerified)
            else -> {
                account.verified = true
                onSuccess()
            }
        }
    }

    fun sendResetPasswordEmail(mail: String, onSuccess: () -> Unit, onError: (AuthError) -> Unit) = post {
        if (accounts.containsKey(mail)) onSuccess() else onError(AuthError.mailNotExists)
    }

    fun signOut() {
        current = null
        token = null
        stateData.value = State.notSignin
    }

    fun fetchAccountInfo(onSuccess: (UserInfo) -> Unit, onError: (AuthError) -> Unit) = post {
        val account = current
        if (account == null) onError(AuthError.unknown)
        else onSuccess(UserInfo(account.username, null, account.mail))
    }

    /** Runs the action with the signed-in user's headers, or with null when nobody is signed in. */
    fun callWithAuth(action: (Map<String, String>?) -> Unit, handle: RequestHandle?) {
        val call = PendingCall { action(token?.let { mapOf("Authorization" to "Bearer $it") }) }
        handle?.call = call
        handler.post(call)
    }

    private fun signedIn(account: Account, onSuccess: () -> Unit) {
        current = account
        token = UUID.randomUUID().toString()
        stateData.value = State.signin
        onSuccess()
    }

    private fun fail(error: AuthError, onError: (AuthError) -> Unit) {
        stateData.value = State.notSignin
        onError(error)
    }

    private fun post(work: () -> Unit) {
        handler.post(work)
    }

    companion object {
        private val handler by lazy { Handler(Looper.getMainLooper()) }
        private var instance: AuthRepository? = null

        lateinit var context: Context
        var server: String = ""
        var appId: String = ""
        var verbose: Boolean = false

        /** Null until the application has configured the client with its context. */
        fun getInstance(): AuthRepository? {
            if (!this::context.isInitialized) return null
            return instance ?: AuthRepository().also { instance = it }
        }
    }
}
