/*
 * Starts logout from the drawer by showing a full-screen loading view and logging out in the
 * background. LogoutCallbackImpl hides that view when logout is done.
 */
package com.rennolix.activity

import android.view.View
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem
import com.parse.ParseUser

class LogoutItemClick(private val activity: BaseActivity): (View?, Int, IDrawerItem<*,*>) -> Boolean {
    override fun invoke(view: View?, position: Int, drawerItem: IDrawerItem<*, *>): Boolean {
        activity.showFullScreenLoadingView(true)
        ParseUser.logOutInBackground(LogoutCallbackImpl(activity))
        return false
    }
}
