// Stand-in for the maker's image library (com.maz.customLayouts.image, not served by any reachable
// registry), written from the callers in this app: an image view that shows the image of a URL.
// loadImage downloads the URL off the main thread (OkHttp), decodes it and sets the bitmap on the
// main thread; a later call for the same view wins over an earlier one still loading.
package com.maz.customLayouts.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;

import androidx.appcompat.widget.AppCompatImageView;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class MazImageView extends AppCompatImageView {
    private static final String TAG = "MazImageView";
    private static final OkHttpClient HTTP = new OkHttpClient();
    private static final ExecutorService LOADER = Executors.newFixedThreadPool(2, runnable -> {
        Thread thread = new Thread(runnable, "maz-image-loader");
        thread.setDaemon(true);
        return thread;
    });

    /** The URL this view should show; a finished download for any other URL is dropped. */
    private String requestedUrl;

    public MazImageView(Context context) {
        super(context);
    }

    public MazImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MazImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Shows the image at url; an empty url clears the view. */
    public void loadImage(final String url) {
        requestedUrl = url;
        if (url == null || url.isEmpty()) {
            setImageDrawable(null);
            return;
        }
        final Handler main = new Handler(Looper.getMainLooper());
        LOADER.execute(() -> {
            final Bitmap bitmap = download(url);
            main.post(() -> {
                if (bitmap != null && url.equals(requestedUrl)) {
                    setImageBitmap(bitmap);
                }
            });
        });
    }

    /** Like loadImage(url), fitting the image as the options say. */
    public void loadImage(String url, ImageOptions options) {
        if (options != null && options.getTransformImage() == TransformImage.CENTER_CROP) {
            setScaleType(ScaleType.CENTER_CROP);
        }
        loadImage(url);
    }

    private static Bitmap download(String url) {
        try (Response response = HTTP.newCall(new Request.Builder().url(url).build()).execute()) {
            ResponseBody body = response.body();
            if (!response.isSuccessful() || body == null) {
                Log.w(TAG, "image " + url + ": HTTP " + response.code());
                return null;
            }
            byte[] bytes = body.bytes();
            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            if (bitmap == null) {
                Log.w(TAG, "image " + url + ": not a decodable image");
            }
            return bitmap;
        } catch (IOException | IllegalArgumentException e) {
            Log.w(TAG, "image " + url + ": " + e.getMessage());
            return null;
        }
    }
}
