/*
 * Checks movie playback from two sides. An article with a movie shows a play icon, and tapping its
 * image fires a view intent for the movie URL. The player activity loads the URL from its movieUrl
 * extra and stops playing when the screen pauses.
 */
package dev.mmd.easyjapanese.news

import android.content.Intent
import android.view.View
import com.google.android.exoplayer2.ui.PlayerView
import dev.mmd.easyjapanese.R
import dev.mmd.easyjapanese.TestServer
import dev.mmd.easyjapanese.firstNews
import dev.mmd.easyjapanese.ui.movie.MoviePlayerActivity
import dev.mmd.easyjapanese.ui.newsdetail.NewsDetailActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MovieTest {
    @Before
    fun setUp() {
        TestServer.use()
    }

    @Test
    fun aMovieItemOpensItsMovieOnTap() {
        val news = firstNews("mainichi")
        val intent = Intent(RuntimeEnvironment.getApplication(), NewsDetailActivity::class.java).putExtra("news", news)
        val activity = Robolectric.buildActivity(NewsDetailActivity::class.java, intent).setup().get()
        // The play icon is visible only because the mainichi test article carries a movie.
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.play_image).visibility)
        activity.findViewById<View>(R.id.image_view).performClick()
        val started = shadowOf(activity).nextStartedActivity
        // The started intent is a plain ACTION_VIEW whose data is the article's movie URL.
        assertEquals(Intent.ACTION_VIEW, started.action)
        assertEquals(news.movieUrl, started.dataString)
    }

    @Test
    fun moviePlayerPlaysTheGivenUrlAndPausesWithTheScreen() {
        val url = TestServer.server.origin + "/media/mainichi-001.mp4"
        val intent = Intent(RuntimeEnvironment.getApplication(), MoviePlayerActivity::class.java).putExtra("movieUrl", url)
        val controller = Robolectric.buildActivity(MoviePlayerActivity::class.java, intent).setup()
        val player = controller.get().findViewById<PlayerView>(R.id.player_view).player!!
        // The player's current item must be exactly the URL given in the extra.
        assertEquals(url, player.currentMediaItem!!.playbackProperties!!.uri.toString())
        // Playback is requested first, so the pause step can be shown to switch it off.
        player.playWhenReady = true
        controller.pause()
        assertFalse(player.playWhenReady)
        // Runs the remaining lifecycle steps so the activity is torn down before the next test.
        controller.stop().destroy()
    }
}
