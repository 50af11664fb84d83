/*
 * Shows a category's name above a horizontal row of product cells backed by Realm query results.
 * The outer holder's bind queries the category's products from the default Realm and hands them to
 * its Adapter, which redraws the row whenever those results change through a Realm change
 * listener. The Adapter caps the row at MAX_ITEMS products and may append one cell with no
 * product, which TopPickViewHolder shows as a "view all" entry when a category ID is set. Taps are
 * passed to OnTopPickClickListener and reported to AnalyticsTracker, with product taps and "view
 * all" taps tracked separately.
 */
package com.rennolix.view.viewholder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.rennolix.R
import com.rennolix.manager.AnalyticsTracker
import com.rennolix.model.Category
import com.rennolix.model.Product
import com.squareup.picasso.Picasso
import io.realm.Realm
import io.realm.RealmChangeListener
import io.realm.RealmResults

class CategoryProductsGridViewHolder(categoryView: View) :
    RecyclerView.ViewHolder(categoryView) {

    companion object {
        val tag = "CategoryProductsGridViewHolder"
        val layoutResourceID = R.layout.item_category_products_grid
    }

    val textViewCategoryName: TextView = categoryView.findViewById(R.id.textViewCategoryName)
    val recyclerView: RecyclerView = categoryView.findViewById(R.id.recyclerView)

    /**
     * Has no field of its own and reads and writes the adapter's listener, so each bind call
     * replaces it with bind's argument, which defaults to null.
     */
    var onTopPickClickLisetener: OnTopPickClickListener?
        get() = adapter.onTopPickClickListener
        set(value) { adapter.onTopPickClickListener = value }

    val adapter = Adapter()

    init {
        // A horizontal LinearLayoutManager makes the products scroll sideways in one row under the
        // category name.
        this.recyclerView.layoutManager = LinearLayoutManager(categoryView.context, RecyclerView.HORIZONTAL, false)
        this.recyclerView.adapter = adapter
    }

    fun bind(category: Category, onTopPickClickListener: OnTopPickClickListener? = null) {
        textViewCategoryName.text = category.name

        val realm = Realm.getDefaultInstance()

        adapter.onTopPickClickListener = onTopPickClickListener
        adapter.categoryID = category.id
        // Setting products moves the change listener from the old results to these and redraws the
        // row, so a recycled holder stops reacting to the category it showed before.
        adapter.products = category.getAllProductsResults(realm)

        realm.close()
    }

    /**
     * Feeds the horizontal row, keeping the category ID and listener so every cell it binds gets
     * them too.
     */
    class Adapter(
        var categoryID: String? = null
    ) : RecyclerView.Adapter<TopPickViewHolder>() {

        companion object {
            /**
             * Upper bound on product cells; a category with more products shows this many plus one
             * "view all" cell.
             */
            val MAX_ITEMS = 12
        }

        var onTopPickClickListener: OnTopPickClickListener? = null

        var products: RealmResults<Product>? = null
            set(value) {
                // The listener is detached from the old results before they are replaced, so they
                // no longer trigger redraws; exceptions from this are ignored.
                try { field?.removeChangeListener(changeListener) }
                catch (ex: Exception) { }

                field = value
                notifyDataSetChanged()

                try { field?.addChangeListener(changeListener) }
                catch (ex:Exception) { }
            }

        /**
         * Any change to the current results redraws the whole row rather than single items.
         */
        var changeListener = RealmChangeListener<RealmResults<Product>> { this.notifyDataSetChanged() }

        /**
         * Detaches the listener from the current results when the adapter is garbage-collected.
         */
        protected fun finalize() {
            try { products?.removeChangeListener(changeListener) }
            catch (ex: Exception) { }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TopPickViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(TopPickViewHolder.layoutResourceID, parent, false)
            return TopPickViewHolder(view)
        }

        override fun onBindViewHolder(holder: TopPickViewHolder, position: Int) {
            // Positions below MAX_ITEMS bind a product; position MAX_ITEMS only exists when there
            // are more products, and it binds null so the cell becomes "view all". With 5
            // products, positions 0 to 4 all take this branch.
            if (position < MAX_ITEMS) {
                products?.let { products ->
                    holder.bind(products[position], onTopPickClickListener, categoryID)
                }
            }
            else {
                holder.bind(null, onTopPickClickListener, categoryID)
            }
        }

        // Beyond MAX_ITEMS products, one extra cell is shown for the "view all" entry
        override fun getItemCount(): Int {
            val productsCount = products?.size?: 0
            // For example, 12 products give 12 cells and no "view all", while 13 or 40 products
            // both give 13 cells.
            return if (productsCount <= MAX_ITEMS) { productsCount }
            else { MAX_ITEMS + 1 }
        }
    }

    /**
     * Binds one cell as either a product image with an optional badge, or the "view all" entry,
     * and sets its tap handler.
     */
    class TopPickViewHolder(view: View): RecyclerView.ViewHolder(view) {

        companion object {
            val tag = "TopPickViewHolder"
            val layoutResourceID = R.layout.item_top_pick
        }

        val imageViewProduct: ImageView = view.findViewById(R.id.imageViewProduct)
        val viewAllContainer: RelativeLayout = view.findViewById(R.id.viewAllContainer)
        val imageViewBadge: ImageView = view.findViewById(R.id.imageViewBadge)
        val badge: CardView = view.findViewById(R.id.cardViewBadge)

        var onTopPickClickListener: OnTopPickClickListener? = null

        fun bind(product: Product?, onTopPickClickListener: OnTopPickClickListener? = null, categoryID: String? = null) {
            this.onTopPickClickListener = onTopPickClickListener

            product?.let {
                viewAllContainer.visibility = View.GONE

                try {
                    // If Picasso throws while setting up the load, the placeholder drawable is
                    // shown instead.
                    Picasso
                        .with(imageViewProduct.context)
                        .load(product.image)
                        .placeholder(R.drawable.placeholder)
                        .into(imageViewProduct)
                } catch (ex: Exception) {
                    imageViewProduct.setImageResource(R.drawable.placeholder)
                }

                // The badge is shown only for a non-null, non-empty watermark URL; any exception
                // while starting that load hides it again.
                product.watermarkImageURL?.let { watermarkImageURL ->
                    if (watermarkImageURL.isNotEmpty()) {
                        try {
                            badge.visibility = View.VISIBLE
                            val picasso = Picasso.with(imageViewBadge.context)
                            picasso.load(watermarkImageURL).into(imageViewBadge)
                        } catch (ex: Exception) {
                            badge.visibility = View.GONE
                        }
                    } else {
                        badge.visibility = View.GONE
                    }
                } ?: run {
                    badge.visibility = View.GONE
                }
            } ?: run {
                // With no product, a category ID makes this the "view all" cell; without one, the
                // cell just shows the placeholder.
                if (categoryID.isNullOrEmpty() == false) {
                    viewAllContainer.visibility = View.VISIBLE
                    badge.visibility = View.GONE
                }
                else {
                    viewAllContainer.visibility = View.GONE
                    imageViewProduct.setImageResource(R.drawable.placeholder)
                    badge.visibility = View.GONE
                }
            }

            // The ID is captured at bind time, so the click handler set on each bind uses this
            // bind's product.
            val productID = product?.id
            itemView.setOnClickListener { view ->
                if (productID.isNullOrEmpty() == false) {
                    // The listener is called before the analytics work, so a failure there cannot
                    // stop the tap from being handled.
                    onTopPickClickListener?.onTopPickClick(productID!!, this)

                    // A separate Realm is opened for the lookups and always closed in finally;
                    // errors during tracking are swallowed.
                    val realm = Realm.getDefaultInstance()
                    try {
                        val product = Product.getProductById(productID!!, realm)
                        val category = categoryID?.let { Category.getCategoryById(it, realm) }
                        val categoryName = when {
                            // "_T" marks the top picks category
                            (category?.tag == "_T") -> "Top Picks"
                            category == null -> "undefined"
                            else -> category.name ?: "undefined"
                        }
                        AnalyticsTracker.getInstance().trackEvent(itemView.context, "Top Picks Product Tapped", hashMapOf(
                            "product" to (product?.skuId ?: "undefined"),
                            "category" to categoryName
                        ))

                        if (product != null) {
                            // Position is the product's index within the category's full results,
                            // and is null if the category is missing or the lookup throws.
                            val position = try { category?.getAllProductsResults(realm)?.indexOf(product) } catch (ex: Exception) { null }
                            AnalyticsTracker.getInstance().trackProductClicked(itemView.context, product, category?.algoliaAnalytics?.index, category?.algoliaAnalytics?.queryID, position)
                        }
                    } catch (ex: Exception) {
                    } finally {
                        realm.close()
                    }
                }
                else if (categoryID.isNullOrEmpty() == false) {
                    // Taps on the "view all" cell report the category instead of a product.
                    onTopPickClickListener?.onTopPickCategoryClick(categoryID!!, this)
                    try {
                        AnalyticsTracker.getInstance().trackEvent(itemView.context,"Top Picks More Tapped")
                    } catch (ex: Exception) { }
                }
            }
        }
    }

    /**
     * Receives taps from the row: a product ID for product cells, or a category ID for the "view
     * all" cell, each with the tapped holder.
     */
    interface OnTopPickClickListener {

        fun onTopPickClick(productID: String, viewHolder: TopPickViewHolder)
        fun onTopPickCategoryClick(categoryID: String, viewHolder: TopPickViewHolder)
    }
}
