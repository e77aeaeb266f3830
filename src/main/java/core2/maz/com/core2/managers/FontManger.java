package core2.maz.com.core2.managers;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.res.ResourcesCompat;

import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import core2.maz.com.core2.application.MyApplication;
import core2.maz.com.core2.data.cache.CachingManager;
import core2.maz.com.core2.data.model.Feed;

/**
 * The feed's primary and secondary fonts. A font name from the feed is looked up as an asset
 * (assets/fonts/&lt;name&gt;, &lt;name&gt;.ttf or &lt;name&gt;.otf), then as a font resource
 * (res/font/&lt;name in lower case, non-letters as '_'&gt;). Loaded typefaces are kept.
 */
public class FontManger {
    private static final String TAG = "FontManger";
    private static final String FONT_ASSET_DIR = "fonts/";
    private static final Map<String, Typeface> CACHE = new HashMap<>();

    private FontManger() {
    }

    /**
     * The typeface of a font name, or null when the name is empty or no such font ships with the
     * app (the views then keep their layout font).
     */
    public static synchronized Typeface getTypeface(String fontName) {
        if (TextUtils.isEmpty(fontName)) return null;
        if (CACHE.containsKey(fontName)) return CACHE.get(fontName);
        Context context = MyApplication.getAppContext();
        Typeface typeface = fromAssets(context.getAssets(), fontName);
        if (typeface == null) typeface = fromResources(context, fontName);
        if (typeface == null) Log.w(TAG, "No font file for " + fontName);
        CACHE.put(fontName, typeface);
        return typeface;
    }

    private static Typeface fromAssets(AssetManager assets, String fontName) {
        String[] candidates = {fontName, fontName + ".ttf", fontName + ".otf"};
        for (String candidate : candidates) {
            String path = FONT_ASSET_DIR + candidate;
            try {
                assets.open(path).close();
            } catch (IOException notThere) {
                continue;
            }
            try {
                return Typeface.createFromAsset(assets, path);
            } catch (RuntimeException unreadable) {
                Log.w(TAG, "Unreadable font " + path, unreadable);
            }
        }
        return null;
    }

    private static Typeface fromResources(Context context, String fontName) {
        String base = fontName.replaceAll("\\.(ttf|otf)$", "");
        String resourceName = base.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9_]", "_");
        int id = context.getResources().getIdentifier(resourceName, "font", context.getPackageName());
        if (id == 0) return null;
        try {
            return ResourcesCompat.getFont(context, id);
        } catch (RuntimeException unreadable) {
            Log.w(TAG, "Unreadable font resource " + resourceName, unreadable);
            return null;
        }
    }

    /** The feed's primary (title) font name; "" when the feed names none. */
    public static String getPrimaryFontName(Context context) {
        Feed feed = CachingManager.getAppFeed();
        return feed == null || feed.getPrimaryFont() == null ? "" : feed.getPrimaryFont();
    }

    /** The feed's secondary (body) font name; "" when the feed names none. */
    public static String getSecondaryFontName(Context context) {
        Feed feed = CachingManager.getAppFeed();
        return feed == null || feed.getSecondaryFont() == null ? "" : feed.getSecondaryFont();
    }
}
