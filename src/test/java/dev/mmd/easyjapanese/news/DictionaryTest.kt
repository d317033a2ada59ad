/*
 * Tests the dictionary popup of the article screen. setUp opens a story article against the test
 * server. lookUp mimics a word tap, waits until the popup shows either its content or its network
 * error, and builds the first page view from the pager adapter. The tests cover how a word's
 * title, readings and explanations are formatted, and reporting a word or an explanation. They
 * also cover speaking the reading through text to speech with and without Japanese available, and
 * the error view shown when the server cannot be reached.
 */
package dev.mmd.easyjapanese.news

import android.content.Intent
import android.speech.tts.TextToSpeech
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import app.network.ApiClients
import dev.mmd.easyjapanese.R
import dev.mmd.easyjapanese.TestServer
import dev.mmd.easyjapanese.awaitUntil
import dev.mmd.easyjapanese.firstNews
import dev.mmd.easyjapanese.model.dictionary.ExplanationData
import dev.mmd.easyjapanese.model.dictionary.SurfaceData
import dev.mmd.easyjapanese.model.dictionary.SurfaceType
import dev.mmd.easyjapanese.model.dictionary.WordData
import dev.mmd.easyjapanese.ui.newsdetail.DictPopup
import dev.mmd.easyjapanese.ui.newsdetail.NewsDetailActivity
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowTextToSpeech
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class DictionaryTest {
    private lateinit var activity: NewsDetailActivity

    @Before
    fun setUp() {
        TestServer.use()
        val intent = Intent(RuntimeEnvironment.getApplication(), NewsDetailActivity::class.java)
            .putExtra("news", firstNews("story"))
        activity = Robolectric.buildActivity(NewsDetailActivity::class.java, intent).setup().get()
    }

    /** Looks the word up as a tap on it does, and returns the popup's first page once it shows. */
    private fun lookUp(writing: String, reading: String): Pair<DictPopup, View> {
        activity.onWordTapped(writing, reading)
        val popup = activity.popupWindow!!.get()!!
        awaitUntil { popup.mainView.visibility == View.VISIBLE || popup.errorNetworkView.visibility == View.VISIBLE }
        // With no adapter the popup is showing its error view, so that view is returned in place
        // of a page.
        val adapter = popup.viewPager.adapter ?: return popup to popup.errorNetworkView
        // instantiateItem builds page 0 in a throwaway container, so its buttons can be clicked.
        return popup to adapter.instantiateItem(FrameLayout(activity), 0) as View
    }

    /**
     * Explanation ids are the texts' indexes, and the part of speech is always noun.
     */
    private fun word(pronunciation: String, surfaces: List<SurfaceData>, vararg texts: String) =
        WordData(1, pronunciation, "noun", surfaces, texts.mapIndexed { i, text -> ExplanationData(i.toLong(), "ja", text) })

    @Test
    fun pagesShowWritingsReadingsAndExplanations() {
        // Only the formatting methods are used, so the popup gets empty lambdas and the adapter
        // gets no words.
        val adapter = DictPopup(activity, {}, {}, {}).WordPagerAdapter("かく", emptyList())
        val written = word("かく", listOf(SurfaceData(SurfaceType.WRITING, "書く"), SurfaceData(SurfaceType.WRITING, "描く"),
            SurfaceData(SurfaceType.OTHER_PRONUNCIATION, "えがく"), SurfaceData(SurfaceType.OTHER_PRONUNCIATION, "")),
            "to write\\nby hand", "to draw")
        // Writings are joined with ・; the main pronunciation is followed by each other
        // pronunciation, each in 〔〕, and the empty one is dropped.
        assertEquals("書く・描く", adapter.titleText(written))
        assertEquals("〔かく〕〔えがく〕", adapter.pronunciationText(written))
        // A literal backslash-n in an explanation becomes a line break, and separate explanations
        // are divided by a blank line.
        assertEquals("to write\nby hand\n\nto draw", adapter.explanationText(written))
        val kana = word("", emptyList())
        assertEquals("", adapter.titleText(kana))
        assertEquals("", adapter.pronunciationText(kana))
        // With no words the adapter still reports one page, titled with the looked-up text.
        assertEquals(1, adapter.count)
        assertEquals("かく", adapter.getPageTitle(0))
    }

    @Test
    fun anUnknownWordGetsTheEmptyPageWhoseLinkReportsIt() {
        val (popup, page) = lookUp("未知語", "みちご")
        assertEquals("未知語", popup.viewPager.adapter!!.getPageTitle(0))
        // Nothing was found, so the copy button is disabled, while the report link on the empty
        // page still reaches the server.
        assertEquals(false, popup.copyButton.isEnabled)
        page.findViewById<View>(R.id.reportBtn).performClick()
        awaitUntil { ShadowToast.getTextOfLatestToast() == activity.getString(R.string.report_succeed) }
    }

    @Test
    fun anExplanationIsReportedAndThePronunciationSpoken() {
        val (_, page) = lookUp("雪", "ゆき")
        page.findViewById<View>(R.id.reportBtn).performClick()
        awaitUntil { ShadowToast.getTextOfLatestToast() == activity.getString(R.string.report_succeed) }

        // Japanese is made available before the tap, and the spoken text is the reading as
        // displayed, brackets included.
        ShadowTextToSpeech.addLanguageAvailability(Locale.JAPAN)
        page.findViewById<TextView>(R.id.pronunciation).performClick()
        val tts = ShadowTextToSpeech.getLastTextToSpeechInstance()
        // The shadow's init listener is invoked by hand to finish engine setup.
        shadowOf(tts).onInitListener.onInit(TextToSpeech.SUCCESS)
        assertEquals("〔ゆき〕", shadowOf(tts).lastSpokenText)
    }

    @Test
    fun speechWithoutJapaneseSaysSo() {
        val (_, page) = lookUp("雪", "ゆき")
        // No language is made available here, so even a successful init ends in the
        // unsupported-language toast.
        page.findViewById<TextView>(R.id.pronunciation).performClick()
        val tts = ShadowTextToSpeech.getLastTextToSpeechInstance()
        shadowOf(tts).onInitListener.onInit(TextToSpeech.SUCCESS)
        assertEquals(activity.getString(R.string.tts_language_not_supported), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aFailedSearchShowsTheNetworkError() {
        // Port 1 on localhost makes requests fail; the registry is reset so the clients pick up
        // the new origin, and the finally block restores both for later tests.
        System.setProperty("easyjapanese.apiOrigin", "http://localhost:1")
        ApiClients.registry.reset()
        try {
            val (popup, _) = lookUp("雪", "ゆき")
            assertEquals(View.VISIBLE, popup.errorNetworkView.visibility)
        } finally {
            TestServer.use()
            ApiClients.registry.reset()
        }
    }
}
