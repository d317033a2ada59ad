/*
 * Pins rules of the news list, the furigana text view, the detail view model and the selection
 * sheets without opening screens. The list test feeds canned pages to the replace and append
 * callbacks, which share one repository. It then reads the repository's list and the page and
 * isReachEnd entries of its saved state. The furigana test turns a reading string and morphemes
 * into spans and checks which of them survive. Further tests check how the translation language
 * follows the device locale and which row each bottom sheet preselects.
 */
package dev.mmd.easyjapanese.news

import android.text.Spanned
import android.widget.TextView
import androidx.lifecycle.SavedStateHandle
import app.network.ApiClients
import app.newsdetail.viewmodel.NewsDetailViewModel
import app.newslist.viewmodel.NewsListAppendCallback
import app.newslist.viewmodel.NewsListReplaceCallback
import app.newslist.viewmodel.NewsListRepository
import app.ui.furigana.ColorSpan
import app.ui.furigana.FuriganaSpan
import app.ui.furigana.WordClickSpan
import android.os.LocaleList
import androidx.preference.PreferenceManager
import dev.mmd.easyjapanese.R
import dev.mmd.easyjapanese.furigana.FuriganaTextView
import dev.mmd.easyjapanese.model.newsdetail.Morpheme
import dev.mmd.easyjapanese.model.newsdetail.MorphemeType
import dev.mmd.easyjapanese.model.newslist.News
import dev.mmd.easyjapanese.model.newslist.NewsListApiResult
import dev.mmd.easyjapanese.model.newslist.NewsListResult
import dev.mmd.easyjapanese.ui.newsdetail.DictSourceSelectionBottomSheet
import dev.mmd.easyjapanese.ui.newsdetail.FontSizeBottomSheet
import dev.mmd.easyjapanese.ui.newsdetail.SpeedSelectionBottomSheet
import dev.mmd.easyjapanese.ui.newsdetail.TranslationLanguageSelectionBottomSheet
import java.io.IOException
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import retrofit2.Response

@RunWith(RobolectricTestRunner::class)
class NewsRulesTest {
    private val context get() = RuntimeEnvironment.getApplication()
    private val call get() = ApiClients.newsService.getNewsList("nhk", 20, 0, emptyMap())
    /**
     * Each page holds dummy news with ids n<n> over the range; the 20 matches the limit of the
     * call, so a page with fewer items counts as short.
     */
    private fun page(ids: IntRange, page: Int) = Response.success(
        NewsListApiResult(NewsListResult(ids.map { News.dummy.copy(id = "n$it") }, 20, page), 200, 0))

    @Test
    fun appendingSkipsShownIdsAndOnlyAShortOrEmptyPageEndsTheList() {
        val repository = NewsListRepository("nhk", SavedStateHandle())
        repository.isLoading.value = true
        // A full first page leaves isReachEnd false and turns the spinner off.
        NewsListReplaceCallback(repository).onResponse(call, page(1..20, 0))
        assertEquals(false, repository.savedState.get<Boolean>("isReachEnd"))
        assertFalse(repository.isLoading.value!!)

        // Ids 11 to 20 are already shown, so only 21 to 30 are appended, and the saved page
        // becomes 1.
        NewsListAppendCallback(repository).onResponse(call, page(11..30, 1))
        assertEquals((1..30).map { "n$it" }, repository.news.map { it.id })
        assertEquals(false, repository.savedState.get<Boolean>("isReachEnd"))
        assertEquals(1, repository.savedState.get<Int>("page"))

        // Five items is a short page, so isReachEnd turns true.
        NewsListAppendCallback(repository).onResponse(call, page(31..35, 2))
        assertEquals(true, repository.savedState.get<Boolean>("isReachEnd"))
        // The flag is cleared by hand to show that an empty page (1..0) also sets it, while the
        // list stays at 35.
        repository.savedState.set("isReachEnd", false)
        NewsListAppendCallback(repository).onResponse(call, page(1..0, 3))
        assertEquals(true, repository.savedState.get<Boolean>("isReachEnd"))
        assertEquals(35, repository.news.size)
    }

    @Test
    fun aFailedRequestClearsTheSpinner() {
        val repository = NewsListRepository("nhk", SavedStateHandle())
        repository.isLoading.value = true
        // A failure must still clear the loading state, so the spinner does not stay on.
        NewsListReplaceCallback(repository).onFailure(call, IOException("offline"))
        assertFalse(repository.isLoading.value!!)
    }

    private fun morpheme(type: MorphemeType, key: String, position: Int, length: Int) =
        Morpheme(type, key, position, length, "", "")

    @Test
    fun furiganaAndWordsBecomeSpansAndBadEntriesAreSkipped() {
        val view = FuriganaTextView(context, null)
        // Over the six-character text, 0,1,むかし and 2,1,ゆき are kept; x has too few fields, 9,1,bad
        // starts past the end and 3,1,は,extra has a field too many, so all three are skipped. Of
        // the morphemes, only the noun and the interjection get word and color spans; the particle
        // and the verb with an empty key get neither.
        view.setFuriganaText("昔の雪はまあ", "0,1,むかし|x|2,1,ゆき|9,1,bad|3,1,は,extra", listOf(
            morpheme(MorphemeType.NOUN, "雪", 2, 1),
            morpheme(MorphemeType.INTERJECTION, "まあ", 4, 2),
            morpheme(MorphemeType.PARTICLE, "の", 1, 1),
            morpheme(MorphemeType.VERB, "", 3, 1)))
        val text = view.text as Spanned
        val furigana = text.getSpans(0, text.length, FuriganaSpan::class.java)
        assertEquals(listOf("むかし" to 0, "ゆき" to 2), furigana.map { it.furigana to text.getSpanStart(it) })
        val words = text.getSpans(0, text.length, WordClickSpan::class.java)
        assertEquals(listOf("雪", "まあ"), words.map { it.keyword })
        val colors = text.getSpans(0, text.length, ColorSpan::class.java).map { it.color }
        assertEquals(listOf(context.getColor(R.color.blue), context.getColor(R.color.red)), colors)

        // Null morphemes give no word spans and leave no movement method set.
        view.setFuriganaText("昔", "0,1,むかし", null)
        assertTrue((view.text as Spanned).getSpans(0, 1, WordClickSpan::class.java).isEmpty())
        assertNull(view.movementMethod)

        // The defaults helper with an empty reading still adds the word span for the noun.
        FuriganaTextView.setFuriganaTextWithDefaults(view, "雪", "", listOf(morpheme(MorphemeType.NOUN, "雪", 0, 1)))
        assertEquals(1, (view.text as Spanned).getSpans(0, 1, WordClickSpan::class.java).size)
    }

    /**
     * commit writes before the view model is built, and putString with null removes the key, which
     * the tests use to mean no stored choice.
     */
    private fun model(translation: String?) = NewsDetailViewModel(
        PreferenceManager.getDefaultSharedPreferences(context).apply {
            edit().putString("TranslationLanguage", translation).commit()
        }, SavedStateHandle())

    @Test
    fun defaultTranslationFollowsTheDeviceLanguage() {
        // Traditional Chinese maps to zhT for translation but to plain zh for the system language;
        // simplified Chinese under the stored value default gives zh.
        LocaleList.setDefault(LocaleList.forLanguageTags("zh-Hant-TW"))
        assertEquals("zhT", model(null).resolveTranslationLanguage())
        assertEquals("zh", model(null).systemLanguage())
        LocaleList.setDefault(LocaleList.forLanguageTags("zh-Hans-CN"))
        assertEquals("zh", model("default").resolveTranslationLanguage())
        // A French locale falls back to en for translation and to ja for the system language,
        // while an explicitly stored zh wins over the locale.
        LocaleList.setDefault(LocaleList.forLanguageTags("fr-FR"))
        assertEquals("en", model(null).resolveTranslationLanguage())
        assertEquals("ja", model(null).systemLanguage())
        assertEquals("zh", model("zh").resolveTranslationLanguage())
        // The locale is set back to en-US so later tests do not inherit French.
        LocaleList.setDefault(LocaleList.forLanguageTags("en-US"))
    }

    @Test
    fun sheetsSelectTheGivenValueOrTheFirstRow() {
        // zhT selects row 3 while zht selects row 0, so the lookup tells case apart.
        assertEquals(3, TranslationLanguageSelectionBottomSheet(context, "zhT") {}.getInitialSelectedIndex())
        assertEquals(0, TranslationLanguageSelectionBottomSheet(context, "zht") {}.getInitialSelectedIndex())
        // Speed 1.0 is row 2, font size 2 is row 3 and the source set {zh} is row 1; speed 1.25,
        // size 5 and an empty set all select row 0.
        assertEquals(2, SpeedSelectionBottomSheet(context, 1.0f) {}.getInitialSelectedIndex())
        assertEquals(0, SpeedSelectionBottomSheet(context, 1.25f) {}.getInitialSelectedIndex())
        assertEquals(3, FontSizeBottomSheet(context, 2) {}.getInitialSelectedIndex())
        assertEquals(0, FontSizeBottomSheet(context, 5) {}.getInitialSelectedIndex())
        assertEquals(1, DictSourceSelectionBottomSheet(context, setOf("zh")) {}.getInitialSelectedIndex())
        assertEquals(0, DictSourceSelectionBottomSheet(context, emptySet()) {}.getInitialSelectedIndex())
    }
}
