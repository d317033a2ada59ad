/*
 * Opens one of three external destinations when a settings row is clicked, chosen by the integer
 * id given at construction. Id 0 composes a feedback email, 1 opens the privacy page and 2 opens
 * the terms page in a viewer. Each intent starts from the application context, and only the email
 * path catches a missing handler.
 */
package app.settings.ui

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.core.net.toUri
import dev.mmd.easyjapanese.R
import dev.mmd.easyjapanese.ui.main.MainActivity

class LinkClickListener(
    private val id: Int,
    private val activity: MainActivity
) : View.OnClickListener {

    override fun onClick(v: View?) {
        // Any id other than 0, 1 or 2 matches no branch, so the click does nothing.
        when(id) {
            0 -> {
                try {
                    //Email
                    Intent(
                        Intent.ACTION_SENDTO,
                        Uri.parse("mailto:feedback@mail.example")
                    ).apply {
                        // The application context is not an activity, so starting an activity from
                        // it requires FLAG_ACTIVITY_NEW_TASK.
                        flags = Intent.FLAG_ACTIVITY_NEW_TASK
                        activity.applicationContext.startActivity(this)
                    }
                } catch (tr: ActivityNotFoundException) {
                    // Shown when no installed app handles mailto. The OK button has a null
                    // listener, so it only dismisses the dialog.
                    AlertDialog.Builder(activity)
                        .setTitle(R.string.suggestion_no_email_title)
                        .setMessage(R.string.suggestion_no_email_message)
                        .setPositiveButton(android.R.string.ok, null)
                        .show()
                }
            }
            1 -> {
                // Unlike the email branch, a missing browser here is not caught.
                Intent(Intent.ACTION_VIEW, "https://app.example/privacy".toUri())
                    .apply {
                        flags = Intent.FLAG_ACTIVITY_NEW_TASK
                        activity.applicationContext.startActivity(this)
                    }
            }
            2 -> {
                Intent(Intent.ACTION_VIEW, "https://app.example/terms".toUri())
                    .apply {
                        flags = Intent.FLAG_ACTIVITY_NEW_TASK
                        activity.applicationContext.startActivity(this)
                    }
            }
        }
    }
}
