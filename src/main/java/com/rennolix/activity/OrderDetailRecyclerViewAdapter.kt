/*
 * Builds an order detail list from a Realm Order and shows each row in a RecyclerView view holder.
 * updateRowsAndNotifyDataSetChanged turns the order into a flat list of Row objects, each tagged
 * with a view type. getItemViewType reads that tag, onCreateViewHolder inflates the matching
 * layout, and onBindViewHolder hands the row to that holder's bind. A Realm change listener added
 * in init rebuilds the rows whenever the order changes, so destroy has to be called to remove it.
 * Each holder casts the row to its own row type and does nothing for any other type.
 */
package com.rennolix.activity

import android.content.Context
import android.text.Spannable
import android.text.Spanned
import android.text.style.StrikethroughSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import com.rennolix.R
import com.rennolix.model.LineItem
import com.rennolix.model.Order
import com.rennolix.model.OrderItem
import com.rennolix.util.setHTMLText
import com.rennolix.util.setStrikenThroughText
import com.rennolix.util.toPriceString
import com.squareup.picasso.Picasso
import de.hdodenhof.circleimageview.CircleImageView
import io.realm.RealmChangeListener
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * The order is observed for as long as the listener stays registered, and context is used only to
 * read string resources while the rows are built.
 */
class OrderDetailRecyclerViewAdapter(
        val order: Order,
        val context: Context
) : RecyclerView.Adapter<OrderDetailRecyclerViewAdapter.ViewHolder>() {

    /**
     * Flat list in display order, rebuilt in place on every change and indexed by adapter position
     * in getItemViewType and onBindViewHolder.
     */
    private var rows = ArrayList<Row>()
    /**
     * Kept in a field so that destroy can remove the same listener instance that init added.
     */
    private val orderChangeListener = RealmChangeListener<Order> { updateRowsAndNotifyDataSetChanged() }

    init {
        // The listener is added before the first build, so any later Realm update to this order
        // triggers a rebuild.
        order.addChangeListener(orderChangeListener)
        // Builds the first rows right away, so getItemCount is correct as soon as the adapter is
        // attached.
        updateRowsAndNotifyDataSetChanged()
    }

    //This needs to be called before this class is discarded, bc we have a RealmChangeListener.
    fun destroy() {
        try {
            // Any exception thrown by the removal is caught and ignored, so destroy never passes
            // an error on to its caller.
            order.removeChangeListener(orderChangeListener)
        } catch (e: Exception) {
        }
    }

    /**
     * Maps each view type to one layout and one holder class. A view type with no branch here
     * throws, so a new Row subclass needs a matching branch.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return when (viewType) {
            VIEW_TYPE_DETAIL_ROW -> {
                val view = LayoutInflater.from(parent.context)
                        .inflate(R.layout.item_checkout_default, parent, false)
                DetailViewHolder(view)
            }

            VIEW_TYPE_ADDRESS_ROW -> {
                val view = LayoutInflater.from(parent.context)
                        .inflate(R.layout.item_checkout_address, parent, false)
                AddressViewHolder(view)
            }

            VIEW_TYPE_HORIZONTAL_TEXT_ROW -> {
                val view = LayoutInflater.from(parent.context)
                        .inflate(R.layout.item_horizontal_text, parent, false)
                HorizontalTextDetailViewHolder(view)
            }

            VIEW_TYPE_ORDER_ITEM_ROW -> {
                val view = LayoutInflater.from(parent.context)
                        .inflate(R.layout.item_checkout_cart_item, parent, false)
                OrderItemViewHolder(view)
            }

            VIEW_TYPE_LINE_ITEM_ROW -> {
                val view = LayoutInflater.from(parent.context)
                        .inflate(R.layout.item_checkout_line_item, parent, false)
                LineItemViewHolder(view)
            }

            VIEW_TYPE_FOOTER_ROW -> {
                val view = LayoutInflater.from(parent.context)
                        .inflate(R.layout.item_footer, parent, false)
                FooterViewHolder(view)
            }

            else -> throw Exception("Bad viewType")
        }
    }

    override fun getItemCount(): Int {
        return rows.size
    }

    override fun getItemViewType(position: Int): Int {
        // The row's itemID also serves as the RecyclerView view type, which routes it to the right
        // holder in onCreateViewHolder.
        return rows[position].itemID
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val row = rows[position]
        // Binding is dispatched through the holder's overridden bind, and the holder made for this
        // row's view type is the one that accepts it.
        holder.bind(row)
    }

    private fun updateRowsAndNotifyDataSetChanged() {
        // Clearing first makes each change notification replace the whole list instead of
        // appending to it.
        rows.clear()

        // Closed orders (cancelled or returned) get a status row on top and a status footer
        // instead of the line items. Status 100 is a shipping return.
        val isClosedStatus = listOf(-2, 100, 4, 5).contains(order.currentStatus)
        if (isClosedStatus) {
            val topLeftText: String
            val topRightText: String?

            if (order.currentStatus == Order.ORDER_STATUS_SHIPPING_RETURN) {
                // For a shipping return the right text is the total minus the refund, with a null
                // total counted as 0.0. For example, a total of 50.0 with 20.0 refunded shows 30.0
                // as a price string.
                topRightText = ((order.total ?: 0.0) - order.refundedAmount).toPriceString()
                topLeftText = context.getString(R.string.order_history_status_returned)
            } else {
                // Other closed statuses show the total only when it is above zero. Otherwise the
                // value is null, and HorizontalTextDetailViewHolder leaves the right side blank.
                topRightText = if ((order.total ?: 0.0) > 0.0)
                    order.total.toPriceString() else null
                topLeftText = context.getString(R.string.order_history_status_cancelled)
            }

            // This status row always comes first, because rows was just cleared.
            rows.add(HorizontalTextDetailRow(topLeftText, topRightText))
        }

        // Address
        order.deliveryAddress?.let { deliveryAddress ->
            val secondaryText = order.giftRecipientName?.let {"Gift for $it"} ?: order.deliveryNotes
            // The gift recipient text takes priority over the delivery notes. When there is
            // neither, the address row has no second line.
            rows.add(AddressRow(deliveryAddress, secondaryText))
        }

        //Gift card message
        order.giftMessage?.let { giftMessage ->
            rows.add(DetailRow(R.drawable.ic_subject_black_24dp, null, giftMessage))
        }

        // Time
        order.timeDelivered?.let { timeDelivered ->
            val dateCreatedFormat = SimpleDateFormat("MMMM d, yyyy", Locale.US)
            // Both formats use a fixed US locale, so the month name and the AM/PM marker are
            // English before the whole string is upper-cased.
            val hourFormat = SimpleDateFormat("h:mm a", Locale.US)
            // isShipping only chooses the verb; the time shown is timeDelivered in both cases.
            val verb = if (order.isShipping) "Shipped" else "Delivered"
            val text = "$verb ${dateCreatedFormat.format(timeDelivered)} at ${hourFormat.format(timeDelivered)}".uppercase(Locale.getDefault())
            rows.add(DetailRow(R.drawable.ic_access_time_black_24dp, text))
        }

        // Card
        order.paymentSourceLast4?.let { paymentSourceLast4 ->
            rows.add(DetailRow(R.drawable.ic_credit_card_black_24dp, "****$paymentSourceLast4"))
        }

        // Order items
        order.orderItems.forEach { rows.add(OrderItemRow(it)) }

        // Closed orders end with a single explanatory footer and skip the line items. Open orders
        // list the line items and add a footer only when a tip above zero was given.
        if (isClosedStatus) {
            if (order.currentStatus == Order.ORDER_STATUS_SHIPPING_RETURN) {
                // The string resource is used as a format string and gets the refunded amount,
                // formatted as a price, as its only argument.
                rows.add(FooterRow(context.getString(R.string.order_detail_shipping_return_footer_format)
                        .format(order.refundedAmount.toPriceString())))
            } else {
                rows.add(FooterRow(context.getString(R.string.order_detail_cancellation_footer)))
            }
        } else {
            order.lineItems.forEach {rows.add(LineItemRow(it))}

            if ((order.tip ?: 0.0) > 0.0) {
                // The tip format gets two arguments in this order: the total, then the tip, each
                // with null treated as 0.0.
                rows.add(FooterRow(context.getString(R.string.order_detail_tip_charge_explanation_footer_format).format((order.total ?: 0.0).toPriceString(), (order.tip ?: 0.0).toPriceString())))
            }
        }

        // A full reload is signalled because any rebuild may change the number and order of the
        // rows.
        notifyDataSetChanged()
    }

    /**
     * Each value is both a Row.itemID and a RecyclerView view type, so the values must stay
     * distinct for onCreateViewHolder to pick the right holder.
     */
    companion object {
        const val VIEW_TYPE_DETAIL_ROW = 1
        const val VIEW_TYPE_ADDRESS_ROW = 2
        const val VIEW_TYPE_HORIZONTAL_TEXT_ROW = 3
        const val VIEW_TYPE_ORDER_ITEM_ROW = 5
        const val VIEW_TYPE_LINE_ITEM_ROW = 6
        const val VIEW_TYPE_FOOTER_ROW = 7
        const val VIEW_TYPE_LONG_TEXT_ROW = 8
    }

    /**
     * Base row. Its itemID of 0 matches no branch in onCreateViewHolder, so only subclasses that
     * override it can be shown.
     */
    open class Row {
        open val itemID: Int = 0
    }

    class LineItemRow(val lineItem: LineItem) : Row() {
        override val itemID = VIEW_TYPE_LINE_ITEM_ROW
    }

    /**
     * imageID is a drawable resource id, or null for no image. Either text line may be null, and
     * DetailViewHolder then hides it.
     */
    class DetailRow(val imageID: Int?, val line1: String?, val line2: String? = null) : Row() {
        override val itemID = VIEW_TYPE_DETAIL_ROW
    }

    class AddressRow(val line1: String, val line2: String? = null) : Row() {
        override val itemID = VIEW_TYPE_ADDRESS_ROW
    }

    class HorizontalTextDetailRow(val line1: String, val line2: String? = null) : Row() {
        override val itemID = VIEW_TYPE_HORIZONTAL_TEXT_ROW
    }

    class OrderItemRow(val orderItem: OrderItem) : Row() {
        override val itemID = VIEW_TYPE_ORDER_ITEM_ROW
    }

    class FooterRow(val text: String) : Row() {
        override val itemID = VIEW_TYPE_FOOTER_ROW
    }

    /**
     * Base holder whose bind does nothing. Subclasses override bind and ignore rows that are not
     * their own row type.
     */
    open class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        open fun bind(row: Row) {}
    }

    class DetailViewHolder(view: View) : ViewHolder(view) {
        val imageView: ImageView = view.findViewById(R.id.imageView)
        private val textViewLine1: TextView = view.findViewById(R.id.textView)
        private val textViewLine2: TextView = view.findViewById(R.id.textViewSubtitle)

        override fun bind(row: Row) {
            super.bind(row)
            (row as? DetailRow)?.let {
                // A null imageID clears any drawable left over from a recycled row.
                imageView.setImageDrawable(it.imageID?.let {
                    itemView.context.getDrawable(it)
                })
                textViewLine1.text = it.line1
                textViewLine2.text = it.line2
                // A null or empty line is set to GONE, so the other line takes up the space.
                textViewLine1.visibility = if (!it.line1.isNullOrEmpty()) View.VISIBLE else View.GONE
                textViewLine2.visibility = if (!it.line2.isNullOrEmpty()) View.VISIBLE else View.GONE
            }
        }
    }

    class AddressViewHolder(view: View) : ViewHolder(view) {
        private val textViewAddress: TextView = view.findViewById(R.id.textViewAddress)
        private val textViewDeliveryNotes: TextView = view.findViewById(R.id.textViewDeliveryNotes)
        private val edit: TextView = view.findViewById(R.id.buttonEditAddress)

        override fun bind(row: Row) {
            super.bind(row)
            // The edit button from the shared address layout is hidden on every bind, whatever the
            // row.
            edit.visibility = View.GONE
            (row as? AddressRow)?.let {
                textViewAddress.text = it.line1
                textViewDeliveryNotes.text = it.line2
            }
        }
    }

    class HorizontalTextDetailViewHolder(view: View) : ViewHolder(view) {
        private val textViewLeft: TextView = view.findViewById(R.id.textViewTitle)
        private val textViewRight: TextView = view.findViewById(R.id.textViewSubtitle)

        override fun bind(row: Row) {
            super.bind(row)
            (row as? HorizontalTextDetailRow)?.let {
                textViewLeft.setHTMLText(it.line1)
                // Clearing the right text when line2 is null stops a recycled holder from showing
                // the previous row's value.
                it.line2?.let { line2 -> textViewRight.setHTMLText(line2) } ?: run { textViewRight.text = null }
            }
        }
    }

    class OrderItemViewHolder(view: View) : ViewHolder(view) {
        private val imageViewProduct: CircleImageView = view.findViewById(R.id.imageViewProduct)
        private val textViewName: TextView = view.findViewById(R.id.textViewProductName)
        private val textViewSubtitle: TextView = view.findViewById(R.id.textViewProductSubtitle)
        private val textViewDetails: TextView = view.findViewById(R.id.textViewProductDetails)

        private val textViewQuantity: TextView = view.findViewById(R.id.textViewQuantity)

        private val discountContainer: LinearLayout = view.findViewById(R.id.discountContainer)
        private val textViewTotal: TextView = view.findViewById(R.id.textViewTotal)
        private val textViewDiscountedPrice: TextView = view.findViewById(R.id.textViewDiscountedTotal)

        override fun bind(row: Row) {
            super.bind(row)
            (row as? OrderItemRow)?.let {
                try {
                    // Picasso shows the placeholder while the image loads and when loading fails.
                    // The catch handles exceptions thrown by the call itself.
                    Picasso.with(imageViewProduct.context)
                            .load(it.orderItem.imageURL)
                            .placeholder(R.drawable.placeholder)
                            .error(R.drawable.placeholder)
                            .into(imageViewProduct)
                } catch (e: Exception) {
                    imageViewProduct.setImageResource(R.drawable.placeholder)
                }

                textViewName.text = it.orderItem.title
                textViewSubtitle.text = it.orderItem.subtitle
                textViewDetails.text = it.orderItem.volume

                textViewQuantity.text = "QTY: ${it.orderItem.quantity}"
                // The background is cleared on every bind, so the quantity label never keeps the
                // background from the layout.
                textViewQuantity.background = null

                bindPrice(it.orderItem)
            }
        }

        private fun bindPrice(orderItem: OrderItem) {
            // Use the subtotal field when it is set, otherwise calculate it from the discount price and quantity
            val safeTotal: Double = if (orderItem.subtotal > 0.0) {
                orderItem.subtotal
            } else {
                orderItem.discountPrice * orderItem.quantity
            }

            // A package deal applies when buyX and saveY are both positive and the quantity
            // reaches buyX. Then quantity times discountPrice is struck through and safeTotal is
            // shown beside it. For example, quantity 3, discountPrice 10.0, buyX 3 and subtotal
            // 25.0 show 30.0 struck through next to 25.0.
            if (orderItem.packageBuyX > 0 && orderItem.packageSaveY > 0.0 && orderItem.quantity >= orderItem.packageBuyX) {
                textViewTotal.setStrikenThroughText((orderItem.quantity * orderItem.discountPrice).toPriceString())
                textViewDiscountedPrice.text = (safeTotal).toPriceString()
                discountContainer.visibility = View.VISIBLE
            } else {
                // Hiding the container here also resets a recycled holder that last showed a
                // package deal.
                discountContainer.visibility = View.GONE
                textViewTotal.text = safeTotal.toPriceString()
            }
        }
    }

    class LineItemViewHolder(view: View) : ViewHolder(view) {
        private val textViewName: TextView = view.findViewById(R.id.textViewName)
        private val textViewValue: TextView = view.findViewById(R.id.textViewValue)
        val progressBar: ProgressBar = view.findViewById(R.id.progressBar)

        override fun bind(row: Row) {
            super.bind(row)
            (row as? LineItemRow)?.let {
                textViewName.text = it.lineItem.title
                val text = it.lineItem.display
                textViewValue.text = text
                // The progress bar is hidden for every line item bound here.
                progressBar.visibility = View.GONE

                // The default is the detail text color. A title of exactly Total switches to
                // another color, and the PROMO format then overrides either one.
                var color = ResourcesCompat.getColor(textViewName.context.resources, R.color.rennolix_detailText, null)
                if (it.lineItem.title == "Total")
                    color = ResourcesCompat.getColor(textViewName.context.resources, R.color.rennolix_danLeebBlack, null)
                when {
                    it.lineItem.format == "PROMO" -> {
                        color = ResourcesCompat.getColor(textViewName.context.resources, R.color.rennolix_saleGreen, null)
                    }
                    it.lineItem.format == "DELIVERY_FEE" && text != null -> {
                        // Strike through everything after the "included" marker
                        for (subString in arrayOf("included ", " included", "included")) {
                            // The three markers are tried in order and the loop stops at the first
                            // match. For example, "Free included 5.00" matches "included " at
                            // index 5, so the strike runs from index 14 to the end.
                            if (text.lowercase(Locale.getDefault()).contains(subString, true)) {
                                val index = text.lowercase(Locale.getDefault()).indexOf(subString, 0, true)
                                // Setting the text as SPANNABLE lets textViewValue.text be cast to
                                // Spannable so it can take the span.
                                textViewValue.setText(text, TextView.BufferType.SPANNABLE)
                                (textViewValue.text as Spannable).setSpan(StrikethroughSpan(), index + subString.length, text.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                                break
                            }
                        }
                    }
                }

                // The color is set on every bind, so a recycled holder never keeps the previous
                // row's color.
                textViewValue.setTextColor(color)
            }
        }
    }

    class FooterViewHolder(view: View) : ViewHolder(view) {
        val textView: TextView = view.findViewById(R.id.textView)

        override fun bind(row: Row) {
            super.bind(row)
            (row as? FooterRow)?.let {
                // Footer text arrives already formatted from updateRowsAndNotifyDataSetChanged.
                textView.text = it.text
            }
        }
    }
}
