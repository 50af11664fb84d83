package com.rennolix.view.viewholder

import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.rennolix.R
import com.rennolix.model.Product
import com.rennolix.view.ProductInfoView
import com.squareup.picasso.Picasso
import io.realm.Realm
import io.realm.RealmModel

/**
 * This is for showing a Product Model
 */
open class ProductViewHolder(productView: View) : RecyclerView.ViewHolder(productView) {
    /**
     * Image view if available
     */
    var imageView = productView.findViewById<ImageView>(R.id.imageViewProduct)

    /**
     * Product info view, if available
     */
    val productInfoView = productView.findViewById<ProductInfoView>(R.id.productInfo)

    /**
     * Watermark image view
     */
    val imageViewWatermark = productView.findViewById<ImageView>(R.id.imageViewWatermark)

    /**
     * Bind the ViewHolder with a ProductModel
     *
     * @param product Product model to bind for displaying in this View Holder
     * @param clickListener Listener for when an item in this row has been clicked.
     */
    open fun bind(product: Product, clickListener: OnProductClickListener?) {
        productInfoView?.bind(product)

        // A null id throws here, after the info view has already been bound. The value is captured
        // for the click listener.
        val productID = product.id!!

        // Layouts without this view skip the image load.
        if (imageView != null) {
            try {
                Picasso.with(itemView.context)
                    .load(product.image)
                    .placeholder(R.drawable.placeholder)
                    .error(R.drawable.placeholder)
                    .into(imageView)
            } catch (e: Exception) {
                imageView?.setImageResource(R.drawable.placeholder)
            }
        }

        // The watermark is shown only for a non-empty URL. Otherwise, or if the load throws, it is
        // hidden, so a reused row does not keep an earlier watermark.
        if (imageViewWatermark != null) {
            if (!product.watermarkImageURL.isNullOrEmpty()) {
                imageViewWatermark!!.visibility = View.VISIBLE

                try {
                    Picasso.with(imageViewWatermark!!.context)
                        .load(product.watermarkImageURL!!)
                        .into(imageViewWatermark)
                } catch (e: Exception) {
                    imageViewWatermark!!.visibility = View.GONE
                }
            } else {
                imageViewWatermark!!.visibility = View.GONE
            }
        }

        // When the row has been clicked, fire the click action
        itemView.setOnClickListener {
            // An unmanaged product is written to the default Realm before the listener runs, so a
            // record with this ID exists there when onProductClick fires.
            if (!product.isManaged) {
                val realm = Realm.getDefaultInstance()

                // Insert the product that we have on screen
                realm.executeTransaction {
                    realm.insertOrUpdate(product as RealmModel)
                }
                // Each click opens its own Realm instance and closes it right after the
                // transaction.
                realm.close()
            }

            clickListener?.onProductClick(productID, this)
        }
    }
}
