/*
 * View model for the news detail screen. It exposes reading preferences loaded from
 * SharedPreferences, writing each change back, and keeps the favorite flag and paragraphs in the
 * saved-state handle. Adding or removing a favorite goes through AuthRepository.callWithAuth with
 * a continuation that enqueues the request on the shared FavoriteRequestState, whose callbacks
 * update the same handle and the message LiveData. Changing the translation language refetches the
 * paragraphs of the loaded news.
 */
package app.newsdetail.viewmodel

import android.content.SharedPreferences
import androidx.core.content.edit
import androidx.core.os.LocaleListCompat
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import dev.mmd.easyjapanese.model.newsdetail.NewsDetailParagraph
import dev.mmd.easyjapanese.model.newslist.News
import app.lazy.ValueHolder
import java.util.Locale
import lib.account.auth.AuthRepository

class NewsDetailViewModel(
    val sharedPref: SharedPreferences,
    savedStateHandle: SavedStateHandle
) : ViewModel() {
    /**
     * This one LiveData is handed to both loader and messageHolder, so all their callbacks feed
     * the single read-only message stream.
     */
    private val messageData = MutableLiveData<ValueHolder<Int>>()
    val message: LiveData<ValueHolder<Int>>
        get() = messageData
    val loader = FavoriteRequestState(savedStateHandle, messageData)
    val messageHolder = MessageState(messageData)

    val newsData = MutableLiveData<News>()
    val news: LiveData<News>
        get() = newsData
    /**
     * Backed by the saved-state keys that the favorite callbacks and loadNewsDetail write, so
     * their updates appear here and survive process recreation.
     */
    val favoriteData = savedStateHandle.getLiveData<Boolean>("favorite")
    val paragraphs = savedStateHandle.getLiveData<List<NewsDetailParagraph>>("paragraph")

    private val voiceSpeedData = MutableLiveData(
        sharedPref.getFloat("VoiceSpeed", 1.0f)
    )
    val voiceSpeed: LiveData<Float>
        get() = voiceSpeedData

    val furiganaShownData = MutableLiveData(
        sharedPref.getBoolean("IsFuriganaShow", true)
    )
    val furiganaShown: LiveData<Boolean>
        get() = furiganaShownData

    val translationShownData = MutableLiveData(
        sharedPref.getBoolean("IsTranslationShow", true)
    )
    val translationShown: LiveData<Boolean>
        get() = translationShownData

    val repeatData = MutableLiveData(
        sharedPref.getBoolean("IsRepeat", false)
    )
    val repeat: LiveData<Boolean>
        get() = repeatData

    /**
     * Picks the default dictionary language: a zh-Hant-TW or yue-Hant-HK locale gives zh, while a
     * fr-FR locale gives ja.
     */
    fun systemLanguage(): String {
        val matched = LocaleListCompat.getDefault().getFirstMatch(
            arrayOf(
                "zh-Hans",
                "zh-Hant",
                "yue-Hans",
                "yue-Hant",
                "ja",
            )
        ) ?: Locale.getDefault()
        val tag = matched.toLanguageTag()
        return if (tag.startsWith("zh") || tag.startsWith("yue")) {
            "zh"
        } else {
            "ja"
        }
    }

    /**
     * Maps the stored default to a server code: a yue-Hant-HK locale gives zhT, zh-Hans-CN gives
     * zh, and fr-FR gives en. Any other stored value is returned unchanged.
     */
    fun resolveTranslationLanguage(): String {
        if (translationLanguage.value == "default") {
            val matched = LocaleListCompat.getDefault().getFirstMatch(
                arrayOf(
                    "zh-Hans",
                    "zh-Hant",
                    "yue-Hans",
                    "yue-Hant",
                    "en",
                )
            ) ?: Locale.getDefault()
            val tag = matched.toLanguageTag()
            return if (tag.startsWith("zh-Hant") || tag.startsWith("yue-Hant")) {
                "zhT"
            } else if (tag.startsWith("zh") || tag.startsWith("yue")) {
                "zh"
            } else {
                "en"
            }
        }
        return translationLanguage.value ?: "en"
    }

    /**
     * A missing preference becomes default, which resolveTranslationLanguage turns into a
     * locale-based code.
     */
    val translationLanguage = MutableLiveData(
        sharedPref.getString("TranslationLanguage", null) ?: "default"
    )
    /**
     * With no stored set, the dictionary sources start as the single language from systemLanguage.
     */
    val dictSources = MutableLiveData(
        sharedPref.getStringSet("DictSource", null) ?: setOf(systemLanguage())
    )

    val fontSize = MutableLiveData(
        sharedPref.getInt("FontSize", 0)
    )

    fun addFavorite() = requestFavorite(::FavoriteAddCallback)

    fun removeFavorite() = requestFavorite(::FavoriteRemoveCallback)

    /**
     * Sends the request for the loaded news with the signed-in user's headers; nothing is sent
     * while an earlier favorite request is still busy.
     */
    private fun requestFavorite(action: (FavoriteRequestState, String) -> (Map<String, String>?) -> Unit) {
        val newsId = news.value?.id ?: return
        val account = AuthRepository.getInstance() ?: return
        // Checking busy before setting it means a second tap during a running request does
        // nothing.
        if (loader.busy) return
        loader.busy = true
        // A new handle per request is kept on loader and passed to callWithAuth together with the
        // continuation built from loader and the news id.
        loader.pendingRequest = AuthRepository.RequestHandle()
        account.callWithAuth(action(loader, newsId), loader.pendingRequest)
    }

    fun setVoiceSpeed(value: Float) {
        voiceSpeedData.value = value
        // Each setter updates its LiveData first so observers react at once, then persists the
        // value under the key read at start-up.
        sharedPref.edit {
            putFloat("VoiceSpeed", value)
        }
    }

    fun setDictSources(value: Set<String>) {
        dictSources.value = value
        sharedPref.edit {
            putStringSet("DictSource", value)
        }
    }

    fun setFontSize(value: Int) {
        fontSize.value = value
        sharedPref.edit {
            putInt("FontSize", value)
        }
    }

    fun setTranslationLanguage(value: String) {
        translationLanguage.value = value
        // With no news loaded nothing is refetched, but the choice is still saved.
        news.value?.id?.let {
            loader.loadNewsDetail(it, resolveTranslationLanguage())
        }
        sharedPref.edit {
            putString("TranslationLanguage", value)
        }
    }
}
