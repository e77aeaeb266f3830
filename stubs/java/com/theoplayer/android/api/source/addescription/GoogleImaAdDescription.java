// Stand-in for the THEOplayer Android SDK (not served by any reachable registry), written from the
// callers in this app: an IMA ad tag and when it plays (time offset: "start", "end", seconds or
// hh:mm:ss), built with GoogleImaAdDescription.Builder.
package com.theoplayer.android.api.source.addescription;

public class GoogleImaAdDescription implements AdDescription {
    private final String source;
    private final String timeOffset;

    private GoogleImaAdDescription(String source, String timeOffset) {
        this.source = source;
        this.timeOffset = timeOffset;
    }

    public String getSource() {
        return source;
    }

    public String getTimeOffset() {
        return timeOffset;
    }

    public static class Builder {
        private String source;
        private String timeOffset;

        public Builder() {
        }

        public Builder source(String source) {
            this.source = source;
            return this;
        }

        public Builder timeOffset(String timeOffset) {
            this.timeOffset = timeOffset;
            return this;
        }

        public GoogleImaAdDescription build() {
            return new GoogleImaAdDescription(source, timeOffset);
        }
    }
}
