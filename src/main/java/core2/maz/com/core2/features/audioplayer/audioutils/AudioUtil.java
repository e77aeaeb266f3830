package core2.maz.com.core2.features.audioplayer.audioutils;

import core2.maz.com.core2.utills.GenericUtilsKt;

/**
 * Helpers of the audio player and its play buttons.
 */
public class AudioUtil {

    private AudioUtil() {
    }

    /**
     * Colour of the play button's label and icon, drawn on the primary colour: the feed's primary
     * button title colour.
     */
    public static String getButtonColor() {
        return GenericUtilsKt.getPrimaryButtonTitleColor();
    }
}
