/*
 * Stores the speed-up switch under GlobalSpeedUp, mirrors it in AppConfig.globalSpeedUp, and then
 * resets ApiClients.registry.
 */
package app.settings.ui

import android.widget.CompoundButton
import androidx.core.content.edit
import app.network.ApiClients
import app.speech.AppConfig

object SpeedUpListener : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        AppConfig.prefs.edit {
            putBoolean("GlobalSpeedUp", isChecked)
        }
        AppConfig.globalSpeedUp = isChecked
        ApiClients.registry.reset()
    }
}
