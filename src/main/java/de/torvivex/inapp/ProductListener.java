package de.torvivex.inapp;

import java.util.Collection;

public interface ProductListener {
    /**
     * Installer package name of the store whose InAppManager is to be used.
     */
    String storeID();

    void onInAppError(InAppError e);

    void onInAppAvailable(Collection<InAppProduct> products);

    void onInAppUnavailable(Collection<InAppProduct> products);

    void onInAppPremium(InAppPurchase purchase, InAppProduct product);

    void onInAppSubscription(InAppPurchase purchase, InAppProduct product);

    void onInAppConsumable(InAppPurchase purchase, InAppProduct product);
}
