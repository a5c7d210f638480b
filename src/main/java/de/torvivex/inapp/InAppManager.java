package de.torvivex.inapp;

import java.util.Collection;

/**
 * One store's billing, driven by ProductManager.
 */
public interface InAppManager {

    interface Listener {
        /**
         * The products the store offers, with title and price set, after any owned ones were
         * reported through onPurchase.
         */
        void onProducts(InAppManager manager, Collection<InAppProduct> listed);

        void onPurchase(InAppPurchase purchase, InAppProduct product);
    }

    /**
     * Installer package name of the store.
     */
    String storeId();

    void setup(Collection<InAppProduct> products, Listener listener);

    void purchase(InAppProduct product);

    void destroy();
}
