package app.speech

import android.content.SharedPreferences
import androidx.preference.PreferenceManager
import dev.mmd.easyjapanese.MyApplication

object AppConfig {

    private val newsApiPath = "/news-api/"

    val plutoPath = "/pluto/"

    val dictionaryPath = "/dictionary/"

    val prefs: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(MyApplication.appContext)

    /**
     * Read from preferences once, when AppConfig first loads; assigning it later does not write
     * the preference back.
     */
    var globalSpeedUp = prefs.getBoolean("GlobalSpeedUp", false)

    /**
     * The system property "easyjapanese.apiOrigin" (e.g. "http://localhost:8080"), when set,
     * replaces the news and dictionary hosts, such as with the stand-in server on this machine.
     */
    val apiOrigin: String?
        get() = System.getProperty("easyjapanese.apiOrigin")

    /**
     * Picks the cdn host when globalSpeedUp is set; both bases end in the news-api path.
     */
    fun getApiBaseUrl(): String {
        apiOrigin?.let { return "$it$newsApiPath" }
        return if (globalSpeedUp) {
            "https://cdn.service.example$newsApiPath"
        } else {
            "https://service.example$newsApiPath"
        }
    }

    // The copy with the resource header is built, but the given map is returned as it was.
    fun withHeaders(header: Map<String, String> = HashMap()): Map<String, String> {
        val headers = HashMap<String, String>().apply {
            putAll(header)
            put("resource", if (globalSpeedUp) "cdn" else "oss")
        }
        return header
    }
}
