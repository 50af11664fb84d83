/*
 * Shows one category's products in a grid, with a featured-products strip above it, a search
 * overlay and a status widget. onCreate finds the category from the intent extra or the
 * search-results category. It subscribes to two Realm result sets so the grid and the strip redraw
 * on change. It builds the grid only after the first layout, so the column count can come from the
 * measured width. ProductItemAdapter draws the products plus one trailing loading cell.
 * ScrollLoadListener and ColumnSpanSizeLookup read this activity's public adapter, categoryID and
 * paging fields. onDestroy removes the Realm listeners that onCreate added.
 */
package com.rennolix.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.transition.ArcMotion
import android.transition.ChangeBounds
import android.transition.ChangeImageTransform
import android.transition.TransitionSet
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.animation.OvershootInterpolator
import android.widget.ProgressBar

import androidx.core.app.ActivityOptionsCompat
import androidx.core.util.Pair
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.rennolix.R
import com.rennolix.manager.AnalyticsTracker
import com.rennolix.manager.ProductSearchManager
import com.rennolix.model.Category
import com.rennolix.model.Product
import com.rennolix.statuswidget.StatusWidgetViewHolder
import com.rennolix.statuswidget.StatusWidgetViewModel
import com.rennolix.view.viewholder.OnProductClickListener
import com.rennolix.view.viewholder.ProductViewHolder
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider

import io.realm.RealmChangeListener
import io.realm.RealmRecyclerViewAdapter
import io.realm.RealmResults

import java.util.Locale

import jp.wasabeef.recyclerview.animators.FadeInUpAnimator

import kotlinx.android.synthetic.main.activity_category.*

import org.koin.android.viewmodel.ext.android.viewModel

class CategoryActivity : BaseActivity() {

    override var screenName: String = "Category"

    /**
     * Set once in onCreate from the intent extra and read again by ScrollLoadListener to reload
     * the category for paging.
     */
    lateinit var categoryID: String
    /**
     * Written by ScrollLoadListener as category.count divided by the page size (columns × 15), so
     * it is usually fractional.
     */
    var totalPages: Float = 0f
    /**
     * Keeps page requests from overlapping: ScrollLoadListener sets it before a request and clears
     * it on success, error or disposal.
     */
    var isLoadingPage: Boolean = false
    /**
     * Assigned in onCreate, before the layout listener attaches it to the grid; onResume calls it
     * directly, so it relies on onCreate having run.
     */
    lateinit var adapter: ProductItemAdapter

    private var statusWidgetViewHolder: StatusWidgetViewHolder? = null

    /**
     * Both listener instances are kept so onDestroy can remove exactly the ones added in onCreate.
     */
    private var featuredProductsChangeListener: RealmChangeListener<RealmResults<Product>>? = null
    private var productsChangeListener: RealmChangeListener<RealmResults<Product>>? = null
    private lateinit var featuredProducts: RealmResults<Product>
    lateinit var products: RealmResults<Product>

    companion object {
        val tag = CategoryActivity::class.java.simpleName

        private const val EXTRA_CATEGORY_ID = "categoryID"

        fun newIntent(context: Context, categoryID: String) = Intent(context, CategoryActivity::class.java).apply {
            putExtra(EXTRA_CATEGORY_ID, categoryID)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        scope = AndroidLifecycleScopeProvider.from(this)

        categoryID = intent.getStringExtra(EXTRA_CATEGORY_ID).toString()

        var category = Category.getCategoryById(categoryID, realm)

        // The "_searchResults" id replaces the normal lookup with the category that holds search
        // results.
        if (categoryID == "_searchResults") {
            category = Category.getSearchResultsCategory(realm)
        }

        // An id that resolves to no category ends the launch with an exception rather than showing
        // an empty screen.
        if (category == null) {
            throw IllegalStateException("Could not load category for id $categoryID")
        }

        products = category.getAllProductsOfSubcategoriesResults(realm)

        // Any change to the product results redraws the whole grid, including the loading cell's
        // spinner state.
        productsChangeListener = RealmChangeListener {
            adapter.notifyDataSetChanged()
        }

        products.addChangeListener(productsChangeListener!!)

        featuredProducts = category.getFeaturedProductsResults(realm)
        featuredProductsChangeListener = RealmChangeListener { onFeaturedProductsUpdated() }
        featuredProducts.addChangeListener(featuredProductsChangeListener!!)

        // Falls back to the default "Category" screen name when the category has no name.
        this.screenName = category.name ?: this.screenName

        setContentView(R.layout.activity_category)
        // Locale.US keeps the upper-casing the same on every device, whatever the device locale.
        autoResizingTitleTextView.text = category.name.orEmpty().toUpperCase(Locale.US)
        setSupportActionBar(appbarCategory)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        this.showUpAffordanceIfAvailable()

        adapter = ProductItemAdapter(products, this, object : OnProductClickListener {
            override fun onProductClick(productID: String, viewHolder: ProductViewHolder) {
                // A click on a product that is no longer in Realm does nothing.
                val product = Product.getProductById(productID, realm) ?: return
                val category = Category.getCategoryById(categoryID, realm)

                // The product's position in the results goes to analytics; it becomes null if
                // indexOf throws.
                val productPosition = try {
                    products.indexOf(product)
                } catch (e: Exception) {
                    null
                }

                AnalyticsTracker.getInstance().trackProductClicked(this@CategoryActivity, product, category?.algoliaAnalytics?.index, category?.algoliaAnalytics?.queryID, productPosition)

                // The product image moves along an arc with an overshoot; it is matched to the
                // next screen by the transition name "productImage".
                window.sharedElementExitTransition = TransitionSet()
                        .addTransition(ChangeImageTransform())
                        .addTransition(ChangeBounds())
                window.sharedElementExitTransition.pathMotion = ArcMotion()
                window.sharedElementExitTransition.interpolator = OvershootInterpolator()
                val scaleUp: ActivityOptionsCompat = ActivityOptionsCompat.makeSceneTransitionAnimation(this@CategoryActivity, Pair.create(viewHolder.imageView as View, "productImage"))

                startActivity(ProductActivity.newIntent(this@CategoryActivity, productID), scaleUp.toBundle())
            }
        }, category)
        recyclerView.itemAnimator = FadeInUpAnimator()

        recyclerView.addOnChildAttachStateChangeListener(ProductInfoAttachStateListener())

        // Grid setup waits for the first layout because measuredWidth is 0 before then; the
        // listener removes itself so setup runs once.
        recyclerView.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                recyclerView.viewTreeObserver.removeOnGlobalLayoutListener(this)
                val idealProductRowWidth = resources.getDimension(R.dimen.product_row_ideal_width)
                // At least two columns. For example, a 1080 px width with a 400 px ideal row gives
                // floor(2.7) = 2 columns, and 1800 px gives 4.
                val numberOfColumns = Math.max(2, Math.floor((recyclerView.measuredWidth / idealProductRowWidth).toDouble()).toInt())
                adapter.numberOfColumns = numberOfColumns

                // The adapter is attached only here, so the list stays empty until the first
                // layout pass.
                recyclerView.adapter = adapter
                val layoutManager = GridLayoutManager(this@CategoryActivity, numberOfColumns)
                // The lookup makes the loading cell span the whole row.
                layoutManager.spanSizeLookup = ColumnSpanSizeLookup(this@CategoryActivity, numberOfColumns)
                recyclerView.layoutManager = layoutManager
                // The listener gets the same column count as the adapter, so both compute the same
                // page size.
                recyclerView.addOnScrollListener(ScrollLoadListener(layoutManager, this@CategoryActivity, numberOfColumns))
            }
        })

        // A single ProductSearchManager handles both the query-text and the open/close callbacks
        // of the search view.
        ProductSearchManager(this, searchResultsView).let {
            searchView.setVoiceSearch(false)
            searchView.setEllipsize(true)
            searchView.setOnQueryTextListener(it)
            searchView.setOnSearchViewListener(it)
        }

        status_widget_cardview.clipToOutline = false
        // Koin's viewModel delegate gives the activity-scoped StatusWidgetViewModel; onResume gets
        // the same instance to refresh it.
        val statusWidgetViewModel by viewModel<StatusWidgetViewModel>()
        statusWidgetViewHolder = StatusWidgetViewHolder(findViewById<View>(R.id.status_widget), statusWidgetViewModel, this, scope)
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_category, menu)
        // Links the search view to the menu's search item so that the item opens the search.
        menu?.let { searchView.setMenuItem(it.findItem(R.id.searchMenuItemCategory)) }
        return super.onCreateOptionsMenu(menu)
    }

    override fun onResume() {
        super.onResume()
        // Rebinds every row on return to the screen.
        adapter.notifyDataSetChanged()


        // The featured strip is updated after the next layout pass, so its views are measured
        // first; the listener then removes itself.
        featuredProductsView.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                onFeaturedProductsUpdated()
                featuredProductsView.viewTreeObserver.removeOnGlobalLayoutListener(this)
            }
        })
        // A product-list view is tracked every time the screen resumes, not only on first open.
        Category.getCategoryById(categoryID, realm)?.let {
            AnalyticsTracker.getInstance().trackProductListViewed(this, it)
        }

        val statusWidgetViewModel by viewModel<StatusWidgetViewModel>()
        statusWidgetViewModel.refresh()
    }

    /**
     * The strip is shown and animated only while there are featured products; otherwise it is GONE
     * and stopped. It is called from the Realm listener and after layout in onResume.
     */
    private fun onFeaturedProductsUpdated() {
        if (featuredProducts.size > 0) {
            featuredProductsView.visibility = View.VISIBLE
            featuredProductsView.products = featuredProducts
            featuredProductsView.startAnimating()
        } else {
            featuredProductsView.visibility = View.GONE
            featuredProductsView.stopAnimating()
        }
    }

    override fun onPause() {
        super.onPause()
        // Stops the strip's animation while the screen is not in the foreground.
        featuredProductsView.stopAnimating()
    }

    override fun onBackPressed() {
        // Back closes an open search first and leaves the screen only when no search is open.
        if (searchView.isSearchOpen) {
            searchView.closeSearch()
        } else {
            super.onBackPressed()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Any exception from removing a listener is ignored, so the rest of the teardown still
        // runs.
        try {
            if (productsChangeListener != null) {
                products.removeChangeListener(productsChangeListener!!)
            }
        } catch (e: Exception) {

        }

        try {
            if (featuredProductsChangeListener != null) {
                featuredProducts.removeChangeListener(featuredProductsChangeListener!!)
            }
        } catch (e: Exception) {

        }

        featuredProductsView.stopAnimating()
    }

    /**
     * Rows are the Realm products in order, followed by one loading cell whenever a category is
     * given; the Realm results are passed with autoUpdate on.
     */
    class ProductItemAdapter(val products: RealmResults<Product>,
                             val context: Context,
                             val onProductClickListener: OnProductClickListener?,
                             val category: Category? = null) : RealmRecyclerViewAdapter<Product, RecyclerView.ViewHolder>(products, true) {

        companion object {
            const val tag = "ProductItemAdapter"

            const val VIEW_TYPE_PRODUCT = 0
            const val VIEW_TYPE_LOADING = 1
        }

        /**
         * Stays 1 until the layout listener sets it; it sets the page size (columns × 15) used to
         * decide whether the spinner shows.
         */
        var numberOfColumns: Int = 1

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            if (holder is ProductViewHolder) {
                // A ProductViewHolder exists only for positions below products.size, so the !!
                // cannot fail for those rows.
                val product = products[position]!!
                (holder as ProductViewHolder).bind(product, onProductClickListener)
            } else if (holder is LoadingViewHolder) {
                if (category != null) {
                    // Example: count 100 and 2 columns give pages of 30, so totalPages is 3.33.
                    // The spinner shows at pagesLoaded 3 and hides at 4. An invalid category
                    // counts as 0 pages and hides it.
                    val itemCount = numberOfColumns * 15
                    val totalPages = if (category.isValid) (category.count / itemCount.toFloat()) else 0f
                    (holder as LoadingViewHolder).progressBar.visibility = if (category.isValid && category.pagesLoaded < totalPages && !this.forceDisableScrollToLoad) {
                        View.VISIBLE
                    } else {
                        View.GONE
                    }
                }
            }
        }

        override fun getItemViewType(position: Int): Int {
            // Any position at or past the last product is the loading cell.
            return if (position < products.size) VIEW_TYPE_PRODUCT else VIEW_TYPE_LOADING
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return when (viewType) {
                VIEW_TYPE_PRODUCT -> ProductViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_product, parent, false))
                else -> LoadingViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_loading, parent, false))
            }
        }

        override fun getItemCount(): Int {
            val productsCount = products.size
            // Adds one row for the loading cell whenever shouldShowLoadingItem is true, even when
            // its spinner is hidden.
            return if (this.shouldShowLoadingItem()) productsCount + 1 else productsCount
        }

        override fun getItem(index: Int): Product? {
            // Returns null for the loading cell so the base adapter never reads past the end of
            // the results.
            if (getItemViewType(index) == VIEW_TYPE_LOADING) {
                return null
            }
            return super.getItem(index)
        }

        override fun getItemId(index: Int): Long {
            if (getItemViewType(index) == VIEW_TYPE_LOADING) {
                // Long.MAX_VALUE gives the loading cell an id kept apart from the products' ids.
                return Long.MAX_VALUE
            }
            return super.getItemId(index)
        }

        override fun onViewDetachedFromWindow(holder: RecyclerView.ViewHolder) {
            super.onViewDetachedFromWindow(holder)

            if (holder is ProductViewHolder) {
                holder.imageView
            }
        }

        var forceDisableScrollToLoad: Boolean = false
            set(value) {
                field = value
                notifyDataSetChanged()
            }

        private fun shouldShowLoadingItem(): Boolean {
            // The loading cell depends only on a category being present; whether more pages remain
            // is decided in onBindViewHolder.
            return category != null
        }

        class LoadingViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val progressBar: ProgressBar = itemView.findViewById(R.id.progressBarLoading)

            fun bind(category: Category) {

            }
        }
    }

}
