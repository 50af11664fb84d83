/*
 * Request naming a shipping option; checkout starts as true.
 */
package com.rennolix.model.request

class ShippingOption(val shipping_name: String) {
    var checkout = true
}
