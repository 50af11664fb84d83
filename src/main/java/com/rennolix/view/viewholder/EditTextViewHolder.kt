/*
 * Wraps a Material text field in a list row, exposing its hint through the TextInputLayout and
 * reporting edits through onChange. The watcher is attached once in init and calls whatever
 * onChange is set when an edit happens.
 */
package com.rennolix.view.viewholder

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.rennolix.R

class EditTextViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    companion object {
        const val layoutResourceID = R.layout.item_edit_text
        const val tag = "EditTextViewHolder"
    }

    val editText: TextInputEditText = view.findViewById(R.id.editText)
    private val textInputLayout: TextInputLayout = view.findViewById(R.id.textInputLayout)

    var hint: CharSequence?
        get() = textInputLayout.hint
        set(value) { textInputLayout.hint = value }

    var onChange: (() -> Unit)? = null

    init {
        editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }
            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }
            override fun afterTextChanged(p0: Editable?) {
                // Fires after every change, including text set from code; nothing happens while
                // onChange is null.
                onChange?.let { it() }
            }
        })
    }
}
