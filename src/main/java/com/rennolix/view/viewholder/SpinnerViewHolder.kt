/*
 * Binds a list row holding a spinner and a hint label, both found once in the row view. The hint
 * property reads and writes the label's text directly and keeps no copy of its own. When the
 * spinner gains focus, it opens its dropdown and hides the soft keyboard.
 */
package com.rennolix.view.viewholder

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Spinner
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.rennolix.R

open class SpinnerViewHolder(view: View): RecyclerView.ViewHolder(view) {
    companion object {
        val tag = "SpinnerViewHolder"
        val layoutResourceID = R.layout.item_spinner
    }

    val spinner: Spinner = view.findViewById(R.id.spinner)

    val textViewHint: TextView = view.findViewById(R.id.textViewHint)
    var hint: CharSequence?
        get() = textViewHint.text
        set(value) {
            textViewHint.text = value
        }

    init {
        spinner.isFocusable = true
        // Focus in touch mode lets a tap reach the focus listener below.
        spinner.isFocusableInTouchMode = true
        // Open the dropdown when focused and hide the soft keyboard
        spinner.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus){
                spinner.performClick()
                (spinner.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(spinner.windowToken, 0)
            }
        }
    }


}
