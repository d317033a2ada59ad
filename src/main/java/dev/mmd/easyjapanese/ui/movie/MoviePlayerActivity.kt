/*
 * Plays the video whose address arrives in the "movieUrl" intent extra, using an ExoPlayer view.
 * The player is built in onCreate and handed to ScreenHelpers.prepareMedia. It is paused from
 * onPause and released in onDestroy, after which it cannot be used again.
 */
package dev.mmd.easyjapanese.ui.movie

import android.app.Activity
import android.net.Uri
import android.os.Bundle
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.ui.PlayerView
import dev.mmd.easyjapanese.R
import common.ScreenHelpers

class MoviePlayerActivity : Activity() {
    private lateinit var playerView: PlayerView
    private lateinit var player: SimpleExoPlayer
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val movieUrl = Uri.parse(intent.getStringExtra("movieUrl"))

        setContentView(R.layout.activity_movie_player)

        playerView = findViewById(R.id.player_view)
        player = SimpleExoPlayer.Builder(this).build()
        playerView.setPlayer(player)

        // Hand the movie URL to the player
        ScreenHelpers.prepareMedia(player, movieUrl)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Playback is switched off first, and then release frees the player's resources.
        player.setPlayWhenReady(false)
        player.release()
    }

    override fun onPause() {
        super.onPause()
        // Pause only while the player is actually playing
        if (player.getPlaybackState() == Player.STATE_ENDED
            || player.getPlaybackState() == Player.STATE_IDLE) {
            return
        }
        if (player.getPlayWhenReady()) {
            player.setPlayWhenReady(false)
        }
    }


}
