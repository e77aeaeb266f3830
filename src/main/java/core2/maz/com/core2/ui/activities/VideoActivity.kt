/*
 * Keeps one ExoPlayer alive only between onStart and onStop: initializePlayer builds it and
 * releasePlayer tears it down. The playback position travels through resumePosition. It is saved
 * at release, written to the instance state, read back in onCreate and used as the start position
 * of the next player. The menu to play is resolved once in onCreate and does not change
 * afterwards.
 */
package core2.maz.com.core2.ui.activities

import android.os.Bundle
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.ui.StyledPlayerView
import core2.maz.com.core2.R
import core2.maz.com.core2.data.api.AppFeedManager
import core2.maz.com.core2.data.model.Menu
import core2.maz.com.core2.utills.MediaMelonWrapper

/**
 * The native player (used when THEOplayer is off): plays the "menu" extra's contentUrl with
 * ExoPlayer and reports the session to MediaMelon. The screen closes when the item ends.
 */
class VideoActivity : BaseActivity() {

    private lateinit var playerView: StyledPlayerView
    private var player: SimpleExoPlayer? = null
    private var menu: Menu? = null
    /**
     * In milliseconds. 0 plays from the start.
     */
    private var resumePosition: Long = 0

    private val playerListener = object : Player.Listener {
        override fun onPlaybackStateChanged(state: Int) {
            if (state == Player.STATE_ENDED) {
                MediaMelonWrapper.reportEndState()
                finish()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video)
        playerView = findViewById(R.id.videoPlayerView)
        // The "menu" extra wins. Without it, the item is looked up by the "identifier" extra.
        menu = intent.getSerializableExtra("menu") as Menu? ?: AppFeedManager.getItem(intent.getStringExtra("identifier"))
        // A trailer play names the item; its trailer is what plays (the item itself if it has none).
        if (intent.getBooleanExtra("is_trailer", false)) menu = menu?.trailer ?: menu
        resumePosition = savedInstanceState?.getLong("playerPosition") ?: 0
        MediaMelonWrapper.registerMediaMelon(applicationContext)
    }

    override fun onStart() {
        super.onStart()
        initializePlayer()
    }

    override fun onStop() {
        releasePlayer()
        super.onStop()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // While a player exists, its live position is stored. After release, the position kept at
        // release is used.
        outState.putLong("playerPosition", player?.currentPosition ?: resumePosition)
    }

    private fun initializePlayer() {
        val item = menu ?: return
        val url = item.contentUrl
        // Returns early when a player already exists, so a repeated onStart does not build a
        // second one. With no URL nothing plays, and the screen stays open.
        if (player != null || url.isNullOrEmpty()) return
        val exoPlayer = SimpleExoPlayer.Builder(this).build()
        player = exoPlayer
        playerView.player = exoPlayer
        exoPlayer.addListener(playerListener)
        // resumePosition is the start offset, so a recreated player continues where the last one
        // stopped.
        exoPlayer.setMediaItem(MediaItem.fromUri(url), resumePosition)
        MediaMelonWrapper.setExoPlayerInfo(item, exoPlayer)
        exoPlayer.playWhenReady = true
        exoPlayer.prepare()
    }

    private fun releasePlayer() {
        val exoPlayer = player ?: return
        // Read before release, because the next initializePlayer resumes from this position.
        resumePosition = exoPlayer.currentPosition
        exoPlayer.removeListener(playerListener)
        playerView.player = null
        exoPlayer.release()
        player = null
    }
}
