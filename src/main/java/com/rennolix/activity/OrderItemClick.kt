/*
 * Chooses which screen the drawer's order item opens, based on the active order in the activity's
 * realm.
 */
package com.rennolix.activity

import android.view.View
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem
import com.rennolix.model.Order

class OrderItemClick(private val activity: BaseActivity): (View?, Int, IDrawerItem<*,*>) -> Boolean {
    override fun invoke(view: View?, position: Int, drawerItem: IDrawerItem<*, *>): Boolean {
        val ao = Order.getActiveOrder(activity.realm)
        // A delivered active order opens rating and tipping with its id. No active order, or any
        // other status, opens order history instead.
        if (ao != null && ao.currentStatus == Order.ORDER_STATUS_DELIVERED) {
            activity.startActivity(RateAndTipActivity.newIntent(activity, ao.id!!))
        } else {
            activity.startActivity(OrderHistoryActivity.newIntent(activity))
        }
        return false
    }
}
