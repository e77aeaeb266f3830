// Stand-in for the THEOplayer Android SDK (not served by any reachable registry), written from the
// callers in this app: player.getTextTracks(): the text tracks of the loaded source; adding one
// fires TextTrackListEventTypes.ADDTRACK.
package com.theoplayer.android.api.player.track.texttrack;

import com.theoplayer.android.api.event.EventDispatcher;
import com.theoplayer.android.api.event.track.texttrack.list.AddTrackEvent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TextTrackList extends EventDispatcher implements Iterable<TextTrack> {
    private final List<TextTrack> tracks = new ArrayList<>();

    public int length() {
        return tracks.size();
    }

    public TextTrack getItem(int index) {
        return tracks.get(index);
    }

    @Override
    public Iterator<TextTrack> iterator() {
        return new ArrayList<>(tracks).iterator();
    }

    /** The player adds the tracks of a source it loads. */
    public void add(TextTrack track) {
        tracks.add(track);
        dispatchEvent(new AddTrackEvent(track));
    }

    /** The player drops the tracks of the source it unloads. */
    public void clear() {
        tracks.clear();
    }
}
