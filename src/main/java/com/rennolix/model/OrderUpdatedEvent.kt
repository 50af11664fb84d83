/*
 * An event that carries the ID of the order it refers to.
 */
package com.rennolix.model

class OrderUpdatedEvent(val orderID: String) : Event()
