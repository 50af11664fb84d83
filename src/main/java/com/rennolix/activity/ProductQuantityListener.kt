package com.rennolix.activity

import com.rennolix.model.Cart
import com.rennolix.model.Product
import com.rennolix.view.ProductQuantityToolbar

internal class ProductQuantityListener(private val productId: String, private val activity: ProductActivity) :
    ProductQuantityToolbar.OnQuantityChangeListener {
    override fun onQuantityChanged(productQuantityToolbar: ProductQuantityToolbar) {
        val quantity = productQuantityToolbar.quantity
        val product = Product.getProductById(productId, activity.realm)!!
        val cart = Cart.getInstance()
        if (quantity > 0) {
            cart.updateItem(product, quantity, activity.realm)
            cart.save().subscribe({ result -> }, { error ->  })
        } else {
            cart.remove(product, activity.realm).subscribe({ result -> }, { error ->})
        }
        activity.realm.close()

        if (quantity <= 0) {
            activity.setToolbarMode(false, true)
        }

        activity.adapter?.quantity = quantity
    }
}
