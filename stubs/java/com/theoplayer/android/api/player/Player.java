// Stand-in for the THEOplayer Android SDK (not served by any reachable registry), written from the
// callers in this app: a plain player with no picture. It keeps the source, the current time, the
// paused/ended state, the playback rate, the text tracks and the ads of the source. Its duration is
// read from the media the source names: the HLS playlist is fetched over HTTP off the main thread and
// its #EXTINF durations are summed (a master playlist is followed to its first variant). Playing
// advances the time on the main looper every 250 ms and fires PLAY, PLAYING, TIMEUPDATE, PAUSE and
// ENDED; a source it cannot read (HTTP error, not a playlist, an MP4 or DASH source) fires ERROR.
// All events are delivered on the main looper.
package com.theoplayer.android.api.player;

import android.os.SystemClock;

import com.theoplayer.android.api.ads.Ads;
import com.theoplayer.android.api.error.ErrorObject;
import com.theoplayer.android.api.event.EventDispatcher;
import com.theoplayer.android.api.event.player.EndedEvent;
import com.theoplayer.android.api.event.player.ErrorEvent;
import com.theoplayer.android.api.event.player.PauseEvent;
import com.theoplayer.android.api.event.player.PlayEvent;
import com.theoplayer.android.api.event.player.PlayingEvent;
import com.theoplayer.android.api.event.player.TimeUpdateEvent;
import com.theoplayer.android.api.player.track.texttrack.TextTrack;
import com.theoplayer.android.api.player.track.texttrack.TextTrackList;
import com.theoplayer.android.api.source.SourceDescription;
import com.theoplayer.android.api.source.SourceType;
import com.theoplayer.android.api.source.TextTrackDescription;
import com.theoplayer.android.api.source.TypedSource;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class Player extends EventDispatcher {
    private static final long TICK_MS = 250;
    private static final OkHttpClient HTTP = new OkHttpClient();
    private static final ExecutorService LOADER = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "player-source-loader");
        thread.setDaemon(true);
        return thread;
    });

    private final Ads ads = new Ads();
    private final TextTrackList textTracks = new TextTrackList();
    private final Runnable tick = this::tick;

    private SourceDescription source;
    private double currentTime;
    /** 0 until the media of the source has been read. */
    private double duration;
    private double playbackRate = 1.0;
    private boolean autoplay;
    private boolean paused = true;
    private boolean ended;
    private boolean loaded;
    /** Raised on every source change, so a late load result of an older source is dropped. */
    private int loadGeneration;
    private long lastTickUptime;

    public Ads getAds() {
        return ads;
    }

    public TextTrackList getTextTracks() {
        return textTracks;
    }

    public SourceDescription getSource() {
        return source;
    }

    /**
     * Unloads the current source and loads this one: the time goes back to 0, the player is paused,
     * the text tracks of the source are added, and the media is read in the background. Once its
     * duration is known the player starts if autoplay is set or play() was called meanwhile.
     */
    public void setSource(SourceDescription source) {
        unload();
        this.source = source;
        if (source == null) {
            return;
        }
        for (TextTrackDescription description : source.getTextTracks()) {
            textTracks.add(new TextTrack(description.getKind(), description.getLabel(),
                    description.getSrclang(), description.getSrc()));
        }
        if (source.getSources().isEmpty() || source.getSources().get(0).getSrc() == null) {
            fail("The source names no media URL");
            return;
        }
        TypedSource typedSource = source.getSources().get(0);
        final String url = typedSource.getSrc();
        if (typedSource.getType() == SourceType.MP4 || typedSource.getType() == SourceType.DASH) {
            fail("Cannot play " + typedSource.getType() + " source " + url + ": this player reads HLS playlists only");
            return;
        }
        final int generation = loadGeneration;
        LOADER.execute(() -> {
            String error = null;
            double mediaDuration = 0;
            try {
                mediaDuration = readHlsDuration(url, 0);
            } catch (IOException | RuntimeException e) {
                error = "Could not load " + url + ": " + e.getMessage();
            }
            final String loadError = error;
            final double loadedDuration = mediaDuration;
            mainHandler().post(() -> onLoadFinished(generation, loadedDuration, loadError));
        });
    }

    public void play() {
        if (source == null) {
            return;
        }
        if (ended) {
            ended = false;
            currentTime = 0;
        }
        if (!paused) {
            return;
        }
        paused = false;
        dispatchEvent(new PlayEvent());
        if (loaded) {
            startAdvancing();
        }
    }

    public void pause() {
        if (paused) {
            return;
        }
        paused = true;
        mainHandler().removeCallbacks(tick);
        dispatchEvent(new PauseEvent());
    }

    /** Stops playback and unloads the source, with no events. */
    public void stop() {
        unload();
    }

    public boolean isPaused() {
        return paused;
    }

    public double getCurrentTime() {
        return currentTime;
    }

    /** Seeks; before the media is read the time is kept and applied once the duration is known. */
    public void setCurrentTime(double time) {
        double target = Math.max(0, time);
        if (loaded) {
            target = Math.min(target, duration);
            ended = false;
        }
        currentTime = target;
        lastTickUptime = SystemClock.uptimeMillis();
        if (loaded) {
            dispatchEvent(new TimeUpdateEvent(currentTime));
        }
    }

    public void requestCurrentTime(final RequestCallback<Double> callback) {
        final double time = currentTime;
        mainHandler().post(() -> callback.handleResult(time));
    }

    public double getDuration() {
        return duration;
    }

    public boolean getAutoplay() {
        return autoplay;
    }

    public void setAutoplay(boolean autoplay) {
        this.autoplay = autoplay;
    }

    private void unload() {
        mainHandler().removeCallbacks(tick);
        loadGeneration++;
        source = null;
        currentTime = 0;
        duration = 0;
        paused = true;
        ended = false;
        loaded = false;
        textTracks.clear();
    }

    private void onLoadFinished(int generation, double mediaDuration, String error) {
        if (generation != loadGeneration) {
            return;
        }
        if (error != null) {
            fail(error);
            return;
        }
        duration = mediaDuration;
        loaded = true;
        currentTime = Math.min(currentTime, duration);
        if (!paused) {
            startAdvancing();
        } else if (autoplay) {
            play();
        }
    }

    private void fail(String message) {
        mainHandler().removeCallbacks(tick);
        paused = true;
        dispatchEvent(new ErrorEvent(new ErrorObject(message)));
    }

    private void startAdvancing() {
        dispatchEvent(new PlayingEvent());
        lastTickUptime = SystemClock.uptimeMillis();
        mainHandler().removeCallbacks(tick);
        mainHandler().postDelayed(tick, TICK_MS);
    }

    private void tick() {
        if (paused || !loaded) {
            return;
        }
        long now = SystemClock.uptimeMillis();
        currentTime += (now - lastTickUptime) / 1000.0 * playbackRate;
        lastTickUptime = now;
        if (currentTime >= duration) {
            currentTime = duration;
            paused = true;
            ended = true;
            dispatchEvent(new TimeUpdateEvent(currentTime));
            dispatchEvent(new PauseEvent());
            dispatchEvent(new EndedEvent());
            return;
        }
        dispatchEvent(new TimeUpdateEvent(currentTime));
        mainHandler().postDelayed(tick, TICK_MS);
    }

    /**
     * Sums the #EXTINF durations of a media playlist; a master playlist is followed to its first
     * variant.
     */
    private static double readHlsDuration(String url, int depth) throws IOException {
        String playlist;
        try (Response response = HTTP.newCall(new Request.Builder().url(url).build()).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code());
            }
            ResponseBody body = response.body();
            playlist = body == null ? "" : body.string();
        }
        if (!playlist.trim().startsWith("#EXTM3U")) {
            throw new IOException("not an HLS playlist");
        }
        String[] lines = playlist.split("\r?\n");
        double total = 0;
        boolean nextIsVariant = false;
        for (String raw : lines) {
            String line = raw.trim();
            if (nextIsVariant && !line.isEmpty() && !line.startsWith("#")) {
                if (depth > 0) {
                    throw new IOException("nested master playlists");
                }
                HttpUrl variant = HttpUrl.get(url).resolve(line);
                if (variant == null) {
                    throw new IOException("bad variant URL " + line);
                }
                return readHlsDuration(variant.toString(), depth + 1);
            }
            if (line.startsWith("#EXT-X-STREAM-INF")) {
                nextIsVariant = true;
            } else if (line.startsWith("#EXTINF:")) {
                String value = line.substring("#EXTINF:".length());
                int comma = value.indexOf(',');
                total += Double.parseDouble((comma >= 0 ? value.substring(0, comma) : value).trim());
            }
        }
        if (total <= 0) {
            throw new IOException("the playlist has no segments");
        }
        return total;
    }
}
