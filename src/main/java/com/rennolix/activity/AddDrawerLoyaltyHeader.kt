/*
 * Builds the drawer's loyalty header on each call, fills it from the given user and the shared
 * loyalty Info, and returns it.
 */
package com.rennolix.activity

import com.parse.ParseUser
import com.rennolix.model.loyalty.Info
import com.rennolix.view.LoyaltyHeaderView

class AddDrawerLoyaltyHeader(private val activity: BaseActivity,
                             private val currentUser: ParseUser): () -> LoyaltyHeaderView {
    override fun invoke(): LoyaltyHeaderView {
        val loyaltyHeaderView = LoyaltyHeaderView(activity, null)
        // Each call replaces the header the activity holds with this new view.
        activity.loyaltyHeader = loyaltyHeaderView
        loyaltyHeaderView.updateWithUserAndLoyaltyInfo(currentUser, Info.getInstance())
        // The gear button does nothing here
        loyaltyHeaderView.setGearOnClickListener {
        }
        return loyaltyHeaderView
    }
}
