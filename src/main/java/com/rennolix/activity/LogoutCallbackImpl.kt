/*
 * Runs when the background logout finishes: it hides the loading view, then ends the session,
 * whether or not an exception is passed in.
 */
package com.rennolix.activity

import com.parse.LogOutCallback
import com.parse.ParseException
import com.rennolix.manager.UserSessionManager

class LogoutCallbackImpl(private val activity: BaseActivity): LogOutCallback {

    override fun done(e: ParseException?) {
        activity.dismissFullScreenLoadingView(true)
        UserSessionManager.onLogout(activity, activity.realm)
    }
}
