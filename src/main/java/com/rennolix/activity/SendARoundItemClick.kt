/*
 * Drawer click handler that hands off to the activity's send-a-round handler and returns its
 * result unchanged.
 */
package com.rennolix.activity

import android.view.View
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem

class SendARoundItemClick(private val activity: BaseActivity): (View?, Int, IDrawerItem<*,*>) -> Boolean {
    override fun invoke(view: View?, position: Int, drawerItem: IDrawerItem<*, *>): Boolean = activity.onSendARoundItemClick()
}
