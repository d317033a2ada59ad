/*
 * Fills in the password-reset hooks of EmailFormFragment: the description, the reset-email request
 * through AuthRepository, and the error and success feedback. On success it shows a toast and
 * moves to the login screen, passing the entered email as DefaultEmail so it is already filled in
 * there.
 */
package dev.mmd.easyjapanese.ui.login

import android.os.Bundle
import android.widget.Toast
import androidx.navigation.fragment.findNavController
import dev.mmd.easyjapanese.R
import lib.account.auth.AuthError
import lib.account.auth.AuthRepository

class ResetPasswordFragment : EmailFormFragment() {
    override fun getDescription(): String =
        getString(R.string.description_reset_password)

    override fun sendRequest(email: String, onSuccess: () -> Unit, onFailure: (AuthError) -> Unit) {
        AuthRepository.getInstance()?.sendResetPasswordEmail(email, onSuccess, onFailure)
    }

    override fun showError(error: AuthError) {
        // Only mailNotExists gets a specific message; every other AuthError falls back to the
        // generic unknown-error text.
        Toast.makeText(
            context?.applicationContext,
            if (error == AuthError.mailNotExists) R.string.login_error_mail_not_exists else R.string.login_error_unknown,
            Toast.LENGTH_LONG
        ).show()
    }

    override fun navigateBack() {
        findNavController().popBackStack()
    }

    override fun showSuccess() {
        Toast.makeText(
            context?.applicationContext,
            R.string.send_reset_password_email_success,
            Toast.LENGTH_LONG
        ).show()
        // The email comes from the base class's emailText at the moment of success.
        findNavController().navigate(
            R.id.action_resetPasswordFragment_to_loginFragment,
            Bundle().apply { putString("DefaultEmail", emailText.text.toString()) }
        )
    }
}
