package de.torvivex.inapp;

/**
 * A product by its store id. Title and price come from the store that lists it; the purchased
 * mark follows the purchase states ProductManager receives.
 */
public abstract class InAppProduct {
    public enum Kind {
        NON_CONSUMABLE,
        CONSUMABLE,
        SUBSCRIPTION,
    }

    private final String productId;
    private final Kind kind;
    private String title;
    private String price;
    private boolean purchased;

    protected InAppProduct(String productId, Kind kind) {
        this.productId = productId;
        this.kind = kind;
    }

    public String productId() {
        return productId;
    }

    public Kind kind() {
        return kind;
    }

    public String title() {
        return title;
    }

    public String price() {
        return price;
    }

    public boolean isPurchased() {
        return purchased;
    }

    public void setDetails(String title, String price) {
        this.title = title;
        this.price = price;
    }

    void setPurchased(boolean purchased) {
        this.purchased = purchased;
    }
}
