/*
 * Supplies a pager with one ScheduledDeliveryDayFragment per date, with each tab titled by that
 * date's tabName. The selection flags are passed on to every page.
 */
package com.rennolix.fragment

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.rennolix.model.Date

class ScheduledDeliveryDayFragmentPagerAdapter(
    fragmentManager: FragmentManager,
    val dates: List<Date>,
    val context: Context,
    var dismissOnSelection: Boolean = false,
    var offerGiftRecipientScheduling: Boolean = false,
) : FragmentPagerAdapter(fragmentManager) {
    override fun getItem(position: Int): Fragment =
        ScheduledDeliveryDayFragment.newInstance(
            date = dates[position],
            dismissOnSelection = dismissOnSelection,
            offerGiftRecipientScheduling = position == 0 && offerGiftRecipientScheduling,
        )

    override fun getCount(): Int {
        return dates.size
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return dates[position].tabName
    }
}
