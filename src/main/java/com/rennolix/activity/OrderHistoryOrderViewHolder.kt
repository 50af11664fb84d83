/*
 * Fills one order history row with the order's date, a status line and the comma-separated titles
 * of its items. Row taps are forwarded to the listener the adapter sets. statusStringForOrder
 * picks the status text from the shipping flag, needsRating, currentStatus, the tracking link and
 * the price, and the result is set as HTML.
 */
package com.rennolix.activity

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.rennolix.R
import com.rennolix.model.Order
import com.rennolix.util.setHTMLText
import com.rennolix.util.toPriceString
import java.text.SimpleDateFormat
import java.util.Locale

class OrderHistoryOrderViewHolder(view: View): RecyclerView.ViewHolder(view) {

    private val textViewDate = view.findViewById<TextView>(R.id.textViewDate)
    private val textViewStatus = view.findViewById<TextView>(R.id.textViewStatus)
    private val textViewOrderItems = view.findViewById<TextView>(R.id.textViewOrderItems)

    var onOrderClickListener: OnOrderClickListener? = null

    fun bind(order: Order) {
        // An order without timeOrdered shows an empty date. Otherwise the shared formatter's
        // output, including the month name and AM/PM marker, is uppercased in the default locale.
        textViewDate.text = order.timeOrdered?.let { dateFormatter.format(it).uppercase(Locale.getDefault()) } ?: ""
        textViewStatus.setHTMLText(statusStringForOrder(order, itemView.context))
        textViewOrderItems.text = order.orderItems.map { orderItem -> orderItem.title }.joinToString(", ") { it }

        // Rebinding replaces the click handler, so a recycled row always reports its newest order.
        // The listener is read at click time, not at bind time.
        itemView.setOnClickListener {
            onOrderClickListener?.onOrderClick(order)
        }
    }

    companion object {
        val dateFormatter: SimpleDateFormat = SimpleDateFormat("MMMM d, yyyy h:mm a")

        fun statusStringForOrder(order: Order, context: Context): String {
            // Branch order matters here. A non-shipping order that needs a rating shows the
            // track-order text whatever its status, before any status code is consulted.
            return when {
                !order.isShipping && order.needsRating -> {
                    context.getString(R.string.order_history_status_track_order)
                }
                order.isShipping -> {
                    when (order.currentStatus) {
                        // Shipping orders have their own texts for status 0, 7 and 100. Any other
                        // status falls through to the same mapping used for non-shipping orders.
                        0 -> {
                            "AWAITING FULFILLMENT"
                        }
                        7 -> {
                            // Example: a shipping order at status 7 with a null tracking URL reads
                            // SHIPPED. With any non-null URL, even an empty one, it reads the
                            // track-order text.
                            if (order.shippingTrackingURL != null) {
                                context.getString(R.string.order_history_status_track_order)
                            } else {
                                "SHIPPED"
                            }
                        }
                        100 -> {
                            context.getString(R.string.order_history_status_returned)
                        }
                        else -> {
                            when (order.currentStatus) {
                                // Status 3 shows the order's total plus tip, with each null
                                // treated as 0.0. Total 12.5 and tip 2.0 give 14.5, which
                                // toPriceString then formats.
                                3 -> {
                                    ((order.total ?: 0.0) + (order.tip ?: 0.0)).toPriceString()
                                }
                                4, 5 -> {
                                    context.getString(R.string.order_history_status_cancelled)
                                }
                                else -> {
                                    Order.stringForStatus(order.currentStatus)
                                }
                            }
                        }
                    }
                }
                else -> {
                    when (order.currentStatus) {
                        3 -> {
                            ((order.total ?: 0.0) + (order.tip ?: 0.0)).toPriceString()
                        }
                        4, 5 -> {
                            context.getString(R.string.order_history_status_cancelled)
                        }
                        else -> {
                            // Any status not handled above takes its text from
                            // Order.stringForStatus.
                            Order.stringForStatus(order.currentStatus)
                        }
                    }
                }
            }
        }
    }

}
