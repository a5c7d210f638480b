/*
 * Links a ProductListener to the billing managers of its store. setup calls setup on every manager
 * whose storeId equals the listener's storeID, or reports NO_STORE. Those managers answer through
 * onProducts, which records the lister of each product, and through onPurchase, which is forwarded
 * by product kind. purchase is routed to the recorded manager, so it fails with NOT_AVAILABLE
 * before a listing or after destroy.
 */
package de.torvivex.inapp;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Sets up the InAppManagers of the listener's store, remembers which one listed each product and
 * passes their answers on to the listener by product kind.
 */
public class ProductManager implements InAppManager.Listener {
    private final List<InAppManager> managers;
    private final List<InAppProduct> products;
    private final ProductListener listener;
    /**
     * Lookups use the product objects' equals and hashCode, so a listed product counts only if it
     * matches one passed to setup.
     */
    private final Map<InAppProduct, InAppManager> listedBy = new HashMap<>();

    public ProductManager(Activity activity, List<InAppManager> managers, List<InAppProduct> products, ProductListener listener) {
        this.managers = managers;
        this.products = products;
        this.listener = listener;
    }

    public void setup() {
        boolean found = false;
        for (InAppManager manager : managers) {
            // More than one manager may match; each is set up and may report its own listing.
            if (manager.storeId().equals(listener.storeID())) {
                found = true;
                manager.setup(products, this);
            }
        }
        if (!found) {
            listener.onInAppError(new InAppError(InAppError.NO_STORE, "no in-app manager for " + listener.storeID()));
        }
    }

    public void purchase(InAppProduct product) {
        InAppManager manager = listedBy.get(product);
        if (manager == null) {
            listener.onInAppError(new InAppError(InAppError.NOT_AVAILABLE, product.productId() + " is not available"));
            return;
        }
        manager.purchase(product);
    }

    public void destroy() {
        for (InAppManager manager : managers) {
            manager.destroy();
        }
        listedBy.clear();
    }

    @Override
    public void onProducts(InAppManager manager, Collection<InAppProduct> listed) {
        for (InAppProduct product : listed) {
            listedBy.put(product, manager);
        }
        // Unavailable means listed by no manager so far, so with two matching managers a product
        // listed only by the second is reported unavailable after the first answers.
        List<InAppProduct> unavailable = new ArrayList<>();
        for (InAppProduct product : products) {
            if (!listedBy.containsKey(product)) {
                unavailable.add(product);
            }
        }
        listener.onInAppAvailable(listed);
        if (!unavailable.isEmpty()) {
            listener.onInAppUnavailable(unavailable);
        }
    }

    @Override
    public void onPurchase(InAppPurchase purchase, InAppProduct product) {
        // The mark is set before the listener is called, so isPurchased already reflects this
        // purchase there.
        product.setPurchased(purchase.getPurchaseState() == InAppPurchase.PurchaseState.PURCHASED);
        switch (product.kind()) {
            case NON_CONSUMABLE:
                listener.onInAppPremium(purchase, product);
                break;
            case CONSUMABLE:
                listener.onInAppConsumable(purchase, product);
                break;
            case SUBSCRIPTION:
                listener.onInAppSubscription(purchase, product);
                break;
        }
    }
}
