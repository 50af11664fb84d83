/*
 * Shows one day's delivery slots as a tappable list and records the tapped slot on the shared
 * cart. newInstance packs the day's key and two flags into the arguments, onCreate looks the day
 * up again through this fragment's own Realm instance, and onCreateView attaches the Adapter. The
 * Adapter can put an extra gift-recipient slot at position 0, which pushes the day's real slots
 * down by one. A row is highlighted when it matches the cart's selection, or when nothing is
 * selected and it is the menu's immediate slot. A tap writes the cart inside a Realm transaction,
 * redraws every row and may finish the activity.
 */
package com.rennolix.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.rennolix.R
import com.rennolix.model.Cart
import com.rennolix.model.Date
import com.rennolix.model.Menu
import com.rennolix.model.Slot
import io.realm.Realm

class ScheduledDeliveryDayFragment : Fragment() {
    lateinit var recyclerView: RecyclerView
    lateinit var date: Date
    /**
     * Opened when the fragment is constructed and closed in onDestroy; onCreate, the gift slot
     * lookup and the click transactions all go through this one instance.
     */
    val realm = Realm.getDefaultInstance()!!
    var dismissOnSelection = false
    var offerGiftRecipientScheduling = false

    companion object {
        const val tag: String = "ScheduledDeliveryDayFragment"
        private const val KEY_DATE = "date"
        private const val KEY_DISMISS_ON_SELECTION = "dismissOnSelection"
        private const val KEY_OFFER_GIFT_RECIPIENT_SCHEDULING =
            "offerGiftRecipientScheduling"

        fun newInstance(
            date: Date,
            dismissOnSelection: Boolean,
            offerGiftRecipientScheduling: Boolean = false,
        ): ScheduledDeliveryDayFragment {
            val bundle = Bundle()
            // Only the date's key string goes into the bundle, and onCreate finds the Date again
            // by that string.
            bundle.putString(KEY_DATE, date.date)
            bundle.putBoolean(KEY_DISMISS_ON_SELECTION, dismissOnSelection)
            bundle.putBoolean(
                KEY_OFFER_GIFT_RECIPIENT_SCHEDULING,
                offerGiftRecipientScheduling,
            )
            return ScheduledDeliveryDayFragment().apply {
                arguments = bundle
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // Both !! throw if the key is missing or no Date matches it. If arguments is null,
            // date stays uninitialized and onCreateView fails when it reads it.
            date = Date.getDateByDate(it.getString(KEY_DATE)!!, realm)!!
            // The defaults are the fields' current values, so an absent key leaves the flag false.
            dismissOnSelection = it.getBoolean(KEY_DISMISS_ON_SELECTION, dismissOnSelection)
            offerGiftRecipientScheduling =
                it.getBoolean(KEY_OFFER_GIFT_RECIPIENT_SCHEDULING, offerGiftRecipientScheduling)
        } ?: arguments
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_scheduled_delivery_day, container, false)
        recyclerView = view.findViewById(R.id.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(activity)
        // The adapter keeps the Date resolved in onCreate, so slot rows always come from that
        // object.
        recyclerView.adapter = Adapter(date)
        return view
    }

    override fun onDestroy() {
        super.onDestroy()
        realm.close()
    }

    inner class Adapter(val date: Date) :
        RecyclerView.Adapter<Adapter.ViewHolder>() {

        /**
         * True only when gift scheduling is offered and availability exists with immediateDelivery
         * false. A null availability counts as immediate delivery, so no extra slot is added.
         */
        private fun shouldInjectFakeGiftSlot(): Boolean {
            if (!offerGiftRecipientScheduling) return false
            val availability = Menu.getInstance().availability
            return !(availability?.immediateDelivery ?: true)
        }

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int,
        ): Adapter.ViewHolder {
            val view =
                LayoutInflater.from(parent.context)
                    .inflate(
                        R.layout.item_scheduled_delivery_slot,
                        parent,
                        false
                    )
            return ViewHolder(view)
        }

        override fun onBindViewHolder(holder: Adapter.ViewHolder, position: Int) {
            // Example: with 3 real slots and injection on, getItemCount gives 4, position 0 is the
            // gift slot and position 2 binds slots[1]. This check and getItemCount must agree, or
            // the indexes shift.
            if (shouldInjectFakeGiftSlot()) {
                if (position == 0) {
                    holder.bind(
                        Slot.makeOrGetGiftRecipientChoosesDeliverySlot(realm)!!
                    )
                } else {
                    holder.bind(date.slots[position - 1]!!)
                }
            } else {
                holder.bind(date.slots[position]!!)
            }
        }

        override fun getItemCount(): Int {
            val size = date.slots.size
            // The check is re-evaluated on each call, so the count follows the current gift flag
            // and menu availability.
            return if (shouldInjectFakeGiftSlot()) size + 1 else size
        }

        inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            val textView: TextView = view.findViewById(R.id.textView)
            val imageView: ImageView = view.findViewById(R.id.imageView)
            fun bind(slot: Slot) {
                textView.text = slot.description
                // A cart with no selection means the immediate slot is chosen, which is why that
                // slot is highlighted in that case.
                if (Cart.getInstance().selectedDeliverySlot == slot
                    || (Cart.getInstance().selectedDeliverySlot == null
                        && slot == Menu.getInstance().availability?.immediateDeliverySlot)
                ) {
                    textView.setTextColor(
                        ResourcesCompat.getColor(
                            textView.context.resources,
                            R.color.mimosa_orange,
                            null,
                        )
                    )
                    imageView.setImageDrawable(
                        ResourcesCompat.getDrawable(
                            imageView.context.resources,
                            R.drawable.ic_access_time_accent_24dp,
                            null,
                        )
                    )
                } else {
                    textView.setTextColor(
                        ResourcesCompat.getColor(
                            textView.context.resources,
                            R.color.frank_black,
                            null,
                        )
                    )
                    imageView.setImageDrawable(
                        ResourcesCompat.getDrawable(
                            imageView.context.resources,
                            R.drawable.ic_access_time_black_24dp,
                            null,
                        )
                    )
                }

                // Matches by start time rather than by equality, and replaces the slot's
                // description. The !! below holds because the condition only matches when
                // availability is non-null.
                if (Menu.getInstance().availability?.immediateDeliverySlot?.start
                    == slot.start
                ) {
                    textView.text =
                        if (offerGiftRecipientScheduling) {
                            getString(R.string.gifting_allow_recipient)
                        } else {
                            Menu.getInstance().availability!!.selectionText
                        }
                }

                itemView.setOnClickListener {
                    realm
                        .executeTransaction {
                            // Choosing the immediate slot clears the selection to null, which the
                            // highlight rule above reads as the immediate slot. Any other slot
                            // stores its start as the selected ID.
                            if (slot.start ==
                                Menu.getInstance().availability
                                    ?.immediateDeliverySlot
                                    ?.start
                            ) {
                                Cart.getInstance().selectedDeliverySlotID = null
                            } else {
                                Cart.getInstance().selectedDeliverySlotID = slot.start
                            }
                        }
                    // Every row is redrawn because the previously highlighted row must lose its
                    // highlight too.
                    notifyDataSetChanged()
                    if (dismissOnSelection) {
                        // Runs only after the transaction has saved the selection.
                        activity?.finish()
                    }
                }
            }
        }
    }
}
