/*
 * Checks the app's startup behavior under Robolectric. The main screen must open on the news tab
 * with the ad visible and launch the version check once. The application must apply the saved
 * night mode and set the account server. Tab switching must swap fragments by their tags, back
 * must return to news, and reselecting news must scroll its list to the top. Each test first
 * points the API at the test server.
 */
package dev.mmd.easyjapanese

import android.os.Looper
import android.view.View
import androidx.appcompat.app.AppCompatDelegate
import com.google.android.material.bottomnavigation.BottomNavigationView
import dev.mmd.easyjapanese.ui.main.MainActivity
import dev.mmd.easyjapanese.ui.settings.UpdateActivity
import news.list.NewsRootFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.favorite.FavoriteListFragment
import app.notice.list.NoticeListFragment
import app.settings.ui.SettingsFragment
import androidx.preference.PreferenceManager
import java.time.Duration
import lib.account.auth.AuthRepository
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertFalse
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LaunchTest {
    @Before
    fun setUp() {
        // Runs before every test, so each activity built here sends its requests to the test
        // server.
        TestServer.use()
    }

    @Test
    fun mainScreenShowsNewsFirstAndStartsTheVersionCheck() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = controller.get()
        // Lets posted work and replies run before the screen state is checked.
        shadowOf(Looper.getMainLooper()).idle()
        // Asserts that, with no saved preference, the app starts in day mode.
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode())
        val nav = activity.findViewById<BottomNavigationView>(R.id.bottomNavigationView)
        assertEquals(4, nav.menu.size())
        assertEquals(R.id.news, nav.selectedItemId)
        // Tab fragments are found by the tag "MainNavigation#" followed by the menu item id.
        val news = activity.supportFragmentManager.findFragmentByTag("MainNavigation#${R.id.news}")
        assertTrue(news is NewsRootFragment)
        assertTrue(activity.findViewById<View>(R.id.ad_view).isShown)
        // The first creation starts UpdateActivity.
        assertEquals(UpdateActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
        // Asserts that a recreated activity does not start UpdateActivity again.
        assertNull(shadowOf(controller.recreate().get()).nextStartedActivity)
    }

    @Test
    fun theApplicationAppliesTheSavedNightModeAndConfiguresTheAccountService() {
        val app = RuntimeEnvironment.getApplication() as MyApplication
        // commit writes synchronously, so the preference is stored before onCreate reads it.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("NightMode", true).commit()
        // Calls onCreate again so the application setup rereads the preference.
        app.onCreate()
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())
        assertEquals("https://gateway.example/pluto/", AuthRepository.server)
        // The default night mode is process-wide, so it is put back for the tests that follow.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
    }

    @Test
    fun tabsAttachTheirFragmentsBackReturnsToNewsAndReselectScrollsUp() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val nav = activity.findViewById<BottomNavigationView>(R.id.bottomNavigationView)
        // Each selected tab must show its own fragment attached while the news fragment is
        // detached.
        for ((id, type) in listOf(R.id.notice to NoticeListFragment::class.java, R.id.favorite to FavoriteListFragment::class.java,
                R.id.settings to SettingsFragment::class.java)) {
            nav.selectedItemId = id
            shadowOf(Looper.getMainLooper()).idle()
            val fragment = activity.supportFragmentManager.findFragmentByTag("MainNavigation#$id")!!
            assertTrue(type.isInstance(fragment) && !fragment.isDetached)
            assertTrue(activity.supportFragmentManager.findFragmentByTag("MainNavigation#${R.id.news}")!!.isDetached)
        }
        // Back from another tab returns to news instead of closing the activity.
        activity.onBackPressed()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(R.id.news, nav.selectedItemId)
        assertFalse(activity.isFinishing)

        val list = activity.findViewById<RecyclerView>(R.id.news_list)
        // More than 20 rows gives the list room to scroll position 18 into view without showing
        // row 0.
        awaitUntil { list.adapter!!.itemCount > 20 }
        list.scrollToPosition(18)
        shadowOf(Looper.getMainLooper()).idle()
        // Proves the list is scrolled away from the top before the reselect.
        assertTrue((list.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition() > 0)
        nav.selectedItemId = R.id.news
        // Runs the looper over 3 seconds of simulated time so the scroll to the top can finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertEquals(0, (list.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition())
    }
}
