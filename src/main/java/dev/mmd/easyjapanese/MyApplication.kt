/*
 * Runs once at process start to set up shared state: it stops early when required app splits are
 * missing, stores the application context for global use, configures the auth repository with a
 * gateway address and app settings, and applies the saved night-mode preference.
 */
package dev.mmd.easyjapanese

import android.app.Application
import android.content.Context
import androidx.appcompat.app.AppCompatDelegate
import androidx.preference.PreferenceManager
import app.speech.AppConfig
import lib.account.auth.AuthRepository
import com.google.android.play.core.missingsplits.MissingSplitsManagerFactory

class MyApplication : Application() {
    companion object {
        lateinit var appContext: Context
    }

    override fun onCreate() {
        // Returning before super.onCreate() skips all setup below, so appContext stays
        // uninitialised.
        if (MissingSplitsManagerFactory.create(this).disableAppIfMissingRequiredSplits()) {
            return
        }
        super.onCreate()
        appContext = applicationContext
        val config =
            if (AppConfig.globalSpeedUp) "https://fast.gateway.example" + AppConfig.plutoPath
            else "https://gateway.example" + AppConfig.plutoPath
        AuthRepository.context = applicationContext
        AuthRepository.server = config
        AuthRepository.appId = "YOUR_APP_ID"
        AuthRepository.verbose = true

        val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this)
        // A missing NightMode key reads as false and gives day mode.
        AppCompatDelegate.setDefaultNightMode(
            if (sharedPreferences.getBoolean("NightMode", false)) AppCompatDelegate.MODE_NIGHT_YES
            else AppCompatDelegate.MODE_NIGHT_NO
        )
    }
}
