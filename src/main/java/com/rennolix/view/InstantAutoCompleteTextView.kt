/*
 * Makes an autocomplete field offer suggestions as soon as it gains focus, even before anything is
 * typed.
 */
package com.rennolix.view

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.widget.AutoCompleteTextView

class InstantAutoCompleteTextView : AutoCompleteTextView {
    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    override fun onFocusChanged(focused: Boolean, direction: Int, previouslyFocusedRect: Rect?) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect)

        if (focused) {
            // Starts filtering with the current text when focus arrives; because enoughToFilter
            // always returns true, results can appear even for an empty field.
            performFiltering(text, 0)
        }
    }

    override fun enoughToFilter(): Boolean {
        return true
    }
}
