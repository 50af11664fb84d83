/* Stand-in for the Stripe Android SDK (com.stripe.android): its token call needs the Stripe API server,
 * which cannot be had here. Billing is not rebuilt: a card token is made locally and nothing is charged. */
package com.stripe.android.model;

public class Token implements StripePaymentSource {
    private final String id;

    public Token(String id) {
        this.id = id;
    }

    @Override
    public String getId() {
        return id;
    }
}
