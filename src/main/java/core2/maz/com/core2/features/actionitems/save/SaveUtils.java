package core2.maz.com.core2.features.actionitems.save;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import core2.maz.com.core2.R;
import core2.maz.com.core2.data.cache.CachingManager;
import core2.maz.com.core2.data.model.Menu;
import core2.maz.com.core2.features.tvod.TvodApiManager;
import core2.maz.com.core2.managers.PersistentManager;
import core2.maz.com.core2.ui.themes.interstitial.InterstitialFragment;
import core2.maz.com.core2.utills.AppUtils;
import core2.maz.com.core2.utills.OnApiSuccessListener;

/**
 * The save (favourite) action. Saved items belong to the signed-in TVOD user and are kept on the
 * TVOD server; CachingManager.getSaveItemList() holds them for this session. Without a signed-in
 * user the save controls are hidden.
 */
public class SaveUtils {
    /** The session token the saved list was last fetched for. */
    private static String savedListToken;

    private SaveUtils() {
    }

    private static boolean canSave() {
        return TvodApiManager.isLoggedIn();
    }

    private static boolean isSavedListLoaded() {
        return canSave() && PersistentManager.getTvodToken().equals(savedListToken);
    }

    private static boolean isSaved(Menu menu) {
        if (menu == null || menu.getIdentifier() == null) return false;
        for (Menu saved : CachingManager.getSaveItemList()) {
            if (saved != null && menu.getIdentifier().equals(saved.getIdentifier())) return true;
        }
        return false;
    }

    /**
     * The saved copy of an item (TVOD apps open items that left the feed from it); null when the
     * item is not saved.
     */
    public static Menu getSavedItemInCaseOfTvod(String identifier) {
        if (TextUtils.isEmpty(identifier)) return null;
        for (Menu saved : CachingManager.getSaveItemList()) {
            if (saved != null && identifier.equals(saved.getIdentifier())) return saved;
        }
        return null;
    }

    /** The save icon starts hidden until handleSaveStatus decides. */
    public static void hideSaveIcon(ImageView saveIcon) {
        if (saveIcon != null) saveIcon.setVisibility(View.GONE);
    }

    /** Hides the save row when nobody is signed in to save for. */
    public static void hideSaveLayout(View saveLayout) {
        if (saveLayout != null && !canSave()) saveLayout.setVisibility(View.GONE);
    }

    /**
     * Shows the save icon in the item's state: filled when saved, outlined when not; hidden with no
     * item or no signed-in user. The first call of a session fetches the saved list and then shows
     * the state again.
     */
    public static void handleSaveStatus(final Menu menu, final ImageView saveIcon, final Activity activity) {
        if (saveIcon == null) return;
        if (menu == null || !canSave()) {
            saveIcon.setVisibility(View.GONE);
            return;
        }
        showState(menu, saveIcon);
        if (!isSavedListLoaded()) {
            final String token = PersistentManager.getTvodToken();
            TvodApiManager.getSavedItems(new OnApiSuccessListener() {
                @Override
                public void onSuccess() {
                    savedListToken = token;
                    if (activity == null || !activity.isFinishing()) showState(menu, saveIcon);
                }

                @Override
                public void onError() {
                    // The icon keeps the state known so far.
                }
            });
        }
    }

    private static void showState(Menu menu, ImageView saveIcon) {
        boolean saved = isSaved(menu);
        saveIcon.setVisibility(View.VISIBLE);
        saveIcon.setSelected(saved);
        saveIcon.setImageResource(saved ? R.drawable.ic_save : R.drawable.h3_ic_save_outline);
        saveIcon.setContentDescription(saveIcon.getContext().getString(
                saved ? R.string.h3_accessibility_unsave : R.string.h3_accessibility_save));
    }

    /**
     * Saves the item, or removes it when it is saved, on the TVOD server; then the interstitial
     * showing it (the given fragment, else the one in the activity) redraws its save icon and a
     * toast confirms. Without a signed-in user the login screen opens; offline, a toast says so.
     */
    public static void onSavedIconClickEvent(final Activity activity, final Fragment fragment, SaveActionItem actionItem) {
        if (actionItem == null || actionItem.getMenu() == null) return;
        if (!canSave()) {
            AppUtils.launchLoginActivity(activity, false, false);
            return;
        }
        if (!AppUtils.isInternetAvailableOnDevice()) {
            AppUtils.showToast(activity == null ? null : activity.getString(R.string.no_internet_msg));
            return;
        }
        final Menu menu = actionItem.getMenu();
        // Before the saved list is loaded, the row's own state decides.
        final boolean saved = isSavedListLoaded() ? isSaved(menu) : actionItem.isSaved();
        OnApiSuccessListener listener = new OnApiSuccessListener() {
            @Override
            public void onSuccess() {
                InterstitialFragment target = findInterstitial(activity, fragment);
                if (target != null && target.isAdded()) target.handleSaveStatus(menu);
                if (activity != null) {
                    AppUtils.showToast(activity.getString(saved ? R.string.h3_item_removed_from_saved : R.string.h3_item_saved));
                }
            }

            @Override
            public void onError() {
                if (activity != null) AppUtils.showToast(activity.getString(R.string.h3_save_failed));
            }
        };
        if (saved) {
            TvodApiManager.deleteSavedItem(menu, listener);
        } else {
            TvodApiManager.saveItem(menu, listener);
        }
    }

    private static InterstitialFragment findInterstitial(Activity activity, Fragment fragment) {
        if (fragment instanceof InterstitialFragment) return (InterstitialFragment) fragment;
        if (activity instanceof FragmentActivity) {
            for (Fragment candidate : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
                if (candidate instanceof InterstitialFragment) return (InterstitialFragment) candidate;
            }
        }
        return null;
    }
}
