/*
 * Shows a horizontally scrolling row of products, drawn with either a square or a round item
 * layout chosen once from XML attributes. The view owns a single Adapter, and setting products
 * hands the list to it and refreshes the row. Tapping an item opens the product screen. The click
 * handler looks the product up in the default Realm, records a product-click analytics event with
 * the top-picks category's index and query id and the item's position, and closes Realm. It then
 * starts the product activity, with a shared image transition when an Activity is known.
 */
package com.rennolix.view

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout

import androidx.core.app.ActivityOptionsCompat
import androidx.core.util.Pair
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.rennolix.R
import com.rennolix.activity.ProductActivity
import com.rennolix.manager.AnalyticsTracker
import com.rennolix.model.Category
import com.rennolix.model.Product
import com.rennolix.view.viewholder.OnProductClickListener
import com.rennolix.view.viewholder.ProductRoundViewHolder
import com.rennolix.view.viewholder.ProductViewHolder

import io.realm.Realm

class RecommendedProductsGridView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet?
) : RelativeLayout(context, attrs) {

    /**
     * Reads through to the adapter's list; setting it replaces the list and redraws every item,
     * not only the changed ones.
     */
    var products: List<Product>
        get() = adapter.products
        set(value) {
            adapter.products = value
            adapter.notifyDataSetChanged()
        }

    val useRoundLayout: Boolean
    val showInfoViews: Boolean
    val recyclerView: RecyclerView
    var adapter: Adapter
    /**
     * Activity used to launch the product screen and to track the click; when null, the host
     * context is used instead if it is an Activity.
     */
    var fromActivity: Activity? = null

    init {
        // Inflation must come before findViewById so that the RecyclerView child exists.
        inflate(context, R.layout.recommended_products_grid, this)

        val array = context.theme.obtainStyledAttributes(attrs, R.styleable.RecommendedProductsGridView, 0, 0)

        // Styleable indices: 1 = round layout flag, 0 = info views flag
        try {
            useRoundLayout = array.getBoolean(1, false)
            showInfoViews = array.getBoolean(0, true)
        } finally {
            // Recycled in finally so the attribute array is released even if reading a value
            // throws.
            array.recycle()
        }

        recyclerView = findViewById(R.id.recyclerView)
        // The adapter starts with an empty list, which the products property fills later.
        adapter = Adapter(ArrayList(), useRoundLayout, object : OnProductClickListener {
            override fun onProductClick(productId: String, viewHolder: ProductViewHolder) {
                val intent = ProductActivity.newIntent(context, productId)
                var finalFromActivity = fromActivity ?: if (context is Activity) context else null

                val realm = Realm.getDefaultInstance()
                val product = Product.getProductById(productId, realm)
                // Index in the current list: -1 if the product is absent, or null if the lookup
                // throws.
                val position = try {
                    products.indexOf(product)
                } catch (ignored: Exception) {
                    null
                }
                // Analytics are sent only when the product is found in Realm; navigation happens
                // either way.
                if (product != null) {
                    val topPicksCategory = Category.getTopPicksCategory(realm)
                    AnalyticsTracker.getInstance().trackProductClicked(
                        finalFromActivity ?: context,
                        product,
                        topPicksCategory?.algoliaAnalytics?.index,
                        topPicksCategory?.algoliaAnalytics?.queryID,
                        position
                    )
                }
                // Realm is closed before navigation, and the product is not used after this point.
                realm.close()

                // With an Activity, the tapped item's image is shared with the new screen under
                // the name productImage; otherwise the intent starts from the plain context with
                // no transition.
                if (finalFromActivity != null) {
                    val options = ActivityOptionsCompat.makeSceneTransitionAnimation(
                        finalFromActivity, Pair.create(viewHolder.imageView, "productImage")
                    )
                    finalFromActivity.startActivity(intent, options.toBundle())
                } else {
                    context.startActivity(intent)
                }
            }
        }).apply {
            // Applied after the adapter is built; the flag is only read at bind time.
            showInfoView = showInfoViews
        }

        // Horizontal and not reversed, so the first product sits at the start edge.
        recyclerView.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        recyclerView.adapter = adapter
    }

    /**
     * Every item in one adapter gets the same view type, so a row holds only default cells or only
     * round cells.
     */
    class Adapter : RecyclerView.Adapter<RecyclerView.ViewHolder> {

        var products: List<Product>
        val useRoundLayout: Boolean
        var clickListener: OnProductClickListener?
        var showInfoView = true

        private enum class LayoutType {
            DEFAULT,
            ROUND
        }

        constructor(
            products: List<Product>,
            useRoundLayout: Boolean,
            clickListener: OnProductClickListener?
        ) : super() {
            this.products = products
            this.useRoundLayout = useRoundLayout
            this.clickListener = clickListener
        }

        override fun getItemCount(): Int = products.size

        /**
         * The type depends only on the flag and never on the position.
         */
        override fun getItemViewType(position: Int): Int {
            return when (useRoundLayout) {
                true -> LayoutType.ROUND.ordinal
                false -> LayoutType.DEFAULT.ordinal
            }
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // Holders of any other type are left unbound.
            if (holder is ProductViewHolder) {
                val product = products.get(position)
                holder.bind(product, clickListener)
                // The add-to-bag button is hidden but keeps its space, while the info view is
                // removed from layout when showInfoView is false.
                holder.productInfoView?.buttonAddToBag?.visibility = View.INVISIBLE
                holder.productInfoView?.visibility = if (showInfoView) View.VISIBLE else View.GONE
            }
        }

        /**
         * Any view type other than DEFAULT's ordinal gets the round cell.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return when (viewType) {
                LayoutType.DEFAULT.ordinal -> {
                    val view = LayoutInflater.from(parent.context)
                        .inflate(R.layout.item_product_horizontal, parent, false)
                    ProductViewHolder(view)
                }
                else -> {
                    val view = LayoutInflater.from(parent.context)
                        .inflate(R.layout.item_product_round_horizontal, parent, false)
                    ProductRoundViewHolder(view)
                }
            }
        }

    }
}
