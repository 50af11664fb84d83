/*
 * Opens the platform share flow for a referral link through BranchHelper each time the screen
 * resumes. Listener callbacks log each stage of that flow. A screen view is tracked when the
 * dialog opens. A share event is tracked only when a share reports a channel and no error.
 */
package com.rennolix.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import com.rennolix.R
import com.rennolix.manager.AnalyticsTracker
import com.rennolix.manager.BranchHelper
import com.rennolix.model.SessionInfo
import io.branch.referral.Branch
import io.branch.referral.BranchError

class ShareActivity : BaseActivity() {
    companion object {
        const val tag: String = "ShareActivity"
        fun newIntent(context: Context): Intent {
            return Intent(context, ShareActivity::class.java)
        }
    }

    /**
     * Overrides the base screen name, and the same text is passed to trackScreenView when the
     * share dialog launches.
     */
    override var screenName: String = "Invite Friends"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_share)
        showUpAffordanceIfAvailable()

        // A missing city, copy info or share copy makes the whole chain null, and toString then
        // logs the text "null" without throwing.
        Log.d(tag, SessionInfo.getInstance().selectedCity?.copyInfo?.shareCopy.toString())
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so the share sheet reappears each time the user comes back to this
        // screen.
        BranchHelper.showShareSheet(this, object: Branch.BranchLinkShareListener {

            override fun onShareLinkDialogLaunched() {
                Log.d(tag, "onShareLinkDialogLaunched")
                AnalyticsTracker.getInstance().trackScreenView(this@ShareActivity, "Invite Friends")
            }

            override fun onLinkShareResponse(sharedLink: String?, sharedChannel: String?, error: BranchError?) {
                Log.d(tag, "onLinkShareResponse")
                // The let runs only when error is null, because the elvis right side is evaluated
                // only then. A null channel skips tracking as well.
                error ?: sharedChannel?.let { channel -> AnalyticsTracker.getInstance().trackShare(this@ShareActivity, channel) }
            }

            override fun onShareLinkDialogDismissed() {
                Log.d(tag, "onShareLinkDialogDismissed")
            }

            override fun onChannelSelected(channelName: String?) {
                Log.d(tag, "onChannelSelected")
            }
        })
    }
}
