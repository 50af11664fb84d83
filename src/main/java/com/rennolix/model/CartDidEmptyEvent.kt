package com.rennolix.model

/**
 * Encapsulates event that the cart has emptied out
 */
class CartDidEmptyEvent : Event() {
}
