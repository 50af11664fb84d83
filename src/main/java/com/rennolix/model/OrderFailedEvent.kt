/*
 * Defines an Event subclass holding one immutable order ID.
 */
package com.rennolix.model

class OrderFailedEvent(val orderID: String): Event()
