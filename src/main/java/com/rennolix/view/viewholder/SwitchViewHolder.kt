/*
 * Binds a list row holding a label and a switch, and passes every checked-state change, whether
 * from the user or from code, to onChange along with this holder.
 */
package com.rennolix.view.viewholder

import android.view.View
import android.widget.Switch
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.rennolix.R

class SwitchViewHolder(view: View): RecyclerView.ViewHolder(view) {
    companion object {
        val tag = "SwitchViewHolder"
        val layoutResourceID = R.layout.item_switch
    }

    val textView: TextView = view.findViewById(R.id.textView)
    val switchController: Switch = view.findViewById(R.id.switchControl)

    /**
     * While this is null, switch changes are dropped.
     */
    var onChange: ((SwitchViewHolder, Boolean) -> Unit)? = null

    init {
        switchController.setOnCheckedChangeListener { _, isChecked ->
            onChange?.invoke(this, isChecked)
        }
    }
}
