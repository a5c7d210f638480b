/*
 * Drives ProductManager with one non-consumable product and GoogleInAppManager, recording each
 * listener callback as a short string in reports so a test can compare the whole sequence.
 * GoogleInAppManager.paid is static and decides whether a purchase counts as paid; tests that set
 * it rely on unpaid to reset it after each test, so it never leaks into the next.
 */
package de.torvivex.inapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.torvivex.iab.GoogleInAppManager;
import de.torvivex.inapp.products.NonConsumable;

import org.junit.After;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class ProductManagerTest {
    private final List<String> reports = new ArrayList<>();
    private final InAppProduct product = new NonConsumable("remove_ads");
    /**
     * Records only the callback kind and one detail: an error id, a product count or a purchase
     * state.
     */
    private final ProductListener listener = new ProductListener() {
        public String storeID() { return "com.android.vending"; }
        public void onInAppError(InAppError e) { reports.add("error " + e.id()); }
        public void onInAppAvailable(Collection<InAppProduct> products) { reports.add("available " + products.size()); }
        public void onInAppUnavailable(Collection<InAppProduct> products) { reports.add("unavailable " + products.size()); }
        public void onInAppPremium(InAppPurchase purchase, InAppProduct p) { reports.add("premium " + purchase.getPurchaseState()); }
        public void onInAppSubscription(InAppPurchase purchase, InAppProduct p) { reports.add("subscription"); }
        public void onInAppConsumable(InAppPurchase purchase, InAppProduct p) { reports.add("consumable"); }
    };

    private ProductManager manager(InAppManager... managers) {
        // The context is null and the only product is the shared field, so tests read its purchase
        // state after the calls.
        return new ProductManager(null, Arrays.asList(managers), Arrays.asList(product), listener);
    }

    @After
    public void unpaid() {
        GoogleInAppManager.paid = false;
    }

    @Test
    public void setupListsTheProductWithPriceUnpaid() {
        manager(new GoogleInAppManager(null, "key")).setup();
        assertEquals(Arrays.asList("available 1"), reports);
        assertFalse(product.price().isEmpty());
        assertFalse(product.isPurchased());
    }

    @Test
    public void withoutAManagerOfTheStoreSetupAndPurchaseReportErrors() {
        ProductManager productManager = manager();
        productManager.setup();
        productManager.purchase(product);
        // With no manager for the store, setup reports NO_STORE and the later purchase
        // NOT_AVAILABLE, in that order.
        assertEquals(Arrays.asList("error " + InAppError.NO_STORE, "error " + InAppError.NOT_AVAILABLE), reports);
    }

    @Test
    public void purchaseIsLeftUnpaid() {
        ProductManager productManager = manager(new GoogleInAppManager(null, "key"));
        productManager.setup();
        // Clearing drops the setup report so only the purchase outcome is compared.
        reports.clear();
        productManager.purchase(product);
        assertEquals(Arrays.asList("premium CANCELED"), reports);
        assertFalse(product.isPurchased());
    }

    @Test
    public void cancelTakesBackAPaidProduct() {
        GoogleInAppManager.paid = true;
        ProductManager productManager = manager(new GoogleInAppManager(null, "key"));
        productManager.setup();
        // A paid product is reported as purchased before the availability report.
        assertEquals(Arrays.asList("premium PURCHASED", "available 1"), reports);
        assertTrue(product.isPurchased());
        // Turning paid off before purchasing makes the store answer canceled, which clears the
        // purchase state set at setup.
        GoogleInAppManager.paid = false;
        reports.clear();
        productManager.purchase(product);
        assertEquals(Arrays.asList("premium CANCELED"), reports);
        assertFalse(product.isPurchased());
    }
}
