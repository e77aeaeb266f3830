package core2.maz.com.core2.data.api.responsemodel;

/**
 * The feed's video-ad settings: the ad type ("googleAd", "springServeAd", "thirdPartyAd"), the ad
 * tag URL, and the advanced options (advanced is never null).
 */
public class VideoAds {
    private String videoAdtype;
    private String adTagUrl;
    private Advanced advanced = new Advanced();

    public String getVideoAdtype() {
        return videoAdtype;
    }

    public void setVideoAdtype(String videoAdtype) {
        this.videoAdtype = videoAdtype;
    }

    public String getAdTagUrl() {
        return adTagUrl;
    }

    public Advanced getAdvanced() {
        return advanced;
    }

    /**
     * kvpType "springserve_kvp" sends key-values in SpringServe form; descriptionLength caps the
     * description sent with an ad request (0 = no cap).
     */
    public static class Advanced {
        private String kvpType;
        private int descriptionLength;

        public String getKvpType() {
            return kvpType;
        }

        public void setKvpType(String kvpType) {
            this.kvpType = kvpType;
        }

        public int getDescriptionLength() {
            return descriptionLength;
        }

        public void setDescriptionLength(int descriptionLength) {
            this.descriptionLength = descriptionLength;
        }
    }
}
