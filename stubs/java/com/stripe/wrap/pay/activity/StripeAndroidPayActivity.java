/* Stand-in for Stripe Android Pay (com.stripe.wrap.pay, stripe-android-pay), built on play-services-wallet,
 * which no registry here serves (and on the old support library). Billing is not rebuilt: Android Pay is
 * never available here.
 * The cart comes in as the intent extra "extra_cart"; once created, the activity is told on the next
 * main-loop turn that Android Pay is not available. */
package com.stripe.wrap.pay.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import androidx.appcompat.app.AppCompatActivity;
import com.google.android.gms.wallet.Cart;
import com.google.android.gms.wallet.FullWallet;
import com.google.android.gms.wallet.FullWalletRequest;
import com.google.android.gms.wallet.MaskedWallet;
import com.google.android.gms.wallet.WalletConstants;
import com.google.android.gms.wallet.fragment.SupportWalletFragment;
import com.stripe.android.model.StripePaymentSource;

public abstract class StripeAndroidPayActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!isFinishing() && !isDestroyed()) onAndroidPayNotAvailable();
        });
    }

    protected Cart getCart() {
        return (Cart) getIntent().getSerializableExtra("extra_cart");
    }

    protected int getWalletEnvironment() {
        return WalletConstants.ENVIRONMENT_PRODUCTION;
    }

    protected abstract void onAndroidPayAvailable();

    protected abstract void onAndroidPayNotAvailable();

    protected abstract void addBuyButtonWalletFragment(SupportWalletFragment walletFragment);

    protected void onMaskedWalletRetrieved(MaskedWallet maskedWallet) {
    }

    protected void createAndAddConfirmationWalletFragment(MaskedWallet maskedWallet) {
    }

    protected void loadFullWallet(FullWalletRequest request) {
    }

    protected void onStripePaymentSourceReturned(FullWallet wallet, StripePaymentSource paymentSource) {
    }

    protected void handleError(int errorCode) {
    }
}
