/*
 * Sends app-event analytics for registration, product views, cart additions, checkout and
 * purchases through two AppEventsLogger instances created once per helper: logger for the app's
 * own Facebook app and abiLogger for the app id in ABI_FB_APP_ID. Each tracking method builds a
 * fresh Bundle of fb_* parameters and logs it to logger. When abi products are involved, it logs
 * again to abiLogger, either with the same Bundle or with quantities and totals recomputed over
 * only those items. The methods keep no state between calls, so they can be called in any order.
 */
package com.rennolix.manager

import android.app.Application
import android.os.Bundle
import com.facebook.appevents.AppEventsConstants
import com.facebook.appevents.AppEventsLogger
import com.parse.ParseUser
import com.rennolix.model.Cart
import com.rennolix.model.CartItem
import com.rennolix.model.Product
import java.math.BigDecimal
import java.util.Currency

/**
 * A wrapper around the FacebookSDK to track events
 */
class FacebookHelper(application: Application) {
    private val logger = AppEventsLogger.newLogger(application)
    /**
     * This second logger is bound to the app id in ABI_FB_APP_ID, so the same event also lands in
     * that app's analytics.
     */
    private val abiLogger = AppEventsLogger.newLogger(application, ABI_FB_APP_ID)

    fun trackRegistration() {
        // The current user is read at call time, so this must run after a user is logged in; its
        // objectId, username and email fill the content id, content type and description slots.
        val user = ParseUser.getCurrentUser()
        val params = Bundle()
        params.putString("fb_content_id", user.objectId)
        params.putString("fb_content_type", user.username)
        params.putString("fb_description", user.email)
        logger.logEvent("Complete Registration", params)
    }

    fun trackProductViewed(product: Product) {
        // Log view of product
        val params = Bundle()
        params.putString("fb_currency", "USD")
        params.putString("fb_content_type", "product")
        // The SKU is added only when present, so a product without one still logs the view, just
        // with no content id.
        product.skuId?.let {
            params.putString("fb_content_id", it)
        }

        logger.logEvent(AppEventsConstants.EVENT_NAME_VIEWED_CONTENT, params)

        // Log if is abi product
        if (product.isAnheuserBusch) {
            // This reuses the same Bundle, so the abi app receives exactly the parameters logged
            // above.
            abiLogger.logEvent(AppEventsConstants.EVENT_NAME_VIEWED_CONTENT, params)
        }
    }

    fun trackProductAddedToCart(product: Product, quantity: Int = 1, groupID : String? = null) {
        // Log product added to cart
        val params = Bundle()
        product.skuId?.let {
            params.putString("fb_content_id", it)
        }

        product.title?.let {
            params.putString("fb_content_type", "product")
        }

        product.description?.let {
            params.putString("fb_description", it)
        }

        groupID?.let {
            params.putBoolean("collection", true)
        }
        params.putString("fb_num_items", quantity.toString())

        // The value to sum is price times quantity; a price of 4.50 and a quantity of 3 give 13.5,
        // and a null price logs 0.0.
        val priceOfProducts = product.price?.times(quantity.toDouble()) ?: 0.00
        logger.logEvent(AppEventsConstants.EVENT_NAME_ADDED_TO_CART, priceOfProducts, params)

        // Log if is abi product
        if (product.isAnheuserBusch) {
            val abiPriceOfProducts = product.price?.times(quantity.toDouble()) ?: 0.0
            abiLogger.logEvent(AppEventsConstants.EVENT_NAME_ADDED_TO_CART, abiPriceOfProducts, params)
        }
    }

    fun trackCheckoutStarted(cart: Cart) {
        // log cart
        val parametersForCart = Bundle()
        parametersForCart.putInt("fb_num_items", cart.count)
        parametersForCart.putString("fb_currency", "USD")
        // cart.total is passed as the event's value to sum, while cart.count goes in as the item
        // count.
        logger.logEvent(AppEventsConstants.EVENT_NAME_INITIATED_CHECKOUT, cart.total, parametersForCart)

        // log if abi products in cart
        val abiCartItems = cart.cartItems.filter { it.product?.isAnheuserBusch == true }
        if (abiCartItems.isNotEmpty()) {
            val abiProductQuantity = abiCartItems.sumOf { it.qty }
            // The total is recomputed over abi items only; qty 2 at 5.0 plus qty 1 at a null price
            // gives 10.0. The !! holds because the filter kept only items whose product is
            // non-null.
            val abiProductTotal = abiCartItems.sumOf { it.qty.toDouble() * (it.product!!.price ?: 0.00) }
            val parameters = Bundle()
            parameters.putInt("fb_num_items", abiProductQuantity)
            parameters.putString("fb_currency", "USD")
            abiLogger.logEvent(AppEventsConstants.EVENT_NAME_INITIATED_CHECKOUT, abiProductTotal, parameters)
        }
    }

    // Log the purchase of all cart items with an sku, and separately of the abi items
    fun trackCheckoutSuccess(cart: Cart) {
        val orderQuantity = cart.count
        val orderTotal = cart.total

        val allSkuIds = mutableListOf<String>()
        val abiSkuIds = mutableListOf<String>()
        var abiQuantity = 0
        var abiTotal = 0.0

        // Items without a product or SKU are left out of the content ids and abi sums, but
        // orderQuantity and orderTotal above still cover the whole cart.
        cart.cartItems.filter { it.product?.skuId != null }.forEach { cartItem ->
            allSkuIds.add(cartItem.product!!.skuId!!)

            if (cartItem.product!!.isAnheuserBusch) {
                abiSkuIds.add(cartItem.product!!.skuId!!)
                abiQuantity += cartItem.qty
                abiTotal += cartItem.qty.toDouble() * (cartItem.product!!.price ?: 0.00)
            }
        }

        // A cart with no SKU-bearing items logs no purchase at all, even when cart.total is
        // non-zero.
        if (allSkuIds.size > 0) {
            // A single SKU is sent bare; several become a bracketed, quoted list, so SKUs A and B
            // give ["A","B"].
            val skuIds = if(allSkuIds.size > 1) allSkuIds.joinToString(",", "[", "]") { "\"$it\"" } else allSkuIds[0]

            // Log all cart items
            val params = Bundle()
            params.putString("fb_currency", "USD")
            params.putString("fb_content_type", "product")
            params.putString("fb_content_id", skuIds)
            params.putInt("fb_num_items", orderQuantity)
            logger.logPurchase(BigDecimal(orderTotal), Currency.getInstance("USD"), params)
        }

        if (abiSkuIds.size > 0) {
            val abiSkuIdsString = if(abiSkuIds.size > 1) abiSkuIds.joinToString(",", "[", "]") { "\"$it\"" } else abiSkuIds[0]

            // Log just abi items
            val parameters = Bundle()
            parameters.putString("fb_currency", "USD")
            parameters.putString("fb_content_type", "product")
            parameters.putString("fb_content_id", abiSkuIdsString)
            parameters.putInt("fb_num_items", abiQuantity)
            // abiTotal and abiQuantity come from the loop above and count only abi items that have
            // a SKU.
            abiLogger.logPurchase(BigDecimal(abiTotal), Currency.getInstance("USD"), parameters)
        }
    }

    // Track that the user entered payment information
    fun trackPaymentInfoEntered() {
        // This logs a bare custom event name with no parameters or value, and only to logger.
        logger.logEvent("Add Payment Info")
    }

    companion object {
        // App id of the separate FB app that abi products are also logged to
        private const val ABI_FB_APP_ID = "YOUR_ABI_FB_APP_ID"
    }

}
