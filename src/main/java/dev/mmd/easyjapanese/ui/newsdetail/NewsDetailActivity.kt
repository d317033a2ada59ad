/*
 * Shows one news article: onCreate puts the "news" intent extra into the shared view model, starts
 * a detail load and seeds the favorite flag only when the view model has none yet, adds the detail
 * fragment once, and shows each unhandled view-model message as a long toast. Tapping a word opens
 * a dictionary popup, starts a dictionary search through ApiClients and fills the popup from the
 * resulting LiveData. The popup is kept only through the weak popupWindow field, which the next
 * tap checks. Speaking, reporting a word and reporting an explanation are passed to the popup as
 * callbacks. Sign-in changes re-query or clear the favorite state.
 */
package dev.mmd.easyjapanese.ui.newsdetail

import android.os.Bundle
import android.speech.tts.TextToSpeech
import android.view.View
import android.widget.Toast
import androidx.activity.viewModels
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.preference.PreferenceManager
import app.network.ApiClients
import app.speech.TtsInitListener
import app.speech.TtsManager
import dev.mmd.easyjapanese.ui.base.BaseActivity
import dev.mmd.easyjapanese.ui.newsdetail.WordActionHandler
import app.newsdetail.NewsDetailFragment
import app.main.core.ui.detail.WordCopyListener
import app.newsdetail.viewmodel.DictionarySearchCallback
import app.newsdetail.viewmodel.FavoriteStateAction
import app.newsdetail.viewmodel.NewsDetailViewModel
import app.newsdetail.viewmodel.NewsDetailViewModelFactory
import app.newsdetail.viewmodel.ReportExplanationCallback
import app.newsdetail.viewmodel.ReportWordCallback
import dev.mmd.easyjapanese.R
import dev.mmd.easyjapanese.model.dictionary.DictionarySearchResult
import dev.mmd.easyjapanese.model.newslist.News
import java.lang.ref.WeakReference
import lib.account.auth.AuthRepository

/**
 * An activity representing a single News detail screen.
 *
 * It hosts [NewsDetailFragment] and shows the dictionary popup for tapped words.
 */
class NewsDetailActivity : BaseActivity(), WordActionHandler {

    /**
     * The factory lambda runs only when viewModel is first read; it builds the factory from the
     * default shared preferences and this activity.
     */
    private val viewModel: NewsDetailViewModel by viewModels {
        val prefs = PreferenceManager.getDefaultSharedPreferences(this)
        NewsDetailViewModelFactory(prefs, this)
    }

    /**
     * Lazy, so the manager is created on the first spoken word; onDestroy reads it, so it is
     * created there at the latest.
     */
    private val ttsHelper: TtsManager by lazy { TtsManager(this) }

    override fun onWordTapped(morpheme: String, reading: String) {
        // A tap that arrives after destruction is ignored, because a popup cannot be shown without
        // a live window.
        if (isDestroyed) {
            return
        }
        // If the previous popup window is still shown, keep it and return; otherwise dismiss it.
        popupWindow?.get()?.let {
            if (it.isShowing()) {
                return
            }
            it.dismiss(false)
        }
        val popup = DictPopup(this, { text ->
            val tts = ttsHelper
            // The speaking flag drops a second speak request while one is running.
            if (!tts.speaking) {
                tts.speaking = true
                // If the weakly held engine is still alive, it is reused. Otherwise a new
                // TextToSpeech is built and the text goes to TtsInitListener. The new engine is
                // kept only through a WeakReference.
                val speech = tts.speech?.get()
                if (speech != null) {
                    tts.speak(speech, text)
                } else {
                    tts.speech = WeakReference(TextToSpeech(tts.context, TtsInitListener(tts, text)))
                }
            }
        }, { content ->
            ApiClients.newsService.reportWord(content).enqueue(ReportWordCallback(viewModel.messageHolder))
        }, { wordId: Long ->
            ApiClients.newsService.reportExplanation(wordId).enqueue(ReportExplanationCallback(viewModel.messageHolder))
        }).apply {
            showPopupWindow()
        }
        val popupRef = WeakReference(popup)
        // Uses the first configured dictionary source; for example, sources ["en", "zh"] give
        // "en". A null or empty list falls back to systemLanguage().
        val language = viewModel.dictSources.value?.takeIf { it.isNotEmpty() }?.first()
            ?: viewModel.systemLanguage()
        // Only one dictionary search runs at a time; no result data is returned while one is pending.
        val holder = viewModel.messageHolder
        var liveData: LiveData<DictionarySearchResult?>? = null
        // While holder.busy is set, liveData stays null, so no observer is attached and this popup
        // gets no result for this tap.
        if (!holder.busy) {
            holder.busy = true
            val searchResult = MutableLiveData<DictionarySearchResult?>()
            ApiClients.dictionaryService.search(language, morpheme, reading)
                .enqueue(DictionarySearchCallback(holder, searchResult))
            liveData = searchResult
        }
        // The observer is tied to the activity lifecycle, so it stops delivering once the activity
        // is destroyed.
        liveData?.observe(this, Observer<DictionarySearchResult?> { result ->
            val currentPopup = popupRef.get()
            // Results are applied only while the popup is still referenced and passes the same
            // isShowing() check as above.
            if (currentPopup != null && currentPopup.isShowing()) {
                val words = result?.words
                currentPopup.progressView.visibility = View.GONE
                // A null result or null word list shows the network error view. The progress view
                // is hidden in both cases.
                if (words == null) {
                    currentPopup.errorNetworkView.visibility = View.VISIBLE
                } else {
                    val adapter = currentPopup.WordPagerAdapter(morpheme, words)
                    currentPopup.viewPager.adapter = adapter
                    // Copying is enabled only when at least one word came back. The copy listener
                    // holds the adapter only weakly.
                    if (adapter.words.isNotEmpty()) {
                        currentPopup.copyButton.isEnabled = true
                        val ref = WeakReference(adapter)
                        currentPopup.copyButton.setOnClickListener(WordCopyListener(ref, currentPopup))
                    }
                    currentPopup.tabLayout.setupWithViewPager(currentPopup.viewPager)
                    currentPopup.mainView.visibility = View.VISIBLE
                }
            }
        })
        // The popup is stored after the search starts, and the next tap checks it.
        popupWindow = popupRef
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val news = intent.getParcelableExtra<News>("news")
        if (news != null) {
            viewModel.newsData.value = news
            // The view model survives recreation, so the detail is loaded only when no paragraphs
            // are held yet.
            if (viewModel.paragraphs.value.isNullOrEmpty()) {
                viewModel.loader.loadNewsDetail(news.id, viewModel.resolveTranslationLanguage())
            }
            if (viewModel.favoriteData.value == null) {
                // The favorite flag from the intent is used only until favoriteData has a value,
                // so it does not overwrite a later state.
                viewModel.loader.savedState.set("favorite", news.favorite)
            }
        }
        setContentView(R.layout.activity_news_detail)
        // On recreation, the fragment manager restores the fragment itself, and adding it again
        // would create a duplicate.
        if (savedInstanceState == null) {
            // Create the detail fragment and add it to the activity
            // using a fragment transaction.
            val fragment = NewsDetailFragment()
            supportFragmentManager.beginTransaction()
                .add(R.id.item_detail_container, fragment)
                .commit()
        }
        viewModel.message.observe(this, Observer {
            // Setting handled makes each message toast only once, even when LiveData re-delivers
            // it to a new observer.
            val msgRes = if (it.handled) {
                null
            } else {
                it.handled = true
                it.value
            }
            if (msgRes != null) {
                Toast.makeText(applicationContext, msgRes, Toast.LENGTH_LONG).show()
            }
        })
        val auth = AuthRepository.getInstance()
        // If there is no repository instance, no auth observation is set up.
        if (auth != null) {
            auth.authState.observe(this, Observer<AuthRepository.State> { _ ->
                val currentAuth = AuthRepository.getInstance()
                // The state is re-read from the current instance and compared by identity with
                // signin. Every other state falls to the else branch.
                if (currentAuth?.authState?.value === AuthRepository.State.signin) {
                    val newsId = viewModel.newsData.value?.id
                    if (newsId != null) {
                        val loader = viewModel.loader
                        val account = AuthRepository.getInstance()
                        if (account != null) {
                            // The loader is marked busy and given a fresh request handle before
                            // the call, and the same handle is passed to callWithAuth.
                            loader.busy = true
                            loader.pendingRequest = AuthRepository.RequestHandle()
                            account.callWithAuth(FavoriteStateAction(loader, newsId), loader.pendingRequest)
                        }
                    }
                } else {
                    viewModel.loader.savedState.set("favorite", false)
                }
            })
        }
    }

    override fun onDestroy() {
        // The speech engine is shut down before the superclass tears down the activity.
        ttsHelper.shutdown()
        super.onDestroy()
    }

    /**
     * Null until the first word tap.
     */
    var popupWindow: WeakReference<DictPopup>? = null
}
