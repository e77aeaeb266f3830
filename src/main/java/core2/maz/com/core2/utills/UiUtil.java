package core2.maz.com.core2.utills;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import core2.maz.com.core2.R;
import core2.maz.com.core2.data.model.Menu;

/**
 * Static helpers that show the app's alert dialogs.
 */
public class UiUtil {

    private UiUtil() {
    }

    /**
     * A message with an OK button; an empty title shows none. The dialog needs a live activity;
     * any other context gets a toast instead.
     */
    public static void showAlertDialog(Context context, String message, boolean cancelable, String title) {
        if (!(context instanceof Activity)) {
            if (context != null && !TextUtils.isEmpty(message)) {
                Toast.makeText(context, message, Toast.LENGTH_LONG).show();
            }
            return;
        }
        Activity activity = (Activity) context;
        if (activity.isFinishing()) return;
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setMessage(message)
                .setCancelable(cancelable)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> dialog.dismiss());
        if (!TextUtils.isEmpty(title)) builder.setTitle(title);
        builder.show();
    }

    /**
     * A two-button question that the user must answer (it cannot be cancelled). Each button runs
     * its callback; onDismiss runs after either, once the dialog has closed.
     */
    public static AlertDialog showDialogWithCallbacks(Activity activity, String title, String message,
                                                      String positiveText, DialogInterface.OnClickListener onPositive,
                                                      String negativeText, DialogInterface.OnClickListener onNegative,
                                                      DialogInterface.OnDismissListener onDismiss) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(positiveText, onPositive)
                .setNegativeButton(negativeText, onNegative)
                .setOnDismissListener(onDismiss);
        if (!TextUtils.isEmpty(title)) builder.setTitle(title);
        return builder.show();
    }

    /**
     * The warning shown when playback has moved from Wi-Fi to cellular data. onDismiss runs when
     * the user closes it (the player resumes there).
     */
    public static void showPostCellularAlert(Activity activity, String title, String message, boolean cancelable,
                                             DialogInterface.OnDismissListener onDismiss) {
        if (activity == null || activity.isFinishing()) return;
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setMessage(message)
                .setCancelable(cancelable)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> dialog.dismiss())
                .setOnDismissListener(onDismiss);
        if (!TextUtils.isEmpty(title)) builder.setTitle(title);
        builder.show();
    }

    /**
     * The warning shown before playing an item on cellular data: Continue runs onContinue (the
     * play), Cancel plays nothing.
     */
    public static void showPreCellularAlertActivity(Activity activity, String title, String message, Menu menu,
                                                    int position, Runnable onContinue) {
        if (activity == null || activity.isFinishing()) return;
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setMessage(message)
                .setCancelable(true)
                .setPositiveButton(R.string.h3_cellular_continue, (dialog, which) -> {
                    dialog.dismiss();
                    if (onContinue != null) onContinue.run();
                })
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> dialog.dismiss());
        if (!TextUtils.isEmpty(title)) builder.setTitle(title);
        builder.show();
    }
}
