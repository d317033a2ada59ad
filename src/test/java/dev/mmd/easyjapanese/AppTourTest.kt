/*
 * Walks through the app under Robolectric and saves a PNG of each screen it stops at. The test
 * points the app at the test server, opens the main screen and waits for news. It then selects the
 * notice, favorite and settings tabs in turn. Finally it opens the first story in the article
 * screen. snap idles the main looper before drawing, so each picture includes work posted before
 * it.
 */
package dev.mmd.easyjapanese

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import dev.mmd.easyjapanese.ui.main.MainActivity
import dev.mmd.easyjapanese.ui.newsdetail.NewsDetailActivity
import java.io.File
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The start command of the README: the app from its manifest against the stand-in server, through
 * the four tabs and into an article, with a PNG of each screen in target/screens.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class AppTourTest {
    /**
     * Draws the whole window into a bitmap. At the configured 360x640dp and xhdpi (density 2) that
     * is 720x1280 pixels.
     */
    private fun snap(activity: Activity, name: String) {
        shadowOf(Looper.getMainLooper()).idle()
        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // The system property screenshot.dir overrides the target/screens folder.
        val out = File(System.getProperty("screenshot.dir", "target/screens"), "$name.png")
        out.parentFile!!.mkdirs()
        out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        // Fails if nothing was written, for instance when compress produced no bytes.
        assertTrue(out.length() > 0)
    }

    @Test
    fun tourOfTheApp() {
        TestServer.use()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val news = main.findViewById<RecyclerView>(R.id.news_list)
        // Replies arrive on the main looper, so the test keeps idling it until the list holds more
        // than one row.
        awaitUntil { news.adapter!!.itemCount > 1 }
        snap(main, "1-news")
        val nav = main.findViewById<BottomNavigationView>(R.id.bottomNavigationView)
        for ((id, name) in listOf(R.id.notice to "2-notice", R.id.favorite to "3-favorite", R.id.settings to "4-settings")) {
            nav.selectedItemId = id
            // Only the notice tab is awaited, because it waits for its own list. Favorite and
            // settings are captured right after selection.
            if (id == R.id.notice) awaitUntil { main.findViewById<RecyclerView>(R.id.notice_list).adapter!!.itemCount > 1 }
            snap(main, name)
        }

        val intent = Intent(main, NewsDetailActivity::class.java).putExtra("news", firstNews("story"))
        val article = Robolectric.buildActivity(NewsDetailActivity::class.java, intent).setup().get()
        // A NewsDetailAdapter with no paragraphs reports 2 rows, so more than 2 means at least one
        // paragraph is present.
        awaitUntil { article.findViewById<RecyclerView>(R.id.article_text_list).adapter!!.itemCount > 2 }
        snap(article, "5-article")
    }
}
