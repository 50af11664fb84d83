/*
 * Callback for the place-an-order tap, passing the tapped Button.
 */
package com.rennolix.activity

import android.widget.Button

interface OnPlaceAnOrderClickListener {
    fun onPlaceAnOrderClick(button: Button)
}
