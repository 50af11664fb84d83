package com.rennolix.model

/**
 * Encapsulates event that the cart has been updated
 *
 * @param skus SKUs of the products concerned
 */
class CartUpdateEvent(val skus: List<String>?) : Event() {

}
