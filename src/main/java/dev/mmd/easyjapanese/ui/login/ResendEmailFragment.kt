/*
 * Fills in the resend-confirmation hooks of EmailFormFragment: the description text, the request
 * sent through AuthRepository, and how errors and success are shown. On success it shows a toast
 * and navigates to the login screen, passing the entered email under DefaultEmail so that screen
 * can prefill it.
 */
package dev.mmd.easyjapanese.ui.login

import android.os.Bundle
import android.widget.Toast
import androidx.navigation.fragment.findNavController
import dev.mmd.easyjapanese.R
import lib.account.auth.AuthError
import lib.account.auth.AuthRepository

class ResendEmailFragment : EmailFormFragment() {
    override fun getDescription(): String = getString(R.string.description_resend_confirmation_email)
    override fun sendRequest(email: String, onSuccess: () -> Unit, onFailure: (AuthError) -> Unit) {
        AuthRepository.getInstance()?.resendConfirmationEmail(email, onSuccess, onFailure)
    }

    override fun showError(error: AuthError) {
        val message = when (error) {
            // Already verified and unknown address have their own messages; any other error shows
            // the generic text.
            AuthError.mailAlreadyVerified -> R.string.login_error_mail_already_verified
            AuthError.mailNotExists -> R.string.login_error_mail_not_exists
            else -> R.string.login_error_unknown
        }
        Toast.makeText(context?.applicationContext, message, Toast.LENGTH_LONG).show()
    }

    override fun navigateBack() {
        findNavController().popBackStack()
    }

    override fun showSuccess() {
        Toast.makeText(
            context?.applicationContext,
            R.string.resend_confirmation_email_success,
            Toast.LENGTH_LONG
        ).show()
        // emailText belongs to the base class, and its current text becomes the default email on
        // the login screen.
        findNavController().navigate(
            R.id.action_resendEmailFragment_to_loginFragment,
            Bundle().apply { putString("DefaultEmail", emailText.text.toString()) }
        )
    }
}
