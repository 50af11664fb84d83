package com.rennolix.materialdrawer

import com.mikepenz.materialdrawer.holder.ColorHolder
import com.mikepenz.materialdrawer.model.AbstractBadgeableDrawerItem

/**
 * The app's primary drawer row: a badgeable item whose row can carry its own background colour.
 */
class RennolixPrimaryItem : AbstractBadgeableDrawerItem<RennolixPrimaryItem>() {
    private var background: ColorHolder? = null

    fun withBackgroundColor(color: Int) = apply { background = ColorHolder.fromColor(color) }

    fun withBackgroundRes(colorRes: Int) = apply { background = ColorHolder.fromColorRes(colorRes) }

    override fun bindView(viewHolder: ViewHolder, payloads: MutableList<Any?>) {
        super.bindView(viewHolder, payloads)
        background?.applyToBackground(viewHolder.itemView)
    }
}
