// Stand-in for the THEOplayer Android SDK: what the player, its ads, its text-track list and the
// Chromecast object share: listeners per event type, and delivery of events on the main looper.
package com.theoplayer.android.api.event;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EventDispatcher {
    private final Map<EventType<?>, List<EventListener<?>>> listeners = new HashMap<>();

    public <E extends Event> void addEventListener(EventType<E> type, EventListener<E> listener) {
        List<EventListener<?>> list = listeners.get(type);
        if (list == null) {
            list = new ArrayList<>();
            listeners.put(type, list);
        }
        list.add(listener);
    }

    public <E extends Event> void removeEventListener(EventType<E> type, EventListener<E> listener) {
        List<EventListener<?>> list = listeners.get(type);
        if (list != null) {
            list.remove(listener);
        }
    }

    /**
     * Delivers the event on the main looper after the current message, to the listeners registered
     * for its type at delivery time; so listeners added right after the call that caused it still
     * get it, as with a player whose engine runs apart from the caller.
     */
    protected void dispatchEvent(final Event event) {
        mainHandler().post(new Runnable() {
            @Override
            public void run() {
                deliver(event);
            }
        });
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void deliver(Event event) {
        List<EventListener<?>> list = listeners.get(event.getType());
        if (list == null) {
            return;
        }
        for (EventListener listener : new ArrayList<>(list)) {
            listener.handleEvent(event);
        }
    }

    private static Handler handler;

    protected static synchronized Handler mainHandler() {
        if (handler == null || handler.getLooper() != Looper.getMainLooper()) {
            handler = new Handler(Looper.getMainLooper());
        }
        return handler;
    }
}
