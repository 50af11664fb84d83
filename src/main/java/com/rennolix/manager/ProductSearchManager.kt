/*
 * Connects a MaterialSearchView to a RecyclerView of product suggestions and opens product or
 * category screens from them. Each text change runs a Menu search, logs the result count to
 * analytics and replaces the adapter's list. A non-empty submit runs a filter and then opens the
 * category screen. Showing and closing the search view shows and hides the results list. Each row
 * shows title, subtitle, image and cart quantity, and offers quick add to cart unless the product
 * is sold out. Rows and listeners use Realm and the activity's lifecycle scope.
 */
package com.rennolix.manager

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.miguelcatalan.materialsearchview.MaterialSearchView
import com.rennolix.R
import com.rennolix.activity.CategoryActivity
import com.rennolix.activity.ProductActivity
import com.rennolix.model.Cart
import com.rennolix.model.Menu
import com.rennolix.model.Product
import com.rennolix.model.request.Search
import com.squareup.picasso.Picasso
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.ScopeProvider
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import de.hdodenhof.circleimageview.CircleImageView
import io.realm.Realm

/**
 * Enables material searchview to search and suggests products
 */
class ProductSearchManager(
        val activity: AppCompatActivity,
        private val resultsView: RecyclerView
) : MaterialSearchView.OnQueryTextListener, MaterialSearchView.SearchViewListener {

    /**
     * Shared by the listener callbacks, which replace its results list and ask it to redraw.
     */
    val adapter: SearchResultsItemAdapter

    init {
        // The adapter starts with an empty list and fills on the first query change; a row tap
        // opens ProductActivity for that product's id.
        adapter = SearchResultsItemAdapter(AndroidLifecycleScopeProvider.from(activity), ArrayList(), activity,
                object : SearchResultsItemAdapter.OnSearchResultClickListener {
                    override fun onSearchResultClick(productID: String, view: SearchResultsItemAdapter.ViewHolder) {
                        activity.startActivity(ProductActivity.newIntent(activity, productID))
                    }
                })

        // The list stays hidden until onSearchViewShown makes it visible.
        resultsView.visibility = View.INVISIBLE
        resultsView.layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
        resultsView.adapter = adapter
    }

    override fun onQueryTextSubmit(query: String?): Boolean {
        // A null or empty query does nothing.
        if (query.orEmpty().isNotEmpty()) {
            // The subscription ends with the activity lifecycle. Navigation happens only after the
            // filter succeeds, and a failure is logged.
            Search.filterResultFor(query!!).`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(activity)))
                    .subscribe({ activity.startActivity(CategoryActivity.newIntent(activity, "_searchResults")) }, {
                        Log.e(tag, it.toString())
                    })
        }
        return false
    }

    override fun onQueryTextChange(newText: String?): Boolean {
        val query = newText.orEmpty()
        // A null text becomes an empty query. The subscription is tied to the activity lifecycle,
        // so a reply after the activity ends is dropped.
        Menu.search(query).`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(activity)))
                .subscribe({
                    // The event records the query and how many products came back, including zero.
                    AnalyticsTracker.getInstance().trackProductsSearched(activity, query, it.products.size)
                    // The whole list is replaced on each reply, so a full dataset refresh is
                    // needed rather than item-level notifications.
                    adapter.results = it.products
                    adapter.notifyDataSetChanged()
                }, {
                    Log.e(tag, it.toString())
                })


        return false
    }

    override fun onSearchViewShown() {
        // The adapter is redrawn before the list reappears, so rows reflect any cart changes made
        // while it was hidden.
        resultsView.adapter?.notifyDataSetChanged()
        resultsView.visibility = View.VISIBLE
    }

    override fun onSearchViewClosed() {
        resultsView.visibility = View.INVISIBLE
    }


    /**
     * Binds a list of Product to search-result rows. The scope it holds is handed to Cart.add on
     * quick add.
     */
    class SearchResultsItemAdapter(
            var scope: ScopeProvider,
            var results: List<Product>,
            val context: Context,
            private val onSearchResultClickListener: OnSearchResultClickListener?
    ) : RecyclerView.Adapter<SearchResultsItemAdapter.ViewHolder>() {

        interface OnSearchResultClickListener {
            fun onSearchResultClick(productID: String, view: ViewHolder)
        }

        /**
         * An inner class, so the quick-add handler can call the adapter's notifyDataSetChanged and
         * read its scope.
         */
        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val textViewTitle: TextView = itemView.findViewById(R.id.textViewSearchResultTitle)
            val textViewSubtitle: TextView = itemView.findViewById(R.id.textViewSearchResultSubtitle)
            private val imageViewResult: CircleImageView = itemView.findViewById(R.id.imageViewSearchResultIcon)
            val quickAddButton: ImageView = itemView.findViewById(R.id.quick_add_to_cart_btn)
            val addedToCartText: TextView = itemView.findViewById(R.id.quick_added_to_cart_text)
            val soldOutCopy: TextView = itemView.findViewById(R.id.sold_out)

            fun bind(product: Product, clickListener: OnSearchResultClickListener?) {
                val volume = product.volume
                // subtitleText is null only when volume is null. For example, subtitle "Red",
                // volume "750ml" and price 12.5 give "Red | 750ml | $12.5"; with no volume the
                // line reads "Red | $12.5".
                val subtitleText = if (volume == null) null else product.subtitle + " | $volume" + " | $" + product.price
                val defaultFormat = product.subtitle + " | $"+ product.price.toString()
                textViewTitle.text = product.title
                textViewSubtitle.text = subtitleText ?: defaultFormat

                // If Picasso throws during setup, the placeholder is set directly so the row still
                // shows an image.
                try {
                    Picasso.with(itemView.context).load(product.image).placeholder(R.drawable.placeholder).into(imageViewResult)
                } catch(e: Exception) {
                    imageViewResult.setImageResource(R.drawable.placeholder)
                }

                // On tap, a null id throws before anything is saved. Otherwise the product is
                // written to Realm (inserted or updated) and only then is the listener told the
                // id.
                itemView.setOnClickListener {
                    val id = product.id!!
                    Realm.getDefaultInstance().use {
                        it.executeTransaction {
                            it.copyToRealmOrUpdate(product)
                        }
                    }
                    clickListener?.onSearchResultClick(id, this@ViewHolder)
                }

                // Reset on every bind, because a recycled view may still show the previous
                // product's cart text.
                addedToCartText.visibility = View.GONE

                // use closes the Realm instance after the quantity is read. A quantity of 2 yields
                // "2 item added to cart".
                val quantity = Realm.getDefaultInstance().use {
                    Cart.safeGetInstance(it).getQuantityForProduct(product)
                }
                if(quantity > 0) {
                    addedToCartText.visibility = View.VISIBLE
                    val textAddedToCart = String.format("%s item added to cart", quantity)
                    addedToCartText.text = textAddedToCart
                }

                // Sold-out rows hide quick add and show the sold-out label; the else branch
                // restores both views and sets the click handler for a recycled row.
                if (product.soldout) {
                    quickAddButton.visibility = View.GONE
                    soldOutCopy.visibility = View.VISIBLE
                } else {
                    quickAddButton.visibility = View.VISIBLE
                    soldOutCopy.visibility = View.GONE
                    // The Realm is closed after the add call returns. notifyDataSetChanged then
                    // rebinds every row so the added-to-cart text updates.
                    quickAddButton.setOnClickListener {
                        val realm = Realm.getDefaultInstance()
                        Cart.safeGetInstance(realm).add(scope, product, realm, "")
                        realm.close()
                        notifyDataSetChanged()
                    }
                }
            }
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            holder.bind(results[position], onSearchResultClickListener)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_product_search_result, parent, false)
            return ViewHolder(view)
        }

        override fun getItemCount(): Int {
            return results.size
        }
    }

    companion object {
        const val tag = "ProductSearchManager"
    }
}
