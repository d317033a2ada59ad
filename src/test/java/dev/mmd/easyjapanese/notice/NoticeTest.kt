/*
 * Robolectric test of the notice tab against the test server. It switches MainActivity to the
 * notice tab and checks that a row shows the English entry of its notice's titles map. It then
 * follows that row's click into NoticeContentActivity and waits for the WebView there to receive
 * an HTML page.
 */
package dev.mmd.easyjapanese.notice

import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import dev.mmd.easyjapanese.R
import dev.mmd.easyjapanese.TestServer
import dev.mmd.easyjapanese.awaitUntil
import dev.mmd.easyjapanese.model.notice.Notice
import dev.mmd.easyjapanese.ui.main.MainActivity
import dev.mmd.easyjapanese.ui.notice.NoticeContentActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NoticeTest {
    @Before
    fun setUp() {
        TestServer.use()
    }

    @Test
    fun noticeTabListsTitlesInTheDeviceLanguageAndOpensTheContent() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<View>(R.id.notice).performClick()
        // Idling the main looper runs the queued tab switch, so the notice fragment exists for the
        // lookup below.
        shadowOf(Looper.getMainLooper()).idle()
        val fragment = main.supportFragmentManager.findFragmentByTag("MainNavigation#${R.id.notice}")!!
        val list = fragment.requireView().findViewById<RecyclerView>(R.id.notice_list)
        // Four rows are expected. Row 0 is the placeholder shown in NoticeRulesTest, so row 1 is
        // the first notice.
        awaitUntil { list.adapter!!.itemCount == 4 }
        list.measure(0, 0); list.layout(0, 0, 1080, 2000)
        val row = list.findViewHolderForAdapterPosition(1)!!.itemView
        // The row's tag carries its Notice, which lets the test compare against that notice's own
        // titles.
        val notice = row.tag as Notice
        // Robolectric runs in an English locale by default, which is why the "en" title is
        // expected.
        assertEquals(notice.titles["en"], row.findViewById<TextView>(R.id.notice_title).text.toString())

        row.performClick()
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(NoticeContentActivity::class.java.name, intent.component!!.className)
        // Robolectric records the started intent without launching it, so the test builds the
        // activity from that intent itself.
        val content = Robolectric.buildActivity(NoticeContentActivity::class.java, intent).setup().get()
        val web = content.findViewById<WebView>(R.id.notice_content_webview)
        // lastLoadDataWithBaseURL stays null until the page calls loadDataWithBaseURL, which
        // happens after the content arrives.
        awaitUntil { shadowOf(web).lastLoadDataWithBaseURL != null }
        assertTrue(shadowOf(web).lastLoadDataWithBaseURL.data.startsWith("<html><body><"))
    }
}
