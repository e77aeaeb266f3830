// Stand-in for the THEOplayer Android SDK (not served by any reachable registry), written from the
// callers in this app: what a cast receiver would show for the source (its title).
package com.theoplayer.android.api.source.metadata;

public class ChromecastMetadataDescription {
    private final String title;

    private ChromecastMetadataDescription(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public static class Builder {
        private String title;

        private Builder() {
        }

        public static Builder chromecastMetadata() {
            return new Builder();
        }

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        public ChromecastMetadataDescription build() {
            return new ChromecastMetadataDescription(title);
        }
    }
}
