/*
 * Lets the user create, edit or copy a delivery address on one or more pager pages, then stores it
 * in Realm and returns its id to the caller. newIntent packs the options as extras. onCreate reads
 * them, may write a stored copy of a source address, and builds the adapter, whose addressMap maps
 * each page position to that page's AddressContainer. Page changes, onResume and
 * AddressEditPropertyEvent all route through updateFabForAddressContainer. onFabClick writes the
 * address, may sync it, may add a gift product to the cart, sets GiftInfo, and then finishes or
 * enters the app.
 */
package com.rennolix.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.viewpager.widget.ViewPager
import com.rennolix.R
import com.rennolix.fragment.AddressEntryFragment
import com.rennolix.fragment.AddressEntryFragmentPagerAdapter
import com.rennolix.manager.UserSessionManager
import com.rennolix.model.Address
import com.rennolix.model.AddressEditPropertyEvent
import com.rennolix.model.Cart
import com.rennolix.model.Event
import com.rennolix.model.GiftInfo
import com.rennolix.model.Product
import com.rennolix.service.RennolixCloud
import com.rennolix.view.CircleImageAlertView
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import kotlinx.android.synthetic.main.activity_address_entry.*
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

class AddressEntryActivity : BaseActivity() {

    override var screenName = "Address Entry"

    companion object {

        /**
         * Only one id extra is written because the edit id is checked first. For example,
         * addressID "a1" with addressIDToCopyFrom "b2" yields only EXTRA_ADDRESS_ID_TO_EDIT. Empty
         * strings are treated the same as null.
         */
        fun newIntent(
            context: Context,
            addressID: String? = null,
            specialCase: String? = null,
            forceNoGift: Boolean = false,
            addressIDToCopyFrom: String? = null,
            selectAddressOnFinish: Boolean = false
        ): Intent {
            return Intent(context, AddressEntryActivity::class.java).apply {
                when {
                    !addressID.isNullOrEmpty() -> putExtra(EXTRA_ADDRESS_ID_TO_EDIT, addressID)
                    !addressIDToCopyFrom.isNullOrEmpty() -> putExtra(EXTRA_ADDRESS_ID_TO_COPY_FROM, addressIDToCopyFrom)
                }
                if (!specialCase.isNullOrEmpty()) putExtra(EXTRA_SPECIAL_CASE, specialCase)
                // Both booleans are always written, so the reader's defaults only matter for
                // intents built elsewhere.
                putExtra(EXTRA_FORCE_NO_GIFT, forceNoGift)
                putExtra(EXTRA_SELECT_ON_FINISH, selectAddressOnFinish)
            }
        }

        val tag = "AddressEntryActivity"
        val EXTRA_SPECIAL_CASE = "specialCase"
        val EXTRA_ADDRESS_ID_TO_EDIT = "addressIDToEdit"
        val EXTRA_ADDRESS_ID_TO_COPY_FROM = "addressIDToCopyFrom"
        val EXTRA_RESULT_ADDRESS_ID = "resultAddressID"
        val EXTRA_FORCE_NO_GIFT = "forceNoGift"
        val EXTRA_SELECT_ON_FINISH = "selectOnFinish"
    }

    lateinit var adapter: AddressEntryFragmentPagerAdapter

    /**
     * A non-empty value hides the gift page and, on save, becomes the address's customName and
     * selects its icon.
     */
    var specialCase: String? = null

    /**
     * The row being edited. Null means a new Address is built when the FAB is clicked.
     */
    var address: Address? = null

    var selectOnFinish = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_address_entry)
        setSupportActionBar(toolbar)
        showUpAffordanceIfAvailable()

        // Must be set before onFabClick, which passes scope to Cart.add and to AutoDispose.
        scope = AndroidLifecycleScopeProvider.from(this)

        specialCase = intent.getStringExtra(EXTRA_SPECIAL_CASE)

        var addressIDToEdit = intent.getStringExtra(EXTRA_ADDRESS_ID_TO_EDIT)
        val addressIDToCopyFrom = intent.getStringExtra(EXTRA_ADDRESS_ID_TO_COPY_FROM)

        when {
            // If no row has this id, address stays null and the FAB click creates a new one.
            !addressIDToEdit.isNullOrEmpty() -> address = Address.getAddressWithID(addressIDToEdit, realm)

            !addressIDToCopyFrom.isNullOrEmpty() -> {
                // Edit a stored copy of the source address instead of the original
                val oldAddress = Address.getAddressWithID(addressIDToCopyFrom, realm)
                // Without a mapboxID no copy is made. addressIDToEdit stays null, but the adapter
                // still receives a true copy flag.
                if (oldAddress?.mapboxID != null) {
                    val addressCopy = Address.newAddressWithMapboxID(oldAddress.mapboxID!!)
                    addressCopy.updateWithAddress(oldAddress)
                    addressCopy.unitNumber = oldAddress.unitNumber
                    addressCopy.deliveryNotes = oldAddress.deliveryNotes
                    addressCopy.iconType = oldAddress.iconType

                    // The copy is committed before the adapter is built, so the fragments can look
                    // it up by addressIDToEdit.
                    realm.executeTransaction {
                        realm.copyToRealm(addressCopy)
                    }
                    addressIDToEdit = addressCopy.id
                    // The address is read back from Realm so that later writes go to the stored
                    // copy rather than the detached object.
                    address = Address.getAddressWithID(addressCopy.id!!, realm)
                }
            }
        }

        val forceNoGift = intent.getBooleanExtra(EXTRA_FORCE_NO_GIFT, false)

        // With specialCase null and forceNoGift false, showGift is true. Any non-empty specialCase
        // turns it off, whatever forceNoGift says.
        val showGift = (specialCase.isNullOrEmpty() && !forceNoGift)

        // Falls back to the field's current value, which is false at this point.
        selectOnFinish = intent.getBooleanExtra(EXTRA_SELECT_ON_FINISH, selectOnFinish)

        adapter = AddressEntryFragmentPagerAdapter(
            supportFragmentManager, showGift, addressIDToEdit,
            specialCase, this, !addressIDToCopyFrom.isNullOrEmpty()
        )
        viewPager.adapter = adapter
        tabLayout.setupWithViewPager(viewPager)

        // With a single page the tabs add nothing, so they are hidden.
        if (adapter.count < 2) tabLayout.visibility = View.GONE

        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {

            override fun onPageSelected(position: Int) {
                // A position with no entry in addressMap yields null, which hides the FAB.
                updateFabForAddressContainer(adapter.addressMap[position])
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                // no-op
            }

            override fun onPageScrollStateChanged(state: Int) {
                // no-op
            }
        })
    }

    override fun onStart() {
        super.onStart()
        setLightStatusBar(false)
    }

    override fun onResume() {
        super.onResume()
        // Brings the FAB in line with the page that is showing when the activity comes back to the
        // foreground.
        updateFabForAddressContainer(adapter.addressMap[viewPager.currentItem])
    }

    override fun onEvent(event: Event) {
        super.onEvent(event)
        if (event is AddressEditPropertyEvent) {
            // Any property edit may change hasAllRequiredInfo, so the FAB is re-evaluated for the
            // current page.
            updateFabForAddressContainer(adapter.addressMap[viewPager.currentItem])
        }
    }

    /**
     * The FAB shows only while the current page has all required info. The early returns keep a
     * repeated hide call from restarting a running animation.
     */
    private fun updateFabForAddressContainer(addressContainer: AddressEntryFragment.AddressContainer?) {
        when {
            addressContainer == null -> {
                if (fab.visibility == View.GONE) return
                // Scale is reset to 1 after hiding so the view keeps its normal size while GONE.
                fab.animate().scaleX(0f).scaleY(0f).withEndAction {
                    fab.visibility = View.GONE
                    fab.scaleX = 1f
                    fab.scaleY = 1f
                }
            }
            addressContainer.hasAllRequiredInfo() -> {
                if (fab.visibility == View.VISIBLE) {
                    // Cancelling stops a running hide. Its end action runs only if the animation
                    // ends normally, so the FAB is not set GONE after being shown again.
                    fab.animate().cancel()
                    fab.animate().scaleX(1f).scaleY(1f)
                    return
                }
                fab.scaleX = 0f
                fab.scaleY = 0f
                fab.visibility = View.VISIBLE
                fab.animate().scaleX(1f).scaleY(1f)
            }
            else -> {
                if (fab.visibility == View.GONE) return
                fab.animate().scaleX(0f).scaleY(0f).withEndAction {
                    fab.visibility = View.GONE
                    fab.scaleX = 1f
                    fab.scaleY = 1f
                }
            }
        }
    }

    override fun onStop() {
        super.onStop()
        setLightStatusBar(true)
    }

    fun onFabClick(v: View) {
        val addressContainer = adapter.addressMap[viewPager.currentItem]

        // Returns both when there is no container and when its info is incomplete, so the id below
        // is assumed non-null.
        if (addressContainer?.hasAllRequiredInfo() != true) return

        val addressID = addressContainer.addressID!!
        // Stops silently if the chosen address id is not in Realm.
        val addressFromSelection = Address.getAddressWithID(addressID, realm) ?: return
        val date = Date()

        // A new address gets an id derived from the selection's mapboxID, or from a fixed fallback
        // string. dateCreated is set only here.
        if (address == null) {
            address = Address()
            address!!.id = Address.generateID(addressFromSelection.mapboxID ?: "no_mapbox_id")
            address!!.dateCreated = date
        }

        // The writes happen inside the transaction because address may be a managed Realm object.
        // copyToRealmOrUpdate then inserts or overwrites by primary key.
        realm.executeTransaction {
            address!!.updateWithAddress(addressFromSelection)
            address!!.deliveryNotes = addressContainer.deliveryNotes
            address!!.unitNumber = addressContainer.unitNumber
            address!!.specialCase = specialCase
            // A special case takes precedence over shouldSave. When neither applies, isSaved,
            // isRecent and iconType keep their previous values.
            when {
                !specialCase.isNullOrEmpty() -> {
                    address!!.customName = specialCase
                    address!!.iconType = Address.iconTypeForSpecialCase(specialCase)
                }
                addressContainer.shouldSave -> {
                    address!!.isSaved = true
                    address!!.isRecent = false
                    address!!.iconType = addressContainer.iconType
                }
            }
            address!!.dateModified = date
            realm.copyToRealmOrUpdate(address)
        }

        // Only saved or special-case addresses are sent to the cloud. Plain one-off addresses stay
        // local.
        if (address!!.isSaved || !address!!.specialCase.isNullOrEmpty()) {
            RennolixCloud.saveAddress(address!!, null)
        }

        if (!addressContainer.giftProductIDToAdd.isNullOrEmpty()) {
            val giftProduct = Product.getProductById(addressContainer.giftProductIDToAdd!!, realm)
            if (giftProduct != null) {
                // Both callbacks are empty, so adding to the cart never blocks or changes the rest
                // of the flow. The subscription is disposed with the lifecycle scope.
                Cart.getInstance()
                    .add(scope, giftProduct, realm)
                    .`as`(AutoDispose.autoDisposable(scope))
                    .subscribe({ }, { })
            }
        }

        // A gift counts only when both the recipient name and the number are present. Otherwise
        // GiftInfo is cleared, as it is for non-gift pages.
        val containsGiftItem = if (addressContainer.isGift) {

            if (addressContainer.recipientName.isNullOrEmpty() ||
                addressContainer.recipientNumber.isNullOrEmpty()
            ) {

                GiftInfo.instance.clear()

                false

            } else {
                GiftInfo.instance.on = true
                GiftInfo.instance.giftMessage = addressContainer.giftMessage
                GiftInfo.instance.recipientName = addressContainer.recipientName
                GiftInfo.instance.recipientMobileNumber = addressContainer.recipientNumber

                true
            }

        } else {
            GiftInfo.instance.clear()
            false
        }

        // Kept as a lambda so the gift dialog can run it later from its button.
        val finishWithAddress = {
            val resultIntent = intent
            intent.putExtra(EXTRA_RESULT_ADDRESS_ID, address!!.id)
            setResult(Activity.RESULT_OK, resultIntent)

            if (selectOnFinish) {
                // In this branch the activity does not call finish(); UserSessionManager takes
                // over with the chosen address.
                showFullScreenLoadingView(true)
                UserSessionManager.enterAppWithDeliveryAddress(address!!, this)
            } else {
                finish()
            }
        }

        if (containsGiftItem) {
            // The date shown is six days from today. For example, if today is a Monday, the
            // message names the following Sunday.
            val calendar = Calendar.getInstance().apply {
                add(Calendar.DATE, 6)
            }
            val dateFormat = SimpleDateFormat("EEEE, MMMM d", Locale.getDefault())

            val message = String.format(
                getString(R.string.gift_dialog_message_format),
                GiftInfo.instance.recipientName!!,
                dateFormat.format(calendar.time)
            )

            val alertView = CircleImageAlertView(this)
            alertView.message = message
            alertView.title = getString(R.string.gift_dialog_title)
            alertView.imageResourceID = R.drawable.how_gifting_works_300

            // Because the dialog is not cancelable, the user can only leave it through the
            // positive button, which completes the flow.
            AlertDialog.Builder(this)
                .setView(alertView)
                .setPositiveButton(R.string.gift_dialog_positive_button) { _, _ -> finishWithAddress.invoke() }
                .setCancelable(false)
                .show()

        } else {
            finishWithAddress.invoke()
        }
    }

    /**
     * Back always reports RESULT_CANCELED with an empty intent, even if an address copy was
     * already written in onCreate.
     */
    override fun onBackPressed() {
        val resultIntent = Intent()
        setResult(Activity.RESULT_CANCELED, resultIntent)
        super.onBackPressed()
    }

    /**
     * Up navigation reports the same canceled result as back.
     */
    override fun onUp() {
        val resultIntent = Intent()
        setResult(Activity.RESULT_CANCELED, resultIntent)
        super.onUp()
    }
}
