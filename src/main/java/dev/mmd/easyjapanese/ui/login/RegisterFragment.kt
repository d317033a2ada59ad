/*
 * A registration screen with three text fields. Every edit runs all three fields through
 * LoginFormValidator, and the resulting LoginFormState turns the register button on only when it
 * is ok. Tapping the button, or pressing Done on the password field, calls register. register
 * checks the state again, locks the form and passes the input to AuthRepository together with the
 * onSuccess and onFailure callbacks. On success a dialog appears and the screen moves to login
 * with the mail prefilled under DefaultEmail; on failure the form unlocks and a toast explains the
 * error.
 */
package dev.mmd.easyjapanese.ui.login

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.navigation.findNavController
import dev.mmd.easyjapanese.R
import app.ui.watcher.TextWatcherAdapter
import lib.account.auth.AuthError
import lib.account.auth.AuthRepository
import kotlin.properties.Delegates

class RegisterFragment : Fragment() {
    private lateinit var mailText: EditText
    private lateinit var usernameText: EditText
    private lateinit var passwordText: EditText
    private lateinit var registerBtn: Button
    private lateinit var loginBtn: Button
    private lateinit var loading: ProgressBar

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.fragment_register, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        mailText = view.findViewById(R.id.email)
        usernameText = view.findViewById(R.id.userName)
        passwordText = view.findViewById(R.id.password)

        // Each watcher rebuilds state from all three fields, so editing any one field revalidates
        // the whole form, and the observable state then switches registerBtn.
        mailText.addTextChangedListener(TextWatcherAdapter {
            state = LoginFormValidator.validate(
                mailText.text.toString(),
                usernameText.text.toString(),
                passwordText.text.toString()
            )
        })
        // Focus starts on the mail field, and the soft keyboard is requested only if the focus
        // request succeeded.
        if (mailText.requestFocus()) {
            (requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).showSoftInput(
                mailText,
                InputMethodManager.SHOW_IMPLICIT
            )
        }
        usernameText.addTextChangedListener(TextWatcherAdapter {
            state = LoginFormValidator.validate(
                mailText.text.toString(),
                usernameText.text.toString(),
                passwordText.text.toString()
            )
        })
        passwordText.addTextChangedListener(TextWatcherAdapter {
            state = LoginFormValidator.validate(
                mailText.text.toString(),
                usernameText.text.toString(),
                passwordText.text.toString()
            )
        })
        // Done on the password field submits the same way as the button, even though the button
        // may be disabled, which is why register checks state itself.
        passwordText.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                register(
                    mailText.text.toString(),
                    usernameText.text.toString(),
                    passwordText.text.toString()
                )
            }
            // Returning false leaves the action unconsumed, so the IME still runs its default
            // handling after the submit.
            false
        }
        registerBtn = view.findViewById(R.id.registerBtn)
        // Starts disabled to match the initial state invalidEmail, because the observable callback
        // runs only on later assignments.
        registerBtn.isEnabled = false
        registerBtn.setOnClickListener {
            register(
                mailText.text.toString(),
                usernameText.text.toString(),
                passwordText.text.toString()
            )
        }

        loginBtn = view.findViewById(R.id.loginBtn)
        loginBtn.setOnClickListener { it.findNavController().popBackStack() }

        loading = view.findViewById(R.id.loading)
    }

    // true disables the inputs and shows the progress bar
    private fun setLoading(isLoading: Boolean) {
        registerBtn.isEnabled = !isLoading
        loginBtn.isEnabled = !isLoading
        mailText.isEnabled = !isLoading
        usernameText.isEnabled = !isLoading
        passwordText.isEnabled = !isLoading
        loading.visibility = if (isLoading) View.VISIBLE else View.GONE
    }

    /**
     * Delegates.observable runs the callback on every assignment, even when the value is
     * unchanged, so the button always follows the latest validation result.
     */
    private var state: LoginFormState by Delegates.observable(LoginFormState.invalidEmail) { _, _, value ->
        when (value) {
            LoginFormState.ok -> registerBtn.isEnabled = true
            else -> registerBtn.isEnabled = false
        }
    }

    /**
     * The context check skips all UI work if the fragment is no longer attached when the auth
     * result arrives.
     */
    private val onSuccess: () -> Unit = {
        if (context != null) {
            setLoading(false)
            val mail = mailText.text.toString()
            val dialog = AlertDialog.Builder(requireContext())
                .setTitle(R.string.sign_up_success)
                .setMessage(getString(R.string.sign_up_success_message, mail))
                .setPositiveButton(android.R.string.ok, null)
                .create()
            dialog.show()
            // Optional calls skip navigation when the view is already gone. The entered mail is
            // passed under DefaultEmail for the login screen.
            view?.findNavController()?.navigate(
                R.id.action_registerFragment_to_loginFragment,
                Bundle().apply { putString("DefaultEmail", mail) }
            )
        }
    }

    private val onFailure: (AuthError) -> Unit = { error ->
        if (context != null) {
            // Only the two known conflicts, an existing mail and an existing username, get their
            // own messages; every other AuthError uses the unknown-error text.
            val message = when (error) {
                AuthError.mailAlreadyRegistered -> R.string.login_error_mail_already_registered
                AuthError.usernameExist -> R.string.login_error_username_exist
                else -> R.string.login_error_unknown
            }
            setLoading(false)
            Toast.makeText(context?.applicationContext, message, Toast.LENGTH_LONG).show()
        }
    }

    private fun register(
        mail: String,
        username: String,
        password: String
    ) {
        // Invalid input is ignored silently. The form is locked before the request so it cannot be
        // sent again while waiting. Note that the repository call takes password before username,
        // the reverse of this method's parameter order.
        if (state == LoginFormState.ok) {
            setLoading(true)
            AuthRepository.getInstance()?.register(
                mail,
                password,
                username,
                onSuccess,
                onFailure
            )
        }
    }
}
