/*
 * Pairs one SKU identifier with its requested quantity.
 */
package com.rennolix.model.request

class CartItem(var sku: String,
               var qty: Int)
