/*
 * Defines an Event subclass holding one immutable order ID.
 */
package com.rennolix.model

class OrderDeliveredEvent(val orderID: String): Event()
