package core2.maz.com.core2.managers;

/**
 * Told when the inline preview can't load or has played out, so the cover image shows again.
 */
public interface ShowCoverInterface {
    void onPreviewLoadErrorOrFinished();
}
