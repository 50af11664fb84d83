/*
 * Keeps the cart in line with the product quantity toolbar. A positive quantity updates and saves
 * the item, while zero or less removes it and switches the toolbar mode. The adapter then gets the
 * new quantity. Cart failures are logged and shown as a toast.
 */
package com.rennolix.activity

import com.rennolix.model.Cart
import com.rennolix.model.Product
import com.rennolix.view.ProductQuantityToolbar
import android.util.Log
import android.widget.Toast

internal class ProductQuantityListener(private val productId: String, private val activity: ProductActivity) :
    ProductQuantityToolbar.OnQuantityChangeListener {
    override fun onQuantityChanged(productQuantityToolbar: ProductQuantityToolbar) {
        val quantity = productQuantityToolbar.quantity
        // The product must be in the activity's realm; otherwise the !! throws
        // NullPointerException.
        val product = Product.getProductById(productId, activity.realm)!!
        val cart = Cart.getInstance()
        if (quantity > 0) {
            cart.updateItem(product, quantity, activity.realm)
            cart.save().subscribe({ result -> }, { error -> onCartError(error) })
        } else {
            cart.remove(product, activity.realm).subscribe({ result -> }, { error -> onCartError(error) })
        }
        activity.realm.close()

        if (quantity <= 0) {
            activity.setToolbarMode(false, true)
        }

        // If the adapter is null, the quantity is not pushed to it.
        activity.adapter?.quantity = quantity
    }

    private fun onCartError(error: Throwable) {
        Log.e("ProductQuantityListener", "Cart update failed", error)
        // The toast is posted through runOnUiThread, so it shows whichever thread the error
        // arrives on.
        activity.runOnUiThread {
            Toast.makeText(activity, error.localizedMessage ?: error.toString(), Toast.LENGTH_SHORT).show()
        }
    }
}
