/*
 * Runs a login screen that signs a user in either with an email and password or with a Google ID
 * token, both passed to AuthRepository along with the same success and error callbacks. Text edits
 * recompute a validation state whose observer switches the login button on or off. Both sign-in
 * paths call setLoading(true) to lock the form and spinner, and each outcome path calls
 * setLoading(false) to release it. On success the hosting activity is finished; on failure a toast
 * or dialog explains the error.
 */
package dev.mmd.easyjapanese.ui.login

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.navigation.Navigation

import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException

import lib.account.auth.AuthError
import lib.account.auth.AuthRepository

import kotlin.properties.Delegates

import dev.mmd.easyjapanese.R
import app.ui.watcher.TextWatcherAdapter

class LoginFragment : Fragment() {
    companion object {
        /**
         * Tag used only for the warning logged when Google sign-in fails.
         */
        private val logTag = LoginFragment::class.java.simpleName

        private fun login(fragment: LoginFragment, email: String, password: String) {
            // The keyboard Done action reaches here without the button, so this check keeps an
            // unvalidated form from being submitted by that route.
            if (fragment.state == LoginFormState.ok) {
                fragment.setLoading(true)
                // If getInstance() returns null, no request is sent and no callback runs.
                AuthRepository.getInstance()?.signIn(
                    email,
                    password,
                    fragment.onLoginSuccess,
                    fragment.onLoginError,
                )
            }
        }

        private fun startGoogleSignIn(fragment: LoginFragment) {
            fragment.setLoading(true)

            // Sign out a previously signed-in Google account before starting a new sign-in.
            if (GoogleSignIn.getLastSignedInAccount(fragment.requireContext())?.idToken != null) {
                fragment.googleClient.signOut()
            }

            // Request code 0 is the value onActivityResult checks to recognise the Google result.
            fragment.startActivityForResult(fragment.googleClient.signInIntent, 0)
        }
    }

    private lateinit var mailText: EditText
    private lateinit var passwordText: EditText
    private lateinit var loginBtn: Button
    private lateinit var loginWithGoogleBtn: Button
    private lateinit var registerBtn: Button
    private lateinit var resetPasswordBtn: Button
    private lateinit var resendEmailBtn: Button
    private lateinit var loading: ProgressBar

    private var state by Delegates.observable(LoginFormState.invalidEmail) { _, _, newState ->
        loginBtn.isEnabled = when (newState) {
            LoginFormState.ok -> true
            else -> false
        }
    }

    private lateinit var googleClient: GoogleSignInClient

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.fragment_login, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        mailText = view.findViewById(R.id.email)
        passwordText = view.findViewById(R.id.password)
        // When a DefaultEmail argument is given, the email is pre-filled and focus plus the soft
        // keyboard go to the password field instead.
        val defaultEmail = arguments?.getString("DefaultEmail")

        if (defaultEmail != null) {
            mailText.setText(defaultEmail)
        } else if (mailText.requestFocus()) {
            (requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).showSoftInput(mailText, InputMethodManager.SHOW_IMPLICIT)
        }

        // Each watcher re-validates both fields together, so editing either one updates the state
        // from the current contents of both.
        mailText.addTextChangedListener(TextWatcherAdapter {
            state = LoginFormValidator.validate(mailText.text.toString(), passwordText.text.toString())
        })

        passwordText.addTextChangedListener(TextWatcherAdapter {
            state = LoginFormValidator.validate(mailText.text.toString(), passwordText.text.toString())
        })

        if (defaultEmail != null && passwordText.requestFocus()) {
            (requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).showSoftInput(passwordText, InputMethodManager.SHOW_IMPLICIT)
        }

        // Returning false leaves the event unconsumed, so the editor still runs its own handling
        // for the action.
        passwordText.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                login(this, mailText.text.toString(), passwordText.text.toString())
            }

            false
        }

        loginBtn = view.findViewById(R.id.loginBtn)
        loginBtn.isEnabled = false

        loginBtn.setOnClickListener {
            login(this, mailText.text.toString(), passwordText.text.toString())
        }

        loginWithGoogleBtn = view.findViewById(R.id.googleLoginBtn)
        loginWithGoogleBtn.setOnClickListener {
            startGoogleSignIn(this)
        }

        registerBtn = view.findViewById(R.id.registerBtn)
        registerBtn.setOnClickListener(Navigation.createNavigateOnClickListener(R.id.registerFragment, null))

        resetPasswordBtn = view.findViewById(R.id.resetPasswordBtn)
        resetPasswordBtn.setOnClickListener(Navigation.createNavigateOnClickListener(R.id.resetPasswordFragment, null))

        resendEmailBtn = view.findViewById(R.id.resendEmailBtn)
        resendEmailBtn.setOnClickListener(Navigation.createNavigateOnClickListener(R.id.resendEmailFragment, null))

        loading = view.findViewById(R.id.loading)
    }

    private fun setLoading(isLoading: Boolean) {
        registerBtn.isEnabled = !isLoading
        // Ending a load does not simply re-enable login: the button comes back only if the form is
        // still valid, matching the rule kept by the state observer.
        loginBtn.isEnabled = !isLoading && state == LoginFormState.ok
        loginWithGoogleBtn.isEnabled = !isLoading
        resetPasswordBtn.isEnabled = !isLoading
        resendEmailBtn.isEnabled = !isLoading
        mailText.isEnabled = !isLoading
        passwordText.isEnabled = !isLoading

        loading.visibility = if (isLoading) View.VISIBLE else View.GONE
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        val options = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestIdToken("YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com")
            .build()
        // googleClient is first assigned here, and startGoogleSignIn reads it, so the Google
        // button works only once this method has run.
        googleClient = GoogleSignIn.getClient(requireActivity(), options)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == 0) {
            val task = GoogleSignIn.getSignedInAccountFromIntent(data)

            try {
                // getResult throws ApiException when the sign-in intent reports failure, which
                // sends control to the catch block below.
                val idToken = task.getResult(ApiException::class.java)?.idToken

                if (idToken != null) {
                    // Returning here leaves the form locked; the loading state is released later
                    // by onLoginSuccess or onLoginError.
                    AuthRepository.getInstance()?.signIn(idToken, onLoginSuccess, onLoginError)
                    return
                }

                // A signed-in account without an ID token is reported as an unknown error.
                Toast.makeText(context?.applicationContext, R.string.login_error_unknown, Toast.LENGTH_LONG).show()
                setLoading(false)
            } catch (ex: ApiException) {
                Log.w(logTag, "signInResult:failed code=${ex.statusCode}")
                Toast.makeText(context?.applicationContext, R.string.login_error_unknown, Toast.LENGTH_LONG).show()
                setLoading(false)
            }
        }
    }

    /**
     * Callbacks may arrive after the fragment is detached; with no context the UI work is skipped.
     */
    private val onLoginSuccess: () -> Unit = {
        if (context != null) {
            setLoading(false)
            Toast.makeText(context?.applicationContext, R.string.login_success, Toast.LENGTH_LONG).show()
            // Finishing the activity closes the login screen once sign-in succeeds.
            activity?.finish()
        }
    }

    private val onLoginError: (AuthError) -> Unit = {
        if (context != null) {
            // An unverified address gets a dialog with a neutral resend button instead of a toast,
            // so the user can act on it directly.
            if (it == AuthError.mailIsNotVerified) {
                AlertDialog.Builder(context)
                    .setTitle(R.string.login_failed)
                    .setMessage(R.string.login_error_mail_not_verified)
                    .setPositiveButton(android.R.string.ok, null)
                    .setNeutralButton(R.string.action_resend_email, ResendEmailListener(this))
                    .show()
                setLoading(false)
            } else {
                // Other errors map to a message: unknown address, wrong password, or the generic
                // unknown-error text for every remaining AuthError value.
                val message = when (it) {
                    AuthError.mailNotExists -> R.string.login_error_mail_not_exists
                    AuthError.invalidPassword -> R.string.login_error_invalid_password
                    else -> R.string.login_error_unknown
                }
                setLoading(false)
                Toast.makeText(context?.applicationContext, message, Toast.LENGTH_LONG).show()
            }
        }
    }
}
