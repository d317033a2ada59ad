package common

import android.content.res.Resources
import android.net.Uri
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.SimpleExoPlayer
import java.util.Locale

/**
 * Small helpers shared by the screens.
 */
object ScreenHelpers {
    /**
     * Makes the uri the player's only media item and prepares it for playback.
     */
    fun prepareMedia(player: SimpleExoPlayer, uri: Uri) {
        // This replaces whatever the player held before. prepare then starts loading, and playback
        // cannot begin without it.
        player.setMediaItem(MediaItem.fromUri(uri))
        player.prepare()
    }

    /**
     * The language key of notice titles and contents for the locale: "ja", "zh", or "en" for any
     * other language.
     */
    fun noticeLanguage(locale: Locale): String = when (locale.language) {
        "ja" -> "ja"
        "zh" -> "zh"
        else -> "en"
    }

    /**
     * dp in pixels at the device's density.
     */
    fun dpToPx(dp: Int): Float = dp * Resources.getSystem().displayMetrics.density
}
