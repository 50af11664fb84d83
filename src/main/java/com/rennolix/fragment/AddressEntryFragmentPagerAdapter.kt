/*
 * Supplies the pages of an address entry screen: the user's own address first and, if showGiftTab
 * is set, a gift page second. Each page's AddressContainer is built once, filled from a stored
 * Address or the special case's icon type, then cached by position.
 */
package com.rennolix.fragment

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.rennolix.R
import com.rennolix.fragment.AddressEntryFragment.AddressContainer
import com.rennolix.model.Address
import io.realm.Realm

class AddressEntryFragmentPagerAdapter(fragmentManager:FragmentManager,
                                       val showGiftTab: Boolean,
                                       val addressID: String?,
                                       val specialCase: String?,
                                       val context:Context, val isACopy:Boolean = false) : FragmentPagerAdapter(fragmentManager) {
    /**
     * Keeps one container per page position so a later getItem for that position reuses the same
     * data instead of rebuilding it.
     */
    val addressMap = HashMap<Int, AddressContainer>()

    override fun getItem(position: Int): Fragment {
        var addrContainer = addressMap.get(position)
        if(addrContainer == null){
            addrContainer = AddressContainer()
            //Check to see if we are an address that needs to be set
            if(addressID == null || addressID.isEmpty()){
                if(specialCase == Address.SPECIAL_CASE_HOME){
                    addrContainer.iconType = Address.ICON_TYPE_RESIDENCE
                }
                else if(specialCase == Address.SPECIAL_CASE_WORK){
                    addrContainer.iconType = Address.ICON_TYPE_BUSINESS
                }
            }
            else{
                // Opens a Realm only for this lookup and closes it below; if no Address matches
                // the ID, the container keeps its defaults.
                val rlm = Realm.getDefaultInstance()
                val addr = Address.getAddressWithID(addressID, rlm)

                if(addr != null){
                    addrContainer.updateWithAddress(addr)
                }

                rlm.close()
            }
            addressMap.put(position, addrContainer)
        }
        // Position 0 receives the address ID and special case; any other position gets a gift
        // container with neither.
        return if(position == 0){
            addrContainer.isGift = false
            AddressEntryFragment.newInstance(addrContainer, addressID, specialCase, false, isACopy)
        }
        else {
            addrContainer.isGift = true

            AddressEntryFragment.newInstance(addrContainer, null, null, true)
        }
    }

    override fun getCount(): Int {
        return if(showGiftTab) 2 else 1
    }

    override fun getPageTitle(position: Int): CharSequence {
        return if(position == 1){
            context.getString(R.string.address_entry_tab_gift)

        } else {
            // The first page is titled with specialCase itself, or with the 'me' string when
            // specialCase is null or empty.
            var title = specialCase
            if(title.isNullOrEmpty()){
                title = context.getString(R.string.address_entry_tab_me)
            }

            title!!
        }
    }
}
