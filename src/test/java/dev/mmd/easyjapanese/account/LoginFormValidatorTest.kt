/*
 * Checks which state the login form validator returns for the two-argument form and the
 * three-argument form with a username: ok when every field passes, otherwise the state that names
 * a failing field.
 */
package dev.mmd.easyjapanese.account

import dev.mmd.easyjapanese.ui.login.LoginFormState
import dev.mmd.easyjapanese.ui.login.LoginFormValidator
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LoginFormValidatorTest {
    @Test
    fun theFirstFieldThatFailsGivesTheState() {
        assertEquals(LoginFormState.ok, LoginFormValidator.validate("a@mail.example", "secret"))
        assertEquals(LoginFormState.invalidEmail, LoginFormValidator.validate("a@", "secret"))
        // A password of a single space counts as invalid, so blank text is rejected as well as
        // empty text.
        assertEquals(LoginFormState.invalidPassword, LoginFormValidator.validate("a@mail.example", " "))
        assertEquals(LoginFormState.ok, LoginFormValidator.validate("a@mail.example", "ann", "secret"))
        // With every field bad, the email state comes back, so the email failure wins over the
        // others.
        assertEquals(LoginFormState.invalidEmail, LoginFormValidator.validate("mail.example", "", ""))
        assertEquals(LoginFormState.invalidUsername, LoginFormValidator.validate("a@mail.example", "", "secret"))
        assertEquals(LoginFormState.invalidPassword, LoginFormValidator.validate("a@mail.example", "ann", ""))
    }
}
