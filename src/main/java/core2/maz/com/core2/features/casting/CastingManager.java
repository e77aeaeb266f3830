package core2.maz.com.core2.features.casting;

/**
 * Casting state of the players.
 */
public class CastingManager {
    /** Where a video plays: on this device or on a cast receiver. */
    public enum PlaybackLocation {
        LOCAL,
        REMOTE
    }
}
