/*
 * Forwards a drawer-closed event and its view to the activity's handler.
 */
package com.rennolix.activity

import android.view.View

class DrawerClosedListener(private val activity: BaseActivity): (View) -> Unit {
    override fun invoke(view: View) {
        activity.onDrawerClosed(view)
    }
}
