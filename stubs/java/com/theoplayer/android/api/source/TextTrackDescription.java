// Stand-in for the THEOplayer Android SDK (not served by any reachable registry), written from the
// callers in this app: a side-loaded text track (captions file) of a source.
package com.theoplayer.android.api.source;

import com.theoplayer.android.api.player.track.texttrack.TextTrackKind;

public class TextTrackDescription {
    private final String src;
    private final boolean isDefault;
    private final TextTrackKind kind;
    private final String srclang;
    private final String label;

    public TextTrackDescription(String src, boolean isDefault, TextTrackKind kind, String srclang, String label) {
        this.src = src;
        this.isDefault = isDefault;
        this.kind = kind;
        this.srclang = srclang;
        this.label = label;
    }

    public String getSrc() {
        return src;
    }

    public TextTrackKind getKind() {
        return kind;
    }

    public String getSrclang() {
        return srclang;
    }

    public String getLabel() {
        return label;
    }
}
