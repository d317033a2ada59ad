/*
 * Handles a successful account-info fetch by binding the received UserInfo to the panel.
 */
package app.settings.ui

import dev.mmd.easyjapanese.ui.settings.AccountPanel
import lib.account.auth.UserInfo

class AccountInfoUpdater(
    private val panel: AccountPanel
) : (UserInfo) -> Unit {
    override fun invoke(info: UserInfo) {
        panel.bindAccount(info)
    }
}
