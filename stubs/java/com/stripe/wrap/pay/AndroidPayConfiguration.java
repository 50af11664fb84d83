/* Stand-in for Stripe Android Pay (com.stripe.wrap.pay, stripe-android-pay), built on play-services-wallet,
 * which no registry here serves (and on the old support library). Billing is not rebuilt: Android Pay is
 * never available here. */
package com.stripe.wrap.pay;

import com.google.android.gms.wallet.Cart;
import com.google.android.gms.wallet.FullWalletRequest;

public final class AndroidPayConfiguration {
    private AndroidPayConfiguration() {
    }

    public static FullWalletRequest generateFullWalletRequest(String googleTransactionId, Cart cart) {
        return FullWalletRequest.newBuilder().setGoogleTransactionId(googleTransactionId).setCart(cart).build();
    }
}
