/* Stand-in for Google Play services Wallet (com.google.android.gms.wallet, play-services-wallet), which no
 * registry here serves. Billing is not rebuilt: the stand-in answers "not ready to pay". */
package com.google.android.gms.wallet;

public final class LineItem {
    private LineItem() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        public Builder setCurrencyCode(String currencyCode) {
            return this;
        }

        public Builder setQuantity(String quantity) {
            return this;
        }

        public Builder setDescription(String description) {
            return this;
        }

        public Builder setUnitPrice(String unitPrice) {
            return this;
        }

        public Builder setTotalPrice(String totalPrice) {
            return this;
        }

        public LineItem build() {
            return new LineItem();
        }
    }
}
