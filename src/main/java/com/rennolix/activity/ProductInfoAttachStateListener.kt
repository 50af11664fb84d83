/*
 * When a grid child that holds a ProductInfoView is attached, cancels that view's pending
 * toolbar-hide timer. Children without one are ignored, and detaching does nothing.
 */
package com.rennolix.activity

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.rennolix.R
import com.rennolix.view.ProductInfoView

class ProductInfoAttachStateListener : RecyclerView.OnChildAttachStateChangeListener {
    override fun onChildViewDetachedFromWindow(view: View) {

    }

    override fun onChildViewAttachedToWindow(view: View) {
        val productInfoView = view.findViewById<ProductInfoView>(R.id.productInfo)
        productInfoView?.cancelTimerForToolbarHide()
    }
}
