package dev.mmd.easyjapanese.ui.login

import android.content.DialogInterface
import androidx.navigation.fragment.NavHostFragment
import dev.mmd.easyjapanese.R

/**
 * The "resend" button of the mail-not-verified dialog: opens the resend-confirmation form.
 */
class ResendEmailListener(private val fragment: LoginFragment) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        // The dialog can outlive the fragment, and finding its nav controller would then fail, so
        // the tap is ignored.
        if (fragment.isAdded) {
            NavHostFragment.findNavController(fragment).navigate(R.id.resendEmailFragment)
        }
    }
}
