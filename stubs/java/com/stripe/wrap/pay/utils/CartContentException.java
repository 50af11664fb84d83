/* Stand-in for Stripe Android Pay (com.stripe.wrap.pay, stripe-android-pay), built on play-services-wallet,
 * which no registry here serves (and on the old support library). Billing is not rebuilt: Android Pay is
 * never available here. */
package com.stripe.wrap.pay.utils;

public class CartContentException extends Exception {
    public CartContentException(String message) {
        super(message);
    }
}
