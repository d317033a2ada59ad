/*
 * Builds the settings screen once its view exists, provided the host is a MainActivity. It sets up
 * the app bar, then wires each control to a helper from this package. The account panel follows
 * the auth-state LiveData through AccountStateObserver, and the two switches are seeded from
 * stored values before their listeners attach. Three rows open links via LinkClickListener, the
 * version row opens the store listing, and the new-version label follows the message LiveData
 * through VersionVisibilityObserver.
 */
package app.settings.ui

import android.animation.ObjectAnimator
import android.animation.StateListAnimator
import android.content.ActivityNotFoundException
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.core.net.toUri
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleRegistry
import androidx.preference.PreferenceManager
import app.speech.AppConfig
import app.network.MessageDialogManager
import dev.mmd.easyjapanese.R
import dev.mmd.easyjapanese.ui.main.MainActivity
import dev.mmd.easyjapanese.ui.settings.AccountPanel
import dev.mmd.easyjapanese.ui.settings.UpdateActivity
import common.ScreenHelpers
import lib.account.auth.AuthRepository

class SettingsFragment : Fragment() {
    private val lifecycle = LifecycleRegistry(this)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_settings, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        (activity as? MainActivity)?.let { activity ->

        activity.supportActionBar?.title = activity.getString(R.string.bottom_menu_settings)

        // Only on a fresh creation is the app bar expanded without animation and the bottom
        // navigation shown; after recreation these calls are skipped.
        if (savedInstanceState == null) {
            activity.appBarLayout.setExpanded(true, false)
            activity.showBottomNavigation()
        }

        // An empty state array matches every state, so this single animator always targets an
        // elevation of 4 dp converted to pixels.
        val stateList = StateListAnimator().apply {
            addState(intArrayOf(), ObjectAnimator.ofFloat(view, "elevation", ScreenHelpers.dpToPx(4)))
        }
        activity.appBarLayout.stateListAnimator = stateList

        //Account
        val accountPanel = view.findViewById<AccountPanel>(R.id.settings_account_info)
        // If AuthRepository.getInstance() returns null, nothing is observed and the panel keeps its
        // inflated state.
        AuthRepository.getInstance()?.authState?.observe(activity, AccountStateObserver(accountPanel))

        val pref = PreferenceManager.getDefaultSharedPreferences(context)

        view.findViewById<SwitchCompat>(R.id.settings_night_mode_switch).apply {
            // The switch is checked before the listener is attached, so seeding it from
            // preferences does not trigger NightModeListener.
            isChecked = pref.getBoolean("NightMode", false)
            setOnCheckedChangeListener(NightModeListener(pref))
        }
        (view.findViewById<SwitchCompat>(R.id.settings_cdn_switch)).apply {
            isChecked = AppConfig.globalSpeedUp
            // SpeedUpListener is a single object, so the same instance serves this switch on every
            // view creation.
            setOnCheckedChangeListener(SpeedUpListener)
        }

        view.findViewById<View>(R.id.settings_suggest).setOnClickListener(
            LinkClickListener(0, activity)
        )

        view.findViewById<View>(R.id.settings_privacy).setOnClickListener(
            LinkClickListener(1, activity)
        )

        view.findViewById<View>(R.id.settings_clause).setOnClickListener(
            LinkClickListener(2, activity)
        )

        // Tries the market: scheme first. If no app handles it, the same details page opens as a
        // Play Store web URL, and nothing happens when the context is null.
        view.findViewById<View>(R.id.settings_version).setOnClickListener {
            context?.let { context ->
                context.packageName?.let { packageName ->
                    try {
                        Intent(Intent.ACTION_VIEW, "market://details?id=$packageName".toUri()).apply {
                            flags = Intent.FLAG_ACTIVITY_NEW_TASK
                            activity.applicationContext.startActivity(this)
                        }
                    } catch (tr: ActivityNotFoundException) {
                        Intent(
                            Intent.ACTION_VIEW,
                            "https://play.google.com/store/apps/details?id=$packageName".toUri()
                        ).apply {
                            flags = Intent.FLAG_ACTIVITY_NEW_TASK
                            activity.applicationContext.startActivity(this)
                        }
                    }
                }
            }
        }

        // Fills the version label from the settings_version string with UpdateActivity.VERSION as
        // its argument.
        view.findViewById<TextView>(R.id.settings_version_number).text = activity.applicationContext.getString(
            R.string.settings_version, UpdateActivity.VERSION
        )

        view.findViewById<TextView>(R.id.settings_new_version_number).apply {
            MessageDialogManager.getInstance().getMessages().observe(activity, VersionVisibilityObserver(this))
        }
    }
    }
}
