/*
 * Sends app analytics to UXCam. Each track method builds a key-value map, mostly a Segment
 * Properties object, and passes it through trackEvent. identify sets the UXCam user identity from
 * a ParseUser, gathers profile and device details into a Segment Traits map, then copies each
 * entry into a UXCam user property. Several events read shared state instead of arguments:
 * Cart.cartID, Cart.checkoutID, AndroidPay.selected and the current ParseUser. Methods that look
 * up products open the default Realm inside use, so it is closed before the method returns.
 */
package com.rennolix.manager

import android.content.Context
import android.os.Build
import com.parse.ParseUser
import com.rennolix.model.AndroidPay
import com.rennolix.model.Cart
import com.rennolix.model.Category
import com.rennolix.model.IngredientOption
import com.rennolix.model.Product
import com.rennolix.model.Promo
import com.rennolix.util.SysUtils
import com.rennolix.util.getAge
import com.rennolix.util.getAvatarURL
import com.rennolix.util.getBirthday
import com.rennolix.util.getDefaultPaymentSource
import com.rennolix.util.getFirstName
import com.rennolix.util.getFullName
import com.rennolix.util.getLastName
import com.rennolix.util.numberOfPurchases
import com.rennolix.util.toISOString
import com.segment.analytics.Properties
import com.segment.analytics.Traits
import com.uxcam.UXCam
import io.realm.Realm
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

class UXCamHelper {

    /**
     * A null map logs only the event name, while an empty map still goes to the overload that
     * takes properties.
     */
    fun trackEvent(eventName: String, properties: Map<String, Any?>? = null) {
        if (properties != null) {
            UXCam.logEvent(eventName, properties)
        } else {
            UXCam.logEvent(eventName)
        }
    }

    /**
     * Each optional field below is added only when it is non-empty, so a missing value leaves its
     * key absent rather than blank.
     */
    fun identify(context: Context, user: ParseUser) {
        val traits = Traits()

        // Set identity
        val userId = user.objectId
        // Without an objectId nothing is sent at all, neither the identity nor any property.
        if (userId.isNullOrEmpty()) return

        UXCam.setUserIdentity(userId)

        // Age + birthday
        try {
            // The birthday string must match MM/dd/yyyy. A parse failure or an error from the age
            // helper is caught and printed, which drops both birthday and age while the rest of
            // identify continues.
            val birthday = user.getBirthday()
            if (birthday.isNotEmpty()) {
                val formatter = SimpleDateFormat("MM/dd/yyyy")
                val birthdayDate = formatter.parse(birthday)
                val age = birthdayDate.getAge()
                traits.putBirthday(birthdayDate)
                traits.putAge(age)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Email
        val email = user.email
        if (email.isNullOrEmpty().not()) {
            traits.putEmail(email)
        }

        // Facebook ID
        val fbID = user.getString("fbID")
        if (!fbID.isNullOrEmpty()) {
            traits.put("facebookID", fbID)
        }

        // Gender
        val gender = user.getString("gender")
        if (!gender.isNullOrEmpty()) {
            traits.putGender(gender)
        }

        // First name
        val firstName = user.getFirstName()
        if (firstName.isNotEmpty()) {
            traits.putFirstName(firstName)
        }

        // Last name
        val lastName = user.getLastName()
        if (lastName.isNotEmpty()) {
            traits.putLastName(lastName)
        }

        // Full name
        val fullName = user.getFullName()
        if (fullName.isNotEmpty()) {
            traits.putName(fullName)
        }

        // Username
        val username = user.username
        if (username.isNullOrEmpty().not()) {
            traits.putUsername(username)
        }

        // Avatar URL
        val avatarURL = user.getAvatarURL(true)
        if (avatarURL.isNullOrEmpty().not()) {
            traits.putAvatar(avatarURL)
        }

        // createdAt is sent as the ISO string from toISOString, not as a Date.
        if (user.createdAt != null) {
            traits.putCreatedAt(user.createdAt.toISOString())
        }

        // These locale, platform and device traits are set on every call, whatever the user fields
        // held.
        traits.put("timezone", TimeZone.getDefault().id)
        traits.put("platform", "android")
        traits.put("version", "2.5.12")
        traits.put("device_type", SysUtils.getDeviceType(context))
        traits.put("device_model", Build.MODEL)
        traits.put("device_os", System.getProperty("os.version"))
        traits.put("device_language", Locale.getDefault().displayLanguage)
        
        // UXCam gets Int, Float, Boolean and String values as they are, and any other type, such
        // as a Long or Double, as its string form. A failure on one key is printed and the loop
        // moves on to the next.
        for (trait in traits.keys) {
            val value = traits[trait]
            try {
                when (value) {
                    is Int -> UXCam.setUserProperty(trait, value)
                    is Float -> UXCam.setUserProperty(trait, value)
                    is Boolean -> UXCam.setUserProperty(trait, value)
                    is String -> UXCam.setUserProperty(trait, value)
                    else -> UXCam.setUserProperty(trait, "$value")
                }
            } catch (ex: Exception) {
                ex.printStackTrace()
            }

        }
    }

    /**
     * A null share method logs the event with no properties instead of a null type.
     */
    fun trackShare(shareMethod: String?) {
        if (shareMethod != null) {
            trackEvent("share", mapOf("type" to shareMethod))
        } else {
            trackEvent("share")
        }
    }

    fun trackProductListViewed(category: Category, skuIDs: List<String>?) {
        // SKU IDs that are passed in are reported as they are. With null, every product in the
        // category is read from Realm, and a product without a skuId is reported with an empty ID.
        val products = if (skuIDs != null)
            skuIDs.map { Properties().putValue("product_id", it) }
        else
            Realm.getDefaultInstance().use { realm ->
                category.getAllProductsResults(realm).map { Properties().putValue("product_id", it.skuId ?: "") }
            }

        // category.tag and category.name are asserted non-null, so a category missing either one
        // throws before any event is logged.
        trackEvent("Product List Viewed", Properties()
            .putValue("list_id", category.tag!!)
            .putValue("category", category.name!!)
            .putValue("products", products))
    }

    fun trackProductsSearched(query: String, numberOfResults: Int) {
        // TODO: Need a way to track number of search results
        trackEvent("Products Searched", Properties().putValue("query", query))
    }

    fun trackProductClicked(product: Product) {
        trackEvent("Product Clicked", SegmentHelper.propertiesForProduct(product))
    }

    fun trackProductViewed(product: Product) {
        trackEvent("Product Viewed", SegmentHelper.propertiesForProduct(product))
    }

    /**
     * The SegmentHelper product properties get the quantity added before sending. The removal
     * event below builds the same shape.
     */
    fun trackProductAddedToCart(product: Product, quantity: Int) {
        val properties = SegmentHelper.propertiesForProduct(product).apply {
            putValue("quantity", quantity)
        }
        trackEvent("Product Added", properties)
    }

    fun trackProductRemovedFromCart(product: Product, quantity: Int) {
        val properties = SegmentHelper.propertiesForProduct(product).apply {
            putValue("quantity", quantity)
        }
        trackEvent("Product Removed", properties)
    }

    fun trackCheckoutViewed(cart: Cart) {
        val properties = Properties().apply {
            putValue("cart_id", Cart.cartID)

            // Cart items without a product are dropped, but a product that is present must have a
            // skuId or the assertion throws.
            val cartItems = cart.cartItems.filter { it.product != null }.map { Properties().putValue("product_id", it.product!!.skuId!!) }
            put("products", cartItems)
        }

        trackEvent("Cart Viewed", properties)
    }

    fun trackCheckoutStepViewed(step: Int, cart: Cart) {
        val properties = Properties().apply {
            putValue("step", step)

            try {
                // AndroidPay.selected takes priority. Otherwise the brand of the current user's
                // default payment source is used. Any exception in this block is swallowed, so the
                // event still goes out with step and checkout_id.
                if (AndroidPay.selected) {
                    putValue("payment_method", "Android Pay")
                } else {
                    // The brand is kept only if it is a String. A missing or non-string value adds
                    // no payment_method.
                    val paymentMethod = ParseUser.getCurrentUser().getDefaultPaymentSource()?.get("brand") as? String
                    if (paymentMethod.isNullOrEmpty().not()) {
                        putValue("payment_method", paymentMethod)
                    }
                }
            } catch (ex: Exception) { }

            putValue("checkout_id", Cart.checkoutID)
        }

        trackEvent("Checkout Step Viewed", properties)
    }

    fun trackCheckoutStarted(cart: Cart) {
        trackEvent("Checkout Started", SegmentHelper.propertiesForCart(cart, false))
    }

    fun trackCheckoutSuccess(cart: Cart, orderID: String?) {
        // Both events share one Properties object. order_id is added first, Order Completed is
        // sent, and then the same map is changed for First Purchase.
        SegmentHelper.propertiesForCart(cart, true).apply {
            if (orderID != null) {
                putValue("order_id", orderID)
            }

            trackEvent("Order Completed", this)

            // A user without previous purchases also triggers the First Purchase event
            val user = ParseUser.getCurrentUser()
            // Only a purchase count of exactly 0 sends First Purchase.
            if (user.numberOfPurchases == 0) {

                // Rename revenue key to "total"
                try {
                    // Revenue is moved to the total key: for example, revenue 42.5 becomes total
                    // 42.5 and revenue is removed. A revenue that is not a Double is removed, and
                    // nothing is put back.
                    val revenue = this["revenue"] as? Double
                    remove("revenue")

                    if (revenue != null) {
                        putTotal(revenue)
                    }
                } catch (ex: Exception) { }

                trackEvent("First Purchase", this)
            }
        }
    }

    fun trackCollectionPurchased(cart: Cart, orderID: String?) {
        Realm.getDefaultInstance().use {
            // Each distinct groupID stands for one collection, so three items from the same group
            // send a single Collection Purchased event. An ID with no matching product in Realm is
            // skipped.
            val uniqueCollectionIDs = cart.cartItems.filter { it.groupID != null }.map { it.groupID!! }.distinct()
            for (collectionID in uniqueCollectionIDs) {
                val collection = Product.getProductBySKU(collectionID, it)
                if (collection != null) {
                    trackEvent("Collection Purchased", SegmentHelper.propertiesForCollection(collection, cart))
                }
            }
        }
    }

    fun trackCollectionUpdated(collection: Product, fromOption: IngredientOption?, toOption: IngredientOption?) {
        val properties = Properties().apply {
            putValue("collection", collection.skuId ?: "unknown")
            // A null option is reported as none, and an option whose product has no skuId is
            // reported as unknown. The option's product itself must be non-null.
            putValue("from", if (fromOption == null) "none" else fromOption.product!!.skuId ?: "unknown")
            putValue("to", if (toOption == null) "none" else toOption.product!!.skuId ?: "unknown")
        }
        trackEvent("Collection Updated", properties)
    }

    fun trackPaymentInfoEntered() {
        val properties = Properties().apply {
            putValue("cart_id", Cart.cartID)
        }
        trackEvent("Payment Info Entered", properties)
    }

    fun trackPromoCodeEntered(promoCode: Promo, cart: Cart) {
        trackPromoCodeEvent(promoCode, cart, "Coupon Entered")
    }

    /**
     * A denied code has no Promo object, so only the entered name, the cart ID and an optional
     * reason are sent.
     */
    fun trackPromoCodeDenied(promoCodeName: String, cart: Cart, reason: String?) {
        val properties = Properties().apply {
            putValue("coupon", promoCodeName)
            putValue("cart_id", Cart.cartID)
            if (reason != null) {
                putValue("reason", reason)
            }
        }
        trackEvent("Coupon Denied", properties)
    }

    fun trackPromoCodeApplied(promoCode: Promo, cart: Cart) {
        trackPromoCodeEvent(promoCode, cart, "Coupon Applied")
    }

    fun trackPromoCodeRemoved(promoCode: Promo, cart: Cart) {
        trackPromoCodeEvent(promoCode, cart, "Coupon Removed")
    }

    /**
     * The entered, applied and removed coupon events all go through here, so they carry the same
     * promo properties plus the cart ID.
     */
    private fun trackPromoCodeEvent(promoCode: Promo, cart: Cart, eventName: String) {
        val properties = SegmentHelper.propertiesForPromo(promoCode).apply {
            putValue("cart_id", Cart.cartID)
        }
        trackEvent(eventName, properties)
    }

    fun trackETAViewed(etaID: String?, timestamp: Date?) {
        val properties = Properties().apply {
            // A null timestamp stores a null under value, while a null etaID leaves eta_id out
            // entirely.
            putValue("value", timestamp?.let { it.toISOString() })

            if (etaID != null) {
                putValue("eta_id", etaID)
            }
        }
        trackEvent("ETA Viewed", properties)
    }

}
