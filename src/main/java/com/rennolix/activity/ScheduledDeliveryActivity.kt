/*
 * Hosts a tabbed pager of scheduled delivery days built from the shared menu's availability dates.
 * Callers build the launch intent through one of two newIntent overloads. The second overload adds
 * two boolean extras, which onCreate reads back into the matching fields before creating the pager
 * adapter. onStart and onStop switch the status bar style while the screen is visible.
 */
package com.rennolix.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.rennolix.R
import com.rennolix.fragment.ScheduledDeliveryDayFragmentPagerAdapter
import com.rennolix.model.Menu
import kotlinx.android.synthetic.main.activity_scheduled_delivery.*

class ScheduledDeliveryActivity : BaseActivity() {
    // Read from the launch intent in onCreate and passed to the pager adapter; stays false when
    // the intent carries no extra.
    var dismissOnSelection: Boolean = false
    var offerGiftRecipientScheduling: Boolean = false;

    companion object {
        private val KEY_DISMISS_ON_SELECTION = "dismissOnSelection"
        private val KEY_OFFER_GIFT_RECIPIENT_SCHEDULING = "offerGiftRecipientScheduling"

        const val tag: String = "ScheduledDeliveryActivity"
        fun newIntent(context: Context): Intent {
            return Intent(context, ScheduledDeliveryActivity::class.java)
        }

        /**
         * Writes both extras even when the defaults apply, so onCreate always finds explicit
         * values for intents built here.
         */
        fun newIntent(context: Context,
                      dismissOnSelection: Boolean,
                      offerGiftRecipientScheduling: Boolean = false): Intent {

            val intent = newIntent(context)
            intent.putExtra(KEY_DISMISS_ON_SELECTION, dismissOnSelection)
            intent.putExtra(KEY_OFFER_GIFT_RECIPIENT_SCHEDULING, offerGiftRecipientScheduling)
            return intent
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_scheduled_delivery)

        setSupportActionBar(findViewById(R.id.toolbar))
        showUpAffordanceIfAvailable()

        // The current field value is the fallback, so an intent from the one-argument newIntent
        // leaves both flags false.
        dismissOnSelection = intent.getBooleanExtra(KEY_DISMISS_ON_SELECTION, dismissOnSelection)
        offerGiftRecipientScheduling = intent.getBooleanExtra(
                KEY_OFFER_GIFT_RECIPIENT_SCHEDULING,
                offerGiftRecipientScheduling)

        // Missing availability gives the adapter an empty date list instead of null, so the pager
        // can still be built with no tabs.
        viewPager.adapter = ScheduledDeliveryDayFragmentPagerAdapter(
                supportFragmentManager,
                Menu.getInstance().availability?.dates ?: ArrayList(),
                this,
                dismissOnSelection,
                offerGiftRecipientScheduling)
        // Must follow the adapter assignment, since the tabs are created from the adapter's pages.
        tabLayout.setupWithViewPager(viewPager)
    }

    override fun onStart() {
        super.onStart()
        setLightStatusBar(false)
    }

    // Restores the setting that onStart turned off, so it changes only while this screen is
    // visible.
    override fun onStop() {
        super.onStop()
        setLightStatusBar(true)
    }
}
