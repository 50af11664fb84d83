/*
 * Callback for when the user picks a gift product.
 */
package com.rennolix.activity

import com.rennolix.model.Product

interface OnGiftProductSelectedListener {
    fun onGiftProductSelected(product: Product)
}
