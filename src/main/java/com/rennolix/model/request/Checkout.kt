/*
 * Builds the checkout request through chained setters that each return this. cart() fills the SKU
 * quantities, groups, promo, schedule, shipping name and source. deliveryAddress() sets notes, so
 * a later notes() call replaces them.
 */
package com.rennolix.model.request

import com.google.gson.annotations.Expose
import com.rennolix.manager.DeliveryZoneManager
import com.rennolix.model.GiftInfo
import com.rennolix.model.Slot
import io.realm.Realm

class Checkout {

    @Expose
    var stripeToken: String? = null
    @Expose
    var shipping_name: String? = null
    @Expose
    var address: String? = null
    @Expose
    var unitNumber: String? = null
    @Expose
    var city: String? = null
    @Expose
    var state: String? = null
    @Expose
    var zip: String? = null
    @Expose
    var scheduled: Long? = null
    @Expose
    var groups: List<String>? = null
    @Expose
    var lat: Double = 0.0
    @Expose
    var lng: Double = 0.0
    @Expose
    var notes: String? = null
    @Expose
    var codes: List<String>? = null
    @Expose
    var credit: Map<String, Any>? = null
    @Expose
    var giftInfo: HashMap<String, Any>? = null
    @Expose
    var source: String? = null
    @Expose
    var androidPay: Boolean = false

    /**
     * Maps SKU id to quantity; cart() replaces the whole map rather than merging into it.
     */
    @Expose
    var orderList: Map<String, Int> = HashMap()

    fun cart(cart: com.rennolix.model.Cart): Checkout {
        val array = HashMap<String, Int>()
        val realm = Realm.getDefaultInstance()
        val groupMap = ArrayList<String>()

        cart.cartItems.forEach {
            // Items without a product or SKU id are skipped and never reach orderList or groups.
            if (it.product == null || it.product?.skuId == null) {
                return@forEach
            }

            // Items sharing a SKU id collapse to one key, and the later qty wins: qty 2 then 3
            // sends 3.
            array[it.product!!.skuId!!] = it.qty
            val groupID = it.groupID
            // Keeps each group ID once, in first-seen order, and ignores null IDs.
            if (groupID != null && !groupMap.contains(groupID)) {
                groupMap.add(groupID)
            }
        }

        orderList = array
        // Clears codes and credit first, so a cart without a promo sends neither.
        codes = null
        credit = null
        // groups is assigned only when a group ID was found; otherwise any earlier value stays.
        if (groupMap.isNotEmpty())
            this.groups = groupMap

        if (cart.promo != null)
            // A credit promo is sent as account balance values; any other promo sends its code,
            // and a null code throws on !!.
            if (cart.promo!!.valueType == "credit") {
                credit = cart.promo?.toAccountBalanceValues()
            } else {
                this.codes = arrayListOf(cart.promo!!.code!!)
            }
        realm.close()

        scheduled(cart.selectedDeliverySlot)
        // Sends the shipping name only for the shipping delivery type and clears it otherwise.
        if (com.rennolix.model.Address.getDeliveryType() == DeliveryZoneManager.DeliveryType.SHIPPING)
            this.shipping_name = cart.selectedShippingOption?.name
        else this.shipping_name = null
        this.source = com.rennolix.model.Cart.deeplinkSource
        return this

    }

    fun deliveryAddress(deliveryAddress: com.rennolix.model.Address): Checkout {
        this.address = deliveryAddress.streetAddress
        this.city = deliveryAddress.city
        this.zip = deliveryAddress.zipCode
        // A null location throws here, after street, city and zip are already set.
        this.lat = deliveryAddress.location!!.latitude
        this.lng = deliveryAddress.location!!.longitude
        this.state = deliveryAddress.state
        this.unitNumber = deliveryAddress.unitNumber
        this.notes = deliveryAddress.deliveryNotes
        return this
    }

    fun scheduled(start: Long?): Checkout {
        this.scheduled = start
        return this
    }

    fun scheduled(slot: Slot?): Checkout {
        // A start of -5 sends no scheduled time; any other start, such as 1000, passes through,
        // and a null slot gives null.
        this.scheduled = if (slot?.start == -5L) null else slot?.start
        return this
    }

    fun notes(notes: String?): Checkout {
        this.notes = notes
        return this
    }

    fun stripeToken(token: String?): Checkout {
        this.stripeToken = token
        // A non-null token sets androidPay to true; a null token sets it to false.
        this.androidPay = token != null
        return this
    }

    fun giftInfo(giftInfo: GiftInfo?): Checkout {
        this.giftInfo = giftInfo?.toRequest()
        return this
    }

}
