// Stand-in for the THEOplayer Android SDK (not served by any reachable registry), written from the
// callers in this app: a text track of the loaded source, made from a TextTrackDescription.
package com.theoplayer.android.api.player.track.texttrack;

public class TextTrack {
    private final TextTrackKind kind;
    private final String label;
    private final String language;
    private final String src;
    private TextTrackMode mode = TextTrackMode.DISABLED;

    public TextTrack(TextTrackKind kind, String label, String language, String src) {
        this.kind = kind;
        this.label = label;
        this.language = language;
        this.src = src;
    }

    public TextTrackKind getKind() {
        return kind;
    }

    public String getLabel() {
        return label;
    }

    public String getLanguage() {
        return language;
    }

    public String getSrc() {
        return src;
    }

    public TextTrackMode getMode() {
        return mode;
    }

    public void setMode(TextTrackMode mode) {
        this.mode = mode;
    }
}
