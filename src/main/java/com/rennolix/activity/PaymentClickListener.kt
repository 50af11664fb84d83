/*
 * Opens the payment list screen when the drawer item is tapped. It returns false so the drawer's
 * own default click handling still runs.
 */
package com.rennolix.activity

import android.view.View

import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem

class PaymentClickListener(private val baseActivity: BaseActivity) : (View?, Int, IDrawerItem<*, *>) -> Boolean {
    override fun invoke(view: View?, i: Int, drawerItem: IDrawerItem<*, *>): Boolean {
        baseActivity.startActivity(PaymentListActivity.newIntent(baseActivity))
        return false
    }

}
