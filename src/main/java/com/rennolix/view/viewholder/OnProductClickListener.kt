package com.rennolix.view.viewholder

/**
 * This interface is used to determine when a user has clicked upon a particular product model
 */
interface OnProductClickListener {
    /**
     * Both the product ID and the tapped holder are passed, so the handler can reach that row's
     * views.
     */
    fun onProductClick(productID: String, viewHolder: ProductViewHolder)
}
