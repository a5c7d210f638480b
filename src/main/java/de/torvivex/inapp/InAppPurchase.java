/*
 * A store's reported state for one purchase. ProductManager marks a product purchased only for
 * PURCHASED, so CANCELED and REFUNDED clear it.
 */
package de.torvivex.inapp;

/**
 * A store's answer about one product's purchase.
 */
public class InAppPurchase {
    public enum PurchaseState {
        PURCHASED,
        CANCELED,
        REFUNDED,
    }

    private final PurchaseState purchaseState;

    public InAppPurchase(PurchaseState purchaseState) {
        this.purchaseState = purchaseState;
    }

    public PurchaseState getPurchaseState() {
        return purchaseState;
    }
}
