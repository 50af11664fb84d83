/*
 * Inflates the custom_alert11_view layout into this RelativeLayout and exposes its title and
 * message text views as string properties, whose getters read the current text back and whose
 * setters write it unchanged.
 */
package com.rennolix.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout
import com.rennolix.R
import kotlinx.android.synthetic.main.custom_alert11_view.view.*

class CustomAlert11View(context: Context, attrs: AttributeSet?) : RelativeLayout(context, attrs) {
    var title: String
        get() = textViewTitle.text.toString()
        set(value) {
            textViewTitle.text = value
        }

    var message: String
        get() = textViewMessage.text.toString()
        set(value) {
            textViewMessage.text = value
        }

    init {
        View.inflate(context, R.layout.custom_alert11_view, this)
    }

}
