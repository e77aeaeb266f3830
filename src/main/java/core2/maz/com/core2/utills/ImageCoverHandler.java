package core2.maz.com.core2.utills;

import android.text.TextUtils;

import com.maz.customLayouts.image.ImageOptions;
import com.maz.customLayouts.image.MazImageView;

import java.util.List;

import core2.maz.com.core2.application.MyApplication;
import core2.maz.com.core2.data.model.Sizes;

/**
 * Chooses and loads cover images: the feed gives an image URL plus a list of renditions (sizes).
 */
public class ImageCoverHandler {

    private ImageCoverHandler() {
    }

    /**
     * The rendition that fills widthDp on this screen with the fewest pixels: the narrowest one at
     * least that wide in pixels, else the widest one. Without renditions, the image URL itself.
     */
    public static String getBestImageUrl(List<Sizes> sizes, int widthDp, String image) {
        if (sizes == null || sizes.isEmpty()) return image;
        float density = MyApplication.getAppContext().getResources().getDisplayMetrics().density;
        int wantedPx = Math.round(widthDp * density);
        Sizes best = null;
        Sizes widest = null;
        for (Sizes size : sizes) {
            if (size == null || TextUtils.isEmpty(size.getUrl())) continue;
            if (widest == null || size.getWidth() > widest.getWidth()) widest = size;
            if (size.getWidth() >= wantedPx && (best == null || size.getWidth() < best.getWidth())) best = size;
        }
        if (best != null) return best.getUrl();
        if (widest != null) return widest.getUrl();
        return image;
    }

    /**
     * Loads url into the view with the options (fit, priority), falling back to the plain image
     * URL when no rendition was chosen.
     */
    public static void loadImageWithOptions(String image, String url, MazImageView imageView, ImageOptions options) {
        if (imageView == null) return;
        String source = TextUtils.isEmpty(url) ? image : url;
        if (TextUtils.isEmpty(source)) return;
        imageView.loadImage(source, options);
    }
}
