/* Stand-in for Google Play services Wallet (com.google.android.gms.wallet, play-services-wallet), which no
 * registry here serves. Billing is not rebuilt: the stand-in answers "not ready to pay". */
package com.google.android.gms.wallet;

public final class FullWalletRequest {
    private FullWalletRequest() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        public Builder setCart(Cart cart) {
            return this;
        }

        public Builder setGoogleTransactionId(String id) {
            return this;
        }

        public FullWalletRequest build() {
            return new FullWalletRequest();
        }
    }
}
