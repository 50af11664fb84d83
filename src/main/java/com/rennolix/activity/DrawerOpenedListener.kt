/*
 * Forwards a drawer-opened event and its view to the activity's handler.
 */
package com.rennolix.activity

import android.view.View

class DrawerOpenedListener(private val activity: BaseActivity): (View) -> Unit {
    override fun invoke(view: View) {
        activity.onDrawerOpened(view)
    }
}
