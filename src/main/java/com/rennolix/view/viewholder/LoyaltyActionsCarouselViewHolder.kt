/*
 * Shows loyalty actions as a horizontally scrolling carousel inside a loyalty summary row. The
 * holder sets the list up once in init with a horizontal layout manager, its private adapter and a
 * page snap helper. bind then passes the action list to that adapter, but only when the row data
 * is the carousel type. Assigning actions replaces the list and redraws every item. Each item
 * shows a name, points, a description and a call-to-action button that opens the action's deeplink
 * or link.
 */
package com.rennolix.view.viewholder

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.rennolix.R
import com.rennolix.activity.LoyaltySummaryActivity
import com.rennolix.model.loyalty.Action
import com.rennolix.util.DeeplinkHandler
import com.rennolix.util.LinearPageSnapHelper
import java.util.ArrayList

class LoyaltyActionsCarouselViewHolder(
    view: View
) : LoyaltySummaryActivity.Adapter.ViewHolder(view) {

    private val recyclerView = view.findViewById<RecyclerView>(R.id.recyclerViewActions)!!

    private val adapter = Adapter(view.context)
    private val snapHelper = LinearPageSnapHelper()

    /**
     * This runs once per holder, so a recycled holder keeps the same adapter and snap helper and
     * only receives new actions.
     */
    init {
        recyclerView.let { list ->
            list.layoutManager = LinearLayoutManager(view.context, LinearLayoutManager.HORIZONTAL, false)
            list.adapter = adapter

            snapHelper.attachToRecyclerView(recyclerView)
        }
    }

    override fun bind(data: LoyaltySummaryActivity.Adapter.Row.Data) {
        super.bind(data)

        // Other row data types leave the previously shown actions in place.
        if (data is LoyaltySummaryActivity.Adapter.Row.ActionsCarouselData) {
            adapter.actions = data.actions
        }
    }

    private class Adapter(val context: Context) : RecyclerView.Adapter<Adapter.ActionViewHolder>() {
        /**
         * Starts empty, so the carousel shows zero items until the first carousel bind.
         */
        var actions: List<Action> = ArrayList()
            set(value) {
                field = value

                // A full refresh with no diffing, so any new list redraws every item.
                notifyDataSetChanged()
            }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ActionViewHolder {
            return ActionViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_loyalty_actions_carousel_item, parent, false))
        }

        override fun getItemCount(): Int {
            return actions.count()
        }

        override fun onBindViewHolder(holder: ActionViewHolder, position: Int) {
            holder.bind(actions[position])
        }

        private class ActionViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            private val textViewName = view.findViewById<TextView>(R.id.textViewActionName)
            private val textViewPoints = view.findViewById<TextView>(R.id.textViewPoints)
            private val textViewDescription = view.findViewById<TextView>(R.id.textViewActionDescription)
            private val buttonCallToAction = view.findViewById<Button>(R.id.buttonCallToAction)

            fun bind(action: Action) {
                textViewName.text = action.title
                // Points are prefixed with a plus sign, so 50 shows as "+50".
                textViewPoints.text = "+${action.points}"
                textViewDescription.text = action.actionDescription
                buttonCallToAction.text = action.callToAction

                // deeplink takes precedence over link. When both are null, this bind clears the click
                // listener.
                val actionURL = action.deeplink ?: action.link

                if (actionURL != null) {
                    buttonCallToAction.setOnClickListener {
                        // The handler is built at click time from the captured URL, using the
                        // item's context.
                        DeeplinkHandler(itemView.context).withString(actionURL).handle()
                    }
                } else {
                    buttonCallToAction.setOnClickListener(null)
                }
            }
        }
    }
}
