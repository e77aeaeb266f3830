package core2.maz.com.core2.utills;

/**
 * Result of a TVOD stream request: the licence URL, the playable URL and the DRM token, or the
 * stream limit that the server refused the stream with.
 */
public interface OnTvodApiSuccessListener {
    void onSuccess(String licenseUrl, String url, String token);

    void onError(int maxStreams);
}
