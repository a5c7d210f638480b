package de.torvivex.inapp.products;

import de.torvivex.inapp.InAppProduct;

/**
 * A product bought once and kept, such as removing the ads.
 */
public class NonConsumable extends InAppProduct {
    public NonConsumable(String productId) {
        super(productId, Kind.NON_CONSUMABLE);
    }
}
