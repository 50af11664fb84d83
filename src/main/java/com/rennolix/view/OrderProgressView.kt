/*
 * Shows an order's progress as a sequence of step views, plus driver details and an arrival time.
 * isShipping chooses which steps appear and which status texts they carry, and
 * getAllStepViewsInOrder defines that sequence for both the visibility setter and
 * setCurrentStatus. setCurrentStatus maps a numeric status to a step, fills the steps before it,
 * half-fills it and empties those after it, or, when animated, fills them one after another on
 * delayed posts. setEta, setDriver and setDriverAvatar each fill their own area from an Order and
 * touch no step state.
 */
package com.rennolix.view

import android.content.Context
import android.os.Handler
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.rennolix.R
import com.rennolix.model.Order
import com.rennolix.util.toReadableString
import com.squareup.picasso.Picasso

class OrderProgressView(context: Context, attrs: AttributeSet) : RelativeLayout(context, attrs) {

    val driverAvatarView: ImageView

    val driverNameView: TextView

    val driverRatingView: TextView

    val etaDisplayView: TextView

    val etaLabelView: TextView

    /**
     * Changing the name rebuilds the step texts, because the picked-up text embeds it in upper
     * case.
     */
    var driverName: String? = null
    set(value) {
        field = value
        resetStatusTexts()
    }

    var isShipping = false
    set(value) {
        // The field is stored first because getAllStepViewsInOrder and resetStatusTexts both read
        // isShipping.
        field = value
        val stepsInOrder = getAllStepViewsInOrder()
        // All five steps are visited so those outside the current sequence become GONE: confirmed
        // and en route when shipping, delivered otherwise.
        for (stepView in arrayListOf(stepViewReceived, stepViewConfirmed, stepViewPickedUp, stepViewEnRoute, stepViewDelivered)) {
            stepView.visibility = if (stepsInOrder.contains(stepView)) View.VISIBLE else View.GONE
        }
        resetStatusTexts()
    }

    val stepViewReceived: OrderProgressStepView

    val stepViewConfirmed: OrderProgressStepView

    val stepViewPickedUp: OrderProgressStepView

    val stepViewEnRoute: OrderProgressStepView

    val stepViewDelivered: OrderProgressStepView

    /**
     * The initial values of driverName and isShipping do not run their setters, so the texts are
     * set here once the step views are found, using the non-shipping texts and the default courier
     * name.
     */
    init {
        View.inflate(context, R.layout.order_progress, this)
        driverAvatarView = this.findViewById(R.id.driver_avatar_view)
        driverNameView = this.findViewById(R.id.driver_name)
        driverRatingView = this.findViewById(R.id.textViewRating)
        etaDisplayView = this.findViewById(R.id.eta_display)
        etaLabelView = this.findViewById(R.id.eta_label)

        stepViewReceived = this.findViewById(R.id.stepViewReceived)
        stepViewConfirmed = this.findViewById(R.id.stepViewConfirmed)
        stepViewPickedUp = this.findViewById(R.id.stepViewPickedUp)
        stepViewEnRoute = this.findViewById(R.id.stepViewEnRoute)
        stepViewDelivered = this.findViewById(R.id.stepViewDelivered)

        resetStatusTexts()
    }

    /**
     * Shipping gives three steps, otherwise four; stepViewDelivered is only in the shipping
     * sequence.
     */
    fun getAllStepViewsInOrder(): List<OrderProgressStepView> {
        if (isShipping) {
            return arrayListOf(stepViewReceived, stepViewPickedUp, stepViewDelivered)
        }
        return arrayListOf(stepViewReceived, stepViewConfirmed, stepViewPickedUp, stepViewEnRoute)
    }

    fun resetStatusTexts() {
        if (isShipping) {
            stepViewReceived.textViewStatus.text = context.getString(R.string.order_status_received_shipping)
            stepViewPickedUp.textViewStatus.text = context.getString(R.string.order_status_picked_up_shipping)
            stepViewDelivered.textViewStatus.text = context.getString(R.string.order_status_delivered_shipping)
        } else {
            stepViewReceived.textViewStatus.text = context.getString(R.string.order_status_received)
            stepViewConfirmed.textViewStatus.text = context.getString(R.string.order_status_confirmed)
            // A null driverName falls back to the default courier-name string.
            stepViewPickedUp.textViewStatus.text = String.format(context.getString(R.string.order_status_picked_up_format), driverName?.toUpperCase() ?: context.getString(R.string.order_status_courier_name_default))
            stepViewEnRoute.textViewStatus.text = context.getString(R.string.order_status_en_route)
        }
    }

    /**
     * The ETA text goes by priority: failure info gives a dashed placeholder, then the order's
     * display text, then the formatted current ETA, then the scheduled label, else the calculating
     * label. The label is chosen separately, so it is set even when failure info is present.
     */
    fun setEta(order: Order) {
        val specialOrderFailureInfo = order.failureInfo
        if (specialOrderFailureInfo != null) {
            etaDisplayView.text = "--:--"
        } else {
            val etaDisplayText = order.etaDisplayText
            val currentEta = order.currentETA
            if (!etaDisplayText.isNullOrEmpty()) {
                etaDisplayView.text = order.etaDisplayText
            } else if (currentEta != null) {
                etaDisplayView.text = currentEta.toReadableString()
            } else if (order.timeScheduled != null) {
                etaDisplayView.text = resources.getString(R.string.label_scheduled)
            } else {
                etaDisplayView.text = resources.getString(R.string.label_calculating)
            }
        }

        val etaStatusText = order.etaStatusText
        if (!etaStatusText.isNullOrEmpty()) {
            etaLabelView.text = order.etaStatusText
        } else {
            etaLabelView.text = resources.getString(R.string.estimated_arrival_time)
        }
    }

    fun setDriver(order: Order) {
        val v = this.findViewById<View>(R.id.driver_info_view)
        // The driver block is hidden only when there is no name and the rating is absent or
        // exactly 0.0; an empty name with a rating of 4.5 keeps it visible.
        if (order.driverFirstName.isNullOrEmpty() && (order.driverRating == null || order.driverRating == 0.0))
            v.visibility = View.GONE
        else
            v.visibility = View.VISIBLE

        if (order.driverFirstName != null) {
            val driverFirstName = order.driverFirstName as String
            driverNameView.text = driverFirstName
        }

        if (order.driverRating != null) {
            // One decimal in the default locale, so 4.67 shows as 4.7.
            val driverRating = String.format("%.1f", order.driverRating)
            driverRatingView.text = driverRating
            this.findViewById<ImageView>(R.id.imageViewStar).visibility = View.VISIBLE
        } else {
            this.findViewById<ImageView>(R.id.imageViewStar).visibility = View.GONE
        }
    }

    fun setDriverAvatar(avatar: String?) {
        if (!avatar.isNullOrEmpty()) {
            // Picasso loads asynchronously and shows the default courier photo until the image
            // arrives; null or empty input sets that photo directly.
            val picasso = Picasso.with(context)
            picasso.load(avatar)
                .placeholder(R.drawable.ic_courier_default_photo)
                .into(driverAvatarView)
        }
        else {
            driverAvatarView.setImageResource(R.drawable.ic_courier_default_photo)
        }
    }

    /**
     * When animated is false, previousStatus has no effect and every step in the sequence is
     * redrawn at once.
     */
    fun setCurrentStatus(currentStatus: Int, previousStatus: Int = 0, animated: Boolean = false) {
        val newCurrentStep: OrderProgressStepView? = stepViewForStatus(currentStatus)
        val prevCurrentStep: OrderProgressStepView? = stepViewForStatus(previousStatus)
        var prevCurrentStepFound = false
        var currentStepFound = false

        var allStepViewsInOrder = getAllStepViewsInOrder()

        for (stepView in allStepViewsInOrder) {
            val isCurrent = stepView == newCurrentStep
            stepView.highlighted = isCurrent

            // Without animation the current step gets 0.5, earlier steps 1.0 and later ones 0.0.
            // Animated with an unchanged status, the same fill applies except the current step
            // keeps its progress. Animated with a changed status, this pass only sets highlighting
            // and leaves the fill to the delayed posts.
            if (!animated || (currentStatus == previousStatus || !prevCurrentStepFound)) {
                if (isCurrent) {
                    if (!animated) {
                        // Without animation the current step is shown at half progress
                        stepView.setProgress(0.5f, false)
                    }
                }
                else if (!animated || (currentStatus == previousStatus)) {
                    stepView.setProgress(if (currentStepFound) 0.0f else 1.0f, false)
                }
            }
            currentStepFound = currentStepFound || isCurrent
            prevCurrentStepFound = prevCurrentStepFound || stepView == prevCurrentStep
        }

        if (animated) {
            // Animate step by step from the previous status to the new one
            prevCurrentStepFound = false
            currentStepFound = false
            var delay: Long = 0

            allStepViewsInOrder = getAllStepViewsInOrder()

            for (stepView in allStepViewsInOrder) {
                val isPrev = stepView == prevCurrentStep
                val isCurrent = stepView == newCurrentStep
                // Only steps from the previous one through the new one are animated, each starting
                // one progressAnimationDuration after the last. Not shipping, previous 0 and
                // current 2: received fills at 0, confirmed at one duration, picked up at two, en
                // route half-fills at three. If the new step comes first, or the previous status
                // has no step in the sequence, nothing is posted.
                if ((isPrev || prevCurrentStepFound) && !currentStepFound) {
                    if (!isCurrent) {
                        Handler().postDelayed({
                            stepView.setProgress(1.0f, true)
                        }, delay)
                    }
                    else {
                        Handler().postDelayed({
                            stepView.setProgress(0.5f, true)
                        }, delay)
                    }

                    delay += com.rennolix.view.OrderProgressStepView.progressAnimationDuration
                }
                prevCurrentStepFound = prevCurrentStepFound || isPrev
                currentStepFound = currentStepFound || isCurrent
            }
        }
    }

    private fun stepViewForStatus(status: Int) : OrderProgressStepView? {
        when(status) {
            // Unlisted codes such as 4 return null, so no step is highlighted and, without
            // animation, every shown step is filled; the same happens for a mapped step hidden by
            // the mode, such as 1 while shipping.
            0 -> return stepViewReceived
            1 -> return stepViewConfirmed
            2 -> return stepViewEnRoute
            3 -> return stepViewDelivered
            7 -> return stepViewPickedUp
        }
        // For statuses not applicable to this view, return null
        return null
    }
}
