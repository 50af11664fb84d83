/*
 * A two-button control that raises or lowers a product quantity by one, with a quantity setter
 * that keeps the shown number and the decrement icon in step. The constructor inflates the layout,
 * applies the optional styled quantity and background colour, and then wires both buttons. Each
 * tap sets the new value first and then notifies onQuantityChangeListener, so the listener can
 * read quantity from the toolbar it receives.
 */
package com.rennolix.view

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import com.rennolix.R

/**
 * "Quantity" selector for a product represented as a simple two-button toolbar for
 * incrementing or decrementing the product quantity.
 */
class ProductQuantityToolbar : LinearLayout {

    var onQuantityChangeListener: OnQuantityChangeListener? = null

    /**
     * The initializer writes the backing field directly, so the setter's findViewById calls first
     * run once the constructor has inflated the layout. At 1 or less the decrement icon becomes
     * the remove icon, e.g. 2 shows minus and 1 shows remove.
     */
    var quantity: Int = 1
        set(value) {
            field = value

            findViewById<TextView>(R.id.textViewProductToolbarQuantity).text = field.toString()
            findViewById<ImageButton>(R.id.buttonProductToolbarDecrement).setImageDrawable(
                    ResourcesCompat.getDrawable(resources, if (field > 1) R.drawable.product_quantity_minus else R.drawable.product_quantity_remove, null))
        }

    constructor(initContext: Context, attrs: AttributeSet?) : super(initContext, attrs) {
        inflate(initContext, R.layout.toolbar_product_quantity, this)

        val defaultColor = ResourcesCompat.getColor(resources, R.color.colorPrimary, null)

        setBackgroundColor(defaultColor)

        val styledAttributes = initContext.theme.obtainStyledAttributes(attrs, R.styleable.ProductQuantityToolbar,
                0, 0)

        try {
            // Styleable index 1: initial quantity, index 0: background color
            this.quantity = styledAttributes.getInteger(1, this.quantity)
            // The default colour set above stays in place when the attribute is absent.
            setBackgroundColor(styledAttributes.getColor(0, defaultColor))
        } finally {
            // The TypedArray is recycled even if reading an attribute throws.
            styledAttributes.recycle()
        }

        val self = this

        // Configure our buttons
        findViewById<ImageButton>(R.id.buttonProductToolbarIncrement).setOnClickListener({
            self.quantity = self.quantity + 1
            if (self.onQuantityChangeListener != null) {
                self.onQuantityChangeListener!!.onQuantityChanged(self)
            }
        })

        findViewById<ImageButton>(R.id.buttonProductToolbarDecrement).setOnClickListener({
            // Neither button bounds the value; a decrement from 1 gives 0, and the listener
            // decides what that means.
            self.quantity = self.quantity - 1
            if (self.onQuantityChangeListener != null) {
                self.onQuantityChangeListener!!.onQuantityChanged(self)
            }
        })
    }

    /** Quantity change delegate. */
    interface OnQuantityChangeListener {

        fun onQuantityChanged(productQuantityToolbar: ProductQuantityToolbar)

    }

}
