/*
 * Keeps an image carousel and a product info panel, both inflated from one layout, in step with
 * each other. Setting products passes the list to the carousel and binds the first product to the
 * panel. After that, the scroll listener installed in init rebinds the panel whenever the carousel
 * reports a new item. Animation control and reloads are passed straight to the carousel.
 */
package com.rennolix.view

import android.content.Context
import android.util.AttributeSet
import android.widget.RelativeLayout
import com.rennolix.R
import com.rennolix.model.Featurable
import com.rennolix.model.Product

class FeaturedProductsView(initContext: Context, attrs: AttributeSet?): RelativeLayout(initContext, attrs) {
    var products: List<Product> = listOf()
        set(value) {
            field = value
            this.findViewById<FeaturedImagesView>(R.id.featuredImagesView).featuredItems = value
            // An empty list leaves the info panel showing whatever it last bound, because first()
            // cannot be called on it.
            if (value.isNotEmpty()) {
                val productInfoView =
                    this.findViewById<ProductInfoView>(R.id.featuredProductsInfoView)
                productInfoView.bind(value.first())
            }
        }

    init {
        inflate(initContext, R.layout.featured_products, this)
        this.findViewById<FeaturedImagesView>(R.id.featuredImagesView).onScrollListener =
            object : FeaturedImagesView.FeaturedItemAdapter.OnFeaturedItemScrollListener {
                override fun onScrollToFeaturedItem(item: Featurable, view: FeaturedImagesView) {
                    // Featurable items that are not a Product are ignored, so the panel keeps
                    // showing the previous product.
                    if (item is Product) {
                        val productInfoView =
                            this@FeaturedProductsView.findViewById<ProductInfoView>(R.id.featuredProductsInfoView)
                        productInfoView.bind(item, true)
                    }
                }
            }
    }

    val isAnimating: Boolean
        get() {
            return this.findViewById<FeaturedImagesView>(R.id.featuredImagesView).isAnimating
        }

    fun startAnimating() {
        this.findViewById<FeaturedImagesView>(R.id.featuredImagesView).startAnimating()
    }

    fun stopAnimating() {
        this.findViewById<FeaturedImagesView>(R.id.featuredImagesView).stopAnimating()
    }

    fun reloadData() {
        // Only notifies the carousel's adapter; the info panel is rebound only when products is
        // set or the carousel scrolls.
        this.findViewById<FeaturedImagesView>(R.id.featuredImagesView).adapter.notifyDataSetChanged()
    }
}
