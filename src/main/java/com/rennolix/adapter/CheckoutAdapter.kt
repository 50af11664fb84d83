/*
 * Builds and binds the rows of a checkout screen as a RecyclerView list. The rows cover the
 * delivery address, the delivery slot or shipping option, payment, age verification, recommended
 * products, cart items, price line items and legal text. populateRows rebuilds the flat rows list
 * from the cart, Realm and the current Parse user. Each Row's type is taken from the class of its
 * Data and picks the layout and ViewHolder subclass. Every holder's bind reads its Data and sends
 * taps to the shared OnRowClickListener. Recommendations arrive asynchronously after construction
 * and either patch their row in place or rebuild the whole list.
 */
package com.rennolix.adapter

import android.content.Context
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.text.Html
import android.text.Spannable
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.StrikethroughSpan
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import com.parse.ParseUser
import com.rennolix.R
import com.rennolix.manager.DeliveryZoneManager
import com.rennolix.model.Address
import com.rennolix.model.AndroidPay
import com.rennolix.model.Availability
import com.rennolix.model.Cart
import com.rennolix.model.CartItem
import com.rennolix.model.GiftInfo
import com.rennolix.model.Legal
import com.rennolix.model.LineItem
import com.rennolix.model.Link
import com.rennolix.model.Menu
import com.rennolix.model.Product
import com.rennolix.model.Slot
import com.rennolix.model.toCardType
import com.rennolix.util.ParseRennolixUtil
import com.rennolix.util.ageVerificationStatus
import com.rennolix.util.defaultPaymentSource
import com.rennolix.util.toPriceString
import com.rennolix.view.RecommendedProductsGridView
import com.squareup.picasso.Picasso
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.ScopeProvider
import de.hdodenhof.circleimageview.CircleImageView
import io.realm.Realm
import io.realm.RealmList

/**
 * addressID is mutable, but populateRows copies its current value into a new AddressData, so a
 * change only appears after the next rebuild. listener is handed to every LegalViewHolder this
 * adapter creates.
 */
class CheckoutAdapter(val scope: ScopeProvider, val context: Context, val cart: Cart, var addressID: String?, val onRowClickListener: CheckoutAdapter.OnRowClickListener?, val listener: LegalViewHolder.LegalOnClickListener) : RecyclerView.Adapter<CheckoutAdapter.ViewHolder>() {

    companion object {
        /**
         * Log tag used when each line item is added in populateRows.
         */
        const val tag = "CheckoutAdapter"
    }
    /**
     * The ordered rows the RecyclerView shows; positions and view types are read straight from
     * this list.
     */
    var rows: ArrayList<Row> = arrayListOf()
    /**
     * Holds the same LineItemData rows that are also in rows, so showLineItemsAsLoading can flag
     * them without scanning everything.
     */
    var lineItemRows: ArrayList<Row> = arrayListOf()

    /**
     * These hold the row objects created by the most recent populateRows. The scheduled-delivery
     * and shipping-option references are not cleared there, so they keep an earlier row when the
     * current delivery type skips them.
     */
    var addressRow: Row? = null
    /**
     * True after showLineItemsAsLoading and false after any rebuild. updateRecommendations reads
     * it so a rebuild does not drop the loading state.
     */
    var isShowingLineItemsAsLoading: Boolean = false
    var paymentRow: Row? = null
    var recommendationsRow: Row? = null
    var scheduledDeliveryRow: Row? = null
    var shippingOptionRow: Row? = null

    /**
     * Setting this refreshes an existing recommendations row. populateRows adds that row only
     * when the list is already non-empty, so when no row exists yet a non-empty list rebuilds all
     * rows to add it.
     */
    var recommendations: List<Product> = arrayListOf()
        set(value) {
            // The field is assigned before updateRecommendations runs, because that method reads
            // the property to decide whether to rebuild or patch.
            field = value
            updateRecommendations()
        }
    /**
     * Filled only in init from the selected address's stored delivery notes, then copied into
     * every AddressData built later.
     */
    var notes: String? = null

    /**
     * Rows are built and announced before the recommendation request starts, so the list can show
     * without recommendations and gain them when the request completes.
     */
    init {
        addressID?.let {
            // A Realm instance is opened only for this lookup and closed right after the notes are
            // read.
            val realm = Realm.getDefaultInstance()
            val selectedAddress = Address.getAddressWithID(it, realm)
            notes = selectedAddress?.deliveryNotes

            realm.close()
        }

        populateRows()
        notifyDataSetChanged()
        refreshRecommendations()
    }

    /**
     * The subscription is bound to scope, so it is disposed when that scope ends. A failed request
     * has an empty error handler and leaves recommendations as they were.
     */
    fun refreshRecommendations() {
        cart.recommendation()
                .`as`(AutoDispose.autoDisposable(scope))
                .subscribe({ products ->
                    recommendations = products
                }, {})
    }

    /**
     * Rows come out in this order: a separator, the address, a slot or shipping row, payment, an
     * optional age check, an optional recommendations block, a titled cart section, a separator,
     * the line items, and optional legal text. Callers must notify the adapter afterwards, because
     * this only rewrites the lists.
     */
    fun populateRows() {
        rows.clear()
        lineItemRows.clear()
        // The new LineItemData objects built below start with showAsLoading false, so the flag is
        // reset to match them.
        isShowingLineItemsAsLoading = false

        rows.add(CheckoutAdapter.Row(CheckoutAdapter.Row.SeparatorData(null)))

        val addressRow = CheckoutAdapter.Row(CheckoutAdapter.Row.AddressData(addressID, notes))
        this.addressRow = addressRow
        rows.add(addressRow)

        // An immediate zone gets a slot row only when the menu has availability data; a shipping
        // zone always gets a shipping row; any other type gets neither.
        when (Address.deliveryType) {
            DeliveryZoneManager.DeliveryType.IMMEDIATE -> {
                Menu.getInstance().availability?.let {
                    // The slot row also records whether the order is marked as a gift.
                    val scheduledDeliveryRow = CheckoutAdapter.Row(CheckoutAdapter.Row.ScheduledDeliveryData(cart.selectedDeliverySlotID, it, GiftInfo.getInstance().on))
                    this.scheduledDeliveryRow = scheduledDeliveryRow
                    rows.add(scheduledDeliveryRow)
                }
            }
            DeliveryZoneManager.DeliveryType.SHIPPING -> {
                val shippingOptionRow = Row(Row.ShippingOptionData(cart.selectedShippingOption?.name, cart.selectedShippingOption?.subtitle))
                this.shippingOptionRow = shippingOptionRow
                rows.add(shippingOptionRow)
            }
            else -> {
            }
        }

        // The payment row stores the user's default source and whether Android Pay is selected.
        // PaymentData's binder gives Android Pay priority over the card.
        val defaultSource = ParseUser.getCurrentUser().defaultPaymentSource
        val paymentRow = CheckoutAdapter.Row(CheckoutAdapter.Row.PaymentData(defaultSource, AndroidPay.selected))
        this.paymentRow = paymentRow
        rows.add(paymentRow)

        // The status stored here is read from the current user at rebuild time.
        // bindAgeVerificationStatus reads the user again when it binds.
        if (cart.ageVerificationRequired) {
            val customer = ParseUser.getCurrentUser()
            val ageVerificationStatus = customer.ageVerificationStatus
            rows.add(Row(Row.AgeVerificationData(ageVerificationStatus)))

        }
        // With an empty list no recommendations row or separator is added, and recommendationsRow
        // is nulled so updateRecommendations knows to rebuild later.
        if (recommendations.isNotEmpty()) {
            rows.add(CheckoutAdapter.Row(CheckoutAdapter.Row.SeparatorData(null)))
            val recommendationsRow = CheckoutAdapter.Row(CheckoutAdapter.Row.RecommendationsData(recommendations))
            this.recommendationsRow = recommendationsRow
            rows.add(recommendationsRow)
        } else {
            this.recommendationsRow = null
        }

        // This separator carries a title, so SeparatorViewHolder shows it as the cart section
        // header; the untitled separators show no text.
        val headerTitle = context.getString(R.string.checkout_cart_items_section_header)
        rows.add(CheckoutAdapter.Row(CheckoutAdapter.Row.SeparatorData(headerTitle)))
        cart.cartItems.forEach {
            CheckoutAdapter.Row(CheckoutAdapter.Row.CartItemData(it)).let {
                rows.add(it)
            }
        }
        rows.add(CheckoutAdapter.Row(CheckoutAdapter.Row.SeparatorData(null)))

        // Line item rows are also tracked separately so they can be shown as loading
        cart.lineItems.forEach {
            Log.d(tag, "Showing lineItem ${it.title}: ${it.display}")

            val lineItemRow = CheckoutAdapter.Row(CheckoutAdapter.Row.LineItemData(it))
            rows.add(lineItemRow)
            lineItemRows.add(lineItemRow)
        }

        // The non-null check comes first, so the forced unwrap assumes cart.legal does not change
        // between the check and the read.
        if (cart.legal != null) {
            rows.add(Row(Row.LegalItemData(cart.legal!!)))
        }
    }

    /**
     * There are two paths. If no row exists and the list is non-empty, every row is rebuilt. If a
     * row exists, its data is updated in place and only that position is redrawn. With no row and
     * an empty list, nothing happens.
     */
    private fun updateRecommendations() {
        if (recommendationsRow == null && recommendations.isNotEmpty()) {
            // The flag is captured before populateRows clears it. If line items were loading,
            // showLineItemsAsLoading flags the new line item rows again and does the notify
            // itself.
            val wasLoading = isShowingLineItemsAsLoading
            populateRows()
            if (wasLoading) showLineItemsAsLoading() else notifyDataSetChanged()
            return
        }
        recommendationsRow?.let {
            // The cast holds because recommendationsRow is only ever assigned a row built with
            // RecommendationsData.
            val data = it.data as Row.RecommendationsData
            data.products = recommendations
            // The position is looked up at call time, since rows may have been rebuilt since the
            // row was made. An empty new list still updates the existing row rather than removing
            // it.
            notifyItemChanged(rows.indexOf(it))
        }
    }

    /**
     * A full rebuild, so it also clears any loading state set by showLineItemsAsLoading.
     */
    fun updateLineItems() {
        populateRows()
        notifyDataSetChanged()
    }

    /**
     * This mutates the existing LineItemData objects rather than replacing rows. The state lasts
     * until the next populateRows builds fresh ones.
     */
    fun showLineItemsAsLoading() {
        lineItemRows.forEach {
            if (it.data is Row.LineItemData) {
                (it.data as Row.LineItemData).showAsLoading = true
            }
        }
        isShowingLineItemsAsLoading = true

        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return rows.count()
    }

    /**
     * Each position's view type comes from its Row's data class, so onCreateViewHolder must handle
     * every TYPE_ constant that Row.type can return.
     */
    override fun getItemViewType(position: Int): Int {
        return rows[position].type
    }

    /**
     * Each view type maps to one layout and holder class; LegalViewHolder also receives the
     * adapter's legal click listener.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val viewHolder: ViewHolder

        when (viewType) {
            Row.TYPE_ADDRESS -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_checkout_address, parent, false)
                viewHolder = CheckoutAdapter.AddressViewHolder(view)
            }
            // These four row kinds share one layout and holder. DefaultViewHolder picks its binder
            // by the Data class, not by viewType.
            Row.TYPE_SCHEDULED_DELIVERY, Row.TYPE_PAYMENT, Row.TYPE_AGE_VERIFICATION, Row.TYPE_SHIPPING_OPTION -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_checkout_default, parent, false)
                viewHolder = CheckoutAdapter.DefaultViewHolder(view)
            }
            Row.TYPE_RECOMMENDATIONS -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_checkout_recommendations_row, parent, false)
                viewHolder = CheckoutAdapter.RecommendationsViewHolder(view)
            }
            Row.TYPE_CART_ITEM -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_checkout_cart_item, parent, false)
                viewHolder = CheckoutAdapter.CartItemViewHolder(view)
            }
            Row.TYPE_SEPARATOR -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_separator, parent, false)
                viewHolder = CheckoutAdapter.SeparatorViewHolder(view)
            }
            Row.TYPE_LINE_ITEM -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_checkout_line_item, parent, false)
                viewHolder = CheckoutAdapter.LineItemViewHolder(view)
            }
            Row.TYPE_LEGAL_ITEM -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_legal_checkout, parent, false)
                viewHolder = CheckoutAdapter.LegalViewHolder(view, listener)
            }
            else -> {
                // Reached for any Data subclass that Row.type does not recognise, since that maps
                // to Integer.MAX_VALUE.
                throw Exception("Bad viewType")
            }
        }

        return viewHolder
    }

    /**
     * Binding passes the row's data and the shared click listener. Each holder checks the data's
     * class itself before using it.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val row = rows[position]
        holder.bind(row.data, onRowClickListener)
    }

    /**
     * A Row wraps one Data. Its view type is computed on each read from the runtime class of that
     * data, not stored.
     */
    class Row(val data: Data) {
        val type: Int
            get() {
                // Each Data subclass maps to exactly one TYPE_ constant; an unknown subclass
                // yields Integer.MAX_VALUE.
                return when (data) {
                    is AddressData -> CheckoutAdapter.Row.TYPE_ADDRESS
                    is ScheduledDeliveryData -> CheckoutAdapter.Row.TYPE_SCHEDULED_DELIVERY
                    is PaymentData -> CheckoutAdapter.Row.TYPE_PAYMENT
                    is CheckoutAdapter.Row.RecommendationsData -> CheckoutAdapter.Row.TYPE_RECOMMENDATIONS
                    is CheckoutAdapter.Row.CartItemData -> CheckoutAdapter.Row.TYPE_CART_ITEM
                    is CheckoutAdapter.Row.SeparatorData -> CheckoutAdapter.Row.TYPE_SEPARATOR
                    is CheckoutAdapter.Row.LineItemData -> CheckoutAdapter.Row.TYPE_LINE_ITEM
                    is CheckoutAdapter.Row.ShippingOptionData -> CheckoutAdapter.Row.TYPE_SHIPPING_OPTION
                    is CheckoutAdapter.Row.LegalItemData -> CheckoutAdapter.Row.TYPE_LEGAL_ITEM
                    is AgeVerificationData -> CheckoutAdapter.Row.TYPE_AGE_VERIFICATION
                    else -> Integer.MAX_VALUE
                }
            }

        /**
         * Open base type for all row payloads; it carries no fields of its own.
         */
        open class Data

        class AddressData(val addressID: String?, val notes: String? = null) : CheckoutAdapter.Row.Data()
        class ScheduledDeliveryData(val slotID: Long?, val availability: Availability, val isAGift: Boolean) : CheckoutAdapter.Row.Data()
        class ShippingOptionData(val name: String?, val subtitle: String?) : Data()

        class PaymentData(val defaultSource: HashMap<String, Any>?, val androidPayEnabled: Boolean) : CheckoutAdapter.Row.Data()
        /**
         * products is mutable so updateRecommendations can swap the list without creating a new
         * row or changing its position.
         */
        class RecommendationsData(var products: List<Product>) : CheckoutAdapter.Row.Data()
        class CartItemData(val cartItem: CartItem) : CheckoutAdapter.Row.Data()
        class SeparatorData(val title: String?) : CheckoutAdapter.Row.Data()
        /**
         * showAsLoading is mutable so showLineItemsAsLoading can flag existing rows in place.
         */
        class LineItemData(val lineItem: LineItem, var showAsLoading: Boolean = false) : CheckoutAdapter.Row.Data()
        class LegalItemData(val legalItem: Legal) : Data()
        class AgeVerificationData(val ageVerificationStatus: ParseRennolixUtil.AgeVerificationStatus) : Data()

        /**
         * These constants double as RecyclerView view types, so each must stay distinct.
         */
        companion object {
            const val TYPE_ADDRESS = 0
            const val TYPE_SCHEDULED_DELIVERY = 1
            const val TYPE_PAYMENT = 2
            const val TYPE_RECOMMENDATIONS = 3
            const val TYPE_CART_ITEM = 4
            const val TYPE_SEPARATOR = 5
            const val TYPE_LINE_ITEM = 6
            const val TYPE_SHIPPING_OPTION = 7
            const val TYPE_LEGAL_ITEM = 8
            const val TYPE_AGE_VERIFICATION = 9
        }
    }

    /**
     * The base bind only wires the tap handler. Every subclass calls it first, so each row reports
     * taps with its own data and holder.
     */
    open class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        open fun bind(data: Row.Data, onRowClickListener: CheckoutAdapter.OnRowClickListener?) {
            // The listener is nullable, so taps are ignored when the adapter has none.
            itemView.setOnClickListener { onRowClickListener?.onRowClick(data, this) }
        }
    }

    /**
     * Shows the address stored in Realm under the row's addressID in an accent style. It falls
     * back to a black style when the ID is null or no address matches.
     */
    class AddressViewHolder(view: View) : CheckoutAdapter.ViewHolder(view) {
        val textViewAddress: TextView = view.findViewById(R.id.textViewAddress)
        val textViewDeliveryNotes: TextView = view.findViewById(R.id.textViewDeliveryNotes)
        val imageView: ImageView = view.findViewById(R.id.imageView)

        override fun bind(data: Row.Data, onRowClickListener: CheckoutAdapter.OnRowClickListener?) {
            super.bind(data, onRowClickListener)

            // The flag is set only when an address is found, so the fallback style at the end
            // applies in every other case.
            var highlight = false

            if (data is CheckoutAdapter.Row.AddressData) {
                data.addressID?.let {
                    // Realm is opened only when an ID exists and is closed after the address
                    // fields are copied into the views.
                    val realm = Realm.getDefaultInstance()
                    Address.getAddressWithID(it, realm)?.let {
                        textViewAddress.text = it.streetAddress
                        // A non-empty unit number is appended after a space; for example, street
                        // "12 Main St" and unit "4B" give "12 Main St 4B".
                        var suite = it.unitNumber
                        if (suite != null && suite.isNotEmpty()) {
                            textViewAddress.text = textViewAddress.text.toString() + " " + suite
                        }
                        textViewDeliveryNotes.text = it.deliveryNotes
                        // Notes are first set from the stored address, then replaced by the row's
                        // notes. They stay visible only when the row carries notes, so the
                        // address's own notes never show alone.
                        if (data.notes != null) {
                            textViewDeliveryNotes.text = data.notes
                            textViewDeliveryNotes.visibility = View.VISIBLE
                        } else {
                            textViewDeliveryNotes.visibility = View.GONE
                        }

                        textViewAddress.setTextColor(ResourcesCompat.getColor(textViewAddress.resources, R.color.mimosa_orange, null))
                        imageView.setImageDrawable(ResourcesCompat.getDrawable(imageView.resources, R.drawable.ic_near_me_accent_24dp, null))

                        highlight = true
                    }

                    realm.close()
                }
            }

            // Resets colour and icon for the not-found case, since a recycled holder may still
            // carry the accent style.
            if (!highlight) {
                textViewAddress.setTextColor(ResourcesCompat.getColor(textViewAddress.resources, R.color.frank_black, null))
                imageView.setImageDrawable(ResourcesCompat.getDrawable(imageView.resources, R.drawable.ic_near_me_black_24dp, null))
            }
        }
    }

    class RecommendationsViewHolder(view: View) : CheckoutAdapter.ViewHolder(view) {
        val recommendedProductsView: RecommendedProductsGridView = view.findViewById(R.id.recommendedProductsView)

        override fun bind(data: Row.Data, onRowClickListener: CheckoutAdapter.OnRowClickListener?) {
            super.bind(data, onRowClickListener)

            if (data is Row.RecommendationsData) {
                recommendedProductsView.products = data.products
            }
        }
    }

    /**
     * Shows one cart line with its image, names, quantity and total. When the quantity price is
     * lower, the full total is struck through and the discounted total appears beside it.
     */
    class CartItemViewHolder(view: View) : CheckoutAdapter.ViewHolder(view) {
        val imageViewProduct: CircleImageView = view.findViewById(R.id.imageViewProduct)
        private val textViewName: TextView = view.findViewById(R.id.textViewProductName)
        private val textViewSubtitle: TextView = view.findViewById(R.id.textViewProductSubtitle)
        private val textViewDetails: TextView = view.findViewById(R.id.textViewProductDetails)
        private val textViewQuantity: TextView = view.findViewById(R.id.textViewQuantity)
        private val textViewTotal: TextView = view.findViewById(R.id.textViewTotal)
        private val textViewDiscountedTotal: TextView = view.findViewById(R.id.textViewDiscountedTotal)
        private val discountContainer: LinearLayout = view.findViewById(R.id.discountContainer)

        override fun bind(data: Row.Data, onRowClickListener: CheckoutAdapter.OnRowClickListener?) {
            super.bind(data, onRowClickListener)

            if (data is Row.CartItemData) {
                data.cartItem.product?.let {
                    // Picasso swaps in the placeholder while loading and on failure. The catch
                    // covers exceptions thrown while setting up the request.
                    try {
                        Picasso.with(imageViewProduct.context).load(it.image).placeholder(R.drawable.placeholder).error(R.drawable.placeholder).into(imageViewProduct)
                    } catch (e: Exception) {
                        imageViewProduct.setImageResource(R.drawable.placeholder)
                    }

                    textViewName.text = it.title
                    textViewSubtitle.text = it.subtitle
                    textViewDetails.text = it.volume
                    textViewQuantity.text = "QTY: ${data.cartItem.qty}"
                    // A missing unit price counts as 0.0. The full total is unit price times
                    // quantity; for example, 10.0 at quantity 3 gives 30.0.
                    var fullPrice = it.price ?: 0.0
                    fullPrice *= data.cartItem.qty

                    // The discounted total comes from the product for the whole quantity. If it
                    // returned 27.0 for the example above, 30.0 would be struck through and 27.0
                    // shown.
                    val discountedPrice = it.priceForQuantity(data.cartItem.qty)
                    // SPANNABLE buffer type makes getText return a Spannable, which the cast below
                    // needs before the strikethrough span is added.
                    textViewTotal.setText(fullPrice.toPriceString(), TextView.BufferType.SPANNABLE)

                    if (discountedPrice < fullPrice) {
                        val strikethroughSpan = StrikethroughSpan()
                        val spanString = textViewTotal.text as Spannable
                        // The span covers the whole formatted full price.
                        spanString.setSpan(strikethroughSpan, 0, spanString.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)

                        textViewDiscountedTotal.text = (discountedPrice.toPriceString())
                        discountContainer.visibility = View.VISIBLE
                    } else {
                        // Equal or higher quantity prices show only the plain full total.
                        discountContainer.visibility = View.GONE
                    }
                }
            }
        }
    }

    /**
     * Shows a section header when the separator has a title and hides the text for untitled
     * separators.
     */
    class SeparatorViewHolder(view: View) : CheckoutAdapter.ViewHolder(view) {
        val textView: TextView = view.findViewById(R.id.textViewSectionHeader)

        override fun bind(data: Row.Data, onRowClickListener: CheckoutAdapter.OnRowClickListener?) {
            super.bind(data, onRowClickListener)

            if (data is CheckoutAdapter.Row.SeparatorData && data.title != null) {
                textView.visibility = View.VISIBLE
                textView.text = data.title
            } else {
                textView.visibility = View.GONE
            }
        }
    }

    /**
     * Shows a price line's title and value. While loading it blanks the value, and otherwise it
     * colours the value by the line item's format.
     */
    class LineItemViewHolder(view: View) : CheckoutAdapter.ViewHolder(view) {
        private val textViewName: TextView = view.findViewById(R.id.textViewName)
        private val textViewValue: TextView = view.findViewById(R.id.textViewValue)
        val progressBar: ProgressBar = view.findViewById(R.id.progressBar)

        override fun bind(data: Row.Data, onRowClickListener: CheckoutAdapter.OnRowClickListener?) {
            super.bind(data, onRowClickListener)

            if (data is CheckoutAdapter.Row.LineItemData) {
                textViewName.text = data.lineItem.title

                val display = data.lineItem.display
                textViewValue.text = display
                // Loading rows leave the text colour untouched, because the colour is only set in
                // the non-loading branch.
                if (data.showAsLoading) {
                    textViewValue.text = ""
                    // Only the total row shows a spinner while loading
                    progressBar.visibility = if (textViewName.text == "Total") View.VISIBLE else View.GONE
                } else {
                    progressBar.visibility = View.GONE

                    // The default detail colour applies to any format other than PROMO, including
                    // DELIVERY_FEE, which only adds a strikethrough.
                    var color = ResourcesCompat.getColor(textViewName.context.resources, R.color.rennolix_detailText, null)
                    if (data.lineItem.format == "PROMO") {
                        color = ResourcesCompat.getColor(textViewName.context.resources, R.color.rennolix_blue, null)

                    } else if (data.lineItem.format == "DELIVERY_FEE") {
                        if (display != null) {
                            // Strike through the text after the "included" marker
                            val lookFor = arrayOf("included ", " included", "included").firstOrNull { display.toLowerCase().contains(it, true) }
                            if (lookFor != null) {
                                // The index is found case-insensitively, and the strike starts
                                // just after the matched marker. For example, "Delivery included
                                // $4.99" matches "included ", so the span covers only "$4.99".
                                val index = display.toLowerCase().indexOf(lookFor, 0, true)

                                // The text is set again as SPANNABLE so the cast to Spannable
                                // below holds; the earlier plain assignment is replaced.
                                textViewValue.setText(display, TextView.BufferType.SPANNABLE)
                                val spanString = textViewValue.text as Spannable
                                spanString.setSpan(StrikethroughSpan(), index + lookFor.length, display.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                            }
                        }
                    }
                    textViewValue.setTextColor(color)
                }
            }
        }
    }

    /**
     * Renders legal text with inline links and an optional info button. The button opens the
     * parsed info URI through the supplied listener.
     */
    class LegalViewHolder(view: View, val listener: LegalOnClickListener?) : CheckoutAdapter.ViewHolder(view) {
        val textView: TextView = view.findViewById(R.id.textView)
        val info: ImageView = view.findViewById(R.id.info)

        override fun bind(data: Row.Data, onRowClickListener: CheckoutAdapter.OnRowClickListener?) {
            super.bind(data, onRowClickListener)

            if (data is Row.LegalItemData) {
                // Text is set only when both the display text and the link list are present;
                // otherwise the TextView keeps whatever it showed before.
                if (data.legalItem.display_text != null && data.legalItem.links != null) {
                    var displayText = data.legalItem.display_text!!
                    var links = data.legalItem.links!!

                    val newDipplay = parseUrls(displayText, links)
                    // A non-empty link list switches to HTML rendering with clickable links; an
                    // empty list shows the raw display text.
                    if (data.legalItem.links?.size != 0) {
                        textView.movementMethod = LinkMovementMethod.getInstance()
                        textView.setLinkTextColor(Color.BLUE)
                        // From API 24 (N) the flags overload of Html.fromHtml is used; older
                        // releases fall back to the single-argument form.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            textView.text = Html.fromHtml(newDipplay, Html.FROM_HTML_MODE_LEGACY)
                        } else {
                            textView.text = Html.fromHtml(newDipplay)
                        }
                    } else {
                        textView.text = data.legalItem.display_text
                    }
                }

                // The button is shown only when an info string exists. Tapping it parses the
                // string then, not at bind time.
                if (data.legalItem.info != null) {
                    info.visibility = View.VISIBLE
                    info.setOnClickListener {
                        // A parse exception is logged and turns into null, and the listener is
                        // then not called.
                        val url = try {
                            Uri.parse(data.legalItem.info)
                        } catch (e: Exception) {
                            e.printStackTrace()
                            null
                        }

                        url?.let { it1 -> listener?.onClicked(it1) }
                    }
                } else {
                    info.visibility = View.GONE
                }
            }
        }

        // Wraps each link's text in an HTML anchor pointing at its URL
        private fun parseUrls(text: String, links: RealmList<Link>): String {
            // For example, text "See Terms" with a link whose string is "Terms" becomes "See <a
            // href=...>Terms</a>". Every occurrence is replaced, and links with a null string are
            // skipped.
            var urlStringToReturn = text
            links.forEach {
                it.string?.let { linkStr ->
                    val newUrl = String.format("<a href=\"%s\">%s</a>", it.url, it.string)
                    urlStringToReturn = urlStringToReturn.replace(linkStr, newUrl)
                }
            }
            return urlStringToReturn
        }

        /**
         * Receives the info URI chosen in a legal row.
         */
        interface LegalOnClickListener {
            fun onClicked(uri: Uri)
        }
    }

    /**
     * One holder for the slot, payment, shipping option and age verification rows. Each binder
     * sets its own text, colour, icon and subtitle visibility, since the views are shared across
     * these kinds.
     */
    class DefaultViewHolder(view: View) : CheckoutAdapter.ViewHolder(view) {
        val textView: TextView = view.findViewById(R.id.textView)
        val imageView: ImageView = view.findViewById(R.id.imageView)
        val textViewSubtitle: TextView = view.findViewById(R.id.textViewSubtitle)

        override fun bind(data: Row.Data, onRowClickListener: CheckoutAdapter.OnRowClickListener?) {
            super.bind(data, onRowClickListener)

            // Data classes not listed here get only the base click wiring.
            when (data) {
                is CheckoutAdapter.Row.ScheduledDeliveryData -> {
                    bindScheduledDeliveryData(data)
                }
                is CheckoutAdapter.Row.PaymentData -> {
                    bindPaymentData(data)
                }
                is Row.ShippingOptionData -> {
                    bindShippingOption(data)
                }
                is Row.AgeVerificationData -> {
                    bindAgeVerificationStatus(data)
                }
            }
        }

        /**
         * Accent style marks a chosen slot or immediate delivery; black with a prompt marks that
         * no slot is set.
         */
        private fun bindScheduledDeliveryData(data: CheckoutAdapter.Row.ScheduledDeliveryData) {
            textViewSubtitle.visibility = View.GONE

            var highlight = false

            // Realm is opened even when slotID is null and closed after the slot lookup.
            val realm = Realm.getDefaultInstance()
            data.slotID?.let {
                // slotID is used as the slot's start value in this lookup.
                Slot.getSlotWithStart(it, realm)?.let {
                    highlight = true

                    // A chosen slot that starts with the immediate-delivery slot shows the
                    // availability's selection text; any other slot shows its own display string.
                    if (data.availability.immediateDeliverySlot?.start == it.start) {
                        textView.text = data.availability.selectionText
                    } else {
                        textView.text = it.displayString

                    }

                }
            }

            realm.close()

            // The accent style is applied first and only overridden below when no slot is found
            // and immediate delivery is off.
            textView.setTextColor(ResourcesCompat.getColor(textView.resources, R.color.mimosa_orange, null))
            imageView.setImageDrawable(imageView.context.resources.getDrawable(R.drawable.ic_access_time_accent_24dp, null))

            // With no slot found but immediate delivery available, the selection text shows in the
            // accent style already set above.
            if (!highlight) {
                if (data.availability.immediateDelivery) {
                    textView.text = data.availability.selectionText

                } else {
                    textView.text = textView.resources.getString(R.string.delivery_time_needed)
                    textView.setTextColor(ResourcesCompat.getColor(textView.resources, R.color.frank_black, null))
                    imageView.setImageDrawable(imageView.context.resources.getDrawable(R.drawable.ic_access_time_black_24dp, null))
                }
            }
        }

        /**
         * Priority runs Android Pay, then the default card, then a prompt to add a card.
         */
        private fun bindPaymentData(data: CheckoutAdapter.Row.PaymentData) {
            textViewSubtitle.visibility = View.GONE

            textView.setTextColor(ResourcesCompat.getColor(textView.resources, R.color.mimosa_orange, null))
            imageView.setImageDrawable(ResourcesCompat.getDrawable(imageView.context.resources, R.drawable.ic_credit_card_accent_24dp, null))

            if (data.androidPayEnabled) {
                textView.text = textView.resources.getString(R.string.android_pay)
                imageView.setImageResource(R.drawable.android_pay_logo_rgb_fc_light)

            } else if (data.defaultSource != null) {
                // The card label is "****" plus the stored last four, for example "****1234". The
                // brand string picks a card-type bitmap, and if none is returned the accent card
                // icon set above stays.
                textView.text = "****${data.defaultSource["last_four"] as String}"
                (data.defaultSource["brand"] as? String).toCardType().imageBitmap(imageView.context)?.let {
                    imageView.setImageBitmap(it)
                }

            } else {
                // The prompt uses the black card icon and the R.color.rennolix_danLeebBlack colour
                // in place of the accent style.
                textView.text = textView.resources.getString(R.string.credit_card_needed)
                imageView.setImageDrawable(ResourcesCompat.getDrawable(imageView.context.resources, R.drawable.ic_credit_card_black_24dp, null))
                textView.setTextColor(ResourcesCompat.getColor(textView.resources, R.color.rennolix_danLeebBlack, null))
            }
        }

        /**
         * The shipping icon is set first; the rest depends on whether a shipping option name was
         * chosen.
         */
        private fun bindShippingOption(data: Row.ShippingOptionData) {
            imageView.setImageResource(R.drawable.ic_local_shipping_black_24dp)

            if (data.name != null) {
                textView.text = data.name
                textView.setTextColor(ResourcesCompat.getColor(textView.resources, R.color.mimosa_orange, null))
                // The subtitle shows only when it is non-null and non-empty.
                if (data.subtitle != null && data.subtitle.isNotEmpty()) {
                    textViewSubtitle.visibility = View.VISIBLE
                    textViewSubtitle.text = data.subtitle
                } else {
                    textViewSubtitle.visibility = View.GONE
                }

            } else {
                // With no name the row shows a prompt in black and hides the subtitle.
                textView.setText(R.string.select_shipping_option)
                imageView.setImageResource(R.drawable.ic_local_shipping_black_24dp)
                textView.setTextColor(ResourcesCompat.getColor(textView.resources, R.color.frank_black, null))
                textViewSubtitle.visibility = View.GONE
            }
        }

        /**
         * The subtitle is cleared and hidden for every status.
         */
        private fun bindAgeVerificationStatus(data: Row.AgeVerificationData) {
            textViewSubtitle.text = null

            textViewSubtitle.visibility = View.GONE

            // The status is read from the current Parse user at bind time; the status stored in
            // AgeVerificationData is not used here.
            val customer = ParseUser.getCurrentUser()

            val ageVerificationStatus = customer.ageVerificationStatus
            when (ageVerificationStatus) {
                ParseRennolixUtil.AgeVerificationStatus.NOT_YET_VERIFIED -> {
                    textView.setText(R.string.checkout_age_verification_required)
                    textView.setTextColor(ResourcesCompat.getColor(textView.resources, R.color.rennolix_detailText, null))
                    imageView.setImageResource(R.drawable.age_verification_required)
                }

                ParseRennolixUtil.AgeVerificationStatus.VERIFIED -> {
                    textView.setText(R.string.checkout_age_verification_verified)
                    textView.setTextColor(ResourcesCompat.getColor(textView.resources, R.color.mimosa_orange, null))
                    imageView.setImageResource(R.drawable.age_verification_success)
                }

                // Both statuses show the same unable-to-verify text and required icon.
                ParseRennolixUtil.AgeVerificationStatus.UNABLE_TO_VERIFY,
                ParseRennolixUtil.AgeVerificationStatus.UNKNOWN -> {
                    textView.setText(R.string.checkout_age_verification_unable)
                    textView.setTextColor(ResourcesCompat.getColor(textView.resources, R.color.mimosa_orange, null))
                    imageView.setImageResource(R.drawable.age_verification_required)
                }

                else -> {

                }
            }

        }
    }

    /**
     * Receives the tapped row's data and its holder for every row type, as set up in
     * ViewHolder.bind.
     */
    interface OnRowClickListener {
        fun onRowClick(data: CheckoutAdapter.Row.Data, viewHolder: CheckoutAdapter.ViewHolder)
    }
}
