// Stand-in for the MediaMelon SDK (not served by any reachable registry), written from the callers
// in this app: the content metadata of a session, turned into JSON for initializeSession.
package com.mediamelon.qubit.ep;

import org.json.JSONException;
import org.json.JSONObject;

public class ContentMetadata {
    private String assetId;
    private String assetName;
    private String videoId;
    private String seriesTitle;
    private String season;
    private String genre;
    private String episodeNumber;
    private String drmProtection;
    private String contentType;

    public String getAssetId() {
        return assetId;
    }

    public void setAssetId(String assetId) {
        this.assetId = assetId;
    }

    public String getAssetName() {
        return assetName;
    }

    public void setAssetName(String assetName) {
        this.assetName = assetName;
    }

    public String getVideoId() {
        return videoId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public String getSeriesTitle() {
        return seriesTitle;
    }

    public void setSeriesTitle(String seriesTitle) {
        this.seriesTitle = seriesTitle;
    }

    public String getSeason() {
        return season;
    }

    public void setSeason(String season) {
        this.season = season;
    }

    public String getGenre() {
        return genre;
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }

    public String getEpisodeNumber() {
        return episodeNumber;
    }

    public void setEpisodeNumber(String episodeNumber) {
        this.episodeNumber = episodeNumber;
    }

    public String getDrmProtection() {
        return drmProtection;
    }

    public void setDrmProtection(String drmProtection) {
        this.drmProtection = drmProtection;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    /** The fields that are set, under their own names. */
    public JSONObject getJsonObject() {
        JSONObject json = new JSONObject();
        try {
            json.putOpt("assetId", assetId);
            json.putOpt("assetName", assetName);
            json.putOpt("videoId", videoId);
            json.putOpt("seriesTitle", seriesTitle);
            json.putOpt("season", season);
            json.putOpt("genre", genre);
            json.putOpt("episodeNumber", episodeNumber);
            json.putOpt("drmProtection", drmProtection);
            json.putOpt("contentType", contentType);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json;
    }
}
