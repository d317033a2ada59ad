package dev.mmd.easyjapanese.ui.login

import android.util.Patterns

/**
 * Checks the account forms: the mail must look like a mail address, and the user name and password
 * must be filled in. The first field that fails gives the state.
 */
object LoginFormValidator {

    /**
     * matches() needs the whole string to fit, so spaces around the address make it invalid.
     */
    fun isValidEmail(mail: String): Boolean = Patterns.EMAIL_ADDRESS.matcher(mail).matches()

    fun validate(mail: String, password: String): LoginFormState = when {
        !isValidEmail(mail) -> LoginFormState.invalidEmail
        password.isBlank() -> LoginFormState.invalidPassword
        else -> LoginFormState.ok
    }

    /**
     * The sign-up check ends in the sign-in check, so fields fail in the order mail, name,
     * password.
     */
    fun validate(mail: String, username: String, password: String): LoginFormState = when {
        !isValidEmail(mail) -> LoginFormState.invalidEmail
        username.isBlank() -> LoginFormState.invalidUsername
        else -> validate(mail, password)
    }
}
