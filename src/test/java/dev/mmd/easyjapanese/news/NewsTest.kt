/*
 * Robolectric tests that drive the news screens end to end against the test server that
 * TestServer.use() installs before each test. Each test builds a real activity and waits with
 * awaitUntil for data that loads asynchronously. It then acts on views and checks the ViewModel's
 * paragraphs, the default shared preferences and the ExoPlayer behind the player bar. openArticle
 * opens NewsDetailActivity for the first item of a source. model() reads the activity-scoped
 * NewsDetailViewModel. openSheet finds the bottom sheet that the detail fragment has open.
 */
package dev.mmd.easyjapanese.news

import android.content.Intent
import android.widget.ImageButton
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.RuntimeEnvironment
import app.newsdetail.viewmodel.NewsDetailViewModel
import com.google.android.exoplayer2.ui.PlayerControlView
import dev.mmd.easyjapanese.R
import dev.mmd.easyjapanese.TestServer
import dev.mmd.easyjapanese.awaitUntil
import dev.mmd.easyjapanese.firstNews
import dev.mmd.easyjapanese.furigana.FuriganaTextView
import dev.mmd.easyjapanese.ui.main.MainActivity
import dev.mmd.easyjapanese.ui.newsdetail.NewsDetailActivity
import androidx.lifecycle.ViewModelProvider
import news.list.NewsListFragment
import news.list.NewsRootFragment
import android.content.ClipboardManager
import android.text.Spanned
import android.view.View
import androidx.appcompat.widget.Toolbar
import app.newsdetail.NewsDetailFragment
import app.ui.furigana.WordClickSpan
import dev.mmd.easyjapanese.ui.component.MyBottomSheet
import dev.mmd.easyjapanese.ui.newsdetail.DictPopup
import app.newsdetail.NewsDetailAdapter
import dev.mmd.easyjapanese.ui.newsdetail.DictSourceSelectionBottomSheet
import dev.mmd.easyjapanese.ui.newsdetail.FontSizeBottomSheet
import dev.mmd.easyjapanese.ui.newsdetail.SpeedSelectionBottomSheet
import dev.mmd.easyjapanese.ui.newsdetail.TranslationLanguageSelectionBottomSheet
import java.lang.ref.WeakReference
import org.robolectric.util.ReflectionHelpers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NewsTest {
    @Before
    fun setUp() {
        TestServer.use()
    }

    /**
     * setup() runs the activity through create, start and resume and returns it. Its content still
     * arrives later, so callers must wait before reading the list or the model.
     */
    private fun openArticle(source: String): NewsDetailActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), NewsDetailActivity::class.java)
            .putExtra("news", firstNews(source))
        return Robolectric.buildActivity(NewsDetailActivity::class.java, intent).setup().get()
    }

    /**
     * ViewModelProvider(this) returns the activity's existing NewsDetailViewModel on each call, so
     * repeated calls inside awaitUntil see the live state rather than a fresh model.
     */
    private fun NewsDetailActivity.model() = ViewModelProvider(this).get(NewsDetailViewModel::class.java)

    @Test
    fun newsTabLoadsPagesUntilAShortPageAndATapOpensTheArticle() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The tags follow two patterns: "MainNavigation#<menu id>" for the tab fragment, and
        // FragmentPagerAdapter's "android:switcher:<pager id>:<position>" for a pager page.
        // Position 0 is the first tab, which the test treats as the NHK list.
        val root = activity.supportFragmentManager.findFragmentByTag("MainNavigation#${R.id.news}") as NewsRootFragment
        val nhk = root.childFragmentManager.findFragmentByTag("android:switcher:${R.id.view_pager}:0") as NewsListFragment
        val list = nhk.requireView().findViewById<RecyclerView>(R.id.news_list)
        // The counts 21 and 26 come from the data the test server returns for this list, so
        // changing that data changes both numbers.
        awaitUntil { list.adapter!!.itemCount == 21 }

        // Scrolling 100 000 pixels down reaches the bottom of the list, and the next page is
        // expected to load. awaitUntil then waits for the count to reach 26.
        list.scrollBy(0, 100_000)
        awaitUntil { list.adapter!!.itemCount == 26 }
        // The second scroll reaches the bottom again after the new rows were added. This lays out
        // row 25; findViewHolderForAdapterPosition returns null for rows that are not laid out.
        list.scrollBy(0, 100_000)

        // Row 25 is the last of the 26 rows. Robolectric records the started intent instead of
        // launching it, and the tapped item must travel as the "news" extra with id "nhk-025".
        list.findViewHolderForAdapterPosition(25)!!.itemView.performClick()
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(NewsDetailActivity::class.java.name, started.component!!.className)
        assertEquals("nhk-025", started.getParcelableExtra<dev.mmd.easyjapanese.model.newslist.News>("news")!!.id)
    }

    @Test
    fun articleShowsTitleParagraphsAndTranslationFromTheServer() {
        val activity = openArticle("story")
        val list = activity.findViewById<RecyclerView>(R.id.article_text_list)
        // There are two waits: first for the paragraphs to reach the model, then for the adapter
        // to show them plus two more rows. After that the list has caught up with the model.
        awaitUntil { !activity.model().paragraphs.value.isNullOrEmpty() }
        awaitUntil { list.adapter!!.itemCount == activity.model().paragraphs.value!!.size + 2 }
        // An explicit measure and a layout at 1080 by 4000 pixels bind the first rows, so the
        // view-holder lookup below does not return null.
        list.measure(0, 0); list.layout(0, 0, 1080, 4000)
        // Adapter position 1 holds paragraphs[0], as the next assertion checks. The two extra rows
        // counted above are not paragraphs.
        val paragraph = list.findViewHolderForAdapterPosition(1)!!.itemView
        val text = paragraph.findViewById<FuriganaTextView>(R.id.detail_paragraph).text
        assertEquals(activity.model().paragraphs.value!![0].paragraph, text.toString())
        val translation = paragraph.findViewById<android.widget.TextView>(R.id.detail_translation).text
        assertTrue(translation.isNotEmpty())
    }

    @Test
    fun playerBarTogglesAreSavedAndTheVoiceIsLoaded() {
        val activity = openArticle("story")
        val controls = activity.findViewById<PlayerControlView>(R.id.player_control_view)
        val player = controls.player!!
        assertTrue(player.currentMediaItem!!.playbackProperties!!.uri.toString().endsWith("/media/story-001.mp3"))

        // The test passes only if a single click on each toggle stores IsFuriganaShow as false and
        // IsRepeat as true. The repeat toggle must also switch the player to REPEAT_MODE_ALL.
        activity.findViewById<ImageButton>(R.id.furigana_button).performClick()
        activity.findViewById<ImageButton>(R.id.repeat_button).performClick()
        val prefs = PreferenceManager.getDefaultSharedPreferences(activity)
        assertFalse(prefs.getBoolean("IsFuriganaShow", true))
        assertTrue(prefs.getBoolean("IsRepeat", false))
        assertEquals(com.google.android.exoplayer2.Player.REPEAT_MODE_ALL, player.repeatMode)

        activity.findViewById<ImageButton>(R.id.speed_button).performClick()
        // The sheet's onItemSelected is called directly instead of tapping a row. Choosing item 5
        // must store 1.5 under VoiceSpeed and apply it to the player's playback speed.
        val sheet = openSheet(activity) as SpeedSelectionBottomSheet
        sheet.onItemSelected(sheet.getItems()[5], 5)
        assertEquals(1.5f, prefs.getFloat("VoiceSpeed", 1f))
        assertEquals(1.5f, player.playbackParameters.speed)
    }

    @Test
    fun translationSheetSavesTheChoiceReloadsTheArticleAndReopensAfterRecreation() {
        // Unlike openArticle, this keeps the controller, so the activity can be recreated later in
        // the test.
        val controller = Robolectric.buildActivity(NewsDetailActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), NewsDetailActivity::class.java).putExtra("news", firstNews("story"))).setup()
        var activity = controller.get()
        // Before any choice is made in this test, the first paragraph's translation is expected in
        // "en".
        awaitUntil { activity.model().paragraphs.value?.get(0)?.language == "en" }
        activity.findViewById<Toolbar>(R.id.detail_toolbar).menu.performIdentifierAction(R.id.menuTranslationLanguage, 0)
        assertTrue(openSheet(activity) is TranslationLanguageSelectionBottomSheet)
        // Asking for the text-size sheet while the translation sheet is open must leave the
        // translation sheet in place, as the following assertion checks.
        activity.findViewById<Toolbar>(R.id.detail_toolbar).menu.performIdentifierAction(R.id.menuTextSize, 0)
        assertTrue(openSheet(activity) is TranslationLanguageSelectionBottomSheet)

        // recreate() destroys and rebuilds the activity as a configuration change does. The
        // translation sheet must still be showing in the new instance.
        activity = controller.recreate().get()
        val sheet = openSheet(activity) as TranslationLanguageSelectionBottomSheet
        assertTrue(sheet.isShowing)
        // Choosing item 2 must store "zh" under TranslationLanguage and reload the paragraphs in
        // that language.
        sheet.onItemSelected(sheet.getItems()[2], 2)
        assertEquals("zh", PreferenceManager.getDefaultSharedPreferences(activity).getString("TranslationLanguage", null))
        awaitUntil { activity.model().paragraphs.value?.get(0)?.language == "zh" }

        // The sheet is dismissed first because, as shown above, another sheet does not open while
        // one is showing.
        sheet.dismiss(false)
        val toolbar = activity.findViewById<Toolbar>(R.id.detail_toolbar)
        toolbar.menu.performIdentifierAction(R.id.menuTextSize, 0)
        val sizes = openSheet(activity) as FontSizeBottomSheet
        // Font-size item 3 must be stored as 2 in FontSize and reach the adapter's fontSize, which
        // is checked at the end.
        sizes.onItemSelected(sizes.getItems()[3], 3)
        sizes.dismiss(false)
        toolbar.menu.performIdentifierAction(R.id.menuDictSource, 0)
        val sources = openSheet(activity) as DictSourceSelectionBottomSheet
        // Dictionary-source item 1 must store the set {"zh"} under DictSource.
        sources.onItemSelected(sources.getItems()[1], 1)
        val prefs = PreferenceManager.getDefaultSharedPreferences(activity)
        assertEquals(2, prefs.getInt("FontSize", 0))
        assertEquals(setOf("zh"), prefs.getStringSet("DictSource", null))
        assertEquals(2, (activity.findViewById<RecyclerView>(R.id.article_text_list).adapter as NewsDetailAdapter).fontSize)
    }

    /**
     * Reads the private field currentBottomSheet of the first NewsDetailFragment through
     * reflection. It returns null when the field or its weak reference is empty. first throws if
     * no such fragment is attached, and renaming the field breaks this lookup only at run time.
     */
    private fun openSheet(activity: NewsDetailActivity): MyBottomSheet? {
        val fragment = activity.supportFragmentManager.fragments.first { it is NewsDetailFragment }
        return ReflectionHelpers.getField<WeakReference<MyBottomSheet>?>(fragment, "currentBottomSheet")?.get()
    }

    @Test
    fun tappingAColoredWordLooksItUpAndCopiesIt() {
        val activity = openArticle("story")
        val list = activity.findViewById<RecyclerView>(R.id.article_text_list)
        awaitUntil { list.adapter!!.itemCount > 2 }
        list.measure(0, 0); list.layout(0, 0, 1080, 4000)
        val textView = list.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<FuriganaTextView>(R.id.detail_paragraph)
        // Collects every WordClickSpan over the whole paragraph and keeps the one whose keyword is
        // 雪. Calling onClick directly skips touch handling, and first throws if the paragraph has
        // no such span.
        val spans = (textView.text as Spanned).getSpans(0, textView.text.length, WordClickSpan::class.java)
        val word = spans.first { it.keyword == "雪" }
        word.onClick(textView)

        // The activity keeps the dictionary popup behind a weak reference, and both !! checks fail
        // the test if no popup was created.
        val popup = activity.popupWindow!!.get()!!
        assertTrue(popup.isShowing)
        // The popup shows at once, but its main view turns visible only later, so the test waits
        // for it.
        awaitUntil { popup.mainView.visibility == View.VISIBLE }
        val adapter = popup.viewPager.adapter as DictPopup.WordPagerAdapter
        assertEquals("雪", adapter.getPageTitle(0))
        // The copy button must put the looked-up word, the same text as page 0's title, on the
        // system clipboard.
        popup.copyButton.performClick()
        val clipboard = activity.getSystemService(ClipboardManager::class.java)
        assertEquals("雪", clipboard.primaryClip!!.getItemAt(0).text.toString())
    }
}
