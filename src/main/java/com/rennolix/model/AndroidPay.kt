/*
 * Turns the app's Cart into Google Wallet cart objects for Android Pay, and keeps the user's
 * Android Pay choice in shared preferences. loadFullWallet builds a Wallet cart from the cart's
 * items plus its nonzero extra lines, then asks Wallet for the full wallet behind an earlier
 * masked wallet. loadStripeCart and loadStripeCartForGiftCard build the same kind of cart through
 * a CartManager, in cents, and can throw CartContentException. An instance only holds a row mode.
 */
package com.rennolix.model

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.wallet.FullWalletRequest
import com.google.android.gms.wallet.MaskedWallet
import com.google.android.gms.wallet.Wallet
import com.google.android.gms.wallet.WalletConstants
import com.rennolix.MainApplication
import com.stripe.wrap.pay.utils.CartContentException
import com.stripe.wrap.pay.utils.CartManager
import java.util.Locale

class AndroidPay {
    companion object {
        /**
         * While this is false, getSelected returns false whatever is stored, but setSelected still
         * writes the preference.
         */
        val enabled = false

        /**
         * Row modes kept in mode; the no-argument constructor picks unavailable.
         */
        val ANDROID_PAY_ROW_MODE_UNAVAILABLE = 0
        val ANDROID_PAY_ROW_MODE_SETUP = 1
        val ANDROID_PAY_ROW_MODE_READY = 2

        val WALLET_ENVIRONMENT = WalletConstants.ENVIRONMENT_PRODUCTION
        val MERCHANT_NAME = "Rennolix"

        val CURRENCY_CODE_USD = "USD"
        val androidPayPackageName = "com.google.android.apps.walletnfcrel"

        /**
         * Request code passed to loadFullWallet so the full wallet result can be told apart from
         * other results.
         */
        val REQUEST_CODE_LOAD_FULL_WALLET = 102

        val tag = "AndroidPay"

        fun getSelected(): Boolean {
            if (!enabled) return false

            // Reads the androidPaySelected key that setSelected writes, and returns false if it
            // was never set.
            return MainApplication.pref().getBoolean("androidPaySelected", false)
        }

        fun setSelected(selected: Boolean) {
            val editor = MainApplication.pref().edit()
            editor.putBoolean("androidPaySelected", selected)
            // apply commits in the background, but the in-memory preferences already hold the new
            // value for the next read.
            editor.apply()
        }

        /**
         * The renamed JVM accessors keep the property from clashing with getSelected and
         * setSelected, which it delegates to.
         */
        @get:JvmName("selectedValue") @set:JvmName("selectedValue")
        var selected: Boolean get() = getSelected(); set(value) = setSelected(value)

        fun loadFullWallet(context: Context, maskedWallet: MaskedWallet, googleApiClient: GoogleApiClient, cart: Cart) {
            // The total goes in through Double.toString, so 12.5 is sent as 12.5, not 12.50.
            val cartBuilder = com.google.android.gms.wallet.Cart.newBuilder()
                    .setCurrencyCode(CURRENCY_CODE_USD)
                    .setTotalPrice(cart.total.toString())

            for (cartItem in cart.cartItems) {
                // The line total is unit price times qty, formatted to two decimals in the US
                // locale so the separator is a dot: 4.5 times 3 gives 13.50.
                val lineItem = com.google.android.gms.wallet.LineItem.newBuilder()
                        .setCurrencyCode(CURRENCY_CODE_USD)
                        .setQuantity(cartItem.qty.toString())
                        .setDescription(cartItem.product!!.title)
                        .setUnitPrice(cartItem.product!!.price!!.toString())
                        .setTotalPrice("%.02f".format(Locale.US, (cartItem.product!!.price!! * cartItem.qty)))
                        .build()
                cartBuilder.addLineItem(lineItem)
            }

            // Keeps extra lines such as fees. It drops null or zero values and any title equal to
            // total or subtotal in any case, since the cart total is set separately. A null title
            // passes and becomes an empty description.
            val lineItems = cart.lineItems
                    .filter { it.value != null && it.value != 0.0 }
                    .filter { !it.title.equals("total", true) }
                    .filter { !it.title.equals("subtotal", true)}

            for (lineItem in lineItems) {
                // Each extra line counts as one unit, so its unit and total price are the same
                // two-decimal value.
                val lineBuilder = com.google.android.gms.wallet.LineItem.newBuilder()
                        .setCurrencyCode(CURRENCY_CODE_USD)
                        .setQuantity("1")
                        .setDescription(lineItem.title ?: "")
                        .setUnitPrice("%.02f".format(Locale.US, lineItem.value ?: 0.0))
                        .setTotalPrice("%.02f".format(Locale.US, lineItem.value ?: 0.0))
                cartBuilder.addLineItem(lineBuilder.build())
            }

            // The masked wallet's transaction id ties this request to the payment method the user
            // already chose.
            val request = FullWalletRequest.newBuilder()
                    .setCart(cartBuilder.build())
                    .setGoogleTransactionId(maskedWallet.googleTransactionId)
                    .build()

            Wallet.Payments.loadFullWallet(googleApiClient, request, REQUEST_CODE_LOAD_FULL_WALLET)
        }

        /**
         * Uses Stripe's model for the cart
         */
        @Throws(CartContentException::class)
        fun loadStripeCart(context: Context, cart: Cart): com.google.android.gms.wallet.Cart {
            // CartManager collects prices in cents; buildCart at the end is where
            // CartContentException can come from.
            val mCartManager = CartManager()

            for (cartItem in cart.cartItems) {
                // Prices go to the cart in cents: multiply by 100, then round to the nearest cent, e.g.
                // 4.50 gives 450.
                mCartManager.addLineItem(
                        cartItem.product!!.title!!,
                        cartItem.qty.toDouble(),
                        Math.round(cartItem.product!!.price!! * 100))
            }

            val lineItems = cart.lineItems
                    .filter { it.value != null && it.value != 0.0 }
                    .filter { !it.title.equals("total", true) }
                    .filter { !it.title.equals("subtotal", true)}

            for (lineItem in lineItems) {
                // Titles match exactly. Taxes & Fees becomes the tax line and Delivery Fee the
                // shipping line, both in rounded cents (3.99 gives 399). Any other title is added
                // as an ordinary line.
                when (lineItem.title) {
                    "Taxes & Fees" -> mCartManager.setTaxLineItem(lineItem.title!!, Math.round(lineItem.value!! * 100))
                    "Delivery Fee" -> mCartManager.addShippingLineItem(lineItem.title!!, Math.round(lineItem.value!! * 100))
                    "Subtotal", "Total" -> Log.d(tag, "Skipping ${lineItem.title}")
                    else -> mCartManager.addLineItem(lineItem.title!!, Math.round(lineItem.value!! * 100))
                }
            }

            // A zero-total cart gets a one-cent placeholder line item
            if (cart.total == 0.0) {
                mCartManager.addLineItem("Temporary Charge", 1L)
            }

            // The total in rounded cents: 18.75 gives 1875.
            mCartManager.setTotalPrice(Math.round(cart.total * 100))

            return mCartManager.buildCart()
        }

        @Throws(CartContentException::class)
        fun loadStripeCartForGiftCard(context: Context, amount: Double): com.google.android.gms.wallet.Cart {
            val mCartManager = CartManager()

            // A single gift card line of quantity 1 whose price equals the total, both in cents:
            // 25.0 gives 2500.
            mCartManager.addLineItem("Rennolix Gift Card", 1.0, Math.round(amount * 100))

            mCartManager.setTotalPrice(Math.round(amount * 100))

            return mCartManager.buildCart()
        }

        fun startAndroidPayApp(context: Context) {
            try {
                // getLaunchIntentForPackage returns null when the app is not installed. The !!
                // then throws, which sends control to the store fallback.
                val intent = context.packageManager.getLaunchIntentForPackage(AndroidPay.androidPayPackageName)
                intent!!.addCategory(Intent.CATEGORY_LAUNCHER)
                context.startActivity(intent)
            } catch (e: Exception) {
                try {
                    // Opens the store listing through the market scheme; if no activity handles
                    // it, the web page below is tried, and a failure there is not caught.
                    context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + AndroidPay.androidPayPackageName)))
                }catch(e1:Exception){
                    context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.google.android.apps.walletnfcrel&hl=en")))
                }
            }
        }
    }

    /**
     * Holds one of the ANDROID_PAY_ROW_MODE constants; the constructor does not check it.
     */
    var mode: Int = 0

    constructor() : this(ANDROID_PAY_ROW_MODE_UNAVAILABLE)

    constructor(mode: Int) {
        this.mode = mode
    }
}
