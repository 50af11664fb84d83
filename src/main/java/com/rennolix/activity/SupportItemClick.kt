/*
 * Opens the support screen when its drawer item is clicked, ignoring the click arguments and
 * always returning false.
 */
package com.rennolix.activity

import android.view.View
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem

class SupportItemClick(private val activity: BaseActivity): (View?, Int, IDrawerItem<*,*>) -> Boolean {
    override fun invoke(view: View?, position: Int, drawerItem: IDrawerItem<*, *>): Boolean {
        activity.startActivity(SupportActivity.newIntent(activity))
        return false
    }
}
