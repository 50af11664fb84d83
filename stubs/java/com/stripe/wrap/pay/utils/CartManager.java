/* Stand-in for Stripe Android Pay (com.stripe.wrap.pay, stripe-android-pay), built on play-services-wallet,
 * which no registry here serves (and on the old support library). Billing is not rebuilt: Android Pay is
 * never available here.
 * Prices are in cents; buildCart writes the total as a decimal string ("4.50"). */
package com.stripe.wrap.pay.utils;

import com.google.android.gms.wallet.Cart;
import com.google.android.gms.wallet.LineItem;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CartManager {
    private final List<LineItem> items = new ArrayList<>();
    private Long totalPrice;

    public void addLineItem(String description, double quantity, long unitPrice) {
        items.add(item(description, quantity, unitPrice, Math.round(quantity * unitPrice)));
    }

    public void addLineItem(String description, long totalPrice) {
        items.add(item(description, 1, totalPrice, totalPrice));
    }

    public void setTaxLineItem(String description, long totalPrice) {
        items.add(item(description, 1, totalPrice, totalPrice));
    }

    public void addShippingLineItem(String description, long totalPrice) {
        items.add(item(description, 1, totalPrice, totalPrice));
    }

    public void setTotalPrice(Long totalPrice) {
        this.totalPrice = totalPrice;
    }

    /** Throws when the cart has no line items or no total. */
    public Cart buildCart() throws CartContentException {
        if (items.isEmpty()) throw new CartContentException("The cart has no line items");
        if (totalPrice == null) throw new CartContentException("The cart has no total price");
        Cart.Builder builder = Cart.newBuilder().setCurrencyCode("USD").setTotalPrice(price(totalPrice));
        for (LineItem item : items) builder.addLineItem(item);
        return builder.build();
    }

    private static LineItem item(String description, double quantity, long unitPrice, long total) {
        return LineItem.newBuilder().setCurrencyCode("USD").setDescription(description)
                .setQuantity(String.valueOf(quantity)).setUnitPrice(price(unitPrice)).setTotalPrice(price(total)).build();
    }

    private static String price(long cents) {
        return String.format(Locale.ROOT, "%d.%02d", cents / 100, Math.abs(cents % 100));
    }
}
