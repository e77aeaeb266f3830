/*
 * Builds Android ACTION_SEND chooser intents to share feed items, the app itself, PDFs and a
 * cropped screenshot, and logs each share as a "Share" analytics event. Items enter through
 * shareItem or shareFeature. shareFeature first blocks locked items unless metering permits
 * sharing, then sends "menu" items to shareApp and the rest to shareArticle. The shared text
 * depends on the item's parent in the feed. It is either a store listing link built from
 * getSharingUrl plus the package name, the item's share link, its source URL or its content URL.
 * The context passed in must be an Activity, and a BaseActivity for shareFeature, because it is
 * cast.
 */
package core2.maz.com.core2.features.actionitems.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import core2.maz.com.core2.R;
import core2.maz.com.core2.constants.AppConstants;
import core2.maz.com.core2.data.api.AppFeedManager;
import core2.maz.com.core2.data.model.Menu;
import core2.maz.com.core2.features.actionitems.ActionItemUtils;
import core2.maz.com.core2.features.analytics.GoogleAnalyaticHandler;
import core2.maz.com.core2.features.purchases.PurchaseHelper;
import core2.maz.com.core2.managers.FileManager;
import core2.maz.com.core2.managers.MeteringManager;
import core2.maz.com.core2.ui.activities.BaseActivity;
import core2.maz.com.core2.utills.AppUtils;
import core2.maz.com.core2.utills.UiUtil;

import java.io.File;

public class ShareUtils {

    /**
     * Clippings go straight to shareArticle without the lock and metering check that shareFeature
     * applies, and both paths log the share as coming from the feed.
     */
    public static void shareItem(Context context, Menu shareMenu, boolean isClippings) {
        if (isClippings) {
            shareArticle(shareMenu, context, false);
        } else {
            shareFeature(shareMenu, context,false);
        }
    }

    public static void shareFeature(Menu menu, Context context, boolean isFromContent) {

        // A locked item can still be shared only when metering exists and allows it for this
        // identifier; otherwise the locked alert is shown and nothing is shared.
        if (ActionItemUtils.isLocked((BaseActivity) context, menu)) {
            if (MeteringManager.isMeteringExist() && MeteringManager.isAllowedSavedAndSharingInCaseOfMetereing(true,menu.getIdentifier())) {
                // metering allows sharing of this locked item
            } else {
                UiUtil.showAlertDialog((Activity) context, context.getString(R.string.feed_locked_share_msg), false,"");
                return;
            }
        }

        // The type "menu" is matched ignoring case; such items share the app's store link instead
        // of an article link.
        if ("menu".equalsIgnoreCase(menu.getType())) {
            shareApp(context, menu);
        } else {
            shareArticle(menu, context, isFromContent);
        }
    }

    private static void shareArticle(Menu item, Context context, boolean isFromContent) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        // The parent's flags, not the item's, decide which link is shared.
        Menu menu = AppFeedManager.getParent(item.getIdentifier());
        String sharingUrl = getSharingUrl();
        String shreableUrl = item.getShareLinkUrl();
        String shareString = (menu == null || !menu.isShareable()) ? sharingUrl + context.getPackageName() + "\n\n" : (menu.isShareLink() && !AppUtils.isEmpty(shreableUrl)) ? shreableUrl + "\n\n" : menu.getHpubUrl() == null ? (item.getSourceUrl() != null) ? item.getSourceUrl() + "\n\n" : item.getContentUrl() + "\n\n" : item.getContentUrl() + "\n\n";
        // The content URL is logged even when a different link was shared.
        GoogleAnalyaticHandler.logEventToGA("Share", isFromContent ? "Share from Content" : "Share from Feed", GoogleAnalyaticHandler.getItemPath(item), item.getContentUrl());
        sendIntent.putExtra(Intent.EXTRA_TEXT, shareString);
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, item.getTitle());
        ((Activity) context).startActivityForResult(Intent.createChooser(sendIntent, context.getString(R.string.accessibility_share_button)), 3241);
    }

    private static void shareApp(Context context, Menu menu) {
        Intent sendIntent = new Intent();
        // Any exception while building or starting the chooser is printed and swallowed, so when
        // the start throws, the analytics event after it is not logged.
        try {
            String sharingUrl = getSharingUrl();
            String shareString = sharingUrl + context.getPackageName() + "\n\n";
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, context.getResources().getString(R.string.kAppName));
            sendIntent.putExtra(Intent.EXTRA_TEXT, shareString);
            ((Activity) context).startActivityForResult(Intent.createChooser(sendIntent, context.getString(R.string.accessibility_share_button)), 3241);

            GoogleAnalyaticHandler.logEventToGA("Share", "Share from Feed", GoogleAnalyaticHandler.getItemPath(menu), menu.getContentUrl());


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing for a null menu, and a menu that PurchaseHelper reports as locked gets an alert
     * instead. Only the store link text is put in the intent, and the chooser is started without a
     * result request.
     */
    public static void sharePDF(Menu feedMenu, Activity context, PurchaseHelper purchaseHelper, boolean isFromContent) {

        if (feedMenu != null) {

            if (!purchaseHelper.isLocked(feedMenu)) {

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, getSharingUrl()+ context.getPackageName() + "\n\n");
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, feedMenu.getTitle());
                context.startActivity(Intent.createChooser(sendIntent, context.getString(R.string.accessibility_share_button)));
                String location = isFromContent ? "Share from Content" : "Share from Feed";
                GoogleAnalyaticHandler.logEventToGA("Share",location, GoogleAnalyaticHandler.getItemPath(feedMenu), feedMenu.getContentUrl());
            } else {
                UiUtil.showAlertDialog(context, context.getString(R.string.feed_content_locked_share_msg), false, "");
            }
        }
    }

    public static void shareImage(Context context, Menu item) {
        File imagePath = FileManager.getCropedImageFileName("screenshot");
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context, "com.maz.combo4019.provider", imagePath);
        } else {
            uri = Uri.fromFile(imagePath);
        }

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/*");

        Menu menu = AppFeedManager.getParent(item.getIdentifier());
        String sharingUrl = getSharingUrl();
        String shreableUrl = item.getShareLinkUrl();
        // Same link choice as shareArticle with the condition inverted: a shareable parent selects
        // the share link, source or content URL, and anything else gives the store link.
        String textMessage = (menu != null && menu.isShareable()) ? (menu.isShareLink() && !AppUtils.isEmpty(shreableUrl)) ? shreableUrl + "\n\n" : menu.getHpubUrl() == null ? (item.getSourceUrl() != null) ? item.getSourceUrl() + "\n\n" : item.getContentUrl() + "\n\n" : item.getContentUrl() + "\n\n" : sharingUrl + context.getPackageName() + "\n\n";
        shareIntent.putExtra(Intent.EXTRA_TEXT, textMessage);
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, context.getResources().getString(R.string.kAppName));
        // The receiving app needs this read grant to open the content URI; older versions pass a
        // plain file URI, which needs no grant.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        context.startActivity(Intent.createChooser(shareIntent, context.getString(R.string.accessibility_share_button)));
        GoogleAnalyaticHandler.logEventToGA("Share", "Clippings Share", GoogleAnalyaticHandler.getItemPath(item), item.getContentUrl());

    }

    /**
     * Amazon builds link to the Amazon Appstore and all others to Google Play; each caller appends
     * the package name to complete the link.
     */
    private static String getSharingUrl() {
        if (AppConstants.isAmazon) {
            return "https://www.amazon.com/gp/mas/dl/android?p=";
        } else {
            return "https://play.google.com/store/apps/details?id=";
        }
    }
}
