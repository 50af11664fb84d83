/*
 * Declares the accessor pairs for a stored promo. It holds a label and display text, a value with
 * its type, an expiration date, a code, and an account-balance value and label. Each getter has a
 * setter of the same type.
 */
package io.realm;

import java.util.Date;

public interface com_rennolix_model_PromoRealmProxyInterface {
    public String realmGet$label();
    public void realmSet$label(String value);
    public String realmGet$display();
    public void realmSet$display(String value);
    /**
     * Both numeric fields are boxed Double, so they may be null. The expiration date is a Date
     * that may also be null.
     */
    public Double realmGet$value();
    public void realmSet$value(Double value);
    public String realmGet$valueType();
    public void realmSet$valueType(String value);
    public Date realmGet$expirationDate();
    public void realmSet$expirationDate(Date value);
    public String realmGet$code();
    public void realmSet$code(String value);
    public Double realmGet$accountBalanceValue();
    public void realmSet$accountBalanceValue(Double value);
    public String realmGet$accountBalanceLabel();
    public void realmSet$accountBalanceLabel(String value);
}
