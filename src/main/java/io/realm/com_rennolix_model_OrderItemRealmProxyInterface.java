/*
 * Declares the get/set accessor pairs for an order line's persisted fields: text labels, an image
 * link, several prices, quantity and limit counts, and status flags. Each getter has a setter with
 * the same type, so any implementing class must expose every field both ways. Every field here
 * uses a primitive or a String, so no accessor in this interface returns a linked object or a
 * list.
 */
package io.realm;

public interface com_rennolix_model_OrderItemRealmProxyInterface {
    public String realmGet$title();
    public void realmSet$title(String value);
    public String realmGet$subtitle();
    public void realmSet$subtitle(String value);
    public String realmGet$imageURL();
    public void realmSet$imageURL(String value);
    /**
     * The price-related accessors use primitive double, so null cannot be passed or returned.
     */
    public double realmGet$sellPrice();
    public void realmSet$sellPrice(double value);
    public double realmGet$discountPrice();
    public void realmSet$discountPrice(double value);
    public double realmGet$subtotal();
    public void realmSet$subtotal(double value);
    public double realmGet$pretaxPrice();
    public void realmSet$pretaxPrice(double value);
    public String realmGet$skuID();
    public void realmSet$skuID(String value);
    /**
     * Quantity and limit use primitive int and cannot carry null.
     */
    public int realmGet$quantity();
    public void realmSet$quantity(int value);
    public int realmGet$limit();
    public void realmSet$limit(int value);
    /**
     * The sold-out, virtual and hidden flags use primitive boolean and cannot be null.
     */
    public boolean realmGet$isSoldOut();
    public void realmSet$isSoldOut(boolean value);
    public boolean realmGet$isVirtual();
    public void realmSet$isVirtual(boolean value);
    public boolean realmGet$isHidden();
    public void realmSet$isHidden(boolean value);
    public String realmGet$volume();
    public void realmSet$volume(String value);
    public double realmGet$crv();
    public void realmSet$crv(double value);
    public double realmGet$localTax();
    public void realmSet$localTax(double value);
    public int realmGet$packageBuyX();
    public void realmSet$packageBuyX(int value);
    public double realmGet$packageCostsY();
    public void realmSet$packageCostsY(double value);
    public double realmGet$discount();
    public void realmSet$discount(double value);
}
