package core2.maz.com.core2.features.actionitems;

import core2.maz.com.core2.data.api.AppFeedManager;
import core2.maz.com.core2.data.model.Menu;
import core2.maz.com.core2.features.purchases.PurchaseHelper;
import core2.maz.com.core2.ui.activities.BaseActivity;

/**
 * Checks shared by the item actions (share, save).
 */
public class ActionItemUtils {

    private ActionItemUtils() {
    }

    /**
     * The item is locked for this user: the item itself or the section holding it is locked.
     */
    public static boolean isLocked(BaseActivity activity, Menu menu) {
        if (menu == null) return false;
        PurchaseHelper purchaseHelper = PurchaseHelper.getInstance();
        if (purchaseHelper.isLocked(menu)) return true;
        Menu parent = AppFeedManager.getParent(menu.getIdentifier());
        return parent != null && purchaseHelper.isLocked(parent);
    }
}
