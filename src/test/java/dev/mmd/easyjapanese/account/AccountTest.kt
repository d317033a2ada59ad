/*
 * Exercises the account screens against the account service, driving the forms the way a user
 * would and reading results from toasts, dialogs and navigation. Before each test the shared
 * AuthRepository is signed out, because its state carries over between tests. The account helper
 * registers users whose nickname is the part of the mail before '@'. It confirms a user by calling
 * resendConfirmationEmail, which is also how signInAs confirms its account. Helpers idle the main
 * looper after each click so replies are handled before the asserts.
 */
package dev.mmd.easyjapanese.account

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.navigation.fragment.NavHostFragment
import com.google.android.gms.auth.api.signin.GoogleSignIn
import dev.mmd.easyjapanese.R
import dev.mmd.easyjapanese.signInAs
import dev.mmd.easyjapanese.ui.login.LoginActivity
import dev.mmd.easyjapanese.ui.settings.ProfileActivity
import lib.account.auth.AuthRepository
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class AccountTest {
    /**
     * A getter, so every use asks getInstance again instead of keeping one instance.
     */
    private val auth get() = AuthRepository.getInstance()!!
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun signOut() {
        // Clears any session left by an earlier test.
        auth.signOut()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun account(mail: String, verified: Boolean) {
        auth.register(mail, "secret", mail.substringBefore('@'), {}, {})
        if (verified) auth.resendConfirmationEmail(mail, {}, {})
        idle()
    }

    private fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)
    /**
     * Idles after the click so the request's reply is handled before the caller checks the result.
     */
    private fun Activity.click(id: Int) = findViewById<Button>(id).performClick().also { idle() }
    private fun Activity.logIn(mail: String, password: String) {
        type(R.id.email, mail)
        type(R.id.password, password)
        click(R.id.loginBtn)
    }
    /**
     * Reads the current destination from the nav controller of the login host fragment.
     */
    private fun LoginActivity.destination() =
        (supportFragmentManager.findFragmentById(R.id.login_nav_host) as NavHostFragment).navController.currentDestination!!.id

    private fun toast() = ShadowToast.getTextOfLatestToast()

    @Test
    fun signInFollowsTheFormAndReportsEachError() {
        account("reader@mail.example", verified = true)
        account("new@mail.example", verified = false)
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        // With empty fields the login button starts disabled.
        assertFalse(activity.findViewById<Button>(R.id.loginBtn).isEnabled)

        // The address is well formed but never registered, so the service rejects it.
        activity.logIn("nobody@mail.example", "secret")
        assertEquals(app.getString(R.string.login_error_mail_not_exists), toast())

        activity.logIn("reader@mail.example", "wrong")
        assertEquals(app.getString(R.string.login_error_invalid_password), toast())

        // An account that was never confirmed gets a dialog instead of a toast.
        activity.logIn("new@mail.example", "secret")
        val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        assertEquals(app.getString(R.string.login_error_mail_not_verified), shadowOf(dialog).message)
        // The neutral button opens the resend-confirmation form.
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick()
        idle()
        assertEquals(R.id.resendEmailFragment, activity.destination())

        // Back leaves the resend form and returns to the login form.
        activity.onBackPressed()
        idle()
        activity.logIn("reader@mail.example", "secret")
        assertEquals(AuthRepository.State.signin, auth.authState.value)
        // A successful sign-in closes the login activity.
        assertTrue(activity.isFinishing)
    }

    @Test
    fun googleSignInPassesTheIdTokenToTheAccountService() {
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        activity.click(R.id.googleLoginBtn)
        val request = shadowOf(activity).nextStartedActivityForResult
        // Answers the Google sign-in request with an intent whose "idToken" extra carries the
        // token.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK,
            Intent().putExtra("idToken", "learner@gmail.example"))
        idle()
        assertEquals(AuthRepository.State.signin, auth.authState.value)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun registerReportsATakenMailThenReturnsToLoginWithTheMail() {
        account("taken@mail.example", verified = false)
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        // On the login screen this id opens the register form.
        activity.click(R.id.registerBtn)
        assertEquals(R.id.registerFragment, activity.destination())

        activity.type(R.id.email, "taken@mail.example")
        activity.type(R.id.userName, "someone")
        activity.type(R.id.password, "secret")
        // On the register form the same id submits the form.
        activity.click(R.id.registerBtn)
        assertEquals(app.getString(R.string.login_error_mail_already_registered), toast())

        activity.type(R.id.email, "fresh@mail.example")
        // The new mail is free, but "taken" is the nickname given to the earlier account.
        activity.type(R.id.userName, "taken")
        activity.click(R.id.registerBtn)
        assertEquals(app.getString(R.string.login_error_username_exist), toast())

        activity.type(R.id.userName, "fresh")
        activity.click(R.id.registerBtn)
        // After a successful registration a dialog shows and the app is back at login with the new
        // mail filled in.
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        assertEquals(R.id.loginFragment, activity.destination())
        assertEquals("fresh@mail.example", activity.findViewById<EditText>(R.id.email).text.toString())
    }

    @Test
    fun resetPasswordAndResendConfirmationSendForAKnownMailOnly() {
        account("forgot@mail.example", verified = true)
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        // Opens the reset-password form, whose send button starts disabled for the empty field.
        activity.click(R.id.resetPasswordBtn)
        assertFalse(activity.findViewById<Button>(R.id.sendBtn).isEnabled)
        // A well-formed but unknown mail enables the button and gets the mail-not-exists error.
        activity.type(R.id.emailText, "unknown@mail.example")
        activity.click(R.id.sendBtn)
        assertEquals(app.getString(R.string.login_error_mail_not_exists), toast())
        activity.type(R.id.emailText, "forgot@mail.example")
        activity.click(R.id.sendBtn)
        // Success returns to login with the mail copied into its field.
        assertEquals(app.getString(R.string.send_reset_password_email_success), toast())
        assertEquals(R.id.loginFragment, activity.destination())
        assertEquals("forgot@mail.example", activity.findViewById<EditText>(R.id.email).text.toString())

        activity.click(R.id.resendEmailBtn)
        activity.type(R.id.emailText, "forgot@mail.example")
        activity.click(R.id.sendBtn)
        // A confirmed account gets an error, and the form stays open.
        assertEquals(app.getString(R.string.login_error_mail_already_verified), toast())
        assertEquals(R.id.resendEmailFragment, activity.destination())
    }

    @Test
    fun profileShowsTheUserAndSignsOutAfterAsking() {
        // signInAs registers the nickname "profile" from the mail, which is the value checked
        // below.
        signInAs("profile@mail.example")
        // Also signs in with Google, so the test can check that signing out clears that account
        // too.
        GoogleSignIn.getSignedInAccountFromIntent(Intent().putExtra("idToken", "google-token"))
        idle()
        val activity = Robolectric.buildActivity(ProfileActivity::class.java).setup().get()
        idle()
        assertEquals("profile@mail.example", activity.findViewById<TextView>(R.id.profile_email_value).text.toString())
        assertEquals("profile", activity.findViewById<TextView>(R.id.profile_username_value).text.toString())

        // Signing out first asks in a dialog, and its positive button confirms.
        activity.click(R.id.profile_sign_out)
        (ShadowAlertDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog)
            .getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals(AuthRepository.State.notSignin, auth.authState.value)
        // Signing out also clears the last Google account.
        assertNull(GoogleSignIn.getLastSignedInAccount(activity))
        assertTrue(activity.isFinishing)
    }
}
