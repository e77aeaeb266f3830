package core2.maz.com.core2.features.pip;

import android.content.pm.PackageManager;
import android.os.Build;

import core2.maz.com.core2.application.MyApplication;
import core2.maz.com.core2.constants.AppConstants;
import core2.maz.com.core2.data.model.Menu;

/**
 * Picture-in-picture rules of the player.
 */
public class PipHelper {

    /**
     * Whether the player may shrink into picture-in-picture for this item (or its parent): the
     * device must support it (Android 8 and up, with the system feature) and not be an Amazon
     * device, and the item must be video: a "vid", "live" or "fake" item or a container of them.
     */
    public static boolean pipModeAllowed(Menu menu) {
        if (menu == null || AppConstants.isAmazon || Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return false;
        }
        PackageManager packageManager = MyApplication.getAppContext().getPackageManager();
        if (!packageManager.hasSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE)) {
            return false;
        }
        if (isVideoType(menu.getType())) {
            return true;
        }
        if (menu.getMenus() != null) {
            for (Menu child : menu.getMenus()) {
                if (child != null && isVideoType(child.getType())) {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean isVideoType(String type) {
        return "vid".equalsIgnoreCase(type) || "live".equalsIgnoreCase(type) || "fake".equalsIgnoreCase(type);
    }
}
