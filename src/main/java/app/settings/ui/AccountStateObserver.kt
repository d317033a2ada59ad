package app.settings.ui

import androidx.lifecycle.Observer
import app.util.fetchAccountInfo
import dev.mmd.easyjapanese.ui.settings.AccountPanel
import h.e.a.AuthRepository
import h.e.a.AuthRepository.AuthState

/**
 * Mirrors the auth state into the panel. On sign-in it fetches account details, and otherwise it
 * clears them.
 */
class AccountStateObserver(
    private val accountPanel: AccountPanel
) : Observer<AuthState> {
    override fun onChanged(it: AuthState?) {
        // Assigned before branching, so the panel shows the new state while the fetch is pending.
        accountPanel.state = it
        when(it) {
            AuthState.signin -> {
                //更新用户信息
                AuthRepository.get()?.apply {
                    fetchAccountInfo(
                        AccountInfoUpdater(accountPanel), AccountErrorClearer(accountPanel)
                    )
                }
            }
            else -> {
                // Any other state, including null, unbinds the account.
                accountPanel.bindAccount(null)
            }
        }
    }
}
