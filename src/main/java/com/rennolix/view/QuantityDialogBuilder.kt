/*
 * Builds an AlertDialog with a 0–20 NumberPicker preset to the product's cart quantity, and
 * reports the chosen value along with the product ID through OnConfirmListener when the positive
 * button is tapped.
 */
package com.rennolix.view

import android.app.Activity
import android.app.AlertDialog
import android.widget.NumberPicker
import com.rennolix.R
import com.rennolix.model.Cart
import com.rennolix.model.Product

class QuantityDialogBuilder : AlertDialog.Builder {

    val productID: String
    val picker: NumberPicker

    constructor(activity: Activity, product: Product) : super(activity) {
        val view = activity.layoutInflater.inflate(R.layout.dialog_quantity, null)

        this.productID = product.id!!
        this.picker = view.findViewById(R.id.pickerQuantity)

        this.picker.maxValue = 20
        this.picker.minValue = 0
        this.picker.value = Cart.getInstance().getQuantityForProduct(product)

        setView(view)

        if (product.title != null) {
            setTitle(product.title)
        }
    }

    fun setPositiveButton(textId: Int, listener: OnConfirmListener?): QuantityDialogBuilder {
        val qdb = this

        setPositiveButton(textId, { d, p ->
            if (listener != null) {
                // The picker value is read when the button is tapped, not when this listener is
                // set up.
                listener.onConfirm(qdb.picker.value, qdb.productID)
            }
        })

        // Returns this builder's own type so calls can keep chaining.
        return this
    }

    override fun create(): AlertDialog {
        val dialog = super.create()
        // Tapping outside the dialog dismisses it without calling the confirm listener.
        dialog?.setCanceledOnTouchOutside(true)

        return dialog
    }

    interface OnConfirmListener {
        fun onConfirm(quantity: Int, productID: String)
    }

}
