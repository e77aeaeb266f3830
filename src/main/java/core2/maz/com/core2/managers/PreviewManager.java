/*
 * Shows a video preview over a cover image, then hands control back when the preview is done. The
 * constructor posts startPreview to a main-thread handler. Once the delay has passed, startPreview
 * picks one of the two player views and builds its player. The player's own callbacks then drive
 * the rest: a "playing" event calls showPlayer, and an "ended" or "error" event calls
 * finishPreview. The stopped and isPreviewInBG flags are shared by every path. stopPlayer is the
 * only method that sets stopped, and stopped stays set from then on.
 */
package core2.maz.com.core2.managers;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.maz.customLayouts.image.MazImageView;
import com.theoplayer.android.api.THEOplayerView;
import com.theoplayer.android.api.event.EventListener;
import com.theoplayer.android.api.event.player.EndedEvent;
import com.theoplayer.android.api.event.player.ErrorEvent;
import com.theoplayer.android.api.event.player.PlayerEventTypes;
import com.theoplayer.android.api.event.player.PlayingEvent;
import com.theoplayer.android.api.source.SourceDescription;
import com.theoplayer.android.api.source.SourceType;
import com.theoplayer.android.api.source.TypedSource;

import java.util.Locale;

import core2.maz.com.core2.utills.GenericUtilsKt;

/**
 * The inline preview of an interstitial: after startDelayMs over the cover image, the item's
 * preview clip plays muted in the player of the app (THEOplayer when the feed enables it, else
 * ExoPlayer), fading in over fadeDurationMs. When the clip ends or cannot play, the player is
 * released and the ShowCoverInterface shows the cover again.
 */
public class PreviewManager {
    private final Activity activity;
    private final Context context;
    private final StyledPlayerView exoPlayerView;
    private final THEOplayerView theoPlayerView;
    private final MazImageView coverImage;
    private final TextView noImageText;
    private final String contentUrl;
    private final boolean withSound;
    private final int fadeDurationMs;
    private final ShowCoverInterface showCoverInterface;
    /**
     * Bound to the main looper, so the delayed start and the view and player setup it triggers run
     * on the UI thread. stopPlayer clears every callback still pending here.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private SimpleExoPlayer exoPlayer;
    private com.theoplayer.android.api.player.Player theoPlayer;
    private EventListener<PlayingEvent> theoPlayingListener;
    private EventListener<EndedEvent> theoEndedListener;
    private EventListener<ErrorEvent> theoErrorListener;
    /**
     * Every entry point checks this flag, so any player event that arrives after a stop does
     * nothing.
     */
    private boolean stopped;
    /**
     * Read only when startPreview runs and when finishPreview runs. A start skipped in the
     * background is not scheduled again.
     */
    private boolean isPreviewInBG;

    /**
     * Schedules the preview. cid names the clip's content for the TVOD server and is not needed to
     * play it; previewAudio "on"/"true"/"1"/"unmuted" plays the clip with sound.
     */
    public PreviewManager(Activity activity, Context context, StyledPlayerView exoPlayerView, THEOplayerView theoPlayerView,
                          MazImageView coverImage, TextView noImageText, String contentUrl, String cid, String previewAudio,
                          int startDelayMs, int fadeDurationMs, ShowCoverInterface showCoverInterface) {
        this.activity = activity;
        this.context = context;
        this.exoPlayerView = exoPlayerView;
        this.theoPlayerView = theoPlayerView;
        this.coverImage = coverImage;
        this.noImageText = noImageText;
        this.contentUrl = contentUrl;
        this.withSound = isAudioOn(previewAudio);
        // Clamped to zero because ViewPropertyAnimator.setDuration throws on a negative duration.
        this.fadeDurationMs = Math.max(0, fadeDurationMs);
        this.showCoverInterface = showCoverInterface;
        // The countdown starts as soon as the manager is built. A negative delay posts the start
        // at once.
        handler.postDelayed(this::startPreview, Math.max(0, startDelayMs));
    }

    private static boolean isAudioOn(String previewAudio) {
        if (TextUtils.isEmpty(previewAudio)) return false;
        // Trimming and lowercasing with Locale.ROOT make " True " match "true". Any other value,
        // such as "yes", leaves the clip muted.
        String value = previewAudio.trim().toLowerCase(Locale.ROOT);
        return value.equals("on") || value.equals("true") || value.equals("1") || value.equals("unmuted");
    }

    /** In the background the preview neither starts nor reports its end. */
    public void setIsPreviewInBG(boolean isPreviewInBG) {
        this.isPreviewInBG = isPreviewInBG;
    }

    private void startPreview() {
        // Exits quietly: the cover callback does not fire, so the cover simply stays.
        if (stopped || isPreviewInBG || activity == null || activity.isFinishing() || TextUtils.isEmpty(contentUrl)) {
            return;
        }
        String url = GenericUtilsKt.getPlaybackMacroUrl(null, contentUrl, false);
        if (GenericUtilsKt.isTheoPlayerEnabled() && theoPlayerView != null) {
            startTheoPlayer(url);
        } else if (exoPlayerView != null) {
            startExoPlayer(url);
        } else {
            // With no player view at all, finishPreview still reports back, so the cover is shown.
            finishPreview();
        }
    }

    private void startTheoPlayer(String url) {
        // The view of the player that is not used is hidden so it cannot cover the other one.
        if (exoPlayerView != null) exoPlayerView.setVisibility(View.GONE);
        theoPlayer = theoPlayerView.getPlayer();
        // Each listener is kept in a field so stopPlayer can remove the very same instance.
        theoPlayingListener = event -> showPlayer(theoPlayerView);
        theoEndedListener = event -> finishPreview();
        theoErrorListener = event -> finishPreview();
        theoPlayer.addEventListener(PlayerEventTypes.PLAYING, theoPlayingListener);
        theoPlayer.addEventListener(PlayerEventTypes.ENDED, theoEndedListener);
        theoPlayer.addEventListener(PlayerEventTypes.ERROR, theoErrorListener);
        String path = GenericUtilsKt.getQueryRemovedURL(url).toLowerCase(Locale.ROOT);
        // The type is taken from the path with its query removed. For example, "a/clip.MP4?t=1"
        // becomes "a/clip.mp4", which is MP4. A path ending in ".mpd" is DASH, and anything else
        // is HLS.
        SourceType type = path.endsWith(".mp4") ? SourceType.MP4 : path.endsWith(".mpd") ? SourceType.DASH : SourceType.HLS;
        SourceDescription source = new SourceDescription.Builder()
                .sources(new TypedSource.Builder().src(url).type(type).build())
                .build();
        // With autoplay on, the PLAYING event fires without a separate play call.
        theoPlayer.setAutoplay(true);
        theoPlayer.setSource(source);
    }

    private void startExoPlayer(String url) {
        if (theoPlayerView != null) theoPlayerView.setVisibility(View.GONE);
        exoPlayer = new SimpleExoPlayer.Builder(context != null ? context : activity).build();
        // Volume 0 mutes the clip without pausing it.
        exoPlayer.setVolume(withSound ? 1f : 0f);
        exoPlayer.addListener(new com.google.android.exoplayer2.Player.Listener() {
            @Override
            public void onPlaybackStateChanged(int state) {
                // READY together with playWhenReady means frames are playing. The null check
                // covers a callback arriving after stopPlayer has released the player.
                if (state == com.google.android.exoplayer2.Player.STATE_READY && exoPlayer != null && exoPlayer.getPlayWhenReady()) {
                    showPlayer(exoPlayerView);
                } else if (state == com.google.android.exoplayer2.Player.STATE_ENDED) {
                    finishPreview();
                }
            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {
                finishPreview();
            }
        });
        exoPlayerView.setUseController(false);
        exoPlayerView.setPlayer(exoPlayer);
        exoPlayer.setMediaItem(MediaItem.fromUri(url));
        // playWhenReady is set before prepare, so playback begins as soon as the media is ready.
        exoPlayer.setPlayWhenReady(true);
        exoPlayer.prepare();
    }

    /** The clip is playing: the player fades in over the cover. */
    private void showPlayer(View playerView) {
        if (stopped) return;
        // The view starts fully transparent and only then becomes visible, so it does not flash in
        // at full opacity before the fade.
        playerView.setAlpha(0f);
        playerView.setVisibility(View.VISIBLE);
        playerView.animate().alpha(1f).setDuration(fadeDurationMs).start();
        // The cover and the text fade out over the same duration as the player fades in, giving a
        // crossfade.
        if (coverImage != null) coverImage.animate().alpha(0f).setDuration(fadeDurationMs).start();
        if (noImageText != null) noImageText.animate().alpha(0f).setDuration(fadeDurationMs).start();
    }

    private void finishPreview() {
        // The callback is reported at most once. If an end and an error both arrive, the second
        // call returns here.
        if (stopped) return;
        stopPlayer();
        // In the background the player is still released, but the cover is not asked to come back.
        if (!isPreviewInBG && showCoverInterface != null) {
            showCoverInterface.onPreviewLoadErrorOrFinished();
        }
    }

    /**
     * Stops and releases the player, cancels a preview not yet started and shows the cover again.
     * The manager cannot be restarted.
     */
    public void stopPlayer() {
        stopped = true;
        // A null token removes all pending posts, including a startPreview that has not run yet.
        handler.removeCallbacksAndMessages(null);
        if (exoPlayer != null) {
            // The view is detached before the player is released, so it does not keep a released
            // player.
            exoPlayerView.setPlayer(null);
            exoPlayer.release();
            exoPlayer = null;
        }
        if (exoPlayerView != null) exoPlayerView.setVisibility(View.GONE);
        if (theoPlayer != null) {
            theoPlayer.removeEventListener(PlayerEventTypes.PLAYING, theoPlayingListener);
            theoPlayer.removeEventListener(PlayerEventTypes.ENDED, theoEndedListener);
            theoPlayer.removeEventListener(PlayerEventTypes.ERROR, theoErrorListener);
            theoPlayer.stop();
            theoPlayer = null;
        }
        if (theoPlayerView != null) theoPlayerView.setVisibility(View.GONE);
        if (coverImage != null) {
            // The running fade is cancelled first. Otherwise it would keep pushing the alpha
            // toward 0 after it is set back to 1.
            coverImage.animate().cancel();
            coverImage.setAlpha(1f);
        }
        if (noImageText != null) {
            noImageText.animate().cancel();
            noImageText.setAlpha(1f);
        }
    }
}
