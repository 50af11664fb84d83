/*
 * Derives every value the order status widget displays from the repository's order and
 * tracking-state streams, using LiveData map and switchMap chains, so each value is recomputed
 * whenever its source emits. Most values branch on the order's status code and on whether failure
 * information is present, and a failure overrides the normal header, ETA and badge. Badge values
 * share a private item-count stream. Clicks are turned into ClickType events on a subject that is
 * completed when the view model is cleared.
 */
package com.rennolix.statuswidget

import androidx.lifecycle.LiveData
import androidx.lifecycle.Transformations
import autodispose2.recipes.AutoDisposeViewModel
import com.rennolix.model.Order
import com.rennolix.model.order.TrackingState
import com.uber.autodispose.ScopeProvider
import io.reactivex.subjects.PublishSubject
import java.util.Calendar

// Order status codes: 0/1 = preparing, 2 = en route, 3 = delivered, -1 = rejected (substitution)
class StatusWidgetViewModel(private val repository: StatusWidgetRepository): AutoDisposeViewModel() {
    // Enums
    enum class ClickType { CLICK_DEFAULT, CLICK_COMPLETED, CLICK_FAILED }
    enum class BadgeColor { COLOR_DEFAULT, COLOR_SUBSTITUTION }
    enum class EtaColor { COLOR_DEFAULT, COLOR_EN_ROUTE }
    enum class EtaWeight { WEIGHT_NORMAL, WEIGHT_HEAVY }

    // Live Data
    val order: LiveData<Order> = repository.order
    private val trackingStatus: LiveData<TrackingState> = repository.trackingState

    // Events
    val onClickEvent: PublishSubject<ClickType> = PublishSubject.create()

    // Main Text
    val statusWidgetVisible: LiveData<Boolean> = Transformations.map(order) { it != null }
    val currentStateText: LiveData<String?> = Transformations.map(order) { ord -> if (ord?.failureInfo == null) ord?.etaProgressHeader else ord.failureInfo?.title }
    val currentStateSubText: LiveData<String?> = Transformations.map(order) { ord -> if (ord?.failureInfo == null) ord?.etaProgressSubheader else ord.failureInfo?.failureDescription }

    // Current Step
    val numSteps: LiveData<Int> = Transformations.map(trackingStatus) { tr -> tr?.numStates ?: 2 }
    val currentStep: LiveData<Int> = Transformations.map(trackingStatus) { tr -> (tr?.currentState ?: 0) - 1 } // currentState is 1-based; shift to a 0-based index
    /**
     * Flashes when the order has failed, or when the step index has reached the last one and the
     * order is not delivered. For example, with 4 states and currentState 4, the step is 3, which
     * equals 4 - 1. The nested switchMap rebuilds the inner chain on each order emission.
     */
    val flashingCircle: LiveData<Boolean> = Transformations.switchMap(order) { ord -> Transformations.switchMap(numSteps) { totalSteps -> Transformations.map(currentStep) { currStep -> (ord?.failureInfo != null || (ord?.currentStatus != Order.ORDER_STATUS_DELIVERED && currStep == totalSteps - 1)) } } }

    // ETA Info
    val etaVisible: LiveData<Boolean> = Transformations.map(order) { ord -> ord?.currentStatus != -1 && ord?.failureInfo == null }
    val etaBgColor: LiveData<EtaColor?> = Transformations.map(order) { ord -> if (ord?.currentStatus == Order.ORDER_STATUS_EN_ROUTE) EtaColor.COLOR_EN_ROUTE else EtaColor.COLOR_DEFAULT }
    /**
     * Text color always mirrors the background enum, so both change together.
     */
    val etaTextColor: LiveData<EtaColor?> = Transformations.map(etaBgColor) { it }
    val etaStatusText: LiveData<String?> =
            Transformations.map(order) { ord ->
                when {
                    ord?.failureInfo != null -> ""
                    ord?.currentStatus == Order.ORDER_STATUS_EN_ROUTE -> {
                        if (ord.currentETA != null) {
                            val calendar = Calendar.getInstance()
                            // Converts the millisecond gap to whole minutes by integer division,
                            // which truncates. For example, 150,000 ms gives 150 s, then 2
                            // minutes, and a past ETA is clamped to 0. The value is only
                            // recomputed when the order emits, not as the clock moves.
                            var untilETA = ord.currentETA!!.time - calendar.timeInMillis
                            untilETA /= 1000
                            untilETA /= 60
                            if (untilETA < 0) {
                                untilETA = 0
                            }
                            String.format("%d minutes", untilETA)
                        } else {
                            ""
                        }
                    }
                    else -> ord?.rangeText
                }
            }

    val etaTextWeight: LiveData<EtaWeight> = Transformations.map(order) { ord -> if (ord?.currentStatus == Order.ORDER_STATUS_EN_ROUTE) EtaWeight.WEIGHT_HEAVY else EtaWeight.WEIGHT_NORMAL }

    // Image
    val circleImageUri: LiveData<String> =
            Transformations.map(order) { ord ->
                var ret = ""

                when {
                    ord?.currentStatus == Order.ORDER_STATUS_RECEIVED ||
                            ord?.currentStatus == Order.ORDER_STATUS_CONFIRMED -> {
                        // Shows the picture of the most expensive item. The bounds check covers
                        // the -1 returned for an empty item list, which leaves the URI empty.
                        val highestValIdx = getHighestValueInCartIdx(ord)
                        if (highestValIdx >= 0 && highestValIdx < ord.orderItems.count()) {
                            ret = ord.orderItems[highestValIdx]?.imageURL ?: ""
                        }
                    }
                    // A status of -1 picks the costliest sold-out item instead of the costliest
                    // item overall.
                    ord?.currentStatus == -1 -> {
                        val highestValIdx = getHighestValueSoldOutIdx(ord)
                        if (highestValIdx >= 0 && highestValIdx < ord.orderItems.count()) {
                            ret = ord.orderItems[highestValIdx]?.imageURL ?: ""
                        }
                    }
                    else -> ret = ord?.driverAvatarURL ?: ""
                }

                ret
            }

    // Item Count
    private val badgeCount: LiveData<Int> =
            Transformations.map(order) { ord ->
                when {
                    ord?.currentStatus == -1 -> {
                        // The count starts at -1, so the badge counts items beyond the one
                        // pictured. For example, 3 sold-out items give 2, shown as "+2". The else
                        // branch does the same with the total item count.
                        var count = -1
                        ord.orderItems.forEach { if (it.isSoldOut) count++ }
                        count
                    }
                    else -> (ord?.orderItems?.count() ?: 0) - 1
                }
            }

    val badgeText: LiveData<String> =
            Transformations.map(badgeCount) { count ->
                when {
                    // Counts from 1 to 8 show as "+n", 9 or more is capped at "9+", and 0 or
                    // negative counts give empty text.
                    count in 1..8 -> String.format("+%d", count)
                    count >= 9 -> "9+"
                    else -> ""
                }
            }

    val badgeVisible: LiveData<Boolean> =
            Transformations.switchMap(badgeCount) {
                // For received or confirmed orders the badge appears only when there is more than
                // one item. For status -1 it always shows, even when the text is empty.
                count -> Transformations.map(order) { ord ->
                                when {
                                    ord?.failureInfo != null -> false
                                    ord?.currentStatus == Order.ORDER_STATUS_RECEIVED ||
                                            ord?.currentStatus == Order.ORDER_STATUS_CONFIRMED -> count > 0
                                    ord?.currentStatus == -1 -> true
                                    else -> false
                                }
                }
            }

    val badgeColor: LiveData<BadgeColor> = Transformations.map(order) { ord -> if (ord?.currentStatus == -1) BadgeColor.COLOR_SUBSTITUTION else BadgeColor.COLOR_DEFAULT }

    /**
     * Public Methods
     */
    fun refresh() {
        // Passes the view model itself as the scope for the repository's refresh work.
        repository.refresh(this as ScopeProvider)
    }

    fun onStatusWidgetClicked() {
        when {
            // A hard cancel wins over any status. A missing order maps to Int.MAX_VALUE, so it
            // falls through to the default click.
            order.value?.isHardCancelled == true -> onClickEvent.onNext(ClickType.CLICK_FAILED)
            (order.value?.currentStatus ?: Int.MAX_VALUE) == 3 -> onClickEvent.onNext(ClickType.CLICK_COMPLETED)
            else -> onClickEvent.onNext(ClickType.CLICK_DEFAULT)
        }
    }

    override fun onCleared() {
        // Completing the subject ends every subscriber's event stream before the view model goes
        // away.
        onClickEvent.onComplete()
        super.onCleared()
    }

    /**
     * Helpers
     *
     */
    private fun getHighestValueInCartIdx(order: Order): Int {
        var ret = -1
        var largestSubValue = -1.0

        if (order.orderItems.count() > 0) {
            for (idx in 0 until order.orderItems.count()) {
                // The strict comparison keeps the first item among equal prices, so prices [5.0,
                // 12.0, 12.0] give index 1. A null entry counts as 0.0 and can still be selected,
                // while largestSubValue keeps its previous value.
                if ((order.orderItems[idx]?.sellPrice ?: 0.0) > largestSubValue) {
                    order.orderItems[idx]?.let { largestSubValue = it.sellPrice }
                    ret = idx
                }
            }
        }

        return ret
    }

    private fun getHighestValueSoldOutIdx(order: Order): Int {
        var ret = -1
        var largestSubValue = -1.0

        if (order.orderItems.count() > 0) {
            for (idx in 0 until order.orderItems.count()) {
                // Only items flagged as sold out qualify, so null entries never match and the
                // result is -1 when no item is sold out.
                if ((order.orderItems[idx]?.sellPrice ?: 0.0) > largestSubValue && order.orderItems[idx]?.isSoldOut == true) {
                    largestSubValue = order.orderItems[idx]?.sellPrice ?: 0.0
                    ret = idx
                }
            }
        }

        return ret
    }
}
