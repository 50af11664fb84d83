/*
 * Edits one delivery address as a vertical list of form rows, and keeps a Parcelable
 * AddressContainer passed in through the arguments in step with what the user enters. Each Row
 * object holds the current value of one field. The inner Adapter binds each row to a view holder
 * by matching the row instance, and holder callbacks write edits back into the rows. updated()
 * then copies the rows into the container and posts an AddressEditPropertyEvent on EventBus.
 * updateWithAddressContainer goes the other way, from the container into the rows. The fragment
 * opens a default Realm instance when it is constructed, uses it for all Address, Category and
 * Product lookups, and closes it in onDestroy.
 */
package com.rennolix.fragment

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.provider.ContactsContract
import android.text.InputType
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.textfield.TextInputEditText
import com.mapbox.mapboxsdk.geometry.LatLng
import com.rennolix.R
import com.rennolix.model.Address
import com.rennolix.model.AddressEditPropertyEvent
import com.rennolix.model.Category
import com.rennolix.model.Product
import com.rennolix.view.viewholder.AddressTypeSpinnerAdapter
import com.rennolix.view.viewholder.AutoCompleteTextViewViewHolder
import com.rennolix.view.viewholder.EditTextViewHolder
import com.rennolix.view.viewholder.GiftProductViewHolder
import com.rennolix.view.viewholder.SpinnerViewHolder
import com.rennolix.view.viewholder.SwitchViewHolder
import com.tbruyelle.rxpermissions2.RxPermissions
import io.nlopez.smartlocation.SmartLocation
import io.realm.Realm
import org.greenrobot.eventbus.EventBus

class AddressEntryFragment : Fragment() {

    //region Properties

    companion object {
        /**
         * Tag string for this fragment. It is a compile-time constant, so it can be used wherever
         * a fragment tag is needed.
         */
        const val tag = "AddressEntryFragment"

        const val KEY_IS_GIFT = "isGift"
        const val KEY_IS_A_COPY = "isACopy"
        const val KEY_SPECIAL_CASE = "specialCase"
        const val KEY_ADDRESS_ID_TO_EDIT = "addressIDToEdit"
        const val KEY_ADDRESS_CONTAINER = "addressContainer"

        /**
         * Request code used to pick out the contact picker's result in onActivityResult.
         */
        const val REQUEST_CODE_PICK_CONTACT = 3100


        fun newInstance(
                addressContainer: AddressContainer,
                addressID: String?,
                specialCase: String? = null,
                isGift: Boolean = false,
                isACopy: Boolean = false): AddressEntryFragment
        {
            // Null or empty addressID and specialCase are left out of the bundle, so onCreate
            // reads them back as null. The container is always stored because onCreate unwraps it
            // with !!, so this factory is the way to create the fragment.
            val args = Bundle()

            if (!addressID.isNullOrEmpty())  args.putString(KEY_ADDRESS_ID_TO_EDIT, addressID)
            if (!specialCase.isNullOrEmpty()) args.putString(KEY_SPECIAL_CASE, specialCase)
            args.putParcelable(KEY_ADDRESS_CONTAINER, addressContainer)
            args.putBoolean(KEY_IS_GIFT, isGift)
            args.putBoolean(KEY_IS_A_COPY, isACopy)

            val fragment = AddressEntryFragment()
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Any assignment refreshes the list, so the adapter must already exist before the first
     * assignment. A lateinit access before that would throw.
     */
    var address: Address? = null
        set(value) {
            field = value
            adapter.notifyDataSetChanged()
        }

    var isGift = false
    var isACopy = false
    var specialCase: String? = null

    /**
     * Opened when the fragment object is built and closed only in onDestroy. Address objects
     * loaded through it must not be used after that.
     */
    val realm = Realm.getDefaultInstance()
    lateinit var recyclerView: RecyclerView
    lateinit var adapter: Adapter
    /**
     * One-fix location request. Its lastLocation is read later as the proximity bias for address
     * autocomplete.
     */
    lateinit var smartLocation: SmartLocation.LocationControl
    lateinit var addressContainer: AddressContainer
    /**
     * Set when the unit number row binds, so that focus can jump there after an address is picked.
     */
    var editTextAfterAddressEnter: TextInputEditText? = null

    //endregion



    //region Lifecycle

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Created before the arguments are read because the address setter calls
        // adapter.notifyDataSetChanged(). The Adapter's init fills rows while isGift, isACopy and
        // specialCase still hold their defaults.
        adapter = Adapter()

        val arguments = this.arguments
        if (arguments != null) {

            val addressID = arguments.getString(KEY_ADDRESS_ID_TO_EDIT)
            if (!addressID.isNullOrEmpty()) {
                // Loads the address being edited from Realm. It can be replaced in onCreateView,
                // where the container's addressID decides which address is shown.
                address = Address.getAddressWithID(addressID, realm)
            }

            specialCase = arguments.getString(KEY_SPECIAL_CASE)
            isGift = arguments.getBoolean(KEY_IS_GIFT)
            isACopy = arguments.getBoolean(KEY_IS_A_COPY)
            // Throws if the container is missing, which happens when the fragment was not created
            // through newInstance.
            addressContainer = arguments.getParcelable(KEY_ADDRESS_CONTAINER)!!
        } else {
            arguments?.apply {
            }
        }

        // The start callback does nothing. The fix is only read later through lastLocation when
        // the address row binds, and it may still be null then.
        smartLocation = SmartLocation.with(activity).location().oneFix()
        smartLocation.start {
            // no op
        }

        // Rebuilds the rows now that the flags from the arguments are known, so the gift rows, the
        // save switch and the gift product row match this instance.
        adapter.populateRows()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_address_entry, container, false)

        recyclerView = view.findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
        recyclerView.adapter = adapter

        // Loads rows and address from the container. A null or empty container addressID sets
        // address to null even if onCreate loaded one from KEY_ADDRESS_ID_TO_EDIT.
        updateWithAddressContainer(addressContainer)

        return view
    }

    override fun onDestroy() {
        super.onDestroy()

        // Closes the Realm instance that was opened when the fragment was constructed, and stops
        // the location request started in onCreate.
        realm.close()
        smartLocation.stop()
    }

    //endregion


    //region Actions

    fun onAddressSelect(selectedAddress: Address) {
        // The first pick adopts the selected object itself. A later pick keeps the current address
        // object and applies the selection to it through two update calls inside a Realm write
        // transaction.
        if (address == null) {
            address = selectedAddress
        } else {
            realm.executeTransaction {
                address?.updateWithAddress(selectedAddress)
                address?.updateUserSpecificDataWithAddress(selectedAddress)
            }
        }

        // With a non-empty special case, the icon row and the container keep their current icon
        // type instead of following the picked address.
        if (specialCase.isNullOrEmpty()) {
            adapter.addressIconTypeRow.type = Address.iconTypeForType(selectedAddress.type)
            addressContainer.iconType = Address.iconTypeForType(selectedAddress.type)
        }

        // Saved address: address is non-null here, because the branch above either set it or it
        // already existed. The container is refilled from it (ID, notes, unit, icon) and the rows
        // are reloaded from the container, replacing what was typed. Unsaved address: the rows are
        // kept, and updated() writes them and the new ID into the container.
        if (selectedAddress.isSaved) {
            addressContainer.updateWithAddress(address!!)
            updateWithAddressContainer(addressContainer)

            EventBus.getDefault().post(AddressEditPropertyEvent(address?.id))
        } else {
            adapter.notifyDataSetChanged()
            updated()
        }
    }

    /**
     * Asks for READ_CONTACTS at runtime. The picker opens only when permission is granted; a
     * denial or an error in the request does nothing.
     */
    fun selectContactClick(v: View) {
        activity?.apply {
            RxPermissions(this)
                    .request(Manifest.permission.READ_CONTACTS)
                    .subscribe({
                        if (it) {
                            val contactPickerResultIntent = Intent(Intent.ACTION_PICK, Uri.parse("content://contacts"))
                            // Limits the picker to phone number entries, so the returned URI can
                            // be queried for the NUMBER column.
                            contactPickerResultIntent.type = ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE
                            // Started through the fragment rather than the surrounding activity,
                            // so the result is delivered to this fragment's onActivityResult.
                            this@AddressEntryFragment.startActivityForResult(contactPickerResultIntent, REQUEST_CODE_PICK_CONTACT)
                        }
                    }, {

                    })

        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only the contact picker result with RESULT_OK is handled. A cancelled pick leaves the
        // recipient rows unchanged.
        if (requestCode == REQUEST_CODE_PICK_CONTACT) {
            if (resultCode == Activity.RESULT_OK) {

                val contactData = data?.data

                var c: Cursor? = null
                try {
                    if (contactData != null) {
                        // Queries the picked entry for just the phone number and display name.
                        val returnCursor = activity!!.contentResolver.query(contactData, arrayOf(ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.PhoneLookup.DISPLAY_NAME), null, null, null)
                        c = returnCursor

                        // The URI names a single picked entry, so only the first row of the cursor
                        // is read.
                        c?.moveToFirst()


                        val phoneIndex = c!!.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)
                        val namePhoneIndex = c!!.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME)

                        val number = c.getString(phoneIndex)
                        val name = c.getString(namePhoneIndex)

                        // The picked contact overwrites both recipient rows. updated() pushes them
                        // into the container before the list redraws with the new values.
                        adapter.recipientNumberRow.number = number
                        adapter.recipientNameRow.name = name

                        updated()
                        adapter.notifyDataSetChanged()
                    }
                } catch (e: Exception) {

                } finally {
                    // Runs on success and when an exception was caught, so the cursor is never
                    // left open.
                    c?.close()
                }
            }
        }
    }

    //endregion



    //region Helpers

    fun updated() {
        // The container is written before the event is posted, so a receiver that reads the
        // container sees the current row values.
        writeToAddressContainer()

        EventBus.getDefault().post(AddressEditPropertyEvent(address?.id))
    }

    /**
     * Copies every row value into the shared container. The container's isGift flag is not touched
     * here.
     */
    private fun writeToAddressContainer() {
        addressContainer.addressID = address?.id
        addressContainer.deliveryNotes = adapter.deliveryNotesRow.notes
        addressContainer.unitNumber = adapter.unitNumberRow.unitNumber
        addressContainer.recipientName = adapter.recipientNameRow.name
        addressContainer.recipientNumber = adapter.recipientNumberRow.number
        addressContainer.giftMessage = adapter.giftMessageRow.message
        addressContainer.shouldSave = adapter.saveRow.shouldSave
        addressContainer.iconType = adapter.addressIconTypeRow.type

        // The gift product ID is passed on only while its row exists and is checked. For example,
        // productID "p1" with shouldAdd false writes null, so unchecking clears any earlier
        // choice.
        if (adapter.giftProductRow?.productID != null && adapter.giftProductRow!!.shouldAdd) {
            addressContainer.giftProductIDToAdd = adapter.giftProductRow?.productID
        } else {
            addressContainer.giftProductIDToAdd = null
        }
    }

    private fun updateWithAddressContainer(addressContainer: AddressContainer) {
        // A null or empty ID clears address. Either assignment goes through the setter, which
        // refreshes the list.
        if (addressContainer.addressID != null && addressContainer.addressID!!.isNotEmpty()) {
            address = Address.getAddressWithID(addressContainer.addressID!!, realm)
        } else {
            address = null
        }


        // Overwrites each row value with the container's value, null included, so the container is
        // what the form shows after this call.
        adapter.deliveryNotesRow.notes = addressContainer.deliveryNotes
        adapter.unitNumberRow.unitNumber = addressContainer.unitNumber
        adapter.recipientNameRow.name = addressContainer.recipientName
        adapter.recipientNumberRow.number = addressContainer.recipientNumber
        adapter.giftMessageRow.message = addressContainer.giftMessage
        adapter.saveRow.shouldSave = addressContainer.shouldSave
        adapter.addressIconTypeRow.type = addressContainer.iconType

        // A non-empty product ID checks the row. If no row exists yet, one is created and stored
        // in giftProductRow; the rows list is not changed here.
        if (addressContainer.giftProductIDToAdd != null && addressContainer.giftProductIDToAdd!!.isNotEmpty()) {
            if (adapter.giftProductRow == null) {
                adapter.giftProductRow = GiftProductRow(addressContainer.giftProductIDToAdd!!, true)
            } else {
                adapter.giftProductRow!!.productID = addressContainer.giftProductIDToAdd!!
                adapter.giftProductRow!!.shouldAdd = true
            }
        } else {        // giftProductIDToAdd is null or empty, so the gift product row is unchecked
            if (adapter.giftProductRow != null) {
                // The existing row keeps its productID and only becomes unchecked.
                adapter.giftProductRow!!.shouldAdd = false
            }
        }

        adapter.notifyDataSetChanged()
    }

    //endregion


    //region Rows

    open class Row
    /**
     * None of the row classes overrides equals, so the adapter's when branches match rows by
     * instance. Each adapter holds exactly one instance of each kind.
     */
    class AddressRow: Row()
    class UnitNumberRow(var unitNumber: String? = null): Row()
    class DeliveryNotesRow(var notes: String? = null): Row()
    class SaveRow(var shouldSave: Boolean = false): Row()
    /**
     * Starts at Address.ICON_TYPE_DEFAULT, the same default as AddressContainer.iconType.
     */
    class AddressIconTypeRow(var type: Int = Address.ICON_TYPE_DEFAULT): Row()

    class RecipientNameRow(var name: String? = null): Row()
    class RecipientNumberRow(var number: String? = null): Row()
    class GiftMessageRow(var message: String? = null): Row()
    /**
     * productID is required, while shouldAdd defaults to false, so a gift product row starts
     * unchecked unless the container says otherwise.
     */
    class GiftProductRow(var productID: String, var shouldAdd: Boolean = false): Row()

    //endregion


    //region Adapter

    inner class Adapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        /**
         * The order of this list sets the adapter positions. It is rebuilt only by populateRows.
         */
        val rows = ArrayList<Row>()

        val addressRow = AddressRow()
        /**
         * Read once, when the adapter is built in onCreate. Before that point address has not been
         * assigned, and onCreateView later overwrites these values from the container.
         */
        val unitNumberRow = UnitNumberRow(address?.unitNumber)
        val deliveryNotesRow = DeliveryNotesRow(address?.deliveryNotes)
        val saveRow = SaveRow()
        val addressIconTypeRow = AddressIconTypeRow()

        val recipientNameRow = RecipientNameRow()
        val recipientNumberRow = RecipientNumberRow()
        val giftMessageRow = GiftMessageRow()
        /**
         * Null unless this is a gift and the gift category has at least one product.
         */
        var giftProductRow: GiftProductRow? = null

        /**
         * These IDs must agree between getItemViewType and onCreateViewHolder.
         */
        val VIEW_TYPE_EDIT_TEXT = 0
        val VIEW_TYPE_AUTO_COMPLETE_TEXT_VIEW = 1
        val VIEW_TYPE_SWITCH = 2
        val VIEW_TYPE_SPINNER = 3
        val VIEW_TYPE_GIFT_PRODUCT = 4

        init {
            // Runs during Adapter construction, before onCreate has read the arguments. onCreate
            // therefore calls populateRows again afterwards.
            populateRows()
        }


        // region Helpers

        fun populateRows() {
            // Clears and rebuilds the list in a fixed order. A gift with products gets 8 rows:
            // name, number, message, address, unit, notes, icon type and product, with no save
            // row. A plain entry with no special case and no address gets 5 rows: address, unit,
            // notes, save and icon type.
            rows.clear()

            if (isGift) {
                rows.add(recipientNameRow)
                rows.add(recipientNumberRow)
                rows.add(giftMessageRow)
            }

            rows.add(addressRow)
            rows.add(unitNumberRow)
            rows.add(deliveryNotesRow)
            if (shouldShowAddRow()) {
                rows.add(saveRow)
            }
            rows.add(addressIconTypeRow)

            if (isGift) {
                val giftCategory = Category.getGiftCategory(realm)
                val products = giftCategory?.getAllProductsResults(realm)
                if (products != null && products.size > 0) {
                    // Uses the first product of the gift category. Each call creates a new
                    // unchecked row that replaces any earlier one.
                    giftProductRow = GiftProductRow(products[0]!!.id!!)
                    rows.add(giftProductRow!!)
                }
            }

            notifyDataSetChanged()
        }

        /**
         * Checked only while rows are being built. A later change of address does not add or
         * remove the switch until populateRows runs again.
         */
        private fun shouldShowAddRow(): Boolean {
            // 1. is gift or a copy - false
            if (isGift || isACopy) return false

            // 2. is not empty special case - false
            if (specialCase.isNullOrEmpty()) {

                // 3. has non-saved address - true
                // 4. has no address - true
                return address == null || !address!!.isSaved
            }

            // A non-empty special case always hides the save switch.
            return false
        }

        /**
         * Dispatches first on the holder class and then on the row instance at this position.
         * Holders are recycled, so each branch sets its own hint, text, input type, end drawable
         * and change callback.
         */
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            if (holder is EditTextViewHolder) {

                // Default input type for every text row. The branches below may override it.
                holder.editText.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS

                when (rows[position]) {
                    unitNumberRow -> {
                        holder.hint = resources.getString(R.string.placeholder_text_unit_number)

                        val unitNumber = unitNumberRow.unitNumber
                        if (!unitNumber.isNullOrEmpty()) {
                            holder.editText.setText(unitNumber.toString())
                        } else {
                            holder.editText.setText(null)
                        }

                        // This holder becomes the focus target used after an address is picked
                        // from autocomplete.
                        editTextAfterAddressEnter = holder.editText

                        // An empty field is stored as null rather than an empty string. Each text
                        // row's callback follows the same rule and then calls updated().
                        holder.onChange = {
                            val value = holder.editText.text.toString()
                            if (value.isNotEmpty()) {
                                unitNumberRow.unitNumber = value
                            } else {
                                unitNumberRow.unitNumber = null
                            }
                            updated()
                        }
                        holder.editText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
                    }
                    deliveryNotesRow -> {
                        holder.hint = resources.getString(R.string.placeholder_text_delivery_notes)

                        val notes = deliveryNotesRow.notes
                        if (!notes.isNullOrEmpty()) {
                            holder.editText.setText(notes.toString())
                        } else {
                            holder.editText.setText(null)
                        }

                        holder.editText.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES

                        holder.onChange = {
                            val value = holder.editText.text.toString()
                            if (value.isNotEmpty()) {
                                deliveryNotesRow.notes = value
                            } else {
                                deliveryNotesRow.notes = null
                            }
                            updated()
                        }
                        holder.editText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
                    }
                    recipientNameRow -> {
                        holder.hint = resources.getString(R.string.placeholder_text_gift_recipient_name)

                        val name = recipientNameRow.name
                        if (!name.isNullOrEmpty()) {
                            holder.editText.setText(name.toString())
                        }
                        holder.editText.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_WORDS
                        // The contacts icon is set as the end drawable. The touch listener below
                        // uses it as the button that opens the contact picker.
                        val contactsDrawable = resources.getDrawable(R.drawable.ic_import_contacts_black_24dp, null)
                        holder.editText.setCompoundDrawablesWithIntrinsicBounds(null, null, contactsDrawable, null)
                        holder.onChange = {
                            val value = holder.editText.text.toString()
                            if (value.isNotEmpty()) {
                                recipientNameRow.name = value
                            } else {
                                recipientNameRow.name = null
                            }
                            updated()
                        }

                        // On ACTION_UP, a touch whose rawX is at least the field's right edge
                        // minus the drawable's width opens the picker. For example, right = 1000
                        // and width = 72 means rawX ≥ 928. The listener returns false, so the
                        // field still handles the touch itself.
                        holder.editText.setOnTouchListener { v, event ->
                            if (event.action == MotionEvent.ACTION_UP) {
                                val drawable = holder.editText.compoundDrawables[2]
                                if (drawable != null && event.rawX >= holder.editText.right - drawable!!.bounds.width()) {
                                    selectContactClick(v)
                                }
                            }

                            return@setOnTouchListener false
                        }
                    }
                    recipientNumberRow -> {
                        holder.hint = resources.getString(R.string.placeholder_text_gift_recipient_number)

                        val number = recipientNumberRow.number
                        if (!number.isNullOrEmpty()) {
                            holder.editText.setText(number.toString())
                        }
                        // Numeric keyboard for the recipient's phone number.
                        holder.editText.inputType = InputType.TYPE_CLASS_NUMBER
                        holder.onChange = {
                            val value = holder.editText.text.toString()
                            if (value.isNotEmpty()) {
                                recipientNumberRow.number = value
                            } else {
                                recipientNumberRow.number = null
                            }
                            updated()
                        }
                        holder.editText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
                    }
                    giftMessageRow -> {
                        holder.hint = resources.getString(R.string.placeholder_text_gift_message)

                        val message = giftMessageRow.message
                        if (!message.isNullOrEmpty()) {
                            holder.editText.setText(message.toString())
                        }
                        holder.editText.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES

                        holder.onChange = {
                            val value = holder.editText.text.toString()
                            if (value.isNotEmpty()) {
                                giftMessageRow.message = value
                            } else {
                                giftMessageRow.message = null
                            }
                            updated()
                        }
                        holder.editText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
                    }
                    else -> {
                        holder.hint = "NO!"
                        holder.editText.setText(null)
                    }
                }
            } else if (holder is AutoCompleteTextViewViewHolder) {
                when(rows[position]) {
                    addressRow -> {
                        // The one-fix location may not have arrived yet. In that case proximity is
                        // null and suggestions are not biased.
                        val location = smartLocation.lastLocation
                        if (location != null) {
                            holder.proximity = LatLng(location.latitude, location.longitude)
                        } else {
                            holder.proximity = null
                        }

                        holder.hint = resources.getString(R.string.placeholder_text_address)
                        holder.textView.setText(address?.streetAddress)
                        // The callback receives an address ID, which is looked up in Realm. An
                        // unknown ID is ignored. After a match, focus moves to the unit number
                        // field.
                        holder.onAddressClick = {
                            val address = Address.getAddressWithID(it, realm)
                            if (address != null) {
                                onAddressSelect(address)
                                editTextAfterAddressEnter?.requestFocus()
                            }
                        }

                        // When focus leaves, the field goes back to the current address's street,
                        // discarding typing that was never picked. When focus arrives, the cursor
                        // is moved to the end of the text.
                        holder.onFocusChange = { hasFocus ->
                            if (!hasFocus) {
                                holder.textView.setText(address?.streetAddress)
                            } else {
                                holder.textView.setSelection(holder.textView.text.toString().length)
                            }
                        }
                    }
                }
            } else if (holder is SwitchViewHolder) {
                when (rows[position]) {
                    saveRow -> {
                        holder.textView.text = getString(R.string.switch_label_address_save)
                        holder.switchController.isChecked = saveRow.shouldSave
                        // Toggling the switch records the choice and writes it to the container
                        // through updated().
                        holder.onChange = { _, isChecked ->
                            saveRow.shouldSave = isChecked
                            updated()
                        }
                    }
                }
            } else if (holder is SpinnerViewHolder) {
                when (rows[position]) {
                    addressIconTypeRow -> {
                        holder.hint = "Address Type"

                        // A new spinner adapter is built on every bind. This local adapter hides
                        // the list adapter inside this branch.
                        val adapter = AddressTypeSpinnerAdapter(this@AddressEntryFragment.activity!!, holder.spinner)
                        holder.spinner.setAdapter(adapter)

                        // Turns the stored icon type into the spinner position with
                        // AddressTypeSpinnerAdapter.indexOfIconType.
                        holder.spinner.setSelection(AddressTypeSpinnerAdapter.indexOfIconType(addressIconTypeRow.type))

                        adapter.onAddressIconTypeSelected = { type ->
                            addressIconTypeRow.type = type
                            updated()
                        }
                    }
                }
            } else if (holder is GiftProductViewHolder) {
                // Binds only when this position holds the current giftProductRow.
                if (rows[position] == giftProductRow) {
                    // Loads the product from Realm by the row's ID. The holder's in-bag state
                    // mirrors shouldAdd.
                    val product = Product.getProductById(giftProductRow!!.productID, realm)
                    holder.bind(product)
                    holder.productInBag = giftProductRow!!.shouldAdd

                    // Adding or removing the product updates shouldAdd, which
                    // writeToAddressContainer uses to set giftProductIDToAdd.
                    holder.onClick = { _, inBag ->
                        giftProductRow!!.shouldAdd = inBag
                        updated()
                    }
                }
            }
        }

        override fun getItemCount(): Int {
            return rows.size
        }

        /**
         * Maps row instances to view types. Rows not listed here (unit, notes, recipient name,
         * recipient number and gift message) use the edit-text layout. When giftProductRow is
         * null, no row in the list matches that branch.
         */
        override fun getItemViewType(position: Int): Int {
            val row = rows[position]
            return when (row) {
                addressRow -> {
                    VIEW_TYPE_AUTO_COMPLETE_TEXT_VIEW
                }
                saveRow -> {
                    VIEW_TYPE_SWITCH
                }
                addressIconTypeRow -> {
                    VIEW_TYPE_SPINNER
                }
                giftProductRow -> {
                    VIEW_TYPE_GIFT_PRODUCT
                }
                else -> {
                    VIEW_TYPE_EDIT_TEXT
                }
            }
        }

        /**
         * Inflates one layout per view type ID. Any other ID throws.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val inflater = LayoutInflater.from(parent.context)

            return if (viewType == VIEW_TYPE_EDIT_TEXT) {
                val view = inflater.inflate(R.layout.item_edit_text, parent, false)

                EditTextViewHolder(view)
            } else if (viewType == VIEW_TYPE_AUTO_COMPLETE_TEXT_VIEW) {
                val view = inflater.inflate(AutoCompleteTextViewViewHolder.layoutResourceID, parent, false)

                AutoCompleteTextViewViewHolder(view)
            } else if (viewType == VIEW_TYPE_SWITCH) {
                val view = inflater.inflate(SwitchViewHolder.layoutResourceID, parent, false)

                SwitchViewHolder(view)
            } else if (viewType == VIEW_TYPE_SPINNER) {

                val view = inflater.inflate(SpinnerViewHolder.layoutResourceID, parent, false)

                SpinnerViewHolder(view)
            } else if (viewType == VIEW_TYPE_GIFT_PRODUCT) {
                val view = inflater.inflate(GiftProductViewHolder.layoutResourceID, parent, false)

                GiftProductViewHolder(view)
            } else {
                throw Exception("WHAT")
            }
        }
        // endregion
    }

    //endregion



    //region Classes

    class AddressContainer() : Parcelable {

        /**
         * The values the fragment exchanges with its host. This object is shared with whatever
         * created the fragment.
         */
        var addressID: String? = null
        var deliveryNotes: String? = null
        var unitNumber: String? = null
        var isGift: Boolean = false
        var recipientName: String? = null
        var recipientNumber: String? = null
        var giftMessage: String? = null
        var shouldSave: Boolean = false
        var iconType: Int = Address.ICON_TYPE_DEFAULT
        var giftProductIDToAdd: String? = null

        /**
         * Must read the fields in exactly the order writeToParcel writes them. Booleans travel as
         * ints, so 1 reads back as true and 0 as false.
         */
        constructor(source: Parcel) : this() {
            addressID = source.readString()
            deliveryNotes = source.readString()
            unitNumber = source.readString()
            isGift = source.readInt() != 0
            recipientName = source.readString()
            recipientNumber = source.readString()
            giftMessage = source.readString()
            shouldSave = source.readInt() != 0
            iconType = source.readInt()
            giftProductIDToAdd = source.readString()
        }

        /**
         * Copies only the ID, notes, unit number and icon type from the address. The recipient
         * fields, gift fields and shouldSave are left as they are.
         */
        fun updateWithAddress(address: Address) {
            this.addressID = address.id
            this.deliveryNotes = address.deliveryNotes
            this.unitNumber = address.unitNumber
            this.iconType = address.iconType
        }

        /**
         * Writes the same ten values, in the same order, that the Parcel constructor reads.
         */
        override fun writeToParcel(dest: Parcel?, flags: Int) {
            dest?.writeString(addressID)
            dest?.writeString(deliveryNotes)
            dest?.writeString(unitNumber)
            dest?.writeInt((if (isGift) 1 else 0))
            dest?.writeString(recipientName)
            dest?.writeString(recipientNumber)
            dest?.writeString(giftMessage)
            dest?.writeInt((if (shouldSave) 1 else 0))
            dest?.writeInt(iconType)
            dest?.writeString(giftProductIDToAdd)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<AddressContainer> = object : Parcelable.Creator<AddressContainer> {
                override fun createFromParcel(source: Parcel): AddressContainer {
                    return AddressContainer(source)
                }

                override fun newArray(size: Int): Array<AddressContainer?> {
                    return arrayOfNulls(size)
                }
            }
        }

        /**
         * Needs a non-null address ID. For gifts, the recipient name and number must also be
         * non-empty; the gift message and gift product are optional.
         */
        fun hasAllRequiredInfo(): Boolean {
            if (addressID == null) {
                return false
            }

            if (isGift) {
                if (recipientName.isNullOrEmpty()) {
                    return false
                }

                if (recipientNumber.isNullOrEmpty()) {
                    return false
                }
            }
            return true
        }
    }

    //endregion
}
