/*
 * Profile screen showing the avatar, email and username that `ProfileViewModel` publishes, with a
 * confirmed sign-out. `onCreate` wires the observers once, and `onStart` asks the view model to
 * refresh every time the screen becomes visible. Signing out clears the app's own session, clears
 * Google's session if one is cached, then closes the screen.
 */
package dev.mmd.easyjapanese.ui.settings

import android.os.Bundle
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.viewModels
import androidx.appcompat.app.AlertDialog
import com.bumptech.glide.Glide
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import dev.mmd.easyjapanese.R
import dev.mmd.easyjapanese.ui.base.BaseActivity
import dev.mmd.easyjapanese.ui.settings.profile.ProfileViewModel
import lib.account.auth.AuthRepository

class ProfileActivity : BaseActivity() {

    private val viewModel by viewModels<ProfileViewModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_profile)

        val avatarImageView = findViewById<ImageView>(R.id.profile_avatar)

        avatarImageView.clipToOutline = true

        viewModel.avatar.observe(this, { avatar ->
            Glide.with(applicationContext)
                .load(avatar)
                .placeholder(R.drawable.user_avatar)
                .into(avatarImageView)
        })

        // The view is looked up again on each emission instead of being kept in a field.
        viewModel.email.observe(this, { email ->
            val emailText: TextView = findViewById(R.id.profile_email_value)
            emailText.text = email
        })

        viewModel.username.observe(this, { username ->
            val usernameText: TextView = findViewById(R.id.profile_username_value)
            usernameText.text = username
        })

        val signOutButton = findViewById<Button>(R.id.profile_sign_out)

        // Nothing is signed out until the user confirms the dialog; choosing no just closes it.
        signOutButton.setOnClickListener {
            // Set up the dialog
            AlertDialog.Builder(this)
                .setTitle(R.string.account_sign_out)
                .setMessage(R.string.account_sign_out_dialog)
                // Add action buttons
                .setPositiveButton(android.R.string.yes) { _, _ ->
                    AuthRepository.getInstance()?.signOut()
                    // Google sign-out runs only when Google has a cached account, so users signed
                    // in another way skip it.
                    val mGoogleSignInAccount = GoogleSignIn.getLastSignedInAccount(this)
                    if (mGoogleSignInAccount != null) {
                        val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).build()
                        val googleSignInClient = GoogleSignIn.getClient(this, gso)
                        googleSignInClient.signOut()
                    }
                    // The screen closes right after sign-out starts, without waiting for the
                    // Google task to finish.
                    finish()
                }
                .setNegativeButton(android.R.string.no, null)
                .show()
        }
    }

    /**
     * Because this runs on every start, returning from another screen reloads the profile values.
     */
    override fun onStart() {
        super.onStart()
        viewModel.getInfo()
    }
}
