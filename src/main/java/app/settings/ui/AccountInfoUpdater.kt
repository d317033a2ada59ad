package app.settings.ui

import dev.mmd.easyjapanese.ui.settings.AccountPanel
import h.e.a.AccountInfo

/**
 * Success callback for fetchAccountInfo that passes the fetched info to the panel.
 */
class AccountInfoUpdater(
    private val panel: AccountPanel
) : (AccountInfo) -> Unit {
    override fun invoke(info: AccountInfo) {
        panel.onAccountChanged(info)
    }
}
