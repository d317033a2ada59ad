/*
 * Saves the night-mode switch under the NightMode key, then applies the matching app-wide night
 * mode on the main thread after a 300 ms wait.
 */
package app.settings.ui

import android.content.SharedPreferences
import android.widget.CompoundButton
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.content.edit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class NightModeListener(
    private val preferences: SharedPreferences
) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        preferences.edit {
            putBoolean("NightMode", isChecked)
        }
        val mode = if(isChecked) AppCompatDelegate.MODE_NIGHT_YES else AppCompatDelegate.MODE_NIGHT_NO
        // The preference is written before the delayed mode change runs, so the stored choice is
        // already recorded when activities react to the new mode.
        GlobalScope.launch(Dispatchers.Main) {
            async(Dispatchers.IO) {
                delay(300)
            }.await()
            // setDefaultNightMode can recreate running activities, so it is called on Main only
            // after the delay finishes.
            AppCompatDelegate.setDefaultNightMode(mode)
        }
    }
}
