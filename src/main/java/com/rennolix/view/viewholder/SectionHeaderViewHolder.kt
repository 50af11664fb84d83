/*
 * Inflates a separator row and shows a section title in it.
 */
package com.rennolix.view.viewholder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.rennolix.R

class SectionHeaderViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(
    LayoutInflater.from(parent.context).inflate(R.layout.item_separator, parent, false)
) {
    val textView: TextView = itemView.findViewById(R.id.textViewSectionHeader)

    fun bind(title: String?) {
        // A null title hides the text with GONE, so it takes no space; an empty string is still
        // shown.
        if (title == null) {
            textView.visibility = View.GONE
        } else {
            textView.visibility = View.VISIBLE
            textView.text = title
        }
    }
}
