package dev.mmd.easyjapanese.ui.login

/**
 * Result of validating a sign-in or sign-up form; only ok lets the form be sent.
 */
enum class LoginFormState {
    /**
     * Renaming a value changes its name() string, so these names matter.
     */
    ok,
    invalidEmail,
    invalidUsername,
    invalidPassword
}
