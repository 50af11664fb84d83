/*
 * Keeps a shopping cart as a Realm row whose id is the companion key, holding per-product
 * quantities, server-computed totals, promo, legal text and the shipping and delivery-slot
 * choices. Local edits (add, remove, updateItem, clear, applyPromo) change the stored row inside a
 * Realm transaction, post EventBus events, and return RxJava observables that send the change to
 * the cart API on a new thread and deliver on the main thread. The Cart objects the API returns
 * are merged into the stored row by copy, which rebuilds items and line items from the response.
 * The background steps of checkoutRemove, checkoutSave, refreshShippingOptions,
 * selectShippingOption and refresh look up the stored cart by its id on a freshly opened Realm
 * rather than using this object. checkout posts the order and, when the response has an order id,
 * records an Order row.
 */
package com.rennolix.model

import android.util.Log

import com.google.gson.annotations.SerializedName
import com.parse.ParseUser
import com.rennolix.MainApplication
import com.rennolix.manager.AnalyticsTracker
import com.rennolix.manager.DeliveryZoneManager
import com.rennolix.model.request.CartPromo
import com.rennolix.model.request.CartRemove
import com.rennolix.model.request.Checkout
import com.rennolix.model.request.Recommendation
import com.rennolix.service.API
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.ScopeProvider

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import io.realm.Realm
import io.realm.RealmList
import io.realm.RealmObject
import io.realm.annotations.Ignore
import io.realm.annotations.PrimaryKey

import java.util.Date
import java.util.UUID

import org.greenrobot.eventbus.EventBus

import retrofit2.Response

/**
 * Declared open because Realm generates a proxy subclass for each model class; the init block
 * gives every new instance the id key, which is how safeGetInstance finds it.
 */
open class Cart : RealmObject() {

    @PrimaryKey
    var id: String = ""

    /**
     * Each product has at most the one CartItem found by getExistingCartItemForProduct, and the
     * unit count lives in CartItem.qty; copy clears and rebuilds this list from each server
     * response.
     */
    var cartItems: RealmList<CartItem> = RealmList()
    /**
     * total, subtotal, crv, tax, localTax and deliveryFee are set only by copy from server
     * responses and reset to zero by clear; adding or removing items locally does not recompute
     * them.
     */
    var total: Double = 0.toDouble()
    var subtotal: Double = 0.toDouble()
    var crv: Double = 0.toDouble()
    @SerializedName("local_tax")
    var localTax: Double = 0.toDouble()
    var tax: Double = 0.toDouble()
    @SerializedName("total_discount")
    var totalDiscount: Double = 0.toDouble()
    var promo: Promo? = null
    @SerializedName("legal")
    var legal: Legal? = null
    @SerializedName("delivery_fee")
    var deliveryFee: Double = 0.toDouble()
    /**
     * Both flags are reset by copy and set from the purchasable products in a response, so both
     * stay false when none remain.
     */
    var hasTobacco: Boolean = false
    var hasNonTobacco: Boolean = false
    @SerializedName("fee")
    var selectedShippingOption: ShippingOption? = null
    /**
     * Only the slot's start value is stored; the selectedDeliverySlot property turns it back into
     * a Slot.
     */
    var selectedDeliverySlotID: Long? = null
    @SerializedName("verification_required")
    var ageVerificationRequired: Boolean = false

    @SerializedName("products")
    private var productsFromResponse: RealmList<Product> = RealmList()
    @SerializedName("group_mapping")
    @Ignore
    private var groupMappingFromResponse: Map<String, String>? = null
    @SerializedName("line_items")
    var lineItems: RealmList<LineItem> = RealmList()
    
    /**
     * The getter opens and closes its own default Realm to look up the slot whose start matches
     * the stored id, returning null when no id is set; the setter stores the slot's start, or null
     * for a null slot.
     */
    var selectedDeliverySlot: Slot?
        get() {
            if (selectedDeliverySlotID == null) return null
            var slot: Slot? = null
            val realm = Realm.getDefaultInstance()
            slot = Slot.getSlotWithStart(selectedDeliverySlotID!!, realm)
            realm.close()
            return slot
        }
        set(selectedDeliverySlot) {
            selectedDeliverySlotID = selectedDeliverySlot?.start
        }

    /**
     * Overrides the property defaults so each new instance starts with the shared cart id and
     * empty lists.
     */
    init {
        id = key
        productsFromResponse = RealmList()
        cartItems = RealmList()
        lineItems = RealmList()
    }

    /**
     * Wraps the product in a one-element list so the single and multi-product paths share one
     * implementation.
     */
    fun add(scope: ScopeProvider, item: Product, realm: Realm, groupID: String? = null): Observable<Response<Void>> {
        val items = ArrayList<Product>()
        items.add(item)

        return add(scope, items, realm, groupID)
    }

    /**
     * Each call adds one unit per product. For example, with A at qty 2, adding [A, B] makes A qty
     * 3 and appends a new CartItem for B at qty 1. Analytics, events and the optional shipping
     * refresh run before the whole cart is pushed by save.
     */
    fun add(scope: ScopeProvider, items: List<Product>, realm: Realm, groupID: String? = null): Observable<Response<Void>> {

        // Add items to cart for server & eventbus
        val skus = ArrayList<String>()
        var isShipping = false

        for (item in items) {
            // A product with a null skuId throws here, before any local change is made.
            skus.add(item.skuId!!)
            AnalyticsTracker.getInstance().trackProductAddedToCart(MainApplication.getContext(), item, 1, groupID)
            if (item.isShipping) {
                isShipping = true
            }
        }

        // Existing CartItems are managed objects, so their qty and groupID may only change inside
        // this transaction.
        realm.executeTransaction {
            // Update cartitem qty if product is already in cart
            val newQueue = RealmList<CartItem>()

            for (item in items) {
                val cartItem = getExistingCartItemForProduct(item)

                if (cartItem != null) {
                    cartItem.qty += 1
                    // A null groupID leaves an existing item's group unchanged instead of clearing
                    // it.
                    if (groupID != null) {
                        cartItem.groupID = groupID
                    }
                } else {
                    newQueue.add(CartItem(item.id, item, 1, groupID))
                }
            }

            // New items are stored with copyToRealmOrUpdate before being appended to the managed
            // list.
            if (newQueue.size > 0) {
                realm.copyToRealmOrUpdate(newQueue)
                cartItems.addAll(newQueue)
            }
        }

        // Refresh shipping options
        if (isShipping) {
            // The refresh is bound to the caller's scope, and its result and errors are ignored;
            // the add does not wait for it.
            refreshShippingOptions()
                    .`as`(AutoDispose.autoDisposable(scope))
                    .subscribe({}, {  })
        }

        // Send events
        EventBus.getDefault().post(CartUpdateEvent(skus))

        return save()
    }

    /**
     * Drops the product's whole CartItem, whatever its quantity, and logs the removal with that
     * quantity; for example, an item at qty 3 is logged as 3 removed. The server is told to remove
     * the SKU with a separate request.
     */
    fun remove(item: Product, realm: Realm): Observable<Response<Void>> {
        val skus = ArrayList<String>()
        // A product with a null skuId throws here, before the cart is touched.
        skus.add(item.skuId!!)

        realm.executeTransaction {
            // Find item and delete
            val cartItem = getExistingCartItemForProduct(item)
            if (cartItem != null) {
                // Track the removal when the product is known
                if (cartItem.product != null) {
                    AnalyticsTracker.getInstance().trackProductRemovedFromCart(MainApplication.getContext(), cartItem.product!!, cartItem.qty)
                }
                cartItems.remove(cartItem)
            }

            productsFromResponse.remove(item)
        }

        EventBus.getDefault().post(CartUpdateEvent(skus))

        //Send CART EMPTY EVENT If cart is empty
        if (cartItems.size == 0)
            EventBus.getDefault().post(CartDidEmptyEvent())

        // Remove from network
        val requestBody = CartRemove()
        requestBody.skus.add(item.skuId!!)
        return API.cartService!!
                .remove(requestBody)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Runs the same local removal as remove, then sends it as a checkout request and merges the
     * returned cart into the stored row. The observable emits that stored cart.
     */
    fun checkoutRemove(item: Product, realm: Realm): Observable<Cart> {
        val skus = ArrayList<String>()
        skus.add(item.skuId!!)

        realm.executeTransaction {
            // Find item and delete
            val cartItem = getExistingCartItemForProduct(item)
            if (cartItem != null) {
                // Track the removal when the product is known
                if (cartItem.product != null) {
                    AnalyticsTracker.getInstance().trackProductRemovedFromCart(MainApplication.getContext(), cartItem.product!!, cartItem.qty)
                }
                cartItems.remove(cartItem)
            }

            productsFromResponse.remove(item)
        }

        EventBus.getDefault().post(CartUpdateEvent(skus))

        //Send CART EMPTY EVENT If cart is empty
        if (cartItems.size == 0)
            EventBus.getDefault().post(CartDidEmptyEvent())

        // Remove from network
        val thisCartsID = id
        val requestBody = CartRemove()
        requestBody.skus.add(item.skuId!!)
        requestBody.checkout = true
        return API.cartService!!
                .checkoutRemove(requestBody)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap { result ->
                    val realm1 = Realm.getDefaultInstance()
                    // Throws, ending the observable with an error, if no cart with this id is
                    // stored.
                    val cachedCart = Cart.getCartWithID(thisCartsID, realm1)!!
                    realm1.executeTransaction { transactionRealm ->
                        cachedCart.copy(result, transactionRealm)
                    }
                    realm1.close()

                    Observable.just(cachedCart)
                }.observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Sets an absolute quantity and logs the difference. Going from 2 to 5 logs 3 added; going
     * from 5 to 1 logs 4 removed. A product not yet in the cart gets a new item with the given
     * qty. Nothing is sent to the server, so callers push the change with save.
     */
    fun updateItem(item: Product, qty: Int, realm: Realm) {
        // Update cartitem qty
        val skus = ArrayList<String>()
        skus.add(item.skuId!!)

        realm.executeTransaction {
            // Update cartitem qty if product is already in cart
            val cartItem = getExistingCartItemForProduct(item)
            var previousQty = 0

            if (cartItem != null) {
                previousQty = cartItem.qty
                // A qty of zero is stored as given; the CartItem stays in the list.
                cartItem.qty = qty
            } else {
                val newItem = CartItem(item.id, item, qty)
                realm.copyToRealmOrUpdate<CartItem>(newItem)
                cartItems.add(newItem)
            }

            val qtyChange = qty - previousQty
            if (qtyChange > 0) {
                AnalyticsTracker.getInstance().trackProductAddedToCart(MainApplication.getContext(), item, qtyChange)
            } else if (qtyChange < 0) {
                AnalyticsTracker.getInstance().trackProductRemovedFromCart(MainApplication.getContext(), item, -qtyChange)
            }
        }

        // Send events
        EventBus.getDefault().post(CartUpdateEvent(skus))
    }

    /**
     * Linear scan returning the first item whose product equals the given one, or null; items
     * without a product are skipped.
     */
    private fun getExistingCartItemForProduct(product: Product): CartItem? {
        for (eachCartItem in cartItems) {
            if (eachCartItem.product != null && eachCartItem.product == product) {
                return eachCartItem
            }
        }
        return null
    }

    /**
     * Returns zero when the product has no CartItem.
     */
    fun getQuantityForProduct(product: Product): Int {
        val qty: Int
        val existingCartItem = getExistingCartItemForProduct(product)
        if (existingCartItem != null) {
            qty = existingCartItem.qty
        } else {
            qty = 0
        }

        return qty
    }

    /**
     * Returns zero when no product with this id is stored, as well as when it is not in the cart.
     */
    fun getQuantityForProduct(productID: String, realm: Realm): Int {
        val product = Product.getProductById(productID, realm)
        return product?.let { getQuantityForProduct(it) } ?: 0

    }

    /**
     * Logs a removal for every item that has a product, empties items and products, zeroes the
     * amounts and drops the promo in one transaction, then asks the server to clear the cart.
     */
    fun clear(realm: Realm): Observable<Response<Void>> {
        // Track
        val skus = SKUs
        val cartItemsCopy = ArrayList<CartItem>()

        for (cartItem in cartItems) {
            if (cartItem.product != null) {
                cartItemsCopy.add(cartItem)
            }
        }

        for (cartItem in cartItemsCopy) {
            AnalyticsTracker.getInstance().trackProductRemovedFromCart(MainApplication.getContext(), cartItem.product!!, cartItem.qty)
        }

        // Clear
        realm.executeTransaction {
            cartItems.clear()
            productsFromResponse.clear()

            total = 0.0
            subtotal = 0.0
            crv = 0.0
            tax = 0.0
            localTax = 0.0
            deliveryFee = 0.0
            promo = null
        }

        EventBus.getDefault().post(CartUpdateEvent(skus))

        // send network request for clear
        return API.cartService!!
                .clear()
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * An unmanaged promo is copied into the realm before being linked; a null promo clears the
     * local link and is still sent as CartPromo(null). The observable emits the cart the server
     * returns, which is not merged into the stored row here.
     */
    fun applyPromo(promo: Promo?, realm: Realm): Observable<Cart> {

        realm.executeTransaction { realm ->
            if (promo != null && !promo.isManaged) {
                realm.copyToRealmOrUpdate(promo)
            }
            this.promo = promo
        }

        return API.cartService!!
                .applyPromo(CartPromo(promo))
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Adds the invite's product with quantity 1, then saves the cart.
     */
    fun addGiftInvite(giftInvite: GiftInvite, realm: Realm): Observable<Response<Void>> {
        // updateItem sets the quantity to exactly 1, so an invite product already in the cart at
        // qty 3 drops to 1.
        updateItem(giftInvite.product!!, 1, realm)
        return save()
    }

    /**
     * Sends the whole current cart built by toCartRequest; the response has no body.
     */
    fun save(): Observable<Response<Void>> {
        // Send upstream to API
        return API.cartService!!
                .update(toCartRequest())
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Chains four steps: send the cart with the checkout flag, merge the returned cart into the
     * stored row on an io thread, refresh shipping options only for shipping delivery, then emit
     * the cart id on the main thread.
     */
    fun checkoutSave(): Observable<String> {
        // Send upstream to API
        val cart = toCartRequest()
        cart.checkout = true
        val thisCartID = id
        return API.cartService!!
                .checkoutUpdate(cart)
                .subscribeOn(Schedulers.newThread())
                .observeOn(Schedulers.io())
                .flatMap { result ->
                    val realm1 = Realm.getDefaultInstance()
                    val cachedCart = Cart.getCartWithID(thisCartID, realm1)!!
                    realm1.executeTransaction { transactionRealm ->
                        cachedCart.copy(result, transactionRealm)
                    }
                    realm1.close()

                    // The delivery type is read when the response arrives, not when checkoutSave
                    // is called.
                    Observable.just(Address.deliveryType == DeliveryZoneManager.DeliveryType.SHIPPING)
                }
                .flatMap { isShipping ->
                    if (isShipping) {
                        refreshShippingOptions(thisCartID)
                    } else {
                        // An empty list keeps both branches the same type so the chain continues
                        // either way.
                        Observable.just(ArrayList<ShippingOption>())
                    }
                }
                .flatMap {
                    // The shipping option list is dropped; subscribers receive only the cart id.
                    Observable.just(thisCartID)
                }.observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * When an id is passed, this object's id is never read, which lets checkoutSave call this from
     * its background step. The fetched options replace all stored ShippingOption rows, and the
     * observable emits the newly stored ones.
     */
    fun refreshShippingOptions(cartIDForFetch: String? = null): Observable<ArrayList<ShippingOption>> {
        // Fetch shipping options from API
        val thisCartsID = cartIDForFetch ?: id

        return API.cartService!!
                .getShippingOptions()
                .subscribeOn(Schedulers.newThread())
                .observeOn(Schedulers.io())
                .flatMap { result ->
                    // Save shipping options to db - Everything else undisturbed
                    val realm1 = Realm.getDefaultInstance()
                    val cachedCart = Cart.getCartWithID(thisCartsID, realm1)!!
                    val savedOptions = ArrayList<ShippingOption>()
                    // The name is saved before the selection is cleared, since the stored option
                    // row is deleted next.
                    val previouslySelectedShippingOptionForReselection = cachedCart.selectedShippingOption?.name

                    realm1.executeTransaction {
                        // Set selected option to null - Will get reset on Cart#copy
                        cachedCart.selectedShippingOption = null
                        // Handle new ones
                        ShippingOption.allShippingOptions(it).deleteAllFromRealm()

                        for (eachOption in result) {
                            val eachOptionName = eachOption.name
                            // Options whose name is empty, "null" or "(null)" are skipped; each
                            // kept name becomes the primary key of a new row.
                            if (eachOptionName.isNullOrEmpty() || eachOptionName == "(null)" || eachOptionName == "null") continue
                            val newManagedOption = realm1.createObject(ShippingOption::class.java, eachOptionName)
                            newManagedOption.price = eachOption.price
                            newManagedOption.subtitle = eachOption.subtitle
                            savedOptions.add(newManagedOption)
                        }
                    }

                    // Set option in cart to prev one if it exists
                    if (previouslySelectedShippingOptionForReselection != null) {
                        val optionForSelection = ShippingOption.shippingOptionWithName(previouslySelectedShippingOptionForReselection, realm1)

                        if (optionForSelection != null) {
                            realm1.executeTransaction {
                                cachedCart.selectedShippingOption = optionForSelection
                            }
                        }
                    }

                    realm1.close()

                    Observable.just(savedOptions)
                }
                .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Sends only the option's name, merges the returned cart into the stored row and emits a
     * detached copy of that row.
     */
    fun selectShippingOption(shippingOption: ShippingOption): Observable<Cart> {
        // Send upstream to API
        val thisCartID = id

        return API.cartService!!
                .checkoutSelectShippingOption(com.rennolix.model.request.ShippingOption(shippingOption.name))
                .subscribeOn(Schedulers.newThread())
                .observeOn(Schedulers.io())
                .flatMap { response ->
                    // Save cart to db
                    val realm1 = Realm.getDefaultInstance()
                    val cachedCart = Cart.getCartWithID(thisCartID, realm1)!!
                    realm1.executeTransaction {
                        cachedCart.copy(response, it)
                    }
                    // A detached copy is needed because realm1 is closed on the next line and the
                    // cart is delivered on the main thread.
                    val detachedCart = realm1.copyFromRealm(cachedCart)
                    realm1.close()

                    Observable.just(detachedCart)
                }
                .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Fetches the latest cart, merges it into the stored row and emits a detached copy. The
     * current shipping option name is sent for reselection only for shipping delivery; otherwise
     * null is sent.
     */
    fun refresh(): Observable<Cart> {
        val thisCartsID = id
        // Only reselect the shipping option when shipping
        var reselectOption: String? = null

        if (Address.deliveryType == DeliveryZoneManager.DeliveryType.SHIPPING) {
            reselectOption = selectedShippingOption?.name
        }

        // Update to latest & bind to self
        return API.cartService!!.cart(reselectOption)
                .subscribeOn(Schedulers.newThread())
                .observeOn(Schedulers.io())
                .flatMap { result ->
                    val realm1 = Realm.getDefaultInstance()
                    val cachedCart = getCartWithID(thisCartsID, realm1)!!

                    // executeTransaction throws if a transaction is already open on this thread's
                    // Realm, so copy then runs inside the open one.
                    if (realm1.isInTransaction) {
                        cachedCart.copy(result, realm1)
                    } else {
                        realm1.executeTransaction {
                            cachedCart.copy(result, it)
                        }
                    }

                    val detachedCart = realm1.copyFromRealm(cachedCart)
                    realm1.close()

                    Observable.just(detachedCart)
                }
                .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Sends one SKU per cart item, taken from SKUs.
     */
    fun recommendation(): Observable<ArrayList<Product>> {
        val body = Recommendation()
        body.skus.addAll(SKUs)

        return API.menuService!!.recommendation(body).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Each item becomes a (sku, qty) entry; an item with no product or SKU throws inside the try
     * and is skipped. For example, A (sku a, qty 2, group g1) and an item without a product give
     * skus [(a, 2)] and groupMapping {a: g1}.
     */
    private fun toCartRequest(): com.rennolix.model.request.Cart {
        val cartRequest = com.rennolix.model.request.Cart()
        val groupMapping = HashMap<String, String>()

        for (eachCartItem in cartItems) {
            try {
                cartRequest.skus.add(com.rennolix.model.request.CartItem(eachCartItem.product!!.skuId!!, eachCartItem.qty))
            } catch (e: Exception) {
                e.printStackTrace()
            }

            try {
                if (eachCartItem.groupID != null) {
                    groupMapping[eachCartItem.product!!.skuId!!] = eachCartItem.groupID!!
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }

        try {
            // The shipping name is sent only for shipping delivery with an option selected.
            if (Address.deliveryType == DeliveryZoneManager.DeliveryType.SHIPPING && selectedShippingOption != null) {
                cartRequest.shippingName = selectedShippingOption!!.name
            }
        } catch (e: Exception) {

        }

        // groupMapping is set only when at least one item has a group id.
        if (!groupMapping.isEmpty()) {
            cartRequest.groupMapping = groupMapping
        }

        return cartRequest
    }

    /**
     * One entry per item that has a product with a SKU, not one per unit.
     */
    val SKUs: List<String>
        get() {
            val skus = ArrayList<String>()
            for (eachCartItem in cartItems) {
                if (eachCartItem.product != null && eachCartItem.product!!.skuId != null) {
                    skus.add(eachCartItem.product!!.skuId!!)
                }
            }
            return skus
        }

    /**
     * Sums unit quantities; A at qty 2 and B at qty 3 give 5, while SKUs has 2 entries.
     */
    val count: Int
        get() {
            var itemCount = 0
            for (eachCartItem in cartItems) {
                itemCount += eachCartItem.qty
            }
            return itemCount
        }

    /**
     * Includes crv with the two tax amounts; tax 1.20, crv 0.10 and localTax 0.30 give 1.60.
     */
    val taxes: Double get() = tax + crv + localTax

    /**
     * Overwrites this stored cart with a server response and must run inside a transaction on
     * transactionRealm. Only products with a price that are neither sold out nor disabled become
     * items. For example, a response with P1 (qty 2, priced) and a sold-out P2 yields one CartItem
     * for P1 at qty 2.
     */
    private fun copy(result: Cart, transactionRealm: Realm) {
        cartItems.clear()
        // Reset first so the tobacco flags reflect only the kept products; the filter runs before
        // the map, so excluded products never set them.
        hasTobacco = false
        hasNonTobacco = false

        // Keep purchasable products only, reusing stored products where present
        val availableProducts = result.productsFromResponse
                .filter { it.price != null && !it.soldout && !it.disabled }
                .map { eachProduct ->
                    if (eachProduct.isTobacco) {
                        hasTobacco = true
                    } else {
                        hasNonTobacco = true
                    }
                    // A stored product with the same id is reused and given the response's
                    // quantity; the response product is used when none is stored.
                    val storedProduct = Product.getProductById(eachProduct.id!!, transactionRealm) ?: eachProduct
                    storedProduct.qty = eachProduct.qty
                    storedProduct
                }
        val newCartItems = availableProducts.map { eachProduct ->
            CartItem(eachProduct.id, eachProduct, eachProduct.qty, result.groupMappingFromResponse?.get(eachProduct.skuId!!))
        }
        for (eachCartItem in newCartItems) {
            cartItems.add(eachCartItem)
        }
        // Clears this cart's own list; the response's products were only needed to build the items
        // above.
        productsFromResponse.clear()

        total = result.total
        subtotal = result.subtotal
        crv = result.crv
        tax = result.tax
        localTax = result.localTax
        deliveryFee = result.deliveryFee
        totalDiscount = result.totalDiscount
        ageVerificationRequired = result.ageVerificationRequired

        // Line items are replaced wholesale, each copied into the realm as a new object.
        lineItems.clear()
        var lineItemsTotal = 0.0
        for (eachLineItem in result.lineItems) {
            Log.d(tag, "Got lineItem " + eachLineItem.title + ": " + eachLineItem.display)
            lineItems.add(transactionRealm.copyToRealm(eachLineItem))
            try {
                if (eachLineItem.title == "Total") {
                    // Records the "Total" line's value; a null value skips to the next line item
                    // and leaves the earlier figure.
                    lineItemsTotal = eachLineItem.value ?: continue
                }
            } catch (e: Exception) {

            }
        }
        // Compared against the total reported by the line items, result unused
        val totalComparison = total.compareTo(lineItemsTotal)

        // Only keep a shipping option with a real name
        val resultOption = result.selectedShippingOption
        // An option named "", "null" or "(null)" is not selected, and deleting it is attempted
        // with errors ignored, since an unmanaged object cannot be deleted from the realm.
        if (resultOption != null && resultOption.name != "" && resultOption.name != "null" && resultOption.name != "(null)") {
            selectedShippingOption = transactionRealm.copyToRealmOrUpdate(resultOption)
        } else {
            selectedShippingOption = null
            if (resultOption != null) {
                try {
                    resultOption.deleteFromRealm()
                } catch (e: Exception) {

                }
            }
        }

        val resultPromo = result.promo
        if (resultPromo != null) {
            // A managed promo is linked as it is; an unmanaged one is copied into the realm first.
            promo = if (!resultPromo.isManaged) transactionRealm.copyToRealmOrUpdate(resultPromo) else resultPromo
        } else {
            promo = null
        }
        promo?.copyAccountBalanceVarsIntoPlace()

        val resultLegal = result.legal
        if (resultLegal != null) {
            // Every stored Legal row is deleted before the new one is linked; a null legal only
            // unlinks the old one.
            transactionRealm.delete(Legal::class.java)
            legal = if (!resultLegal.isManaged) transactionRealm.copyToRealm(resultLegal) else resultLegal
        } else {
            legal = null
        }
    }

    /**
     * The total, a new nonce and the slot date are taken before the request, so the saved Order
     * reflects the cart as it was when checkout was sent. An "error" string in the response ends
     * the observable with that message; otherwise it emits the order id, or an empty string when
     * none is present.
     */
    fun checkout(notes: String?, androidPayToken: String?): Observable<String> {
        val checkout = Checkout().cart(this)
        // The delivery address is looked up through this cart's own Realm and must exist, since
        // the result is force-unwrapped.
        val checkoutObject: Checkout = checkout.deliveryAddress(Address.getDeliveryAddress(getRealm())!!)
                .notes(notes)
                .stripeToken(androidPayToken)

        // Gift info is attached only when it is switched on and has all required data.
        if (GiftInfo.getInstance().on && GiftInfo.getInstance().hasAllRequiredData()) {
            checkoutObject.giftInfo(GiftInfo.getInstance())
        }

        val previousTotal = total
        // A new nonce is made on every call, so calling checkout again sends a different one.
        val nonce = UUID.randomUUID().toString()
        val slot = selectedDeliverySlot
        val javaDate = slot?.toJavaDate()

        return API.orderService!!.checkout(checkoutObject, nonce)
                .subscribeOn(Schedulers.newThread())
                .flatMap { map ->
                    val error = map["error"] as? String
                    val success = map["success"] as? Map<String, Any>
                    if (error != null) {
                        Observable.error(Exception(error))
                    } else {
                        val orderID = success?.get("_id") as? String
                        if (orderID != null) {
                            // The order number is read from the top level of the response, not
                            // from the success map.
                            val orderNumber = map["order_number"] as? String
                            val now = Date()

                            // Save order to db
                            val realm = Realm.getDefaultInstance()
                            realm.executeTransaction { transactionRealm ->
                                val saveOrder = transactionRealm.createObject(Order::class.java, orderID)
                                saveOrder.needsRating = true
                                saveOrder.orderNumber = orderNumber
                                saveOrder.total = previousTotal
                                saveOrder.timeOrdered = now
                                saveOrder.timeScheduled = javaDate
                                saveOrder.currentStatus = 0
                                saveOrder.lastViewedOrderStatus = Int.MAX_VALUE
                                saveOrder.deliveryAddress = checkoutObject.address
                                saveOrder.deliveryCity = checkoutObject.city
                                saveOrder.deliveryState = checkoutObject.state
                                saveOrder.deliveryZipCode = checkoutObject.zip
                                saveOrder.deliveryCoordinates = transactionRealm.createObject(LocationCoordinate::class.java)
                                val lng = transactionRealm.createObject(RealmDouble::class.java)
                                val lat = transactionRealm.createObject(RealmDouble::class.java)
                                lng.value = checkoutObject.lng
                                lat.value = checkoutObject.lat
                                // Longitude is appended to the coordinates before latitude.
                                saveOrder.deliveryCoordinates?.coordinates?.add(lng)
                                saveOrder.deliveryCoordinates?.coordinates?.add(lat)
                                saveOrder.isShipping = Address.deliveryType == DeliveryZoneManager.DeliveryType.SHIPPING
                            }
                            realm.close()
                        }

                        Observable.just(orderID ?: "")
                    }
                }.observeOn(AndroidSchedulers.mainThread())
    }

    companion object {

        val key = "cart"
        val tag = "Cart"
        var deeplinkSource: String? = null

        //Make sure you create new ID if you switch accounts
        var cartID = generateID()
        var checkoutID = generateID()
        var clientOrderID = generateID()

        /**
         * Opens a default Realm, fetches or creates the cart and closes that Realm before
         * returning; the JvmName lets Java callers use getInstance below.
         */
        @get:JvmName("instanceValue") val instance: Cart
            get() {
                val realm = Realm.getDefaultInstance()
                val cart = safeGetInstance(realm)
                realm.close()
                return cart
            }
        @JvmStatic fun getInstance() = instance

        /**
         * When no cart exists, one is created and written. The returned Cart is then the copy
         * written to the realm.
         */
        fun safeGetInstance(realm: Realm): Cart {
            // Looks the cart up by the fixed key, the same id the init block assigns.
            var cart: Cart? = realm.where(Cart::class.java).equalTo("id", key).findFirst()

            if (cart == null) {
                Log.d(tag, "Initializing instance...")
                cart = Cart()

                realm.executeTransaction {
                    realm.copyToRealmOrUpdate(cart)
                }
                // Re-queries so the realm copy is returned, falling back to the unmanaged object
                // if the query finds nothing.
                cart = realm.where(Cart::class.java).equalTo("id", key).findFirst() ?: cart
                Log.d(tag, "Initialized instance")
            }

            return cart
        }

        /**
         * Returns the first cart with this id, or null when none is stored.
         */
        fun getCartWithID(id: String, realm: Realm): Cart? {
            val cartResults = realm.where(Cart::class.java).equalTo("id", id).findAll()

            if (cartResults.size > 0) {
                return cartResults.first()
            }

            return null
        }

        /**
         * Joins the current Parse user's objectId and the current time in milliseconds, e.g. "abc"
         * at 1000 gives "abc-1000". If reading the user throws, the exception is ignored and the
         * id is "-" plus the time.
         */
        private fun generateID(): String {
            var id = ""
            try {
                id += ParseUser.getCurrentUser().objectId
            } catch (e: Exception) {

            }

            return id + "-" + Date().time
        }

        /**
         * Each refresh function replaces one id with a fresh one from generateID and leaves the
         * other two unchanged.
         */
        fun refreshCartID() {
            cartID = generateID()
        }

        fun refreshCheckoutID() {
            checkoutID = generateID()
        }

        fun refreshClientOrderID() {
            clientOrderID = generateID()
        }
    }
}
