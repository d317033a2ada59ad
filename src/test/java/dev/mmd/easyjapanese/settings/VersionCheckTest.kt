/*
 * Robolectric tests of the update check run by UpdateActivity against the versions the test server
 * reports. The activity either finishes or shows MessageDialogManager's dialog, and check() builds
 * it and waits for one of those two outcomes. manager is a shared singleton, so setUp clears its
 * shown flag before each test. restore() sets the server back to 0.9.0 and 0.5.0 afterwards.
 */
package dev.mmd.easyjapanese.settings

import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Looper
import app.network.MessageDialogManager
import dev.mmd.easyjapanese.TestServer
import dev.mmd.easyjapanese.awaitUntil
import dev.mmd.easyjapanese.ui.settings.UpdateActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class VersionCheckTest {
    private val manager = MessageDialogManager.getInstance()

    @Before
    fun setUp() {
        // Clearing shown before each test keeps an offer made in an earlier test from hiding the
        // dialog in this one.
        manager.shown = false
    }

    @After
    fun restore() {
        TestServer.use().setAppVersion("0.9.0", "0.5.0")
    }

    private fun check(): UpdateActivity {
        val activity = Robolectric.buildActivity(UpdateActivity::class.java).setup().get()
        awaitUntil { activity.isFinishing || manager.dialog?.isShowing == true }
        return activity
    }

    @Test
    fun aNewerVersionIsOfferedOnceAndHandedToSettings() {
        TestServer.use().setAppVersion("0.9.0", "0.5.0")
        val activity = check()
        // The offered version is posted to the same messages that SettingsTest uses to drive the
        // new-version label.
        assertEquals("0.9.0", manager.getMessages().value)
        val dialog = manager.dialog!!
        assertTrue(shadowOf(dialog).isCancelable)
        // Pressing the negative button must finish the activity once the main looper has run.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.isFinishing)

        // With shown now set, a second check must finish without creating a new dialog.
        manager.dialog = null
        assertTrue(check().isFinishing)
        assertNull(manager.dialog)
    }

    @Test
    fun aNewerMinimumVersionInsistsAndOpensTheStore() {
        // A minimum of 0.9, newer than the installed 0.8.1, makes the dialog non-cancelable and
        // hides its negative button. The positive button must open the store page.
        TestServer.use().setAppVersion("1.2.0", "0.9")
        val activity = check()
        val dialog = manager.dialog!!
        assertFalse(shadowOf(dialog).isCancelable)
        assertFalse(dialog.getButton(DialogInterface.BUTTON_NEGATIVE).isShown)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("market://details?id=dev.mmd.easyjapanese", shadowOf(activity).nextStartedActivity.dataString)
    }

    @Test
    fun theSameVersionOrAFailedCheckClosesTheScreen() {
        // When the server reports the installed version, the check must finish without showing any
        // alert dialog.
        TestServer.use().setAppVersion("0.8.1", "0.8.1")
        assertTrue(check().isFinishing)
        assertNull(ShadowAlertDialog.getLatestAlertDialog())

        // Points the API at port 1 on localhost, so connecting fails. Resetting the registry
        // rebuilds the clients with that origin. finally restores both, even if the assertion
        // fails.
        System.setProperty("easyjapanese.apiOrigin", "http://localhost:1")
        app.network.ApiClients.registry.reset()
        try {
            assertTrue(check().isFinishing)
        } finally {
            TestServer.use()
            app.network.ApiClients.registry.reset()
        }
    }
}
