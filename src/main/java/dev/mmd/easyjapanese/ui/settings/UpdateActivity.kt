package dev.mmd.easyjapanese.ui.settings

import android.app.Activity
import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.os.Bundle
import androidx.core.net.toUri
import app.network.ApiClients
import app.network.MessageDialogManager
import app.version.Version
import dev.mmd.easyjapanese.R
import dev.mmd.easyjapanese.model.health.VersionCheckResult
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Translucent screen without a layout that checks the server's latest app version. A newer
 * minimum version gets an update dialog that cannot be skipped; a newer latest version is offered
 * once per run; otherwise, and when the check fails, the screen closes by itself.
 */
class UpdateActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With no layout the screen stays blank until the reply either shows a dialog or closes
        // it.
        ApiClients.versionCheckService.checkVersion().enqueue(object : Callback<VersionCheckResult> {
            override fun onFailure(call: Call<VersionCheckResult>, t: Throwable) {
                finish()
            }

            override fun onResponse(call: Call<VersionCheckResult>, response: Response<VersionCheckResult>) {
                // A missing body, as on a non-2xx reply, closes the screen just like a failure.
                val info = response.body()?.result?.app ?: return finish()
                val manager = MessageDialogManager.getInstance()
                // The settings screen reads the latest version from here for its "new version" label.
                manager.getMessages().value = info.androidVersion
                when {
                    // The minimum check comes first, so a required update wins even after the
                    // optional offer was shown.
                    Version(info.androidMinVersion).isNewerThan(VERSION) ->
                        showUpdate(getString(R.string.update_required_message, info.androidMinVersion), false)
                    // shown lives in the shared manager, so the optional offer comes once per
                    // process, not on every visit.
                    Version(info.androidVersion).isNewerThan(VERSION) && !manager.shown -> {
                        manager.shown = true
                        showUpdate(getString(R.string.update_available_message, info.androidVersion), true)
                    }
                    else -> finish()
                }
            }
        })
    }

    /**
     * When skippable is false the dialog cannot be cancelled, so Back cannot dismiss it.
     */
    private fun showUpdate(message: String, skippable: Boolean) {
        val builder = AlertDialog.Builder(this)
            .setTitle(R.string.update_available_title)
            .setMessage(message)
            .setCancelable(skippable)
            .setPositiveButton(R.string.action_update) { _, _ ->
                openStore()
                // Without the update the app cannot go on, so every screen closes.
                if (skippable) finish() else finishAffinity()
            }
        if (skippable) {
            builder.setNegativeButton(R.string.action_later) { _, _ -> finish() }
                .setOnCancelListener { finish() }
        }
        MessageDialogManager.getInstance().dialog = builder.show()
    }

    /**
     * Opens the app's store page, on the web when no store app is there.
     */
    private fun openStore() {
        try {
            startActivity(Intent(Intent.ACTION_VIEW, "market://details?id=$packageName".toUri()))
        } catch (tr: ActivityNotFoundException) {
            startActivity(Intent(Intent.ACTION_VIEW, "https://play.google.com/store/apps/details?id=$packageName".toUri()))
        }
    }

    companion object {
        /**
         * This is the installed version as the check sees it; both server versions are compared
         * against it.
         */
        const val VERSION = "0.8.1"
    }
}
