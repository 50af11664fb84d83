/*
 * Passes the clicked view to the activity's share handler and returns its result. A null view
 * skips sharing and returns false.
 */
package com.rennolix.activity

import android.view.View
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem

class ShareItemClick(private val activity: BaseActivity): (View?, Int, com.mikepenz.materialdrawer.model.interfaces.IDrawerItem<*,*>) -> Boolean {
    override fun invoke(view: View?, position: Int, drawerItem: IDrawerItem<*,*>): Boolean = view?.let { activity.shareClick(it) } ?: false
}
