/*
 * Base for single-field mail forms inside the login screens. Subclasses give the description text,
 * run the request, and decide what success, failure and going back look like. onViewCreated wires
 * the field and buttons. send checks the address, locks the form, and hands callbacks to
 * sendRequest. Each callback unlocks the form before showing its result.
 */
package dev.mmd.easyjapanese.ui.login

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.ui.watcher.TextWatcherAdapter
import dev.mmd.easyjapanese.R
import lib.account.auth.AuthError

/**
 * A form that sends one request for a mail address, such as a password reset. The send button is
 * enabled only for a valid mail, and the form is locked while the request runs.
 */
abstract class EmailFormFragment : Fragment() {
    /**
     * Protected so subclasses can read or fill the mail field. The field is set only in
     * onViewCreated.
     */
    protected lateinit var emailText: EditText
    private lateinit var sendBtn: Button
    private lateinit var backBtn: Button
    private lateinit var loading: ProgressBar

    abstract fun getDescription(): String
    /**
     * The form stays locked until sendRequest calls one of the two callbacks.
     */
    abstract fun sendRequest(email: String, onSuccess: () -> Unit, onFailure: (AuthError) -> Unit)
    abstract fun showSuccess()
    abstract fun showError(error: AuthError)
    abstract fun navigateBack()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_email_form, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<TextView>(R.id.description).text = getDescription()
        emailText = view.findViewById(R.id.emailText)
        sendBtn = view.findViewById(R.id.sendBtn)
        backBtn = view.findViewById(R.id.backBtn)
        loading = view.findViewById(R.id.loading)

        // Sets the button state for text already in the field, since the watcher reacts only to
        // later changes.
        sendBtn.isEnabled = LoginFormValidator.isValidEmail(emailText.text.toString())
        emailText.addTextChangedListener(TextWatcherAdapter {
            sendBtn.isEnabled = LoginFormValidator.isValidEmail(it)
        })
        emailText.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) send()
            // Returning false leaves the keyboard's own handling of the action in place.
            false
        }
        sendBtn.setOnClickListener { send() }
        backBtn.setOnClickListener { navigateBack() }
    }

    private fun send() {
        val mail = emailText.text.toString()
        // Checked again here because the keyboard's done action reaches send without going through
        // the disabled button.
        if (!LoginFormValidator.isValidEmail(mail)) return
        setLoading(true)
        // Replies may arrive after the view is gone; then nothing is touched.
        sendRequest(mail, {
            // view is null once the fragment's view is destroyed, which also means the lateinit
            // views belong to a gone layout.
            if (view != null) {
                setLoading(false)
                showSuccess()
            }
        }, { error ->
            if (view != null) {
                setLoading(false)
                showError(error)
            }
        })
    }

    private fun setLoading(isLoading: Boolean) {
        emailText.isEnabled = !isLoading
        // When unlocking, the button comes back only if the mail in the field is still valid.
        sendBtn.isEnabled = !isLoading && LoginFormValidator.isValidEmail(emailText.text.toString())
        backBtn.isEnabled = !isLoading
        loading.visibility = if (isLoading) View.VISIBLE else View.GONE
    }
}
