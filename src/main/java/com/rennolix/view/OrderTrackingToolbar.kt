/*
 * Inflates the order-tracking toolbar layout and, on each update call, writes the given order's
 * delivery address into its single text view, replacing whatever it showed.
 */
package com.rennolix.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.rennolix.R
import com.rennolix.model.Order

class OrderTrackingToolbar(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    val textViewTop: TextView

    init {
        View.inflate(context, R.layout.toolbar_order_tracking, this)
        textViewTop = this.findViewById(R.id.textViewTop)
    }

    fun update(order: Order) {
        textViewTop.text = order.deliveryAddress
    }

}
