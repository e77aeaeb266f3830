package core2.maz.com.core2.features.offline;

import android.app.Activity;

import core2.maz.com.core2.R;
import core2.maz.com.core2.utills.UiUtil;

/**
 * What the app does when the device runs out of storage while saving a download.
 */
public class StorageUtils {

    /**
     * Tells the user that the storage is full. Safe to call from a background thread: the alert is
     * shown on the activity's UI thread; with no (or a finishing) activity nothing is shown.
     */
    public static void handleFullStorage(final Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        activity.runOnUiThread(() -> UiUtil.showAlertDialog(activity,
                activity.getString(R.string.storage_full_message), true,
                activity.getString(R.string.storage_full_title)));
    }
}
