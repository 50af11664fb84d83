/*
 * Callback for a tap on an order.
 */
package com.rennolix.activity

import com.rennolix.model.Order

interface OnOrderClickListener {
    fun onOrderClick(order: Order)
}
