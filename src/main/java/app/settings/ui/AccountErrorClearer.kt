/*
 * Handles a failed account-info fetch by unbinding the panel, passing null to bindAccount.
 */
package app.settings.ui

import dev.mmd.easyjapanese.ui.settings.AccountPanel
import lib.account.auth.AuthError

class AccountErrorClearer(
    private val panel: AccountPanel
) : (AuthError) -> Unit {
    override fun invoke(error: AuthError) {
        panel.bindAccount(null)
    }
}
