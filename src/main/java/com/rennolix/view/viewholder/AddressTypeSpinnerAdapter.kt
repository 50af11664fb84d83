/*
 * Feeds three fixed address-type labels to a spinner and maps between spinner positions and
 * Address icon-type constants. indexOfIconType turns a stored type into a position, and the
 * listener set at construction turns a chosen position back into a type for the callback.
 */
package com.rennolix.view.viewholder

import android.content.Context
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Spinner
import com.rennolix.model.Address

class AddressTypeSpinnerAdapter(context: Context, var spinner: Spinner?):
        ArrayAdapter<String>(context,android.R.layout.simple_spinner_dropdown_item, options) {
    companion object {
        @Suppress("Unused")
        val tag = AddressTypeSpinnerAdapter::class.java.simpleName.substring(0,20)
        val INDEX_DEFAULT = 0
        val INDEX_RESIDENCE = 1
        val INDEX_BUSINESS = 2

        /**
         * Null or unknown types fall back to position 0, the prompt entry; for example,
         * ICON_TYPE_BUSINESS gives 2.
         */
        fun indexOfIconType(iconType:Int?):Int = when (iconType) {
            Address.ICON_TYPE_BUSINESS -> AddressTypeSpinnerAdapter.INDEX_BUSINESS
            Address.ICON_TYPE_RESIDENCE-> AddressTypeSpinnerAdapter.INDEX_RESIDENCE
            else -> INDEX_DEFAULT
        }

        /**
         * Entry order must match the INDEX_ constants, since positions are mapped to icon types by
         * number.
         */
        val options = arrayListOf("Select an Option","Residence","Business")
    }


    /**
     * This is read at each selection, so it can be set after construction; while it is null,
     * selections are dropped.
     */
    var onAddressIconTypeSelected: ((Int)->Unit)? = null

    init {
        spinner?.onItemSelectedListener = object: AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: AdapterView<*>?) { }

            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                when (position) {
                    INDEX_DEFAULT-> {
                        onAddressIconTypeSelected?.invoke(Address.ICON_TYPE_DEFAULT)
                    }
                    INDEX_RESIDENCE -> {
                        onAddressIconTypeSelected?.invoke(Address.ICON_TYPE_RESIDENCE)
                    }
                    INDEX_BUSINESS -> {
                        onAddressIconTypeSelected?.invoke(Address.ICON_TYPE_BUSINESS)
                    }
                }
            }
        }
    }



}
