/*
 * Product row variant that, after the base bind, loads the product image into a circular view,
 * fitted to its size at high priority. If the load throws, it shows the placeholder.
 */
package com.rennolix.view.viewholder

import android.view.View
import com.rennolix.R
import com.rennolix.model.Product
import com.squareup.picasso.Picasso
import de.hdodenhof.circleimageview.CircleImageView

class ProductRoundViewHolder(view: View) : ProductViewHolder(view) {
    /**
     * Same view id as the base class image view, so this request follows the one super.bind
     * starts.
     */
    val roundImageView = view.findViewById<CircleImageView>(R.id.imageViewProduct)

    override fun bind(product: Product, clickListener: OnProductClickListener?) {
        super.bind(product, clickListener)

        try {
            Picasso.with(itemView.context)
                .load(product.image)
                .fit()
                .placeholder(R.drawable.placeholder)
                .priority(Picasso.Priority.HIGH)
                .into(roundImageView)
        } catch (e: Exception) {
            roundImageView.setImageResource(R.drawable.placeholder)
        }
    }
}
