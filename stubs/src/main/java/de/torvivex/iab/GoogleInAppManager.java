// Stand-in for Google Play billing, which can't be had here: it offers every product at one price
// and never takes a payment, so every purchase is answered CANCELED. Only tests set paid.
package de.torvivex.iab;

import android.app.Activity;

import de.torvivex.inapp.InAppManager;
import de.torvivex.inapp.InAppProduct;
import de.torvivex.inapp.InAppPurchase;

import java.text.NumberFormat;
import java.util.Collection;

public class GoogleInAppManager implements InAppManager {
    private static final double PRICE = 0.99;

    /**
     * Written by tests only: makes the store answer every product as paid.
     */
    public static boolean paid = false;

    private Listener listener;

    /**
     * The activity and the key for checking purchase signatures have no use here: nothing is
     * bought or signed.
     */
    public GoogleInAppManager(Activity activity, String key) {
    }

    @Override
    public String storeId() {
        return "com.android.vending";
    }

    @Override
    public void setup(Collection<InAppProduct> products, Listener listener) {
        this.listener = listener;
        for (InAppProduct product : products) {
            String id = product.productId().replace('_', ' ');
            product.setDetails(Character.toUpperCase(id.charAt(0)) + id.substring(1),
                    NumberFormat.getCurrencyInstance().format(PRICE));
            if (paid) {
                listener.onPurchase(new InAppPurchase(InAppPurchase.PurchaseState.PURCHASED), product);
            }
        }
        listener.onProducts(this, products);
    }

    @Override
    public void purchase(InAppProduct product) {
        listener.onPurchase(new InAppPurchase(paid ? InAppPurchase.PurchaseState.PURCHASED
                : InAppPurchase.PurchaseState.CANCELED), product);
    }

    @Override
    public void destroy() {
        listener = null;
    }
}
