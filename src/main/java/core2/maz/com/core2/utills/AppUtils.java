package core2.maz.com.core2.utills;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Pattern;

import core2.maz.com.core2.R;
import core2.maz.com.core2.application.MyApplication;
import core2.maz.com.core2.data.cache.CachingManager;
import core2.maz.com.core2.data.model.Menu;
import core2.maz.com.core2.features.purchases.PurchaseHelper;
import core2.maz.com.core2.features.tvod.TvodApiManager;
import core2.maz.com.core2.features.usersync.PurchaseSynUtils;
import core2.maz.com.core2.managers.FileManager;
import core2.maz.com.core2.managers.PersistentManager;
import core2.maz.com.core2.ui.activities.LoginActivity;

/**
 * Static helpers shared by the screens: empty checks, feed time and duration formats, device
 * state (network, orientation, foreground), window chrome, and the login/register launch.
 */
public class AppUtils {

    /** Request code the login and register screens are started with. */
    public static final int REQUEST_CODE_LOGIN = 10003;
    /** LoginActivity extras: open on the register form, and where the screen was opened from. */
    public static final String EXTRA_IS_REGISTER = "isRegister";
    public static final String EXTRA_IS_FROM_ONBOARDING = "isComingFromOnboarding";
    public static final String EXTRA_IS_FROM_INTERSTITIAL = "isComingFromInterstitial";

    private static final Pattern HTML_TAG = Pattern.compile("</?[a-zA-Z][a-zA-Z0-9]*(\\s[^<>]*)?/?>");
    /** Date forms the feed and the TVOD API send: ISO 8601 with or without fraction and zone. */
    private static final String[] DATE_PATTERNS = {
            "yyyy-MM-dd'T'HH:mm:ss.SSSXXX",
            "yyyy-MM-dd'T'HH:mm:ssXXX",
            "yyyy-MM-dd'T'HH:mm:ss.SSS",
            "yyyy-MM-dd'T'HH:mm:ss",
            "yyyy-MM-dd HH:mm:ss",
            "yyyy-MM-dd"
    };

    private AppUtils() {
    }

    /**
     * True for null, an empty CharSequence, an empty Collection or an empty Map. Any other object
     * is not empty.
     */
    public static boolean isEmpty(Object object) {
        if (object == null) return true;
        if (object instanceof CharSequence) return ((CharSequence) object).length() == 0;
        if (object instanceof Collection) return ((Collection<?>) object).isEmpty();
        if (object instanceof Map) return ((Map<?, ?>) object).isEmpty();
        return false;
    }

    /**
     * Parses a feed time: ISO 8601 (a missing zone is UTC) or epoch seconds/milliseconds. Returns
     * null when the text is empty or not a time.
     */
    static Date parseDate(String text) {
        if (TextUtils.isEmpty(text)) return null;
        String value = text.trim();
        if (value.matches("\\d+")) {
            long number = Long.parseLong(value);
            // Ten digits or fewer are seconds.
            return new Date(value.length() <= 10 ? number * 1000L : number);
        }
        for (String pattern : DATE_PATTERNS) {
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            format.setLenient(false);
            try {
                return format.parse(value);
            } catch (ParseException ignored) {
                // try the next form
            }
        }
        return null;
    }

    /**
     * The time a feed date names (for example an EPG start). An unreadable date gives the epoch,
     * which counts as long past.
     */
    public static Date convertDate(String date) {
        Date parsed = parseDate(date);
        return parsed != null ? parsed : new Date(0L);
    }

    /**
     * A UTC feed time shown in the device's time zone, for example "Mar 5, 2025 7:30 PM". An
     * unreadable time is returned as it came.
     */
    public static String convertIntoLocalTime(String utcTime) {
        Date date = parseDate(utcTime);
        if (date == null) return utcTime == null ? "" : utcTime;
        SimpleDateFormat format = new SimpleDateFormat("MMM d, yyyy h:mm a", Locale.getDefault());
        format.setTimeZone(TimeZone.getDefault());
        return format.format(date);
    }

    /**
     * A feed duration in whole seconds. The feed gives seconds ("1800", "596.5") or a clock
     * ("01:30:00", "29:59"); anything else is 0.
     */
    public static long getDuration(String duration) {
        return getTimeInSeconds(duration, false);
    }

    /**
     * A feed duration in seconds; roundUp counts a started second as whole (596.2 gives 597).
     */
    public static long getTimeInSeconds(String duration, boolean roundUp) {
        if (TextUtils.isEmpty(duration)) return 0L;
        String value = duration.trim();
        try {
            double seconds;
            if (value.contains(":")) {
                seconds = 0;
                for (String part : value.split(":")) {
                    seconds = seconds * 60 + Double.parseDouble(part.trim());
                }
            } else {
                seconds = Double.parseDouble(value);
            }
            if (seconds < 0) return 0L;
            return roundUp ? (long) Math.ceil(seconds) : (long) Math.floor(seconds);
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    /**
     * A feed duration as a clock: "1:05:09" with hours, "5:09" without.
     */
    public static String formatDuration(String duration) {
        long total = getDuration(duration);
        long hours = total / 3600;
        long minutes = (total % 3600) / 60;
        long seconds = total % 60;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%d:%02d", minutes, seconds);
    }

    /**
     * A feed duration for the interstitial's metadata line: "1h 5m", "45m", or "30s" under a
     * minute.
     */
    public static String formatDurationForInterstitial(String duration) {
        long total = getDuration(duration);
        long hours = total / 3600;
        long minutes = (total % 3600) / 60;
        if (hours > 0) {
            return minutes > 0 ? hours + "h " + minutes + "m" : hours + "h";
        }
        if (minutes > 0) return minutes + "m";
        return total + "s";
    }

    /**
     * The "/month"-style suffix after a subscription price; the duration is in months.
     */
    public static String getDurationStringForSubscriptionDuration(int durationInMonths) {
        Context context = MyApplication.getAppContext();
        if (durationInMonths <= 1) return context.getString(R.string.h3_subscription_per_month);
        if (durationInMonths % 12 == 0) {
            int years = durationInMonths / 12;
            return years == 1 ? context.getString(R.string.h3_subscription_per_year)
                    : context.getString(R.string.h3_subscription_per_years, years);
        }
        return context.getString(R.string.h3_subscription_per_months, durationInMonths);
    }

    /**
     * Amazon trial text: Amazon trials are counted in days, for example "7-day free trial".
     */
    public static String getFreeTrialText(int days) {
        return MyApplication.getAppContext().getString(R.string.h3_free_trial_days, days);
    }

    /**
     * Google Play trial text: whole months and weeks are named as such (30 days give "1-month free
     * trial", 14 days "2-week free trial"), other lengths in days.
     */
    public static String getSubscriptionFreeTrialText(int days) {
        Context context = MyApplication.getAppContext();
        if (days > 0 && days % 30 == 0) {
            return context.getString(R.string.h3_free_trial_months, days / 30);
        }
        if (days > 0 && days % 7 == 0) {
            return context.getString(R.string.h3_free_trial_weeks, days / 7);
        }
        return context.getString(R.string.h3_free_trial_days, days);
    }

    /**
     * The deep link of a "last viewed" entry: the entry's custom URL pointing at the item now
     * playing. "[ID]" in the URL is replaced; otherwise the id is added as the "id" parameter.
     */
    public static String getDeeplinkUrl(String customUrl, String identifier) {
        if (TextUtils.isEmpty(customUrl)) return null;
        if (TextUtils.isEmpty(identifier)) return customUrl;
        if (customUrl.contains("[ID]")) return customUrl.replace("[ID]", identifier);
        return Uri.parse(customUrl).buildUpon().appendQueryParameter("id", identifier).build().toString();
    }

    public static DisplayMetrics getDisplayMetrics(Context context) {
        Context source = context != null ? context : MyApplication.getAppContext();
        return source.getResources().getDisplayMetrics();
    }

    /**
     * Phones are screens smaller than the "large" size class; tablets are large and up.
     */
    public static boolean isSmartPhone(Context context) {
        Context source = context != null ? context : MyApplication.getAppContext();
        int size = source.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size < Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static boolean isDeviceInPortraitView() {
        return MyApplication.getAppContext().getResources().getConfiguration().orientation
                != Configuration.ORIENTATION_LANDSCAPE;
    }

    public static boolean isInternetAvailableOnDevice() {
        ConnectivityManager manager = (ConnectivityManager) MyApplication.getAppContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) return false;
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * True once no activity of the app is in the foreground any more, for example after Home.
     */
    public static boolean isApplicationSentToBackground() {
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
        ActivityManager.getMyMemoryState(info);
        return info.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                && info.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE;
    }

    /**
     * A downloaded copy exists: ".Videos/<identifier>.<extension of the content URL>" on external
     * storage, as the download writes it.
     */
    public static boolean isItemAvailableOffline(Menu menu) {
        if (menu == null || TextUtils.isEmpty(menu.getIdentifier()) || TextUtils.isEmpty(menu.getContentUrl())) {
            return false;
        }
        String url = menu.getContentUrl();
        String extension = url.substring(url.lastIndexOf('.') + 1);
        int query = extension.indexOf('?');
        if (query >= 0) extension = extension.substring(0, query);
        return FileManager.checkIfFolderExistsOnExternalDirectory(
                ".Videos" + File.separator + menu.getIdentifier() + "." + extension);
    }

    /**
     * Signed in to the TVOD API (the login screen stores the session).
     */
    public static boolean isTvodUserLoggedIn() {
        return TvodApiManager.isLoggedIn();
    }

    /**
     * A locked item whose unlock window is not running: its stored unlock state is missing,
     * "Expired" or "Locked". Unlocked items are never expired.
     */
    public static boolean isExpired(Menu menu, PurchaseHelper purchaseHelper) {
        if (menu == null || purchaseHelper == null || !purchaseHelper.isLocked(menu)) return false;
        String unlockState = PersistentManager.getFeedUnLockedTime(menu.getIdentifier());
        return TextUtils.isEmpty(unlockState)
                || "Expired".equalsIgnoreCase(unlockState)
                || "Locked".equalsIgnoreCase(unlockState);
    }

    /**
     * The user has a print subscription on record (its list is sent with support mail).
     */
    public static boolean hasPrintSubscription() {
        return !isEmpty(PurchaseSynUtils.getPrintSubscriptionList());
    }

    public static void launchLoginActivity(Activity activity, boolean isFromOnBoarding, boolean isFromInterstitial) {
        startLogin(activity, false, isFromOnBoarding, isFromInterstitial);
    }

    public static void launchRegisterActivity(Activity activity, boolean isFromOnBoarding, boolean isFromInterstitial) {
        startLogin(activity, true, isFromOnBoarding, isFromInterstitial);
    }

    private static void startLogin(Activity activity, boolean register, boolean isFromOnBoarding, boolean isFromInterstitial) {
        if (activity == null) return;
        Intent intent = new Intent(activity, LoginActivity.class);
        intent.putExtra(EXTRA_IS_REGISTER, register);
        intent.putExtra(EXTRA_IS_FROM_ONBOARDING, isFromOnBoarding);
        intent.putExtra(EXTRA_IS_FROM_INTERSTITIAL, isFromInterstitial);
        activity.startActivityForResult(intent, REQUEST_CODE_LOGIN);
    }

    /**
     * Opens the URL in the app that handles it (the browser for web links); a URL no app can open
     * shows a toast.
     */
    public static void openIntentForURL(Activity activity, String url) {
        if (activity == null || TextUtils.isEmpty(url)) return;
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url.trim()));
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            showToast(activity.getString(R.string.h3_no_app_to_open_link));
        }
    }

    public static void showToast(String message) {
        if (TextUtils.isEmpty(message)) return;
        Toast.makeText(MyApplication.getAppContext(), message, Toast.LENGTH_SHORT).show();
    }

    /**
     * True when the text holds HTML markup, for example "<p>Hi</p>"; plain text is false.
     */
    public static boolean validateHtml(String text) {
        return !TextUtils.isEmpty(text) && HTML_TAG.matcher(text).find();
    }

    /**
     * Status bar in a darker shade of the feed's primary colour.
     */
    public static void setStatusBarColor(Activity activity) {
        if (activity == null) return;
        int primary = CachingManager.getPrimaryColor(CachingManager.getAppFeed(), activity);
        Window window = activity.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(darken(primary));
    }

    /**
     * Toolbar in the feed's primary colour, status bar in its darker shade.
     */
    public static void setToolBarAndStatusBarColor(Toolbar toolbar, Activity activity) {
        if (toolbar != null && activity != null) {
            toolbar.setBackgroundColor(CachingManager.getPrimaryColor(CachingManager.getAppFeed(), activity));
        }
        setStatusBarColor(activity);
    }

    private static int darken(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[2] *= 0.8f;
        return Color.HSVToColor(Color.alpha(color), hsv);
    }

    /**
     * Hides the status and navigation bars (immersive) for full-screen playback.
     */
    public static void makeFullScreenActivity(Activity activity) {
        if (activity == null) return;
        Window window = activity.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    /**
     * Undoes makeFullScreenActivity: the status and navigation bars show again.
     */
    public static void showStatusBar(Activity activity) {
        if (activity == null) return;
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
    }
}
