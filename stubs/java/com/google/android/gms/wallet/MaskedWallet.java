/* Stand-in for Google Play services Wallet (com.google.android.gms.wallet, play-services-wallet), which no
 * registry here serves. Billing is not rebuilt: the stand-in answers "not ready to pay". Never created: no wallet is ever ready. */
package com.google.android.gms.wallet;

public final class MaskedWallet {
    private String googleTransactionId;

    private MaskedWallet() {
    }

    public String getGoogleTransactionId() {
        return googleTransactionId;
    }
}
