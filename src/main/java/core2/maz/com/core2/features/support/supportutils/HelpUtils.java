/*
 * Builds support emails and styles the help screen's send button. The detailed sendEmail assembles
 * a plain-text body from the supplied EmailData, device facts and a purchase summary, then hands
 * it to an external mail app through an ACTION_SENDTO intent. The short sendEmail does the same
 * with only a subject. Both finish the calling activity, but only when some app can handle the
 * intent. The two button helpers switch between a grey disabled look and an enabled look tinted
 * with the feed's primary colour.
 */
package core2.maz.com.core2.features.support.supportutils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.widget.Button;

import core2.maz.com.core2.R;
import core2.maz.com.core2.application.MyApplication;
import core2.maz.com.core2.constants.AppConstants;
import core2.maz.com.core2.data.cache.CachingManager;
import core2.maz.com.core2.features.support.model.EmailData;
import core2.maz.com.core2.features.usersync.PurchaseSynUtils;
import core2.maz.com.core2.utills.AppUtils;
import core2.maz.com.core2.utills.ColorUtils;

public class HelpUtils {


    public static void sendEmail(Activity activity, EmailData response, String supportedEmail) {
        String osversion = Build.VERSION.RELEASE;
        String device = Build.DEVICE;
        String model = Build.MODEL;
        String productPurchase = PurchaseSynUtils.getProductPurchase();
        String subPurchase = PurchaseSynUtils.getSubscriptionPurchase();
        // Amazon builds report "Kindle"; all others report "Android".
        String osType = AppConstants.isAmazon ? "Kindle" : "Android";
        // The reported version is this fixed literal, not a value read from the installed package.
        String version = "3.0";
        String printSubscriptionData = "";
        // The print list is fetched only when a print subscription exists; otherwise it stays
        // empty and the check below skips it.
        if (AppUtils.hasPrintSubscription()) {
            printSubscriptionData = PurchaseSynUtils.getPrintSubscriptionList();

        }

        // The parts are joined with no separator, so product "A", an empty subscription and print
        // "C" give "AC". When all three are null or empty, the localized no-purchases text is used
        // instead.
        String purchase = "";
        if (productPurchase != null && !productPurchase.isEmpty()) {
            purchase = purchase + productPurchase;
        }
        if (subPurchase != null && !subPurchase.isEmpty())
            purchase = purchase + subPurchase;
        if (printSubscriptionData != null && !printSubscriptionData.isEmpty())
            purchase = purchase + printSubscriptionData;


        if (purchase.isEmpty())
            purchase = activity.getString(R.string.text_no_purchases_found);

        String appName = MyApplication.getAppContext().getResources().getString(R.string.kAppName);

        String msg = response.getMessage() + "\n\n\n\n\n---\n\n";
        msg += response.getType1Header() + "\n" + response.getType1Message();
        // The second section is added only when its header is non-empty; the second message is not
        // checked on its own.
        msg = !AppUtils.isEmpty(response.getType2Header()) ? msg + "\n\n" + response.getType2Header() + "\n" + response.getType2Message() : msg;

        msg = msg + "\n\nDevice Details:\nOS:" + osType + "-" + osversion + "\nModel:" + model + "\nDevice:" + device + "\nVersion:" + version + "\nAppName:" + appName + "  \n\n" + purchase;
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        // A bare "mailto:" URI limits the chooser to email apps, and the recipient goes in
        // EXTRA_EMAIL instead.
        intent.setData(Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{supportedEmail});
        intent.putExtra(Intent.EXTRA_SUBJECT, response.getSubject());
        intent.putExtra(Intent.EXTRA_TEXT, msg);
        // resolveActivity returns null when no app accepts the intent; the method then does
        // nothing and the activity stays open.
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivity(intent);
            activity.finish();
        }
    }

    /**
     * Opens a blank email to the support address with the app-help string as its subject and an
     * empty body.
     */
    public static void sendEmail(Activity activity, String supportedEmail) {
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{supportedEmail});
        intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.kAppHelp));
        intent.putExtra(Intent.EXTRA_TEXT, "");
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivity(intent);
            activity.finish();
        }
    }

    /**
     * The button background must be a GradientDrawable, or the cast throws ClassCastException; its
     * fill is recoloured in place.
     */
    public static void disableSendEmailBtn(Button btnSendEmail, Activity activity) {
        btnSendEmail.setEnabled(false);
        GradientDrawable drawable = (GradientDrawable) btnSendEmail.getBackground();
        drawable.setColor(activity.getResources().getColor(R.color.color_help_btn_bg));
        btnSendEmail.setTextColor(activity.getResources().getColor(R.color.color_888888));
    }

    public static void enableSendEmailBtn(Button btnSendEmail, Activity activity) {
        btnSendEmail.setEnabled(true);
        GradientDrawable drawable = (GradientDrawable) btnSendEmail.getBackground();
        // The fill uses the primary colour from the cached app feed. The text is black on a light
        // theme and white otherwise, to keep contrast.
        drawable.setColor(CachingManager.getPrimaryColor(CachingManager.getAppFeed(), activity));
        if (ColorUtils.isLightColorTheme())
            btnSendEmail.setTextColor(activity.getResources().getColor(R.color.text_color_black));
        else
            btnSendEmail.setTextColor(activity.getResources().getColor(R.color.white));
    }
}
