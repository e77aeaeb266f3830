// Stand-in for the THEOplayer Android SDK (not served by any reachable registry), written from the
// callers in this app: the player event types the app listens for.
package com.theoplayer.android.api.event.player;

import com.theoplayer.android.api.event.EventType;

public final class PlayerEventTypes {
    public static final EventType<PlayEvent> PLAY = new EventType<>("play");
    public static final EventType<PlayingEvent> PLAYING = new EventType<>("playing");
    public static final EventType<PauseEvent> PAUSE = new EventType<>("pause");
    public static final EventType<TimeUpdateEvent> TIMEUPDATE = new EventType<>("timeupdate");
    public static final EventType<EndedEvent> ENDED = new EventType<>("ended");
    public static final EventType<ErrorEvent> ERROR = new EventType<>("error");

    private PlayerEventTypes() {
    }
}
