/*
 * Shows the courier's avatar and name for one order, lets the user pick a star rating and a tip,
 * and sends both to the server. onCreate reads the order ID from the intent and loads the order
 * from Realm. When the order is found, it wires the tip view's callbacks so that each choice sets
 * tipAmount and refreshes the labels through updateViewsForTipAmount. Star taps set rating and
 * redraw the stars. submitClick stores rating and tip on the order, posts them, clears needsRating
 * only when the server accepts, and finishes the screen in every outcome.
 */
package com.rennolix.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import com.rennolix.R
import com.rennolix.manager.AnalyticsTracker
import com.rennolix.model.Order
import com.rennolix.service.RennolixCloud
import com.rennolix.util.toPriceString
import com.squareup.picasso.Picasso
import kotlinx.android.synthetic.main.activity_rate_and_tip.*

class RateAndTipActivity : BaseActivity() {

    override var screenName: String = "Rate & Tip"

    // Assigned in onCreate before any other method reads it.
    lateinit var orderID: String
    var tipAmount: Double = 0.0
    // Starts at 1, so a submit with no star tapped sends a rating of 1.
    var rating: Int = 1

    // Built anew on each read; list position is the star number that fillStarsForRating compares
    // against.
    val allStarButtonsInOrder: List<ImageButton>
        get() = arrayListOf(
                findViewById(R.id.buttonStar1),
                findViewById(R.id.buttonStar2),
                findViewById(R.id.buttonStar3),
                findViewById(R.id.buttonStar4),
                findViewById(R.id.buttonStar5)
        )

    // region Lifecycle

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_rate_and_tip)

        // If the extra is missing, toString() turns the null into the text "null", so orderID is
        // never null here.
        orderID = intent.getStringExtra(EXTRA_ORDER_ID).toString()
        val order = Order.getOrderWithID(orderID, realm)
        if (order != null) {
            val avatarURL = order.driverAvatarURL
            if (avatarURL.isNullOrEmpty()) {
                imageViewAvatar.setImageResource(R.drawable.ic_person_black_24dp)
            } else {
                val picasso = Picasso.with(this)
                picasso.load(avatarURL).placeholder(R.drawable.ic_person_black_24dp).into(imageViewAvatar)
            }

            if (!order.driverFirstName.isNullOrEmpty()) {
                var text = getString(R.string.rate_and_tip_avatar_subtitle_format)
                text = String.format(text, order.driverFirstName)
                textViewCourierName.text = text.toUpperCase()
            } else {
                var text = getString(R.string.rate_and_tip_avatar_subtitle_format)
                text = String.format(text, getString(R.string.order_status_courier_name_default))
                textViewCourierName.text = text.toUpperCase()
            }

            // A null total counts as 0.0, so any percentage tip becomes 0.0.
            val orderTotal = order.total ?: 0.0
            // The tip is the total times percent as passed in; for a total of 40.0, a percent of
            // 0.15 gives 6.0.
            tipAmountView.onPercentageSelected = { view, percent ->
                tipAmount = orderTotal * percent
                updateViewsForTipAmount()
            }
            tipAmountView.onCustomAmountSelected = { view, amount ->
                tipAmount = amount
                updateViewsForTipAmount()
            }

        }

        // The callbacks are wired only when the order was found, so the explicit refresh below
        // keeps the labels showing tipAmount even if no callback runs.
        tipAmountView.amountClick(tipAmountView.button15)
        updateViewsForTipAmount()
    }

    // Re-reads the order on each call; the breakdown is filled only when the order exists, while
    // the tip label always is.
    private fun updateViewsForTipAmount() {
        val order = Order.getOrderWithID(orderID, realm)
        if (order != null) {
            val total = order.total
            textViewBreakdown.text = String.format(getString(R.string.rate_and_tip_breakdown_format), total.toPriceString(), tipAmount.toPriceString())
        }
        textViewTipAmount.text = tipAmount.toPriceString()
    }

    // Empty on purpose: the back key does nothing, so submitting is the only way to leave.
    override fun onBackPressed() {
        // Prevent going back
    }

    // endregion Lifecycle

    // region Actions

    fun submitClick(v: View) {
        trackActionTapped("submit")

        val order = Order.getOrderWithID(orderID, realm)
        // With no stored order nothing is written locally, but the request below is still sent.
        order?.apply {
            // The tip and rating are written locally before the server request. needsRating is
            // cleared only once the server accepts the rating.
            realm.executeTransaction {
                this.rating = this@RateAndTipActivity.rating
                this.tip = this@RateAndTipActivity.tipAmount
            }
        }

        showFullScreenLoadingView(true)
        // Logged before the server replies, so the event is recorded whatever the outcome.
        AnalyticsTracker.getInstance().trackEvent(this, "postOrderFeedback", hashMapOf(Pair("rating", rating), Pair("tipAmount", tipAmount), Pair("orderID", orderID)))
        // Only a rating that the server accepts clears needsRating; after a failure the order stays
        // flagged, so the rating screen comes back. The screen finishes either way.
        RennolixCloud.rateAndTip(orderID, tipAmount, rating) { e: Exception?, success: Boolean, message: String? ->
            runOnUiThread {
                // Needs both no exception and success true; a reply with success false also leaves
                // needsRating set.
                if (e == null && success) {
                    Order.getOrderWithID(orderID, realm)?.let { savedOrder ->
                        realm.executeTransaction { savedOrder.needsRating = false }
                    }
                }
                finish()
            }
        }
    }

    fun starClick(v: View) {
        if (v is ImageButton) {
            // The rating and the drawn stars stay in step because both come from the same tapped
            // button.
            rating = ratingForStarButton(v)
            fillStarsForRating(rating)

            trackActionTapped("$rating star")
        }
    }

    private fun fillStarsForRating(rating: Int) {
        var index = 1
        for (button in allStarButtonsInOrder) {
            // For rating 3, buttons 1 to 3 get the filled star and 4 and 5 the outline.
            button.setImageResource(if (index > rating) R.drawable.ic_star_border_black_24dp else R.drawable.ic_star_blue_24dp)
            index++
        }
    }

    private fun ratingForStarButton(starButton: ImageButton): Int {
        // Any button other than stars 1, 2, 4 and 5 maps to 3, which covers buttonStar3.
        return when (starButton) {
            buttonStar1 -> 1
            buttonStar2 -> 2
            buttonStar4 -> 4
            buttonStar5 -> 5
            else -> 3
        }
    }

    // endregion Actions

    companion object {

        const val tag: String = "RateAndTipActivity"

        const val EXTRA_ORDER_ID = "orderID"

        /**
         * Builds the intent whose EXTRA_ORDER_ID onCreate reads back.
         */
        fun newIntent(context: Context, orderID: String): Intent {
            val intent = Intent(context, RateAndTipActivity::class.java)
            intent.putExtra(EXTRA_ORDER_ID, orderID)
            return intent
        }

    }

}
