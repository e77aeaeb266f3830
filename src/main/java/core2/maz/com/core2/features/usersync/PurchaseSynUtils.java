/*
 * Turns the purchases PurchaseHelper reports into text, one line per record of a given type
 * string, such as "Product: <productId> (order <orderId>)"; each public method picks a type and
 * its label.
 */
package core2.maz.com.core2.features.usersync;

import core2.maz.com.core2.features.purchases.PurchaseHelper;

/**
 * The user's purchases as text, one line each, for the support e-mail.
 */
public class PurchaseSynUtils {

    /** One-time purchases. */
    public static String getProductPurchase() {
        return list("inapp", "Product");
    }

    /** Subscriptions. */
    public static String getSubscriptionPurchase() {
        return list("subs", "Subscription");
    }

    /** Print subscriptions. */
    public static String getPrintSubscriptionList() {
        return list("print", "Print subscription");
    }

    private static String list(String type, String label) {
        StringBuilder text = new StringBuilder();
        for (PurchaseHelper.PurchaseRecord record : PurchaseHelper.getPurchases()) {
            // type.equals skips records of other types and any with a null type, so a type with no
            // match gives an empty string.
            if (type.equals(record.type)) {
                text.append(label).append(": ").append(record.productId);
                // The order part is added only when the record has an order id.
                if (record.orderId != null) {
                    text.append(" (order ").append(record.orderId).append(")");
                }
                text.append("\n");
            }
        }
        return text.toString();
    }
}
