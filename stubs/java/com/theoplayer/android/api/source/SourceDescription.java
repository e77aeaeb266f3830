// Stand-in for the THEOplayer Android SDK (not served by any reachable registry), written from the
// callers in this app: what the app loads into the player: media sources, side-loaded text tracks,
// ad descriptions and cast metadata, built with SourceDescription.Builder.
package com.theoplayer.android.api.source;

import com.theoplayer.android.api.source.addescription.AdDescription;
import com.theoplayer.android.api.source.metadata.ChromecastMetadataDescription;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class SourceDescription {
    private final List<TypedSource> sources;
    private final List<TextTrackDescription> textTracks;
    private final List<AdDescription> ads;
    private final ChromecastMetadataDescription metadata;

    private SourceDescription(Builder builder) {
        this.sources = Collections.unmodifiableList(new ArrayList<>(builder.sources));
        this.textTracks = Collections.unmodifiableList(new ArrayList<>(builder.textTracks));
        this.ads = Collections.unmodifiableList(new ArrayList<>(builder.ads));
        this.metadata = builder.metadata;
    }

    public List<TypedSource> getSources() {
        return sources;
    }

    public List<TextTrackDescription> getTextTracks() {
        return textTracks;
    }

    public List<AdDescription> getAds() {
        return ads;
    }

    public ChromecastMetadataDescription getMetadata() {
        return metadata;
    }

    public static class Builder {
        private final List<TypedSource> sources = new ArrayList<>();
        private final List<TextTrackDescription> textTracks = new ArrayList<>();
        private final List<AdDescription> ads = new ArrayList<>();
        private ChromecastMetadataDescription metadata;

        public Builder() {
        }

        public Builder sources(TypedSource... sources) {
            this.sources.clear();
            this.sources.addAll(Arrays.asList(sources));
            return this;
        }

        public Builder textTracks(TextTrackDescription... textTracks) {
            this.textTracks.clear();
            this.textTracks.addAll(Arrays.asList(textTracks));
            return this;
        }

        public Builder ads(AdDescription... ads) {
            this.ads.clear();
            this.ads.addAll(Arrays.asList(ads));
            return this;
        }

        public Builder metadata(ChromecastMetadataDescription metadata) {
            this.metadata = metadata;
            return this;
        }

        public SourceDescription build() {
            return new SourceDescription(this);
        }
    }
}
