/*
 * Hosts the bottom-navigation shell. Each tab id maps to one fragment, stored in the fragment
 * manager under a tag built from that id. The fragment is created on first use and is afterwards
 * attached or detached rather than replaced. The news tab is preloaded on first launch, and back
 * presses return to it before leaving the app. Reselecting a tab scrolls it to the top. A banner
 * ad is loaded in onCreate, and its pause, resume and destroy calls follow the activity's
 * lifecycle.
 */
package dev.mmd.easyjapanese.ui.main

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.View
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.initialization.InitializationStatus
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.behavior.HideBottomViewOnScrollBehavior
import com.google.android.material.bottomnavigation.BottomNavigationView
import dev.mmd.easyjapanese.ui.base.BaseActivity
import common.ScrollableView
import app.favorite.FavoriteListFragment
import news.list.NewsRootFragment
import app.notice.list.NoticeListFragment
import app.settings.ui.SettingsFragment
import app.network.MessageDialogManager
import dev.mmd.easyjapanese.R
import dev.mmd.easyjapanese.ui.settings.UpdateActivity

class MainActivity : BaseActivity() {
    private lateinit var navView: BottomNavigationView
    lateinit var appBarLayout: AppBarLayout

    private lateinit var adView: AdView

    /**
     * Forces the bottom bar back into view even if scrolling hid it. Both casts require navView to
     * have CoordinatorLayout params whose behavior is a HideBottomViewOnScrollBehavior, or a
     * ClassCastException is thrown.
     */
    fun showBottomNavigation() {
        val hideOnScrollBehavior =
            (navView.layoutParams as CoordinatorLayout.LayoutParams).behavior as HideBottomViewOnScrollBehavior<View>
        hideOnScrollBehavior.slideUp(navView)
    }

    /**
     * Drops the app bar's state-list animator and elevation, so a screen can set its own.
     */
    fun resetElevation() {
        appBarLayout.stateListAnimator = null
        appBarLayout.elevation = 0f
    }

    /**
     * Back from any other tab selects news, which runs the selection listener and swaps the
     * fragments. Only on the news tab does back fall through to the default handling.
     */
    override fun onBackPressed() {
        if (navView.selectedItemId != R.id.news) {
            navView.selectedItemId = R.id.news
        } else {
            super.onBackPressed()
        }
    }

    @SuppressLint("NewApi")
    @Suppress("DEPRECATION")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        // The initialization result is ignored, and the ad request is built and loaded right away.
        MobileAds.initialize(this, NoOpInitListener)

        adView = findViewById(R.id.ad_view)

        val adRequest = AdRequest.Builder().build()
        adView.loadAd(adRequest)

        if (savedInstanceState == null) {
            // If first time, pre-load news fragment
            val fragment = getOrCreateFragment(R.id.news)
            // getOrCreateFragment has already added the fragment with a synchronous commit, so
            // this attach runs only on a fresh start. After recreation, the fragment manager
            // restores the tagged fragments itself.
            supportFragmentManager.beginTransaction()
                .attach(fragment)
                .commit()
        }

        navView = findViewById(R.id.bottomNavigationView)

        navView.apply {
            setOnNavigationItemSelectedListener {
                // Returning false leaves the selection unchanged, because committing a transaction
                // after the state has been saved would throw IllegalStateException.
                if (supportFragmentManager.isStateSaved) {
                    false
                } else {
                    // If fragment doesn't exist, create & attach it. If fragment does exist, attach it
                    val fragment = getOrCreateFragment(it.itemId)
                    // navView.selectedItemId still holds the previous tab while this listener
                    // runs, so the old fragment is detached and the new one attached. For example,
                    // tapping settings while on news creates or finds the settings fragment and
                    // detaches the news fragment.
                    supportFragmentManager.beginTransaction()
                        .attach(fragment)
                        .detach(getOrCreateFragment(navView.selectedItemId))
                        .setReorderingAllowed(true)
                        .commit()
                    true
                }

            }
            // Reselection does not swap fragments. A tab whose fragment implements ScrollableView
            // scrolls to the top, and other tabs ignore the tap.
            setOnNavigationItemReselectedListener {
                val fragment = getOrCreateFragment(it.itemId)
                val scrollableView = fragment as? ScrollableView
                if (scrollableView != null) {
                    scrollableView.scrollToTop()
                }
            }
        }

        setSupportActionBar(findViewById(R.id.toolbar))
        appBarLayout = findViewById(R.id.toolbar_layout)

        // Refresh the options menu whenever the unique id changes
        MessageDialogManager.getInstance().uniqueId.observe(this, Observer { uniqueId: String ->
            invalidateOptionsMenu()
        })

        // Only a first launch starts the version check, so a recreation, such as rotation, does
        // not stack another update screen.
        if (savedInstanceState == null) {
            val intent = Intent(this, UpdateActivity::class.java)
            startActivity(intent)
        }
    }

    private object NoOpInitListener: OnInitializationCompleteListener {
        override fun onInitializationComplete(status: InitializationStatus) {
        }
    }

    /**
     * The menu is rebuilt each time invalidateOptionsMenu runs, which the uniqueId observer
     * triggers. Returning true shows the menu.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.main_menu, menu)
        return true
    }

    override fun onDestroy() {
        super.onDestroy()
        adView.destroy()
    }

    override fun onPause() {
        super.onPause()
        adView.pause()
    }

    override fun onResume() {
        super.onResume()
        adView.resume()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
    }

    /**
     * Finds the tab's fragment by a tag of "MainNavigation#" followed by the item id. If none
     * exists, it builds one, using a blank Fragment for unknown ids. It adds the new fragment with
     * commitNow, so a later lookup in the same listener call finds it. A newly added fragment
     * starts attached, and callers detach the previous tab themselves.
     */
    private fun getOrCreateFragment(id: Int): Fragment {
        val tag = "MainNavigation#$id"
        val fragment = supportFragmentManager.findFragmentByTag(tag)
        if (fragment != null) {
            return fragment
        }
        val newFragment = when (id) {
            R.id.news -> NewsRootFragment()
            R.id.notice -> NoticeListFragment()
            R.id.favorite -> FavoriteListFragment()
            R.id.settings -> SettingsFragment()
            else -> Fragment()
        }
        supportFragmentManager.beginTransaction()
            .add(R.id.nav_host_fragment, newFragment, tag)
            .commitNow()
        return newFragment
    }

    companion object {
        private val TAG = MainActivity::class.java.simpleName
    }
}
