// Stand-in for the THEOplayer Android SDK: an event type, the key listeners are registered under.
// E is the class of the events of this type, so a listener lambda gets the right event class.
package com.theoplayer.android.api.event;

public final class EventType<E extends Event> {
    private final String name;

    public EventType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
