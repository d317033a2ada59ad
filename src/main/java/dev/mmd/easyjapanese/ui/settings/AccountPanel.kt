/*
 * Settings panel that shows the user's nickname and avatar and routes taps on the name. Whoever
 * hosts the panel sets `state` and calls `bindAccount`. `onFinishInflate` must have run first,
 * since it fills the view fields that `bindAccount` writes to.
 */
package dev.mmd.easyjapanese.ui.settings

import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import dev.mmd.easyjapanese.R
import dev.mmd.easyjapanese.ui.login.LoginActivity
import lib.account.auth.AuthRepository
import lib.account.auth.UserInfo

class AccountPanel(context: Context, attrs: AttributeSet?): FrameLayout(context, attrs) {

    /**
     * Starts as loading and is only changed from outside. Only `notSignin` sends a tap to login,
     * so taps while loading or in any other state open the profile.
     */
    var state: AuthRepository.State? = AuthRepository.State.loading

    private lateinit var nameText: TextView
    private lateinit var avatarImageView: ImageView

    fun bindAccount(userInfo: UserInfo?) {
        // A null user shows the sign-in label, and Glide gets a null source, so the placeholder
        // avatar appears.
        val nickname = userInfo?.nickname ?: context.getString(R.string.settings_sign_in)
        nameText.text = nickname

        Glide.with(context)
            .load(userInfo?.avatar)
            .placeholder(R.drawable.user_avatar)
            .into(avatarImageView)
    }

    /**
     * The child views exist only once inflation finishes. Calling `bindAccount` before this
     * throws, because the lateinit fields are still unset.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()

        nameText = findViewById(R.id.userName)
        avatarImageView = findViewById(R.id.avatar)

        // Lets the avatar be cut to the outline its background defines, for example a circle.
        avatarImageView.clipToOutline = true

        nameText.setOnClickListener {
            if (state == AuthRepository.State.notSignin) {
                val intent = Intent(context, LoginActivity::class.java)
                context.startActivity(intent)
            } else {
                val intent = Intent(context, ProfileActivity::class.java)
                context.startActivity(intent)
            }
        }
    }
}
