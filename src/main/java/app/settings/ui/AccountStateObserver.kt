/*
 * Keeps the account panel in step with the auth state. Every emitted state, null included, is
 * first stored on the panel. A signin state starts a fresh account-info fetch whose result or
 * error rebinds the panel, and any other state clears the bound account.
 */
package app.settings.ui

import androidx.lifecycle.Observer
import dev.mmd.easyjapanese.ui.settings.AccountPanel
import lib.account.auth.AuthRepository
import lib.account.auth.AuthRepository.State

class AccountStateObserver(
    private val accountPanel: AccountPanel
) : Observer<State> {
    override fun onChanged(it: State?) {
        accountPanel.state = it
        when(it) {
            State.signin -> {
                //更新用户信息
                AuthRepository.getInstance()?.apply {
                    fetchAccountInfo(
                        AccountInfoUpdater(accountPanel), AccountErrorClearer(accountPanel)
                    )
                }
            }
            else -> {
                accountPanel.bindAccount(null)
            }
        }
    }
}
