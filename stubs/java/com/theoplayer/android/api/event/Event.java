// Stand-in for the THEOplayer Android SDK (not served by any reachable registry): the base of the
// player's events, written from the callers in this app. Every event knows its type.
package com.theoplayer.android.api.event;

public abstract class Event {
    private final EventType<?> type;

    protected Event(EventType<?> type) {
        this.type = type;
    }

    public EventType<?> getType() {
        return type;
    }
}
