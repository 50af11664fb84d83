/*
 * Event subclass carrying an optional address ID that defaults to null.
 */
package com.rennolix.model

class AddressEditPropertyEvent(val addressID: String? = null) : Event()
