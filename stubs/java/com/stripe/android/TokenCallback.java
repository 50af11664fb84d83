/* Stand-in for the Stripe Android SDK (com.stripe.android): its token call needs the Stripe API server,
 * which cannot be had here. Billing is not rebuilt: a card token is made locally and nothing is charged. */
package com.stripe.android;

import com.stripe.android.model.Token;

public interface TokenCallback {
    void onError(Exception error);

    void onSuccess(Token token);
}
