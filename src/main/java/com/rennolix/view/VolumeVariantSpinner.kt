/*
 * A Spinner backed by a nested BaseAdapter over a list of VolumeVariant; setting volumeVariants
 * replaces the adapter's list and notifies it. The closed spinner shows a plain TextView with the
 * volume. Drop-down rows are inflated and show the uppercased volume, then either the price or a
 * sold-out label, plus an optional free-shipping line. User selections are reported through
 * onVolumeVariantSelectedCallback. preselectVolumeVariant moves the selection in code and uses
 * preselectedPosition to swallow the listener event that follows.
 */
package com.rennolix.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.Spinner
import android.widget.TextView
import com.rennolix.R
import com.rennolix.model.VolumeVariant
import java.util.Locale

class VolumeVariantSpinner(context: Context, attrs: AttributeSet? = null) : Spinner(context, attrs) {
	val volumeVariantAdapter = VolumeVariantAdapter(context)
	var volumeVariants: List<VolumeVariant>
		get() = this.volumeVariantAdapter.volumeVariants
		set(volumeVariants) {
			this.volumeVariantAdapter.volumeVariants = volumeVariants
		}

	var onOpenedCallback: ((VolumeVariantSpinner) -> Unit)? = null
	var onVolumeVariantSelectedCallback: ((VolumeVariantSpinner, VolumeVariant) -> Unit)? = null
	/**
	 * -1 means nothing is pending; any other value is the index whose next selection event must
	 * not be reported.
	 */
	private var preselectedPosition = -1

	init {
		this.setAdapter(this.volumeVariantAdapter)
		this.setOnItemSelectedListener(object : AdapterView.OnItemSelectedListener {
			override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
				// The marker is reset on every event, so it suppresses only one event.
				// Preselecting index 2 while 0 is selected stores 2; the event for 2 returns early
				// and resets the marker to -1. If a different position arrives first, it is
				// reported and the marker is lost.
				val preselected = position == this@VolumeVariantSpinner.preselectedPosition
				this@VolumeVariantSpinner.preselectedPosition = -1
				if (preselected) return
				this@VolumeVariantSpinner.onVolumeVariantSelectedCallback?.invoke(this@VolumeVariantSpinner,
						this@VolumeVariantSpinner.volumeVariants[position])
			}

			override fun onNothingSelected(parent: AdapterView<*>?) {}
		})
	}

	fun preselectVolumeVariant(volumeVariant: VolumeVariant?) {
		if (volumeVariant == null) {
			return
		}
		val oldCallback = this.onVolumeVariantSelectedCallback
		// Variants that are absent from the list are ignored; contains and indexOf compare with
		// equals.
		if (this.volumeVariants.contains(volumeVariant)) {
			this.onVolumeVariantSelectedCallback = null
			val index = this.volumeVariants.indexOf(volumeVariant)
			// The marker is set only when the index differs from the current selection, because
			// re-selecting the same position produces no onItemSelected event to consume.
			this.preselectedPosition = if (index != this.selectedItemPosition) index else -1
			this.setSelection(index)
			this.onVolumeVariantSelectedCallback = oldCallback
		}
	}

	override fun performClick(): Boolean {
		// The callback runs before super, that is, before the drop-down opens.
		this.onOpenedCallback?.invoke(this)
		return super.performClick()
	}

	class VolumeVariantAdapter(val context: Context) : BaseAdapter() {
		val inflater: LayoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)
			as LayoutInflater

		var volumeVariants: List<VolumeVariant> = ArrayList()
			set(volumeVariants) {
				field = volumeVariants
				this.notifyDataSetChanged()
			}

		override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
			// convertView is reused only if it is a TextView. If the lookup throws, the error is
			// printed and the view keeps whatever text it already had.
			val view = (convertView as? TextView) ?: TextView(this.context)
			try {
				view.text = this.volumeVariants[position].volume
			} catch (error: Exception) {
				error.printStackTrace()
			}
			return view
		}

		override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup?): View {
			// A recycled row is reused as is. Every branch below rewrites the subtitle text and
			// sets the third line's visibility, so no state from an earlier item carries over.
			val view = ((convertView) ?: this.inflater.inflate(R.layout.row_spinner_volume_variant, null))

			val textViewTitle = view.findViewById<TextView>(R.id.textViewTitle)
			val textViewSubtitle = view.findViewById<TextView>(R.id.textViewSubtitle)
			val textViewSubsubtitle = view.findViewById<TextView>(R.id.textViewSubsubtitle)

			val volumeVariant = this.volumeVariants[position]

			// A null volume gives an empty title.
			val volume = volumeVariant.volume ?: ""
			textViewTitle.text = volume.uppercase(Locale.getDefault())
			val price = volumeVariant.price
			// The default locale and a literal dollar sign are used, so a price of 9.5 shows
			// "$9.50".
			textViewSubtitle.text = String.format("$%.02f", price)

			// Sold out takes precedence: it replaces the price and hides the free-shipping line
			// even when freeShipping is true.
			if (volumeVariant.soldout) {
				textViewSubtitle.text = this.context.getString(R.string.sold_out).uppercase(Locale.getDefault())
				textViewSubsubtitle.visibility = View.GONE
			} else if (volumeVariant.freeShipping) {
				textViewSubsubtitle.visibility = View.VISIBLE
				textViewSubsubtitle.text = this.context.getString(R.string.free_shipping)
						.uppercase(Locale.getDefault())
			} else {
				textViewSubsubtitle.visibility = View.GONE
			}

			return view
		}

		override fun getItem(position: Int): Any = this.volumeVariants[position]
		override fun getCount(): Int = this.volumeVariants.size
		/**
		 * Every item reports ID 0.
		 */
		override fun getItemId(position: Int): Long = 0
	}
}
