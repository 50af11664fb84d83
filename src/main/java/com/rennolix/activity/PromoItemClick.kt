/*
 * Opens the promo screen when its drawer item is clicked. The view, position and item are ignored,
 * and false is returned.
 */
package com.rennolix.activity

import android.view.View
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem

class PromoItemClick(private val activity: BaseActivity): (View?, Int, IDrawerItem<*,*>) -> Boolean {
    override fun invoke(view: View?, position: Int, drawerItem: IDrawerItem<*, *>): Boolean {
        activity.startActivity(PromoActivity.newIntent(activity))
        return false
    }
}
