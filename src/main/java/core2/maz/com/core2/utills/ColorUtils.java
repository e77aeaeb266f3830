package core2.maz.com.core2.utills;

import android.graphics.Color;
import android.widget.ImageView;
import android.widget.TextView;

import core2.maz.com.core2.application.MyApplication;
import core2.maz.com.core2.data.cache.CachingManager;

/**
 * Picks dark or light foreground colours for views drawn on the feed's primary colour (toolbars,
 * primary buttons).
 */
public class ColorUtils {

    private ColorUtils() {
    }

    /**
     * The feed's primary colour is light (relative luminance above one half), so text and icons on
     * it must be dark.
     */
    public static boolean isLightColorTheme() {
        int primary = CachingManager.getPrimaryColor(CachingManager.getAppFeed(), MyApplication.getAppContext());
        return androidx.core.graphics.ColorUtils.calculateLuminance(primary) > 0.5;
    }

    /**
     * Colours toolbar text and icons for contrast with the primary colour: black on a light
     * theme, white on a dark one. Null views are skipped.
     */
    public static void setLightThemeColors(TextView title, ImageView icon, ImageView secondIcon, TextView subtitle) {
        int foreground = isLightColorTheme() ? Color.BLACK : Color.WHITE;
        if (title != null) title.setTextColor(foreground);
        if (subtitle != null) subtitle.setTextColor(foreground);
        if (icon != null) icon.setColorFilter(foreground);
        if (secondIcon != null) secondIcon.setColorFilter(foreground);
    }
}
