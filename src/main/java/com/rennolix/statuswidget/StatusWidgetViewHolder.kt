/*
 * Binds a status card to a StatusWidgetViewModel. Construction looks up the child views, then
 * observes each LiveData field of the model, so that visibility, texts, progress segments, ETA
 * pill styling and the badge follow the model's state. A tap on the card goes to the view model,
 * which emits a click type on onClickEvent. The holder handles that event on the main thread by
 * starting an activity or showing an alert, and the subscription lasts as long as the given scope.
 * refresh is called last, once every observer and the click subscription are in place.
 */
package com.rennolix.statuswidget

import android.graphics.Typeface
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import com.rennolix.R
import com.rennolix.activity.OrderTrackingActivity
import com.rennolix.activity.RateAndTipActivity
import com.rennolix.view.OrderEventAlertView
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.ScopeProvider
import io.reactivex.android.schedulers.AndroidSchedulers

/**
 * All wiring happens in init, so constructing an instance is the only call needed. The holder
 * keeps no state of its own beyond the looked-up child views.
 */
class StatusWidgetViewHolder (private val view: View,
                              private val viewModel: StatusWidgetViewModel,
                              owner: LifecycleOwner,
                              scope: ScopeProvider){

    private val cardView: CardView = view.findViewById(R.id.status_widget_cardview)

    private val progressBar: StatusProgressView = view.findViewById(R.id.progress_bar)

    private val currentStateTextView: TextView = view.findViewById(R.id.current_state_text)

    private val currentStateSubTextView: TextView = view.findViewById(R.id.current_state_sub_text)

    private val badgeHolder: FrameLayout = view.findViewById(R.id.badge_holder)

    private val badgeBackground: ImageView = view.findViewById(R.id.badge_background)

    private val badgeText: TextView = view.findViewById(R.id.badge_text)

    init {
        // These starting values, two segments with the first one current, show until numSteps and
        // currentStep deliver values.
        progressBar.numSegments = 2;
        progressBar.curSegment = 0;

        cardView.setOnClickListener { v -> viewModel.onStatusWidgetClicked() }

        // removeObservers(owner) drops every observer tied to this owner on this LiveData, not
        // only ones added by an earlier holder. This prevents duplicate callbacks when a new
        // holder binds the same owner and view model again. The same pattern repeats for each
        // field below.
        viewModel.statusWidgetVisible.removeObservers(owner)
        viewModel.statusWidgetVisible.observe(owner, Observer {
            if(it) {
                view.visibility = View.VISIBLE
            } else {
                // GONE removes the whole widget from layout, unlike the badge below, which only
                // turns INVISIBLE.
                view.visibility = View.GONE
            }
        })

        viewModel.currentStateText.removeObservers(owner)
        viewModel.currentStateText.observe(owner, Observer {
            // A null value becomes an empty string, so earlier text is cleared rather than left on
            // screen.
            currentStateTextView.text = it ?: ""
        })

        viewModel.currentStateSubText.removeObservers(owner)
        viewModel.currentStateSubText.observe(owner, Observer {
            currentStateSubTextView.text = it ?: ""
        })

        viewModel.numSteps.removeObservers(owner)
        viewModel.numSteps.observe(owner, Observer {
            progressBar.numSegments = it
        })

        viewModel.currentStep.removeObservers(owner)
        viewModel.currentStep.observe(owner, Observer {
            progressBar.curSegment = it
        })

        viewModel.flashingCircle.removeObservers(owner)
        viewModel.flashingCircle.observe(owner, Observer {
            progressBar.circleFlashing = it
        })

        viewModel.etaVisible.removeObservers(owner)
        viewModel.etaVisible.observe(owner, Observer {
            progressBar.setEtaVisible(it)
        })

        viewModel.etaStatusText.removeObservers(owner)
        viewModel.etaStatusText.observe(owner, Observer {
            progressBar.etaDisplayTextView.text = it ?: ""
        })

        viewModel.etaBgColor.removeObservers(owner)
        viewModel.etaBgColor.observe(owner, Observer {
            when(it) {
                // A null value takes the same grey background as COLOR_DEFAULT, which keeps this
                // when exhaustive over the nullable type.
                StatusWidgetViewModel.EtaColor.COLOR_EN_ROUTE -> progressBar.etaPill.setBackgroundColor(ResourcesCompat.getColor(view.resources, R.color.eta_pill_bg_pastel_mimosa, null))
                StatusWidgetViewModel.EtaColor.COLOR_DEFAULT, null -> progressBar.etaPill.setBackgroundColor(ResourcesCompat.getColor(view.resources, R.color.eta_pill_bg_grey, null))
            }
        })

        viewModel.etaTextColor.removeObservers(owner)
        viewModel.etaTextColor.observe(owner, Observer {
            when(it) {
                StatusWidgetViewModel.EtaColor.COLOR_EN_ROUTE -> progressBar.etaDisplayTextView.setTextColor(ResourcesCompat.getColor(view.resources, R.color.eta_text_red, null))
                StatusWidgetViewModel.EtaColor.COLOR_DEFAULT, null -> progressBar.etaDisplayTextView.setTextColor(ResourcesCompat.getColor(view.resources, R.color.eta_text_grey, null))
            }
        })

        viewModel.etaTextWeight.removeObservers(owner)
        viewModel.etaTextWeight.observe(owner, Observer {
            when(it) {
                // Passing a null typeface with a style applies that style to the default typeface,
                // so only the weight changes.
                StatusWidgetViewModel.EtaWeight.WEIGHT_HEAVY -> progressBar.etaDisplayTextView.setTypeface(null, Typeface.BOLD)
                StatusWidgetViewModel.EtaWeight.WEIGHT_NORMAL, null -> progressBar.etaDisplayTextView.setTypeface(null, Typeface.NORMAL)
            }
        })

        viewModel.circleImageUri.removeObservers(owner)
        viewModel.circleImageUri.observe(owner, Observer {
            // A null URI is passed on as an empty string.
            progressBar.setCircleImageUrl(it ?: "")
        })

        viewModel.badgeVisible.removeObservers(owner)
        viewModel.badgeVisible.observe(owner, Observer {
            if(it) {
                badgeHolder.visibility = View.VISIBLE
            } else {
                // INVISIBLE keeps the badge's space in layout, so the surrounding views do not
                // shift when it toggles.
                badgeHolder.visibility = View.INVISIBLE
            }
        })

        viewModel.badgeColor.removeObservers(owner)
        viewModel.badgeColor.observe(owner, Observer {
            // This when has no null branch, so a null value leaves the current drawable unchanged.
            when(it) {
                StatusWidgetViewModel.BadgeColor.COLOR_DEFAULT -> badgeBackground.setImageDrawable(ResourcesCompat.getDrawable(view.resources, R.drawable.badge_bg_shape, null))
                StatusWidgetViewModel.BadgeColor.COLOR_SUBSTITUTION -> badgeBackground.setImageDrawable(ResourcesCompat.getDrawable(view.resources, R.drawable.badge_bg_shape_sub, null))
            }
        })

        viewModel.badgeText.removeObservers(owner)
        viewModel.badgeText.observe(owner, Observer {
            badgeText.text = it
        })

        // Events are moved to the main thread because every branch starts an activity or shows UI.
        // AutoDispose ends the subscription when the scope ends. An error is only printed, and
        // under Rx rules it also ends the stream, so later clicks would go unhandled.
        viewModel.onClickEvent
                .observeOn(AndroidSchedulers.mainThread())
                .`as`(AutoDispose.autoDisposable(scope))
                .subscribe(
                        { clickType ->
                            when(clickType) {
                                // The order id falls back to an empty string when the order or its
                                // id is null.
                                StatusWidgetViewModel.ClickType.CLICK_COMPLETED -> view.context.startActivity(RateAndTipActivity.newIntent(view.context, viewModel.order.value?.id ?: ""))
                                // Unlike the other branches, this one expects a loaded order with
                                // a non-null id.
                                StatusWidgetViewModel.ClickType.CLICK_FAILED -> OrderEventAlertView.show(viewModel.order.value!!.id!!, view.context)
                                StatusWidgetViewModel.ClickType.CLICK_DEFAULT, null -> view.context.startActivity(OrderTrackingActivity.newIntent(view.context, viewModel.order.value?.id ?: ""))
                            }
                        },
                        { throwable -> throwable.printStackTrace() }
                )

        // This call comes last, after every observer is attached.
        viewModel.refresh()
    }
}
