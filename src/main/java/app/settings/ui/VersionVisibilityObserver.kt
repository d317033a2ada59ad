/*
 * Shows the new-version label only when a Version built from the message LiveData's current value
 * is newer than UpdateActivity.VERSION.
 */
package app.settings.ui

import android.view.View
import android.widget.TextView
import androidx.lifecycle.Observer
import app.network.MessageDialogManager
import app.version.Version
import dev.mmd.easyjapanese.ui.settings.UpdateActivity

class VersionVisibilityObserver(
    private val view: TextView
) : Observer<String> {
    override fun onChanged(it: String?) {
        // The value is reread from the manager rather than taken from the callback argument.
        Version(MessageDialogManager.getInstance().getMessages().value).isNewerThan(UpdateActivity.VERSION).run {
            view.visibility = if(this) {
                View.VISIBLE
            } else {
                // INVISIBLE hides the label but keeps its layout space, so neighbouring views do
                // not shift.
                View.INVISIBLE
            }
        }
    }
}
