/*
 * Runs the checkout step when invoked as a no-argument function: it calls the activity's readiness
 * check, stops at a high-volume notice when the city is high volume and the menu cannot schedule,
 * and otherwise starts either the Android Pay flow or the direct checkout. Each listed exception
 * type thrown anywhere along that path goes to its matching handler on the same activity, and any
 * other exception is rethrown. The activity supplies every check and receives every outcome.
 */
package com.rennolix.activity

import com.rennolix.model.Menu
import com.rennolix.model.SessionInfo
import com.rennolix.model.exception.AgeVerificationException
import com.rennolix.model.exception.EmptyCartException
import com.rennolix.model.exception.InvalidMobileNumberException
import com.rennolix.model.exception.KillSwitchException
import com.rennolix.model.exception.NoDeliveryAddressException
import com.rennolix.model.exception.NoPaymentSourceException
import com.rennolix.model.exception.NoScheduledDeliverySlotException
import com.rennolix.model.exception.NoShippingOptionException
import com.rennolix.model.exception.OutsideDeliveryZoneException
import com.rennolix.model.exception.RetailerClosedException
import com.rennolix.model.exception.TotalTooLowException
import com.rennolix.util.MobileNumberNotVerifiedException

/**
 * Implementing () -> Unit lets an instance be passed wherever a plain callback is expected;
 * androidPaySelected is fixed at construction, so the payment path is chosen when the handler is
 * built, not when it runs.
 */
internal class CheckoutAgreeHandler(private val activity: CheckoutActivity, private val androidPaySelected: Boolean) : () -> Unit {

    override fun invoke() {
        try {
            // Runs first, so a failed readiness check reaches the catch below before any city or
            // payment logic runs.
            activity.checkIfReadyToCheckout()
            // The !! turns a missing selected city into a NullPointerException, which is not in
            // the handled list and is rethrown.
            val city = SessionInfo.getInstance().selectedCity!!
            if (city.isHighVolume) {
                val availability = Menu.getInstance().availability
                // A null availability is treated the same as scheduling being off. For a
                // high-volume city, null availability leads to handleHighVolume and a return,
                // while scheduling true falls through to payment.
                if (availability == null || !availability.scheduling) {
                    activity.handleHighVolume(SessionInfo.getInstance().selectedCity!!.highVolumeMessage)
                    return
                }
            }

            // Reached only when the city is not high volume or scheduling is available.
            if (androidPaySelected) {
                activity.beginAndroidPayFlow()
            } else {
                activity.actuallyCheckout()
            }
        } catch (ex: Exception) {
            // An exception type not listed here is rethrown to the caller.
            when (ex) {
                is NoDeliveryAddressException -> activity.handleNoDeliveryAddress(ex)
                is EmptyCartException -> activity.handleEmptyCart(ex)
                is RetailerClosedException -> activity.handleRetailerClosed(ex)
                is NoScheduledDeliverySlotException -> activity.handleNoScheduledDeliverySlot(ex)
                is OutsideDeliveryZoneException -> activity.handleOutsideDeliveryZone(ex)
                is NoPaymentSourceException -> activity.handleNoPaymentSource(ex)
                is KillSwitchException -> activity.handleKillSwitch(ex)
                is InvalidMobileNumberException -> activity.handleInvalidMobileNumberException(ex)
                is MobileNumberNotVerifiedException -> activity.handleMobileNumberNotVerified(ex)
                is TotalTooLowException -> activity.handleTotalTooLow(ex)
                is NoShippingOptionException -> activity.handleNoShippingOption(ex)
                is AgeVerificationException -> activity.handleAgeVerificationRequired(ex)
                else -> throw ex
            }
        }

    }
}
