package dev.mmd.easyjapanese

import android.os.Looper
import android.view.View
import androidx.appcompat.app.AppCompatDelegate
import com.google.android.material.bottomnavigation.BottomNavigationView
import dev.mmd.easyjapanese.ui.main.MainActivity
import dev.mmd.easyjapanese.ui.settings.UpdateActivity
import news.list.NewsRootFragment
import org.junit.Assert.assertEquals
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
        TestServer.use()
    }

    @Test
    fun mainScreenShowsNewsFirstAndStartsTheVersionCheck() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode())
        val nav = activity.findViewById<BottomNavigationView>(R.id.bottomNavigationView)
        assertEquals(4, nav.menu.size())
        assertEquals(R.id.news, nav.selectedItemId)
        val news = activity.supportFragmentManager.findFragmentByTag("MainNavigation#${R.id.news}")
        assertTrue(news is NewsRootFragment)
        assertTrue(activity.findViewById<View>(R.id.ad_view).isShown)
        assertEquals(UpdateActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
    }
}
