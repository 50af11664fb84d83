/* Stand-in for Google Play services Wallet (com.google.android.gms.wallet, play-services-wallet), which no
 * registry here serves. Billing is not rebuilt: the stand-in answers "not ready to pay".
 * Serializable so that the app can hand it to an activity as an intent extra. */
package com.google.android.gms.wallet;

import java.io.Serializable;

public final class Cart implements Serializable {
    private String totalPrice;

    private Cart() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public String getTotalPrice() {
        return totalPrice;
    }

    public static final class Builder {
        private final Cart cart = new Cart();

        public Builder setCurrencyCode(String currencyCode) {
            return this;
        }

        public Builder setTotalPrice(String totalPrice) {
            cart.totalPrice = totalPrice;
            return this;
        }

        public Builder addLineItem(LineItem item) {
            return this;
        }

        public Cart build() {
            return cart;
        }
    }
}
