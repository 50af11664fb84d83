/*
 * Shows one gift product as a row with its name, price, image and a button that adds it to or
 * removes it from the bag. bind fills the views from a Product, or clears them and shows the
 * placeholder when the product is null. A button tap flips productInBag, which relabels the
 * button, and then reports the holder and the new state through onClick. bind never resets
 * productInBag, so the caller must set it for every product it binds.
 */
package com.rennolix.view.viewholder

import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.rennolix.R
import com.rennolix.model.Product
import com.rennolix.util.toPriceString
import com.squareup.picasso.Picasso

class GiftProductViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    val textViewName = view.findViewById<TextView>(R.id.textViewProductName)!!
    val textViewPrice = view.findViewById<TextView>(R.id.textViewProductPrice)!!
    val imageView = view.findViewById<ImageView>(R.id.imageViewProduct)!!
    val buttonAddToBag = view.findViewById<Button>(R.id.buttonProductAddToBag)!!

    var productInBag: Boolean = false
        set(value) {
            field = value
            if (value)
                buttonAddToBag.setText(R.string.gift_product_button_remove)
            else
                buttonAddToBag.setText(R.string.gift_product_button_add)
        }

    /**
     * Holds the bound product's id; it is null after binding a null product, so callers can tell
     * the row is empty.
     */
    var productID: String? = null

    var onClick: ((holder: GiftProductViewHolder, productInBag: Boolean) -> Unit)? = null

    fun bind(product: Product?) {
        if (product == null) {
            productID = null
            with(textViewName) {
                text = null
            }

            with(textViewPrice) {
                text = null
            }

            imageView.setImageResource(R.drawable.placeholder)
            // An empty listener replaces the one from an earlier bind, so tapping a cleared row
            // neither toggles nor reports.
            buttonAddToBag.setOnClickListener {}
            return
        }

        productID = product.id

        with(textViewName) {
            text = product.title
        }

        with(textViewPrice) {
            text = product.price?.toPriceString()
        }

        try {
            Picasso.with(itemView.context)
                .load(product.image)
                .placeholder(R.drawable.placeholder)
                .into(imageView)
        } catch (e: Exception) {
            // A thrown load error falls back to the placeholder.
            imageView.setImageResource(R.drawable.placeholder)
        }

        buttonAddToBag.setOnClickListener {
            // The state flips before the callback, so onClick gets the new value: false becomes
            // true, the label turns to remove, then onClick(holder, true) runs.
            productInBag = !productInBag
            onClick?.invoke(this@GiftProductViewHolder, productInBag)
        }
    }

    companion object {
        val layoutResourceID = R.layout.item_gift_product
        val tag = "GiftProductViewHolder"
    }
}
