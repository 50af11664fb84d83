/*
 * Shows a wheel picker of the shipping options stored in Realm and keeps the name of the selected
 * option. Names and labels are loaded once at construction. Each label is the option's name, a
 * dash and the price with two decimals, so a price of 5.0 reads $5.00.
 */
package com.rennolix.view

import android.content.Context
import android.util.AttributeSet
import android.widget.NumberPicker
import android.widget.RelativeLayout

import com.rennolix.R
import com.rennolix.model.ShippingOption

import io.realm.Realm

class ShippingOptionsPickerView constructor(
    context: Context,
    attrs: AttributeSet? = null
) : RelativeLayout(context, attrs) {

    val optionNames: List<String>
    val optionDisplayNames: List<String>
    val picker: NumberPicker
    var selectedOptionName: String? = null

    init {
        val realm = Realm.getDefaultInstance()
        optionNames = ShippingOption.allShippingOptions(realm).map { it.name }
        optionDisplayNames = ShippingOption.allShippingOptions(realm).map {
            "${it.name} - $${"%.02f".format(it.price)}"
        }
        realm.close()

        inflate(context, R.layout.picker_shipping_options, this)

        picker = findViewById(R.id.picker)

        picker.minValue = 0
        // With no options the range stays 0 to 0, so the bounds remain valid.
        picker.maxValue = Math.max(0, optionDisplayNames.size - 1)

        picker.displayedValues = optionDisplayNames.toTypedArray()

        // Defaults to the first option, matching picker value 0; stays null when there are no
        // options.
        if (optionNames.size > 0) {
            selectedOptionName = optionNames.first()
        }
        picker.setOnValueChangedListener { picker, oldVal, newVal ->
            selectedOptionName = optionNames.get(newVal)
        }
    }
}
