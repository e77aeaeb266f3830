// Stand-in for the THEOplayer Android SDK (not served by any reachable registry), written from the
// callers in this app: the player view of the layouts (a black FrameLayout, no picture), holding
// the Player and the Cast object. onPause() pauses playback, onDestroy() stops it and unloads the
// source.
package com.theoplayer.android.api;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.theoplayer.android.api.cast.Cast;
import com.theoplayer.android.api.player.Player;

public class THEOplayerView extends FrameLayout {
    private final Player player = new Player();
    private final Cast cast = new Cast();

    public THEOplayerView(Context context) {
        this(context, null);
    }

    public THEOplayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public THEOplayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setBackgroundColor(Color.BLACK);
    }

    public Player getPlayer() {
        return player;
    }

    public Cast getCast() {
        return cast;
    }

    public void onPause() {
        player.pause();
    }

    public void onResume() {
        // Playback is not resumed by the view; the app calls play() when it wants to go on.
    }

    public void onDestroy() {
        player.stop();
    }
}
