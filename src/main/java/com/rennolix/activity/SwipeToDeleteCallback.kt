/*
 * Lets the user swipe a cart item row off the checkout list. getSwipeDirs allows swiping only for
 * cart item rows. onSwiped removes the row at once, marks line items as loading and asks the cart
 * to remove the product. When that request ends, whether it succeeds or fails, the adapter
 * rebuilds its rows and refreshes recommendations. The drag directions passed to the superclass
 * are 0.
 */
package com.rennolix.activity

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.rennolix.adapter.CheckoutAdapter
import com.rennolix.model.Cart
import com.uber.autodispose.AutoDispose.autoDisposable
import io.reactivex.functions.Consumer

/**
 * The swipeDirs given here are what super.getSwipeDirs returns for cart item rows.
 */
class SwipeToDeleteCallback(private val adapter: CheckoutAdapter, private val activity: CheckoutActivity, swipeDirs: Int)
    : ItemTouchHelper.SimpleCallback(0, swipeDirs)
{
    /**
     * The drag directions are 0 in the constructor, so this return value is not relied on for
     * reordering.
     */
    override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
        return true
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        // Read before the removal below, which removes the row at this same index.
        val position = viewHolder.adapterPosition
        val row = adapter.rows[position]!!
        // Matches the getSwipeDirs rule, so a swiped row of any other kind does nothing here.
        if (row.data is CheckoutAdapter.Row.CartItemData) {
            val cartItemData = row.data as CheckoutAdapter.Row.CartItemData
            cartItemData.cartItem.product?.let { product ->
                adapter.rows.removeAt(position)
                adapter.notifyItemRemoved(position)
                adapter.showLineItemsAsLoading()
                activity.cart.checkoutRemove(product, activity.realm)
                        .`as`(autoDisposable(activity.scope))
                        .subscribe(Consumer<Cart> {
                            // Both callbacks rebuild the rows with populateRows, replacing the
                            // early removal whether the cart call succeeded or failed.
                            adapter.populateRows()
                            adapter.notifyDataSetChanged()
                            adapter.refreshRecommendations()
                        }, Consumer<Throwable> {
                            adapter.populateRows()
                            adapter.notifyDataSetChanged()
                            adapter.refreshRecommendations()
                        })
            } ?: run {
                // A cart item with no product is not removed. Instead the rows are rebuilt and
                // redrawn so the swiped-away view is drawn again.
                adapter.populateRows()
                adapter.notifyDataSetChanged()
            }
        }
    }

    override fun getSwipeDirs(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
        // adapterPosition can be -1 (NO_POSITION) while the layout is changing; a failed lookup is
        // caught below and ends at return 0.
        val position = viewHolder.adapterPosition
        try {
            val row = adapter.rows[position]!!
            if (row.data is CheckoutAdapter.Row.CartItemData) {
                return super.getSwipeDirs(recyclerView, viewHolder)
            }
        } catch (e: Exception) {
        }
        // 0 disables swiping for any non-cart row or failed lookup.
        return 0
    }
}
