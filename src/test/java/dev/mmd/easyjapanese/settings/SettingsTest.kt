/*
 * Robolectric tests of the settings tab against the test server, each starting signed out.
 * openSettings builds MainActivity, taps the settings tab and idles the main looper so the tab's
 * fragment is attached, then returns the activity with that fragment's view. The tests cover the
 * account row, the night-mode and faster-gateway switches, and the rows that start intents or show
 * versions. restore() resets globalSpeedUp and the default night mode after each test, since both
 * are static state that later tests would otherwise see.
 */
package dev.mmd.easyjapanese.settings

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.widget.SwitchCompat
import app.network.ApiClients
import app.network.MessageDialogManager
import app.speech.AppConfig
import dev.mmd.easyjapanese.R
import dev.mmd.easyjapanese.TestServer
import dev.mmd.easyjapanese.awaitUntil
import dev.mmd.easyjapanese.signInAs
import dev.mmd.easyjapanese.ui.login.LoginActivity
import dev.mmd.easyjapanese.ui.main.MainActivity
import dev.mmd.easyjapanese.ui.settings.ProfileActivity
import lib.account.auth.AuthRepository
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    /**
     * The getter asks getInstance() again on each use, and !! fails the test if there is no
     * instance.
     */
    private val auth get() = AuthRepository.getInstance()!!

    @Before
    fun setUp() {
        TestServer.use()
        // Signing out first makes the sign-in prompt the expected starting state of the account
        // row.
        auth.signOut()
    }

    @After
    fun restore() {
        AppConfig.globalSpeedUp = false
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun openSettings(): Pair<MainActivity, View> {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        activity.findViewById<View>(R.id.settings).performClick()
        idle()
        return activity to activity.supportFragmentManager.findFragmentByTag("MainNavigation#${R.id.settings}")!!.requireView()
    }

    @Test
    fun accountPanelShowsTheSignInPromptOrTheUser() {
        val (activity, view) = openSettings()
        val name = view.findViewById<TextView>(R.id.userName)
        assertEquals(activity.getString(R.string.settings_sign_in), name.text.toString())
        name.performClick()
        assertEquals(LoginActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)

        // After signing in, the row must show the part of the address before the @, with no wait.
        // Its click then leads to ProfileActivity instead of LoginActivity.
        signInAs("panel@mail.example")
        assertEquals("panel", name.text.toString())
        name.performClick()
        assertEquals(ProfileActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun switchesSaveAndApplyNightModeAndTheFasterGateway() {
        val (_, view) = openSettings()
        view.findViewById<SwitchCompat>(R.id.settings_night_mode_switch).isChecked = true
        // The night-mode switch is expected to reach AppCompatDelegate, which the test waits for.
        awaitUntil { AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES }

        // The old newsService is kept to show that turning the faster gateway on replaces the
        // service instance, beyond storing the flag.
        val before = ApiClients.newsService
        view.findViewById<SwitchCompat>(R.id.settings_cdn_switch).isChecked = true
        assertTrue(AppConfig.prefs.getBoolean("GlobalSpeedUp", false))
        assertTrue(AppConfig.globalSpeedUp)
        assertNotSame(before, ApiClients.newsService)
    }

    @Test
    fun rowsStartTheirIntentsAndTheVersionLabelFollowsTheCheckedVersion() {
        val (activity, view) = openSettings()
        // The links are started in a way the application's shadow records, so the test reads them
        // there rather than from the activity's shadow.
        val app = shadowOf(RuntimeEnvironment.getApplication())
        view.findViewById<View>(R.id.settings_privacy).performClick()
        assertEquals("https://app.example/privacy", app.nextStartedActivity.dataString)
        view.findViewById<View>(R.id.settings_clause).performClick()
        assertEquals("https://app.example/terms", app.nextStartedActivity.dataString)
        view.findViewById<View>(R.id.settings_version).performClick()
        assertEquals("market://details?id=dev.mmd.easyjapanese", app.nextStartedActivity.dataString)
        // With checkActivities(true), Robolectric throws ActivityNotFoundException for any intent
        // that no activity can handle. The suggest row must still end with a dialog showing.
        app.checkActivities(true)
        view.findViewById<View>(R.id.settings_suggest).performClick()
        assertTrue(ShadowDialog.getLatestDialog().isShowing)

        assertEquals(activity.getString(R.string.settings_version, "0.8.1"),
            view.findViewById<TextView>(R.id.settings_version_number).text.toString())
        val label = view.findViewById<View>(R.id.settings_new_version_number)
        // The value posted to MessageDialogManager's messages drives the new-version label. A
        // version newer than 0.8.1 shows the label, and an equal one hides it as INVISIBLE, which
        // keeps its space in the layout.
        MessageDialogManager.getInstance().getMessages().value = "0.9.0"
        assertEquals(View.VISIBLE, label.visibility)
        MessageDialogManager.getInstance().getMessages().value = "0.8.1"
        assertEquals(View.INVISIBLE, label.visibility)
    }
}
