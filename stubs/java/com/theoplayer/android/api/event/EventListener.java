// Stand-in for the THEOplayer Android SDK: the listener the app passes to addEventListener
// (a Kotlin lambda converts to it).
package com.theoplayer.android.api.event;

public interface EventListener<E extends Event> {
    void handleEvent(E event);
}
