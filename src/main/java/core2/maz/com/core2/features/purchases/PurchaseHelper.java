/*
 * Keeps the store's purchases in one static list and decides per item whether it is still locked.
 * fetchAllPurchases replaces that list from the store, and startPurchaseProcess appends a newly
 * paid purchase. isLocked reads the list only after the TVOD entitlements held by
 * PersistentManager have failed to unlock the item. A purchase counts for an item when its product
 * id is the item's identifier, or is the store product of a feed tier whose identifier is one of
 * the item's access bundles. Store purchases only count once a fetch or a purchase has filled the
 * list.
 */
package core2.maz.com.core2.features.purchases;

import android.app.Activity;
import android.util.Log;

import java.time.Instant;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import core2.maz.com.core2.constants.AppConstants;
import core2.maz.com.core2.data.api.responsemodel.Entitlements;
import core2.maz.com.core2.data.api.responsemodel.EventsModel;
import core2.maz.com.core2.data.api.responsemodel.IAPDataModel;
import core2.maz.com.core2.data.api.responsemodel.IAPStoreModel;
import core2.maz.com.core2.data.api.responsemodel.MenuAccessBundleModel;
import core2.maz.com.core2.data.api.responsemodel.PurchasesModel;
import core2.maz.com.core2.data.api.responsemodel.RentalsModel;
import core2.maz.com.core2.data.api.responsemodel.SaveEntitlementRequestModel;
import core2.maz.com.core2.data.api.responsemodel.SubscriptionsMetaData;
import core2.maz.com.core2.data.api.responsemodel.SubscriptionsModel;
import core2.maz.com.core2.data.api.responsemodel.TvodTiers;
import core2.maz.com.core2.data.cache.CachingManager;
import core2.maz.com.core2.data.model.Menu;
import core2.maz.com.core2.features.analytics.GoogleAnalyaticHandler;
import core2.maz.com.core2.features.tvod.TvodApiManager;
import core2.maz.com.core2.managers.PersistentManager;
import core2.maz.com.core2.utills.OnApiSuccessListener;

/**
 * In-app purchases and the lock state of items. A locked item stays locked unless the user owns
 * it: an entitlement from the TVOD API, or a purchase that the store reports and that has not
 * expired. The store is asked through {@link Store}; the store the app ships with answers
 * "unpaid" to every purchase and reports no purchases.
 */
public class PurchaseHelper {
    private static final String TAG = PurchaseHelper.class.getSimpleName();

    /** A purchase as the store reports it. expiryTime 0 means it never expires. */
    public static class PurchaseRecord {
        /**
         * Matched in findPurchase against the item's identifier and the store product ids of the
         * item's tiers; a null id never matches.
         */
        public String productId;
        /** "inapp" (one-time), "subs" (subscription) or "print" (print subscription). */
        public String type;
        public String purchaseToken;
        public String orderId;
        public long purchaseTime;
        /**
         * Milliseconds, compared with System.currentTimeMillis(); only values above 0 can expire,
         * so a negative value also never expires.
         */
        public long expiryTime;
        /** The price the store charged. */
        public double price;
    }

    /** The billing store. */
    public interface Store {
        /** Runs the purchase flow; the completed purchase, or null when it was not paid. */
        PurchaseRecord purchase(Activity activity, String productId, String type);

        /** The purchases the store holds for this user. */
        List<PurchaseRecord> queryPurchases();
    }

    /**
     * With this store startPurchaseProcess always takes its unpaid branch, and fetchAllPurchases
     * empties the kept list.
     */
    private static final Store UNPAID_STORE = new Store() {
        @Override
        public PurchaseRecord purchase(Activity activity, String productId, String type) {
            return null;
        }

        @Override
        public List<PurchaseRecord> queryPurchases() {
            return new ArrayList<>();
        }
    };

    /**
     * Shared by every instance; setStore never stores null, so the calls on it need no null check.
     */
    private static Store store = UNPAID_STORE;
    /**
     * Shared by every instance and changed only under the lock on PurchaseHelper.class, the same
     * monitor the static synchronized methods hold.
     */
    private static final List<PurchaseRecord> purchases = new ArrayList<>();
    /**
     * The constructor is public, so other instances can exist; they see the same purchases and
     * store because all state is static.
     */
    private static PurchaseHelper instance;

    public PurchaseHelper() {
    }

    /**
     * Synchronized so that two threads calling it first at the same time cannot create two
     * instances.
     */
    public static synchronized PurchaseHelper getInstance() {
        if (instance == null) {
            instance = new PurchaseHelper();
        }
        return instance;
    }

    /** Replaces the store the helper asks (tests only). */
    public static synchronized void setStore(Store newStore) {
        // A null argument falls back to the unpaid store.
        store = newStore == null ? UNPAID_STORE : newStore;
    }

    /** The purchases last reported by the store. */
    public static synchronized List<PurchaseRecord> getPurchases() {
        // A copy, so callers can iterate it without holding the lock while a fetch or purchase
        // changes the list.
        return new ArrayList<>(purchases);
    }

    /** True when the item is marked locked and the user neither is entitled to it nor owns it. */
    public boolean isLocked(Menu menu) {
        // An item not flagged locked is open whatever the user's entitlements or purchases.
        if (menu == null || !menu.isLocked()) {
            return false;
        }
        // A live TVOD entitlement wins; the store purchases are only searched when none unlocks
        // the item.
        if (isEntitled(menu)) {
            return false;
        }
        PurchaseRecord record = findPurchase(menu);
        // A matching purchase with expiryTime 0 unlocks the item; one whose expiryTime lies before
        // now leaves it locked.
        return record == null || isRecordExpired(record);
    }

    /**
     * Asks the store for the user's purchases and keeps them. With restore, each purchase is also
     * sent to the TVOD API as an entitlement of the signed-in user.
     */
    public void fetchAllPurchases(String source, Boolean restore) {
        // The store is asked outside the lock; a null answer leaves the list empty, because it is
        // cleared before the add.
        List<PurchaseRecord> found = store.queryPurchases();
        synchronized (PurchaseHelper.class) {
            purchases.clear();
            if (found != null) {
                purchases.addAll(found);
            }
        }
        Log.d(TAG, "fetchAllPurchases from " + source + ": " + purchases.size());
        // Boolean.TRUE.equals treats a null restore as false; posting also needs a TVOD app and a
        // non-empty TVOD token.
        if (Boolean.TRUE.equals(restore) && AppConstants.isTvodApp() && !PersistentManager.getTvodToken().isEmpty()) {
            // Each purchase is posted on its own, so three matching purchases give three posts and
            // up to three entitlement fetches; a purchase whose product is in no tier is skipped.
            for (PurchaseRecord record : getPurchases()) {
                SaveEntitlementRequestModel request = entitlementRequestFor(record);
                if (request != null) {
                    TvodApiManager.postEntitlement(request, refreshEntitlements());
                }
            }
        }
    }

    /**
     * Runs the store's purchase flow for the product. A paid purchase is kept, reported to analytics
     * and, in a TVOD app, the pending entitlement request (AppConstants.setEntitlementRequestModel)
     * is sent with the purchase token. An unpaid answer changes nothing.
     */
    public void startPurchaseProcess(Activity activity, String productId, String type, boolean isUpgrade) {
        PurchaseRecord record = store.purchase(activity, productId, type);
        if (record == null) {
            Log.d(TAG, "The store did not complete the purchase of " + productId);
            // Clearing the pending request here keeps the next purchase from reading it.
            AppConstants.setEntitlementRequestModel(null);
            return;
        }
        synchronized (PurchaseHelper.class) {
            // Appended rather than refetched, so isLocked counts it at once.
            purchases.add(record);
        }
        // The product id is passed as both the first and the second argument; the store label
        // follows AppConstants.isAmazon.
        GoogleAnalyaticHandler.sendPurchaseEvent(productId, productId, record.price, record.orderId,
                AppConstants.isAmazon ? "amazon" : "google");
        // The pending request is read and cleared before the TVOD check, so it is used up by this
        // purchase even when it is not posted.
        SaveEntitlementRequestModel request = AppConstants.getEntitlementRequestModel();
        AppConstants.setEntitlementRequestModel(null);
        if (AppConstants.isTvodApp() && request != null) {
            request.setProduct_id(productId);
            // A missing token or order id is sent as an empty string.
            request.setPurchase_token(record.purchaseToken == null ? "" : record.purchaseToken);
            request.setReceipt_id(record.orderId == null ? "" : record.orderId);
            request.setPlatform(AppConstants.isAmazon ? "amazon" : "android");
            TvodApiManager.postEntitlement(request, refreshEntitlements());
        }
    }

    /**
     * After a save succeeds, the entitlements are fetched again and the outcome of that fetch is
     * ignored; a failed save is only logged.
     */
    private static OnApiSuccessListener refreshEntitlements() {
        return new OnApiSuccessListener() {
            @Override
            public void onSuccess() {
                TvodApiManager.getEntitlement(new OnApiSuccessListener() {
                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onError() {
                    }
                });
            }

            @Override
            public void onError() {
                Log.d(TAG, "The entitlement of a purchase was not saved");
            }
        };
    }

    private static boolean isEntitled(Menu menu) {
        // An item with no access bundles can never be entitled.
        Set<String> bundles = bundleIdentifiers(menu);
        if (bundles.isEmpty()) {
            return false;
        }
        // For example, an item with bundle "gold" is entitled by an entitlement whose bundle_token
        // is "gold" and whose expires_at is empty or still ahead.
        for (Entitlements entitlement : PersistentManager.getEntitlements()) {
            if (entitlement.getBundle_token() != null && bundles.contains(entitlement.getBundle_token())
                    && !isPast(entitlement.getExpires_at())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns an empty set when the item has no access data; bundles with a null identifier are
     * left out.
     */
    private static Set<String> bundleIdentifiers(Menu menu) {
        Set<String> bundles = new HashSet<>();
        if (menu.getMenuAccess() != null && menu.getMenuAccess().getMenuAccessBundleModel() != null) {
            for (MenuAccessBundleModel bundle : menu.getMenuAccess().getMenuAccessBundleModel()) {
                if (bundle.getIdentifier() != null) {
                    bundles.add(bundle.getIdentifier());
                }
            }
        }
        return bundles;
    }

    private static boolean isPast(String utcTime) {
        // A missing or empty expiry time means the entitlement never expires.
        if (utcTime == null || utcTime.isEmpty()) {
            return false;
        }
        try {
            // Instant.parse expects an ISO-8601 instant in UTC; text it rejects counts as past, so
            // such an entitlement unlocks nothing.
            return Instant.parse(utcTime).isBefore(Instant.now());
        } catch (RuntimeException e) {
            return true;
        }
    }

    private static boolean isRecordExpired(PurchaseRecord record) {
        // True only for a set expiry (above 0) that is already before now.
        return record.expiryTime > 0 && record.expiryTime < System.currentTimeMillis();
    }

    /** A purchase of the item itself (by identifier) or of a tier that unlocks it. */
    private static synchronized PurchaseRecord findPurchase(Menu menu) {
        // The item's own identifier is always a product, so a purchase named after the item
        // matches it even with no tiers.
        Set<String> products = new HashSet<>();
        products.add(menu.getIdentifier());
        Set<String> bundles = bundleIdentifiers(menu);
        // Without a TVOD section in the cached feed, only that identifier is matched.
        TvodTiers tiers = CachingManager.getAppFeed().getTvod() == null ? null : CachingManager.getAppFeed().getTvod().getTiers();
        if (tiers != null) {
            if (tiers.getSubscriptions() != null) {
                for (SubscriptionsModel tier : tiers.getSubscriptions()) {
                    // A subscription tier can carry several metadata entries, each adding its own
                    // store product.
                    if (bundles.contains(tier.getIdentifier()) && tier.getMetadata() != null) {
                        for (SubscriptionsMetaData metaData : tier.getMetadata()) {
                            addProduct(products, metaData.getIap());
                        }
                    }
                }
            }
            if (tiers.getRentals() != null) {
                for (RentalsModel tier : tiers.getRentals()) {
                    if (bundles.contains(tier.getIdentifier())) addProduct(products, tier.getIap());
                }
            }
            if (tiers.getPurchases() != null) {
                for (PurchasesModel tier : tiers.getPurchases()) {
                    if (bundles.contains(tier.getIdentifier())) addProduct(products, tier.getIap());
                }
            }
            if (tiers.getEvents() != null) {
                for (EventsModel tier : tiers.getEvents()) {
                    if (bundles.contains(tier.getIdentifier())) addProduct(products, tier.getIap());
                }
            }
        }
        // The first match is kept, but it is replaced while it is expired. For purchases A expired
        // then B active, B is returned; for A active then B expired, A stays; when both are
        // expired, the last one is returned and isLocked locks.
        PurchaseRecord best = null;
        for (PurchaseRecord record : purchases) {
            if (record.productId != null && products.contains(record.productId)
                    && (best == null || isRecordExpired(best))) {
                best = record;
            }
        }
        return best;
    }

    private static void addProduct(Set<String> products, IAPDataModel iap) {
        // Only the running store's product id is collected; tiers without it add nothing.
        IAPStoreModel entry = storeEntry(iap);
        if (entry != null && entry.getProductId() != null) {
            products.add(entry.getProductId());
        }
    }

    private static IAPStoreModel storeEntry(IAPDataModel iap) {
        if (iap == null) {
            return null;
        }
        // Amazon builds read the amazon entry and all others the google entry.
        return AppConstants.isAmazon ? iap.getAmazon() : iap.getGoogle();
    }

    /** The entitlement request for a purchase: the tier whose product this store sold. */
    private static SaveEntitlementRequestModel entitlementRequestFor(PurchaseRecord record) {
        TvodTiers tiers = CachingManager.getAppFeed().getTvod() == null ? null : CachingManager.getAppFeed().getTvod().getTiers();
        // Without tiers or a product id there is no request, and fetchAllPurchases skips that
        // purchase.
        if (tiers == null || record.productId == null) {
            return null;
        }
        String bundle = null;
        // A later match overwrites an earlier one in the order subscriptions, rentals, purchases,
        // events. A product sold by both a rental tier and an event tier is saved under the event
        // tier's identifier.
        if (tiers.getSubscriptions() != null) {
            for (SubscriptionsModel tier : tiers.getSubscriptions()) {
                if (tier.getMetadata() == null) continue;
                for (SubscriptionsMetaData metaData : tier.getMetadata()) {
                    if (isProduct(metaData.getIap(), record.productId)) bundle = tier.getIdentifier();
                }
            }
        }
        if (tiers.getRentals() != null) {
            for (RentalsModel tier : tiers.getRentals()) {
                if (isProduct(tier.getIap(), record.productId)) bundle = tier.getIdentifier();
            }
        }
        if (tiers.getPurchases() != null) {
            for (PurchasesModel tier : tiers.getPurchases()) {
                if (isProduct(tier.getIap(), record.productId)) bundle = tier.getIdentifier();
            }
        }
        if (tiers.getEvents() != null) {
            for (EventsModel tier : tiers.getEvents()) {
                if (isProduct(tier.getIap(), record.productId)) bundle = tier.getIdentifier();
            }
        }
        // A product that no tier sells gives no request.
        if (bundle == null) {
            return null;
        }
        // Platform, token and receipt are filled the same way as in startPurchaseProcess.
        SaveEntitlementRequestModel request = new SaveEntitlementRequestModel();
        request.setProduct_id(record.productId);
        request.setBundle_token(bundle);
        request.setPlatform(AppConstants.isAmazon ? "amazon" : "android");
        request.setPurchase_token(record.purchaseToken == null ? "" : record.purchaseToken);
        request.setReceipt_id(record.orderId == null ? "" : record.orderId);
        return request;
    }

    private static boolean isProduct(IAPDataModel iap, String productId) {
        IAPStoreModel entry = storeEntry(iap);
        // productId must not be null, since equals is called on it; entitlementRequestFor checks
        // this before any call.
        return entry != null && productId.equals(entry.getProductId());
    }
}
