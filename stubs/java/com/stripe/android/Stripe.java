/* Stand-in for the Stripe Android SDK (com.stripe.android): its token call needs the Stripe API server,
 * which cannot be had here. Billing is not rebuilt: a card token is made locally and nothing is charged.
 * A token is tok_<brand>_<last4>_<MM>_<YYYY>_<12 hex>, made only for a card that passes the checks a
 * card must pass (Luhn number of 12-19 digits, an expiry month not yet past, a 3-4 digit CVC). */
package com.stripe.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.stripe.android.model.Card;
import com.stripe.android.model.Token;
import java.security.SecureRandom;
import java.util.Calendar;
import java.util.Locale;

public class Stripe {
    private static final SecureRandom RANDOM = new SecureRandom();

    public Stripe(Context context, String publishableKey) {
    }

    /** Answers on the main thread. */
    public void createToken(Card card, TokenCallback callback) {
        String error = check(card);
        Handler main = new Handler(Looper.getMainLooper());
        if (error != null) {
            main.post(() -> callback.onError(new Exception(error)));
            return;
        }
        String brand = card.getBrand().toLowerCase(Locale.ROOT).replace("american express", "amex").replace("diners club", "diners");
        Token token = new Token(String.format(Locale.ROOT, "tok_%s_%s_%02d_%04d_%012x", brand, card.getLast4(),
                card.getExpMonth(), card.getExpYear(), RANDOM.nextLong() & 0xffffffffffffL));
        main.post(() -> callback.onSuccess(token));
    }

    private static String check(Card card) {
        String n = card.getNumber();
        if (n == null || n.length() < 12 || n.length() > 19 || !luhn(n)) return "Your card's number is invalid.";
        Integer m = card.getExpMonth(), y = card.getExpYear();
        Calendar now = Calendar.getInstance();
        int current = now.get(Calendar.YEAR) * 12 + now.get(Calendar.MONTH) + 1;
        if (m == null || y == null || m < 1 || m > 12 || y * 12 + m < current) return "Your card's expiration date is invalid.";
        String cvc = card.getCVC();
        if (cvc == null || !cvc.matches("\\d{3,4}")) return "Your card's security code is invalid.";
        return null;
    }

    private static boolean luhn(String n) {
        int sum = 0;
        for (int i = 0; i < n.length(); i++) {
            int d = n.charAt(n.length() - 1 - i) - '0';
            if (i % 2 == 1) d = d * 2 > 9 ? d * 2 - 9 : d * 2;
            sum += d;
        }
        return sum % 10 == 0;
    }
}
