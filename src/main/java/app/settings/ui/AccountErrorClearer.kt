package app.settings.ui

import dev.mmd.easyjapanese.ui.settings.AccountPanel
import h.e.a.AuthError

/**
 * Error callback for fetchAccountInfo. Any AuthError clears the panel's account info.
 */
class AccountErrorClearer(
    private val panel: AccountPanel
) : (AuthError) -> Unit {
    override fun invoke(error: AuthError) {
        panel.onAccountChanged(null)
    }
}
