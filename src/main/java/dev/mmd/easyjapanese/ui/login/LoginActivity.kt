package dev.mmd.easyjapanese.ui.login

import android.os.Bundle
import dev.mmd.easyjapanese.R
import dev.mmd.easyjapanese.ui.base.BaseActivity

/**
 * Hosts the account screens (sign in, register, reset password, resend confirmation) through the
 * login navigation graph, which starts at sign-in.
 */
class LoginActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout holds the navigation host, which shows sign-in first.
        setContentView(R.layout.activity_login)
    }
}
