/*
 * Builds analytics payloads from the app's product, cart, promo and user models and sends them as
 * Segment screen, track, identify and group calls. The constructor configures the process-wide
 * Analytics singleton, and every later method reaches it through Analytics.with(context), so a
 * SegmentHelper must be created before tracking starts. Companion functions turn models into
 * Properties. Instance methods add event-specific keys and send everything through trackEvent.
 * Cart and checkout events also read shared static state on Cart (cartID, checkoutID,
 * deeplinkSource), the current ParseUser's default payment source, and the GiftInfo and Menu
 * singletons.
 */
package com.rennolix.manager

import android.content.Context
import android.os.Build
import android.util.Log
import com.parse.ParseUser
import com.rennolix.model.AndroidPay
import com.rennolix.model.Cart
import com.rennolix.model.CartItem
import com.rennolix.model.Category
import com.rennolix.model.GiftInfo
import com.rennolix.model.IngredientOption
import com.rennolix.model.Menu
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
import com.rennolix.util.getNumberOfPurchases
import com.rennolix.util.toISOString
import com.segment.analytics.Analytics
import com.segment.analytics.Options
import com.segment.analytics.Properties
import com.segment.analytics.Traits
import com.segment.analytics.android.integrations.branch.BranchIntegration
import com.segment.analytics.android.integrations.firebase.FirebaseIntegration
import io.realm.Realm
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Keeps no fields of its own; its only lasting effect is the singleton installed in init.
 */
class SegmentHelper(context: Context) {

    companion object {

        /**
         * Recursively copies a string-keyed map into Properties and returns Properties input
         * unchanged. Null values are dropped and nested maps are converted, so
         * {"a":1,"b":null,"c":{"d":2}} becomes a=1 and c=Properties(d=2). If the outer loop
         * throws, an empty Properties is returned.
         */
        private fun mapToProperties(map: Map<String, Any?>) : Properties {

            try {
                if (map is Properties) {
                    return map
                }

                val properties = Properties()
                for (key in map.keys) {
                    val value = map[key] ?: continue
                    if (value is Map<*, *>) {
                        try {
                            // The cast is unchecked and does not inspect the keys. If converting
                            // the nested map throws, the catch below stores the original map under
                            // the same key.
                            val immutableMap = value as MutableMap<String, Any>
                            val convertedMap = mapToProperties(immutableMap)
                            properties.putValue(key, convertedMap)
                        } catch (e: Exception) {
                            properties.putValue(key, value)
                        }
                        continue
                    }
                    properties.putValue(key, value)
                }

                return properties
            } catch (e: Exception) {

            }
            return Properties()
        }

        /**
         * Builds the shared product payload for product and cart events. Missing strings become
         * "undefined" and a missing price becomes 0.0, so every key is present on success.
         */
        fun propertiesForProduct(product: Product): Properties {
            var properties = Properties()
            try {
                // The variable is reassigned only after the whole chain succeeds, so a failure
                // part way returns the empty Properties created above, not a partial one.
                properties = Properties()
                    .putValue("product_id", product.skuId ?: "undefined")
                    .putValue("sku", product.skuId ?: "undefined")
                    .putValue("objectID", product.id ?: "undefined")
                    .putValue("category", product.categoryType)
                    .putValue("name", product.title ?: "undefined")
                    .putValue("brand", product.parentCompany ?: "undefined")
                    .putValue("company", product.company ?: "undefined")
                    .putValue("variant", product.subtitle ?: "undefined")
                    .putValue("volume", product.volume ?: "undefined")
                    .putValue("price", product.price ?: 0.0)
                    .putValue("soldOut", product.soldout)
                    .putValue("collection", product.isRecipe)
            } catch (exception: Exception) {
                Log.e("AnalyticsTracker", "Error getting properties for product")
                exception.printStackTrace()
            }

            return properties
        }

        /**
         * Gives a payload only for recipe products; any other product gets an empty Properties. It
         * gathers the selected options of all ingredients, lists their product SKUs under "items"
         * and adds their prices together.
         */
        fun propertiesForCollection(product: Product, cart: Cart?): Properties {

            val properties = Properties()

            if (!product.isRecipe) {
                return properties
            }

            properties.putValue("sku", product.skuId ?: "undefined")
                .putValue("name", product.title ?: "undefined")
                .putValue("subtitle", product.subtitle ?: "undefined")
                .putValue("volume", product.volume ?: "undefined")

            var combinedPrice = 0.0
            val itemStrings = arrayListOf<String>()

            val ingredients = product.ingredients

            val selectedOptions = arrayListOf<IngredientOption>()
            for (ingredient in ingredients) {
                selectedOptions.addAll(ingredient.selectedOptions)
            }

            for (option in selectedOptions) {
                // with a cart, only count options that are actually in it
                if (cart != null) {
                    val quantity = cart.getQuantityForProduct(option.product!!)
                    if (quantity <= 0) {
                        continue
                    }
                }

                // Each kept option must have a product with a SKU. A missing price counts as 0.0,
                // so options priced 2.0 and null give a combined price of 2.0 and two SKUs.
                val optionProduct = option.product!!
                val skuId = optionProduct.skuId!!
                itemStrings.add(skuId)
                val price = option.product!!.price
                val optionPrice = price ?: 0.0
                combinedPrice += optionPrice
            }

            // putPrice stores the summed option prices as the collection's price, alongside the
            // SKU list.
            properties.putPrice(combinedPrice)
                .putValue("items", itemStrings)

            return properties
        }

        /**
         * Coupon payload with empty strings for a missing code or label. "discount" is added only
         * when valueType is not "credit", e.g. a promo with value 5.0 and type "credit" gets no
         * discount key.
         */
        fun propertiesForPromo(promo: Promo): Properties {
            val properties = Properties()
                .putValue("coupon_id", promo.code ?: "")
                .putValue("coupon_name", promo.label ?: "")

            if (promo.valueType != "credit") {
                val savings = promo.value ?: 0.0
                properties.putValue("discount", savings)
            }

            return properties
        }

        /**
         * Full order payload for checkout and order events. value = subtotal + taxes +
         * deliveryFee, e.g. 30 + 2.5 + 5 = 37.5. With includeRevenue, revenue = total +
         * couponSavings, e.g. total 35 and a non-credit promo of 5 give 40; credit promos add 0.
         */
        fun propertiesForCart(cart: Cart, includeRevenue: Boolean): Properties {

            val properties = Properties()
                .putValue("cart_id", Cart.cartID)
                .putValue("checkout_id", Cart.checkoutID)
                .putValue("shipping", cart.deliveryFee)
                .putValue("tax", cart.taxes)
                .putValue("currency", "USD")

            var couponSavings = 0.0

            if (cart.promo != null) {
                val promo = cart.promo
                properties.putValue("coupon", promo!!.code ?: "")
                if (promo.valueType != "credit") {
                    couponSavings = promo.value ?: 0.0
                    properties.putValue("discount", couponSavings)
                }
            }

            // totalDiscount is reported as "credit" only when it is positive.
            if (cart.totalDiscount > 0) {
                properties.putValue("credit", cart.totalDiscount)
            }

            // payment_method is "Android Pay" when AndroidPay.selected is set. Otherwise it is the
            // brand string of the current user's default payment source, and it is omitted when
            // the brand is missing or empty. Any exception here leaves the key unset and does not
            // stop the rest of the payload.
            try {
                if (AndroidPay.selected) {
                    properties.putValue("payment_method", "Android Pay")
                } else {
                    val currentUser = ParseUser.getCurrentUser()
                    val paymentSource = currentUser.getDefaultPaymentSource()
                    val brand = paymentSource?.get("brand") as? String
                    if (!brand.isNullOrEmpty()) {
                        properties.putValue("payment_method", brand!!)
                    }
                }
            } catch (e: Exception) {

            }

            properties.putValue("value", cart.subtotal + cart.taxes + cart.deliveryFee)

            if (includeRevenue) {
                properties.putValue("revenue", cart.total + couponSavings)
            }

            // gift is true only when gift mode is on and all required gift data is present.
            properties.putValue("gift", GiftInfo.getInstance().on && GiftInfo.getInstance().hasAllRequiredData())

            if (Cart.deeplinkSource != null) {
                properties.putValue("source", Cart.deeplinkSource!!)
            }

            // zone is the current store's ID from the Menu singleton; the key is omitted if there
            // is no store or reading it throws.
            try {
                val store = Menu.getInstance().store!!
                properties.putValue("zone", store.storeId)
            } catch (e: Exception) {

            }

            // Cart items without a product are skipped. Each remaining item becomes its product
            // payload plus "quantity".
            val mappedItems = cart.cartItems
                    .filter { it -> it.product != null }
                    .map { item -> propertiesForCartItem(item) }

            properties.putValue("products", mappedItems)

            return properties
        }

        /**
         * The caller must guarantee a non-null product; propertiesForCart filters out items
         * without one before calling.
         */
        private fun propertiesForCartItem(cartItem: CartItem): Properties {
            return propertiesForProduct(cartItem.product!!)
                .putValue("quantity", cartItem.qty)
        }

    }

    /**
     * Builds the client with automatic application lifecycle events and the Firebase and Branch
     * integrations, then installs it as the process-wide instance that Analytics.with(context)
     * returns. Construct this helper once, before any tracking call.
     */
    init {

        val segment = Analytics.Builder(context, "YOUR_SEGMENT_WRITE_KEY")
            .trackApplicationLifecycleEvents()
            .use(FirebaseIntegration.FACTORY)
            .use(BranchIntegration.FACTORY)
            .build()

        Analytics.setSingletonInstance(segment)
    }

    /**
     * Sends a screen call, converting the optional map through mapToProperties when one is given.
     */
    fun trackScreenView(context: Context, screenName: String, properties: Map<String, Any?>? = null) {
        if (properties != null) {
            Analytics.with(context).screen(screenName, mapToProperties(properties))
        } else {
            Analytics.with(context).screen(screenName)
        }
    }

    /**
     * Nothing is sent for a user with a null or empty objectId. Otherwise each profile trait is
     * added only when non-empty, and the same traits go out in both an identify call and a group
     * call.
     */
    fun identify(context: Context, user: ParseUser) {

        val traits = Traits()

        if (!user.objectId.isNullOrEmpty()) {

            try {
                val birthday = user.getBirthday()
                if (birthday.isNotEmpty()) {
                    // The birthday must be in MM/dd/yyyy form, e.g. "04/09/1990". A parse or age
                    // failure is caught below and leaves only birthday and age out.
                    val fmt = SimpleDateFormat("MM/dd/yyyy")
                    val date = fmt.parse(birthday)
                    val age = date.getAge()
                    traits.putBirthday(date)
                    traits.putAge(age)
                }
            } catch (exception: Exception) {
                exception.printStackTrace()
            }


            if (!user.email.isNullOrEmpty()) {
                traits.putEmail(user.email!!)
            }

            val fbID = user.getString("fbID")
            if (!fbID.isNullOrEmpty()) {
                traits.put("facebookID", fbID!!)
            }

            val gender = user.getString("gender")
            if (!gender.isNullOrEmpty()) {
                traits.putGender(gender!!)
            }

            if (user.getFirstName().isNotEmpty()) {
                traits.putFirstName(user.getFirstName())
            }

            if (user.getLastName().isNotEmpty()) {
                traits.putLastName(user.getLastName())
            }

            if (user.getFullName().isNotEmpty()) {
                traits.putName(user.getFullName())
            }

            if (!user.username.isNullOrEmpty()) {
                traits.putUsername(user.username ?: "")
            }

            val avatarUrl = user.getAvatarURL(true)
            if (!avatarUrl.isNullOrEmpty()) {
                traits.putAvatar(avatarUrl!!)
            }

            if (user.createdAt != null) {
                traits.putCreatedAt(user.createdAt!!.toISOString())
            }

            // These environment traits are always set for an identified user, whatever profile
            // data is present.
            traits["timezone"] = TimeZone.getDefault().id
            traits["platform"] = "android"
            traits["version"] = "2.5.12"
            traits["device_type"] = SysUtils.getDeviceType(context)
            traits["device_model"] = Build.MODEL
            // This reads the JVM os.version property, which can be null, and not the Android
            // release name.
            traits["device_os"] = System.getProperty("os.version")
            traits["device_language"] = Locale.getDefault().displayLanguage

            // Null options means the call uses the client's default integration settings.
            Analytics.with(context).identify(user.objectId, traits, null)

            // The group call uses the user's own objectId as the group ID and explicitly enables
            // one named integration for it.
            val options = Options().setIntegration("Salesforce", true)
            Analytics.with(context).group(user.objectId, traits, options)

        }
    }

    /**
     * reset clears the stored user ID and traits, so events sent afterwards are no longer
     * attributed to the logged-out user.
     */
    fun onLogout(context: Context) {
        Analytics.with(context).reset()
    }

    /**
     * Every track event in this class goes through here. Null properties send a bare event;
     * otherwise the map is converted first. Any exception from conversion or sending is swallowed.
     */
    fun trackEvent(context: Context, eventName: String, properties: Map<String, Any?>? = null) {

        try {
            if (properties == null) {
                Analytics.with(context).track(eventName)
            } else {
                Analytics.with(context).track(eventName, mapToProperties(properties))
            }
        } catch (exception: Exception) {

        }

    }

    /**
     * The campaign keys are added only when AnalyticsTracker holds a non-null install campaign
     * name or source.
     */
    fun trackRegistration(context: Context, registrationMethod: String) {

        val properties = hashMapOf<String, Any>()
        properties["accountType"] = registrationMethod
        val installCampaignName = AnalyticsTracker.installCampaignName
        if (installCampaignName != null) {
            properties["Campaign Name"] = installCampaignName
        }
        val installCampaignSource = AnalyticsTracker.installCampaignSource
        if (installCampaignSource != null) {
            properties["Campaign Source"] = installCampaignSource
        }

        trackEvent(context, "Registration", properties)

    }

    /**
     * With skuIDs, each list entry holds only product_id. Without them, every product in the
     * category is read from the default Realm and its SKU is used for both product_id and
     * objectID.
     */
    fun trackProductListViewed(context: Context, category: Category, skuIDs: List<String>? = null, algoliaIndexID: String? = null) {

        val products = if (skuIDs != null) {
            skuIDs.map { skuId -> Properties().putValue("product_id", skuId) }
        } else {

            val realm = Realm.getDefaultInstance()
            val allProductsResults = category.getAllProductsResults(realm)
            val mappedProducts = allProductsResults.map { product ->
                Properties()
                    .putValue("product_id", product.skuId ?: "")
                    .putValue("objectID", product.skuId ?: "")
            }

            // map has already copied the values into a plain list, which is why the realm can be
            // closed here before that list is used.
            realm.close()

            mappedProducts
        }

        // Callers must pass a category with non-null tag and name; the !! checks run outside
        // trackEvent's catch.
        val properties = Properties()
            .putValue("list_id", category.tag!!)
            .putValue("category", category.name!!)
            .putValue("products", products)

        algoliaIndexID?.let {
            properties.putValue("index", algoliaIndexID)
        }

        trackEvent(context, "Product List Viewed", properties)

    }

    fun trackProductsSearched(context: Context, query: String) {
        trackEvent(context, "Products Searched", Properties().putValue("query", query))
    }

    /**
     * The index, queryID and position keys are added only when their arguments are non-null.
     */
    fun trackProductClicked(context: Context, product: Product, algoliaIndexID: String? = null, algoliaQueryID: String? = null, position: Int? = null) {

        val properties = propertiesForProduct(product)
        algoliaIndexID?.let { properties.putValue("index", algoliaIndexID) }
        algoliaQueryID?.let { properties.putValue("queryID", algoliaQueryID) }
        position?.let { properties.putValue("position", position) }

        trackEvent(context, "Product Clicked", properties)
    }

    fun trackProductViewed(context: Context, product: Product, algoliaIndexID: String? = null) {

        val properties = propertiesForProduct(product)
        algoliaIndexID?.let { properties.putValue("index", algoliaIndexID) }

        trackEvent(context, "Product Viewed", properties)

    }

    fun trackProductAddedToCart(context: Context, product: Product, quantity: Int, groupID: String? = null, algoliaIndexID: String? = null, algoliaQueryID: String? = null) {

        val properties = propertiesForProduct(product)
        properties.putValue("quantity", quantity)

        if (groupID != null) {
            // Any groupID overrides the "collection" value that propertiesForProduct set from
            // isRecipe, forcing it to true.
            properties.put("collection", true)
        }

        algoliaIndexID?.let { properties.putValue("index", algoliaIndexID) }
        algoliaQueryID?.let { properties.putValue("queryID", algoliaQueryID) }

        trackEvent(context, "Product Added", properties)

    }

    fun trackProductRemovedFromCart(context: Context, product: Product, quantity: Int) {
        trackEvent(context, "Product Removed", propertiesForProduct(product).putValue("quantity", quantity))
    }

    /**
     * Each product is sent with only its SKU, without quantity or price. Items whose product is
     * null are skipped, and each remaining product must have a SKU.
     */
    fun trackCheckoutViewed(context: Context, cart: Cart) {

        val mappedItems = cart.cartItems
                .filter { item ->
                    item.product != null
                }.map { item ->
                    Properties().putValue("product_id", item.product!!.skuId!!)
                }

        val properties = Properties().putValue("cart_id", Cart.cartID)
        properties.put("products", mappedItems)

        trackEvent(context, "Cart Viewed", properties)

    }

    /**
     * Sends the step number, the payment method chosen by the same rules as propertiesForCart, and
     * the static checkout ID.
     */
    fun trackCheckoutStepViewed(context: Context, step: Int, cart: Cart) {

        val properties = Properties().putValue("step", step)

        try {
            if (AndroidPay.selected) {
                properties.putValue("payment_method", "Android Pay")
            } else {
                val currentUser = ParseUser.getCurrentUser()
                val paymentSource = currentUser.getDefaultPaymentSource()
                val brand = paymentSource?.get("brand") as? String
                if (!brand.isNullOrEmpty()) {
                    properties.putValue("payment_method", brand!!)
                }
            }
        } catch (e: Exception) {

        }

        properties.putValue("checkout_id", Cart.checkoutID)

        trackEvent(context, "Checkout Step Viewed", properties)

    }

    /**
     * Builds the same payload as trackCheckoutStepViewed but sends it under the completed-step
     * event name.
     */
    fun trackCheckoutStepCompleted(context: Context, step: Int, cart: Cart) {

        val properties = Properties().putValue("step", step)

        try {
            if (AndroidPay.selected) {
                properties.putValue("payment_method", "Android Pay")
            } else {
                val currentUser = ParseUser.getCurrentUser()
                val paymentSource = currentUser.getDefaultPaymentSource()
                val brand = paymentSource?.get("brand") as? String
                if (!brand.isNullOrEmpty()) {
                    properties.putValue("payment_method", brand!!)
                }
            }
        } catch (e: Exception) {

        }

        properties.putValue("checkout_id", Cart.checkoutID)

        trackEvent(context, "Checkout Step Completed", properties)

    }

    fun trackCheckoutStarted(context: Context, cart: Cart) {

        val properties = SegmentHelper.propertiesForCart(cart, false)
        trackEvent(context, "Checkout Started", properties)

    }

    /**
     * Sends "Order Completed" with revenue included. order_id, index and queryID are added only
     * when given.
     */
    fun trackCheckoutSuccess(context: Context, cart: Cart, orderID: String?, algoliaIndexID: String? = null, algoliaQueryID: String? = null) {

        val properties = SegmentHelper.propertiesForCart(cart, true)

        if (orderID != null) {
            properties.putValue("order_id", orderID)
        }

        algoliaIndexID?.let { properties.putValue("index", algoliaIndexID) }
        algoliaQueryID?.let { properties.putValue("queryID", algoliaQueryID) }

        trackEvent(context, "Order Completed", properties)

        val currentUser = ParseUser.getCurrentUser()

        val numberOfPurchases = currentUser.getNumberOfPurchases()
        // A first purchase reuses the same Properties but moves revenue to total. For example,
        // revenue 40.0 becomes total 40.0 with no revenue key; if revenue is absent, neither key
        // is sent.
        if (numberOfPurchases == 0) {
            // first purchase reports the revenue as total
            try {
                val revenue = properties["revenue"] as? Double
                properties.remove("revenue")
                if (revenue != null) {
                    properties.putTotal(revenue)
                }
            } catch (e: Exception) {

            }

            trackEvent(context, "First Purchase", properties)
        }
    }

    /**
     * Each distinct non-null groupID on the cart items is looked up as a product SKU in the
     * default Realm. Every match sends one "Collection Purchased" event that counts only options
     * in this cart. The realm is closed after all lookups.
     */
    fun trackCollectionPurchased(context: Context, cart: Cart, orderID: String?) {

        val realm = Realm.getDefaultInstance()
        val groupIDs = cart.cartItems
                .filter { item -> item.groupID != null }
                .map { item -> item.groupID!! }.distinct()

        for (groupID in groupIDs) {
            val product = Product.getProductBySKU(groupID, realm)
            if (product != null) {
                val properties = SegmentHelper.propertiesForCollection(product, cart)
                trackEvent(context, "Collection Purchased", properties)
            }
        }

        realm.close()
    }

    /**
     * "from" and "to" are "none" when no option is given and "unknown" when the option's product
     * has no SKU; a given option must have a product.
     */
    fun trackCollectionUpdated(context: Context, collection: Product, fromOption: IngredientOption?, toOption: IngredientOption?) {

        val properties = Properties().putValue("collection", collection.skuId ?: "unknown")

        val fromID = if (fromOption == null) {
            "none"
        } else {
            fromOption.product!!.skuId ?: "unknown"
        }

        properties.putValue("from", fromID)

        val toID = if (toOption == null) {
            "none"
        } else {
            toOption.product!!.skuId ?: "unknown"
        }

        properties.putValue("to", toID)

        trackEvent(context, "Collection Updated", properties)

    }

    fun trackPaymentInfoEntered(context: Context) {
        trackEvent(context, "Payment Info Entered", Properties().putValue("cart_id", Cart.cartID))
    }

    fun trackPromoCodeEntered(context: Context, promoCode: Promo, cart: Cart) {
        trackPromoCodeEvent(context, promoCode, cart, "Coupon Entered")
    }

    /**
     * Takes the raw code text rather than a Promo, so no discount is computed. The reason key is
     * added only when non-null.
     */
    fun trackPromoCodeDenied(context: Context, promoCodeName: String, cart: Cart, reason: String?) {

        val properties = Properties()
        properties.putValue("coupon", promoCodeName)
        properties.putValue("cart_id", Cart.cartID)

        if (reason != null) {
            properties.putValue("reason", reason)
        }

        trackEvent(context, "Coupon Denied", properties)
    }

    fun trackPromoCodeApplied(context: Context, promoCode: Promo, cart: Cart) {
        trackPromoCodeEvent(context, promoCode, cart, "Coupon Applied")
    }

    fun trackPromoCodeRemoved(context: Context, promoCode: Promo, cart: Cart) {
        trackPromoCodeEvent(context, promoCode, cart, "Coupon Removed")
    }

    /**
     * Shared payload builder for entered, applied and removed coupons: the promo payload plus the
     * static cart ID.
     */
    private fun trackPromoCodeEvent(context: Context, promoCode: Promo, cart: Cart, eventName: String) {
        val properties = SegmentHelper.propertiesForPromo(promoCode)
        properties.putValue("cart_id", Cart.cartID)
        trackEvent(context, eventName, properties)
    }

    fun trackETAViewed(context: Context, etaID: String?, timestamp: Date?) {

        val properties = Properties()
        // A null timestamp gives a null dateString, and the "value" key below is written either
        // way. eta_id is added only when given.
        val dateString = if (timestamp != null) {
            timestamp.toISOString()
        } else {
            null
        }

        properties.putValue("value", dateString)

        if (etaID != null) {
            properties.putValue("eta_id", etaID)
        }

        trackEvent(context, "ETA Viewed", properties)
    }

}
