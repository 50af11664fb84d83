/*
 * Binds a RecyclerView row holding an autocomplete field to address suggestions and reports the
 * picked address by its id. The nested adapter's filter runs off the UI thread. Blank input lists
 * the ids of the user's saved addresses from Realm, and other input is geocoded near the optional
 * proximity point. publishResults then resolves ids back into Address rows on the UI thread. The
 * holder forwards item clicks and focus changes to its optional callbacks and exposes hint and
 * proximity as pass-throughs.
 */
package com.rennolix.view.viewholder

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Filter
import android.widget.Filterable
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.textfield.TextInputLayout
import com.mapbox.mapboxsdk.geometry.LatLng
import com.rennolix.R
import com.rennolix.model.Address
import com.rennolix.service.AddressGeocoder
import com.rennolix.view.InstantAutoCompleteTextView
import io.realm.Realm

class AutoCompleteTextViewViewHolder(view:View)
    :RecyclerView.ViewHolder(view) {

    companion object {
        val layoutResourceID = R.layout.item_autocomplete_text_view
        val tag = AutoCompleteTextViewViewHolder::class.java.simpleName.substring(0,20)
    }

    var textView: InstantAutoCompleteTextView = view.findViewById<InstantAutoCompleteTextView>(R.id.textView)
    val textInputLayout: TextInputLayout = view.findViewById<TextInputLayout>(R.id.textInputLayout)
    val adapter: AddressAutoCompleteAdapter
    var onAddressClick: ((String)->Unit)? = null
    var onFocusChange: ((Boolean)->Unit)? = null

    /**
     * The value is stored only in the adapter, so it takes effect at the next filtering pass.
     */
    var proximity: LatLng?
        get() = adapter.proximity
        set(value) {
        adapter.proximity = value
    }

    var hint: CharSequence?
        get() = textInputLayout.hint
        set(value) {
        textInputLayout.hint = value
    }

    init {
        adapter = AddressAutoCompleteAdapter(view.context)
        textView.setAdapter(adapter)
        // Any failure, such as an item that is not an Address or has a null id, is swallowed, and
        // no callback fires.
        textView.setOnItemClickListener { parent, _, position, _ ->
            try {
                val address = parent.getItemAtPosition(position) as Address
                onAddressClick?.invoke(address.id!!)
            } catch (throwable: Throwable) {
            }

        }
        textView.setOnFocusChangeListener { _, hasFocus ->
            onFocusChange?.invoke(hasFocus)
        }

    }

    class AddressAutoCompleteAdapter(context: Context)
        : ArrayAdapter<Address>(context, -1), Filterable {


        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val geocoder = AddressGeocoder(context)

        var proximity: LatLng? = null
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            // Reuses the recycled row only when it is a TextView; otherwise it inflates the stock
            // one-line dropdown row.
            val view = convertView as? TextView
                    ?:inflater.inflate(android.R.layout.simple_dropdown_item_1line, parent,false) as TextView
            val address = getItem(position)!!
            view.text = "${address.getTopLabelString()} ${address.getBottomLabelString()}"
            return view
        }

        override fun getFilter(): Filter {
            return object : Filter() {
                override fun performFiltering(constraint: CharSequence?): FilterResults {
                    val result = FilterResults()
                    try {
                        // Blank input lists saved addresses. The Realm instance is opened and
                        // closed within this background call because Realm instances are bound to
                        // their thread.
                        if (constraint == null || constraint.isEmpty()) {

                            //Retrieve the IDs of the addresses attached to the user from the local Realm database
                            val realm = Realm.getDefaultInstance()
                            val address = Address.getAllUserAddresses(realm)
                            // Counts every saved address, including any that the next step drops
                            // for a null id.
                            result.count = address.size
                            result.values = address.filter {
                                it.id != null
                            }.map{ it.id!! }
                            realm.close()
                        } else {
                            // Blocking is acceptable here because performFiltering runs on the
                            // filter's worker thread.
                            val results = geocoder.synchronousGeocode(
                                    query = constraint.toString(),
                                    proximity = proximity)
                            result.values = results
                            result.count = results.size
                        }
                    } catch (e: Throwable) {
                        // On any error the result is an empty list with count 0, which
                        // publishResults turns into a cleared, invalidated list.
                        e.printStackTrace()
                        result.values = arrayListOf<Address>()
                        result.count = 0
                    }
                    return result
                }

                override fun convertResultToString(resultValue: Any?): CharSequence {
                    val address = (resultValue?:return "") as Address
                    return "${address.getTopLabelString()} ${address.getBottomLabelString()}"
                }

                override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
                    clear()
                    val list = (results?.values as? ArrayList<*>)
                    val realm = Realm.getDefaultInstance()
                    if (list != null) {
                        list.forEach {
                            // Each entry is treated as an id and looked up again in this UI-thread
                            // Realm; ids no longer found are skipped.
                            val address = Address.getAddressWithID(id = it as String, realm = realm)
                            if (address != null) {
                                this@AddressAutoCompleteAdapter.add(address)
                            }
                        }
                    }

                    // The choice depends on the filter's count, not on how many rows were added:
                    // three ids with one missing add two rows yet still report a change.
                    if ((results?.count?:0) > 0) {
                        notifyDataSetChanged()
                    } else {
                        notifyDataSetInvalidated()
                    }

                    realm.close()
                }
            }
        }

    }


}
