/*
 * Shows a two-column grid of giftable products plus, depending on mode, a header of remaining
 * sends and a history of sent invites, and routes a product tap either back to the caller as a
 * replacement choice or into a recipient-picking flow. onCreate reads the mode from the launching
 * intent, fetches gift invite info, builds a list of Adapter.Row objects and hands it to the
 * nested Adapter, which picks a view holder for each row type. In send mode a tap asks for
 * contacts permission, stores the product ID in selectedProductID and opens the contact picker.
 * onActivityResult then reads the picked contact's phone, names and email and passes them with
 * that stored ID to onSelectionMade. onSelectionMade checks local pending invites and then server
 * eligibility before opening GiftInviteDetailsActivity.
 */
package com.rennolix.activity

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import android.provider.ContactsContract
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lb.auto_fit_textview.AutoResizeTextView
import com.rennolix.R
import com.rennolix.manager.AnalyticsTracker
import com.rennolix.model.GiftInvite
import com.rennolix.model.Product
import com.rennolix.model.response.GiftInviteEligibilityResponse
import com.rennolix.model.response.GiftInviteInfo
import com.rennolix.util.formattedPhoneNumber
import com.rennolix.util.numbersOnly
import com.rennolix.util.removeLeadingOne
import com.rennolix.view.CircleImageAlertView
import com.squareup.picasso.Picasso
import com.tbruyelle.rxpermissions2.RxPermissions
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.ScopeProvider
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import kotlinx.android.synthetic.main.activity_gift_invite_product_list.*
import nl.dionsegijn.konfetti.KonfettiView
import nl.dionsegijn.konfetti.models.Shape
import nl.dionsegijn.konfetti.models.Size

/**
 * This lists the products that can be gifted.
 */
class GiftInviteProductListActivity : BaseActivity(), OnGiftProductSelectedListener, OnPlaceAnOrderClickListener {

    /**
     * Overwritten in onCreate with a mode-specific name; trackScreenView appends " Viewed" to
     * whatever value it holds when it runs.
     */
    override var screenName: String = "SAROU Gift Invite Product List"

    override fun trackScreenView() {
        super.trackScreenView()
        AnalyticsTracker.getInstance().trackEvent(this, "$screenName Viewed")
    }

    companion object {

        const val tag = "GiftInviteProductListActivity"

        private const val EXTRA_MODE = "mode"
        /**
         * Carries the gift invite ID through the replacement flow; onGiftProductSelected copies it
         * into the result under EXTRA_RESULT_GIFT_INVITE_ID.
         */
        private const val EXTRA_GIFT_INVITE_FOR_REPLACEMENT_PRODUCT_ID = "giftInviteForProductReplacementID"

        /**
         * Result keys read by whoever launched this screen in SELECT_REPLACEMENT_GIFT mode.
         */
        const val EXTRA_RESULT_PRODUCT_ID = "resultProductID"
        const val EXTRA_RESULT_GIFT_INVITE_ID = "giftInviteID"

        /* Standard Methods */

        fun newIntent(context: Context): Intent {
            // Adds no mode extra, so onCreate falls back to the default SEND_GIFT.
            return Intent(context, GiftInviteProductListActivity::class.java)
        }

        /**
         * Launches in SELECT_REPLACEMENT_GIFT mode; the ID passed here comes back unchanged in the
         * result intent along with the chosen product ID.
         */
        fun newIntentForProductReplacement(context: Context, giftInviteID: String): Intent {
            return Intent(context, GiftInviteProductListActivity::class.java)
                    .putExtra(EXTRA_GIFT_INVITE_FOR_REPLACEMENT_PRODUCT_ID, giftInviteID)
                    .putExtra(EXTRA_MODE, Mode.SELECT_REPLACEMENT_GIFT)
        }

        /**
         * Must match the check in onActivityResult, or the picked contact is ignored.
         */
        const val REQUEST_CODE_PICK_CONTACT = 3100
    }

    /* Enums */

    enum class Mode {
        /**
         * Shows the sends header, sendable products and send history, and a tap leads on to
         * choosing a recipient.
         */
        SEND_GIFT,
        /**
         * Shows an explanation row and products marked "REDEEM", and a tap returns the product ID
         * to the caller and finishes.
         */
        SELECT_REPLACEMENT_GIFT
    }

    /* Variables */

    lateinit var adapter: Adapter

    /**
     * Set just before the contact picker opens and read in onActivityResult; if it is null when
     * the result arrives, the picked contact is dropped.
     */
    private var selectedProductID: String? = null

    /**
     * Defaults to SEND_GIFT and is replaced from the intent extra in onCreate before any rows are
     * built.
     */
    var mode: Mode = Mode.SEND_GIFT

    /* Activity Overrides */

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_gift_invite_product_list)
        showUpAffordanceIfAvailable()

        // Assigned before any subscription below, because every AutoDispose call in this class
        // binds to this scope and so stops with the activity lifecycle.
        this.scope = AndroidLifecycleScopeProvider.from(this as LifecycleOwner) as ScopeProvider

        // A missing extra or one of another type makes the safe cast yield null, so the current
        // default stays.
        mode = intent.getSerializableExtra(EXTRA_MODE) as? Mode
                ?: mode

        // Set things up based on mode
        when (mode) {

            Mode.SELECT_REPLACEMENT_GIFT -> {
                title = getString(R.string.label_gift_invite_product_list_mode_replacement)
                screenName = "SAROU Gift Invite Replacement Product List"
            }

            Mode.SEND_GIFT -> {
                title = getString(R.string.label_gift_invite_product_list_mode_send_gift)
                screenName = "SAROU Gift Invite Product List"
            }
        }

        /* Setup RecyclerView */

        adapter = Adapter(this).apply {
            // The adapter passes these on to each product and header view holder in
            // onBindViewHolder.
            onGiftProductSelectedListener = this@GiftInviteProductListActivity
            onPlaceAnOrderClickListener = this@GiftInviteProductListActivity
        }

        // Two columns: product rows take one span each, so they sit side by side, and every other
        // row type takes both spans and runs full width.
        recyclerView.layoutManager = GridLayoutManager(this, 2).apply {
            spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {

                override fun getSpanSize(position: Int): Int {
                    return if (adapter.getItemViewType(position) == Adapter.TYPE_PRODUCT) {
                        1
                    } else {
                        2
                    }
                }
            }
        }
        recyclerView.adapter = adapter

        /* Get Products */

        showFullScreenLoadingView(true)

        // Shows the full-screen loader until the info arrives; both the success and the error path
        // dismiss it.
        GiftInvite.getGiftInviteInfo(scope)
                .`as`(AutoDispose.autoDisposable<GiftInviteInfo>(scope))
                .subscribe({ giftInviteInfo ->
                    val rows = ArrayList<Adapter.Row>()

                    when (mode) {

                        Mode.SELECT_REPLACEMENT_GIFT -> {
                            // Replacement mode skips the header and history and always lists every
                            // product.
                            rows += Adapter.UselessExplanationRow((getString(R.string.gift_invite_replacement_redundant_instructions)))
                            giftInviteInfo.products.forEach { product ->
                                rows += Adapter.ProductRow(product, "REDEEM")
                            }
                        }

                        Mode.SEND_GIFT -> {
                            // The header row is always first in send mode, even when no sends
                            // remain.
                            rows += Adapter.HeaderInfoRow(giftInviteInfo.sendsAvailable, giftInviteInfo.sendsTotal, giftInviteInfo.instructions)

                            // With zero sends available, products are left out and only the header
                            // and history appear.
                            if (giftInviteInfo.sendsAvailable > 0) {
                                giftInviteInfo.products.forEach { product ->
                                    rows += Adapter.ProductRow(product, "SEND")
                                }
                            }

                            // Read from the local realm, not from the fetched info; the section
                            // header is added only when at least one such invite exists.
                            val recentGiftInvites = GiftInvite.getAllSentEnabledGiftInvites(realm)

                            if (recentGiftInvites.isNotEmpty()) {
                                rows += Adapter.SectionHeaderRow("SEND HISTORY")

                                for (giftInvite in recentGiftInvites) {
                                    rows += Adapter.GiftInviteRow(giftInvite)
                                }
                            }

                        }
                    }

                    when (mode) {

                        Mode.SEND_GIFT -> {

                            // Confetti plays only in send mode and only while sends remain.
                            if (giftInviteInfo.sendsAvailable > 0) {
                                // Emits 80 particles per second for 2000 ms along a line from 50
                                // px left of the view to 50 px past its right edge, at 50 px above
                                // the top.
                                confetti.build()
                                        .addColors(ContextCompat.getColor(this, R.color.mimosa_orange), ContextCompat.getColor(this, R.color.grapefruit_pink), ContextCompat.getColor(this, R.color.whiskey_gold))
                                        .setDirection(0.0, 359.0)
                                        .setSpeed(1f, 5f)
                                        .setFadeOutEnabled(true)
                                        .setTimeToLive(2000L)
                                        .addShapes(Shape.RECT, Shape.CIRCLE)
                                        .addSizes(Size(12))
                                        .setPosition(-50f, confetti.width + 50f, -50f, -50f)
                                        .stream(80, 2000L)
                            }
                        }

                        else -> {
                        }
                    }

                    // The rows setter calls notifyDataSetChanged, so assigning a new list is what
                    // redraws the grid.
                    adapter.rows = rows
                    dismissFullScreenLoadingView(true)
                }, { t ->
                    t.printStackTrace()
                    // On failure the list stays as it was (empty on first load) and only the
                    // loader is removed.
                    dismissFullScreenLoadingView(true)
                })

    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Any other request code, or a cancelled picker, is left to the base class call above.
        if (requestCode == REQUEST_CODE_PICK_CONTACT
                && resultCode == Activity.RESULT_OK) {

            // The returned URI points at the single phone entry chosen in the picker launched from
            // onGiftProductSelected.
            data?.data?.let { uri ->
                var cur: Cursor? = null
                var nameCur: Cursor? = null
                var emailCur: Cursor? = null

                var contactID: String? = null
                var firstName: String? = null
                var lastName: String? = null
                var phoneNumber: String? = null
                var email: String? = null

                // Three queries run in turn: the phone number and contact ID from the picked
                // entry, then given and family name, then email, with the contact ID linking them.
                // Any exception stops the chain but keeps the values already read.
                try {
                    // We know which contact they selected...

                    // Get their phone number and contactID

                    cur = contentResolver.query(uri, arrayOf(ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.CONTACT_ID), null, null, null)

                    // Only the first row of each cursor is read.
                    if (cur != null) {
                        cur.moveToFirst()
                        phoneNumber = cur.getString(cur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER))
                        contactID = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.Photo.CONTACT_ID))
                    }

                    // Get their first and last name

                    if (contactID != null) {
                        // Filters the Data table to structured-name rows for this contact, sorted
                        // by given name.
                        nameCur = contentResolver.query(
                                ContactsContract.Data.CONTENT_URI,
                                arrayOf(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME, ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME, ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME),
                                ContactsContract.CommonDataKinds.StructuredName.MIMETYPE + " = ? AND " + ContactsContract.CommonDataKinds.StructuredName.CONTACT_ID + " = ?",
                                arrayOf(ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE, contactID),
                                ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME)

                        if (nameCur != null) {
                            nameCur.moveToFirst()
                            firstName = nameCur.getString(nameCur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME))
                            lastName = nameCur.getString(nameCur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME))
                        }

                        // Get their email

                        emailCur = contentResolver.query(
                                ContactsContract.CommonDataKinds.Email.CONTENT_URI, null,
                                ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?",
                                arrayOf(contactID), null)

                        // Takes only the first email row, so a contact with several emails yields
                        // just one.
                        if (emailCur != null) {
                            emailCur.moveToFirst()
                            email = emailCur.getString(emailCur.getColumnIndex(ContactsContract.CommonDataKinds.Email.ADDRESS))
                        }

                    }

                } catch (e: Exception) {
                    e.printStackTrace()
                } finally {
                    // Closed in finally so cursors are released whether or not a query threw.
                    cur?.close()
                    nameCur?.close()
                    emailCur?.close()
                }

                // Runs even when the queries failed, so names, phone and email may each be null
                // here.
                selectedProductID?.let { productID ->
                    onSelectionMade(productID, firstName, lastName, phoneNumber, email)
                }
            }
        }
    }

    /* My Methods */

    private fun onSelectionMade(productID: String, recipientFirstName: String? = null, recipientLastName: String? = null, recipientPhoneNumber: String? = null, recipientEmail: String? = null) {

        // With no phone number there is nothing to check, and the else branch goes straight to the
        // details screen.
        if (recipientPhoneNumber != null) {
            // The number goes through formattedPhoneNumber, numbersOnly and removeLeadingOne only
            // for the local lookup; the raw number is what goes to checkEligibility and the
            // details screen.
            val cleanedPhoneNumber = recipientPhoneNumber.formattedPhoneNumber().numbersOnly().removeLeadingOne()

            // Looks for an invite already sent to this number in the local realm.
            val alreadySentGiftInvite = GiftInvite.getGiftInviteSentToPhoneNumber(cleanedPhoneNumber, realm)

            // An existing invite blocks a new send only when it is not disabled and still pending;
            // otherwise the server eligibility check runs.
            if (alreadySentGiftInvite != null && !alreadySentGiftInvite.disabled && alreadySentGiftInvite.status == GiftInvite.STATUS_PENDING) {
                val alertView = CircleImageAlertView(this).apply {
                    title = getString(R.string.gift_invite_already_sent_pending_dialog_title)
                    // Falls back to "this person" when the contact had no given name.
                    message = String.format(getString(R.string.gift_invite_already_sent_pending_dialog_message_format), recipientFirstName
                            ?: "this person")
                    imageResourceID = R.drawable.monkey_emoji
                }

                AlertDialog.Builder(this)
                        .setView(alertView)
                        .setNegativeButton(R.string.cancel) { _, _ ->
                            trackActionTapped(getString(R.string.cancel), hashMapOf("alert" to "SAROU Ineligible to Receive Gift"))
                        }
                        .setPositiveButton(R.string.gift_invite_already_sent_button_send_reminder) { _, _ ->
                            trackActionTapped(getString(R.string.gift_invite_already_sent_button_send_reminder), hashMapOf("alert" to "SAROU Ineligible to Receive Gift"))
                            // The positive button opens the reminder for the existing invite
                            // instead of starting a new gift.
                            startActivity(alreadySentGiftInvite.intentForReminder(this))
                        }
                        .show()

                // Track alert being shown in-app
                AnalyticsTracker.getInstance().trackScreenView(this@GiftInviteProductListActivity, "Rennolix Custom Alert", hashMapOf("alert" to "SAROU Ineligible to Receive Gift"))
                // Both analytics calls fire as soon as the dialog is shown, not when a button is
                // tapped.
                AnalyticsTracker.getInstance().trackEvent(this@GiftInviteProductListActivity, "Rennolix Custom Alert Viewed")

            } else {
                // Check eligibility using phone number

                showFullScreenLoadingView()

                // A null ineligibilityReason in the response means eligible, and the details
                // screen opens; any other value is shown as the dialog message.
                GiftInvite.checkEligibility(recipientPhoneNumber)
                        .`as`(AutoDispose.autoDisposable<GiftInviteEligibilityResponse>(scope))
                        .subscribe({ response ->
                            dismissFullScreenLoadingView()

                            val ineligibilityReason = response.ineligibilityReason

                            if (ineligibilityReason == null) {
                                // Eligible
                                startActivity(GiftInviteDetailsActivity.newIntent(
                                        this,
                                        productID,
                                        recipientFirstName,
                                        recipientLastName,
                                        recipientPhoneNumber,
                                        recipientEmail))
                            } else {
                                // Ineligible

                                val alertView = CircleImageAlertView(this).apply {
                                    title = getString(R.string.gift_invite_eligibility_ineligible_dialog_title)
                                    message = ineligibilityReason
                                    imageResourceID = R.drawable.monkey_emoji
                                }

                                AlertDialog.Builder(this)
                                        .setView(alertView)
                                        .setPositiveButton(R.string.gift_invite_eligibility_ineligible_dialog_button) { _, _ ->
                                            trackActionTapped(getString(R.string.gift_invite_eligibility_ineligible_dialog_button), hashMapOf("alert" to "SAROU Ineligible to Receive Gift"))
                                        }
                                        .show()

                                // Track alert being shown in-app
                                AnalyticsTracker.getInstance().trackScreenView(this@GiftInviteProductListActivity, "Rennolix Custom Alert", hashMapOf("alert" to "SAROU Ineligible to Receive Gift"))
                                AnalyticsTracker.getInstance().trackEvent(this@GiftInviteProductListActivity, "Rennolix Custom Alert Viewed")

                            }

                        }, {
                            // On error the loader is dismissed and nothing else happens, so the
                            // user stays on the list.
                            dismissFullScreenLoadingView()
                        })
            }
        } else {
            // Passes email by name so the phone-number argument is left at its default.
            startActivity(GiftInviteDetailsActivity.newIntent(
                    this,
                    productID,
                    recipientFirstName,
                    recipientLastName,
                    email = recipientEmail))
        }
    }

    /* OnGiftProductSelectedListener Methods */

    override fun onGiftProductSelected(product: Product) {
        // A null skuId is tracked as an empty string.
        trackActionTapped("product", hashMapOf("product" to (product.skuId?:"")))
        // product.id must be non-null; the !! throws otherwise.
        val productID = product.id!!

        when (mode) {

            // The result reuses the activity's own launching intent with the product ID added, and
            // the gift invite ID is copied over only if it was provided.
            Mode.SELECT_REPLACEMENT_GIFT -> {
                // Set the product ID as the result

                setResult(Activity.RESULT_OK, intent.putExtra(EXTRA_RESULT_PRODUCT_ID, productID).apply {
                    intent.getStringExtra(EXTRA_GIFT_INVITE_FOR_REPLACEMENT_PRODUCT_ID)?.let { giftInviteForReplacementID ->
                        putExtra(EXTRA_RESULT_GIFT_INVITE_ID, giftInviteForReplacementID)
                    }
                })

                // Finishing returns the result to the caller at once; no recipient is picked in
                // this mode.
                finish()
            }

            // READ_CONTACTS is requested each time; a denial or an error both fall back to
            // onSelectionMade with only the product ID, which leads straight to the details
            // screen.
            Mode.SEND_GIFT -> {

                RxPermissions(this)
                        .request(Manifest.permission.READ_CONTACTS)
                        .`as`(AutoDispose.autoDisposable<Boolean>(scope))
                        .subscribe({ hasPermission ->

                            if (hasPermission) {
                                // Pick Contact

                                selectedProductID = productID

                                // The MIME type limits the picker to phone entries, so the
                                // returned URI is a phone row that onActivityResult can query for
                                // NUMBER and CONTACT_ID.
                                Intent(Intent.ACTION_PICK, Uri.parse("content://contacts")).apply {
                                    type = "vnd.android.cursor.dir/phone_v2"
                                }.let { intent ->
                                    startActivityForResult(intent, REQUEST_CODE_PICK_CONTACT)
                                }

                            } else {
                                // Skipped contact sync

                                onSelectionMade(productID = productID)
                            }
                        }, {
                            // Skipped contact sync

                            onSelectionMade(productID = productID)
                        })
            }
        }
    }

    /* OnPlaceAnOrderClickListener Methods */

    override fun onPlaceAnOrderClick(button: Button) {
        // The button passed in is not used; the tap just closes this screen.
        finish()
    }

    /* Adapter Class */

    class Adapter(val context: Context, rows: ArrayList<Row> = ArrayList()) : RecyclerView.Adapter<Adapter.ViewHolder>() {

        /**
         * The TYPE_ values are the RecyclerView view types. Each Row subclass fixes one of them,
         * and onCreateViewHolder maps each back to a view holder and layout.
         */
        companion object {

            const val tag = "GiftInviteProductListActivity.Adapter"

            /* Constants */

            const val TYPE_HEADER_INFO = 0
            const val TYPE_PRODUCT = 1
            const val TYPE_SECTION_HEADER = 2
            const val TYPE_GIFT_INVITE = 3
            const val TYPE_USELESS_EXPLANATION = 4
        }

        /* Variables */

        var rows: ArrayList<Row> = rows
            set(value) {
                // Swapping the list triggers a full refresh; changing the same list in place does
                // not notify the RecyclerView.
                field = value
                notifyDataSetChanged()
            }

        /**
         * Copied onto matching view holders in onBindViewHolder; left null, taps on those rows do
         * nothing.
         */
        var onGiftProductSelectedListener: OnGiftProductSelectedListener? = null
        var onPlaceAnOrderClickListener: OnPlaceAnOrderClickListener? = null

        /* Model Class */

        open class Row(val type: Int)

        /**
         * Drives the header counts, icons, footer and order button; see HeaderInfoViewHolder.bind.
         */
        class HeaderInfoRow(val sendsAvailable: Int, val sendsTotal: Int, val instructions: String? = null) : Row(TYPE_HEADER_INFO)

        /**
         * cta is the label drawn on the product tile, "SEND" or "REDEEM" in onCreate.
         */
        class ProductRow(val product: Product, val cta: String = "SEND") : Row(TYPE_PRODUCT)

        class SectionHeaderRow(val title: String) : Row(TYPE_SECTION_HEADER)

        class GiftInviteRow(val giftInvite: GiftInvite) : Row(TYPE_GIFT_INVITE)

        class UselessExplanationRow(val text: String) : Row(TYPE_USELESS_EXPLANATION)

        /* ViewHolder Class */

        open class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            /**
             * Subclasses check the row's class and ignore rows of any other type.
             */
            open fun bind(row: Row) {
                // no-op
            }
        }

        class ProductViewHolder(view: View) : ViewHolder(view) {
            val imageViewProduct = view.findViewById<ImageView>(R.id.imageViewProduct)
            val textViewCTA = view.findViewById<TextView>(R.id.textViewSend)
            val textViewProductName = view.findViewById<AutoResizeTextView>(R.id.textViewProductName)
            val textViewProductSubtitle = view.findViewById<AutoResizeTextView>(R.id.textViewProductSubtitle)
            /**
             * Set by onBindViewHolder after bind; the click lambda reads it when tapped, so that
             * order still works.
             */
            var onGiftProductSelectedListener: OnGiftProductSelectedListener? = null

            override fun bind(row: Row) {
                super.bind(row)

                if (row is ProductRow) {

                    // Picasso shows the placeholder while loading; if the call throws, the
                    // placeholder is set directly.
                    try {
                        Picasso.with(imageViewProduct.context)
                                .load(row.product.image)
                                .placeholder(R.drawable.placeholder)
                                .into(imageViewProduct)
                    } catch (e: Exception) {
                        imageViewProduct.setImageResource(R.drawable.placeholder)
                    }

                    textViewCTA.text = row.cta
                    textViewProductName.text = row.product.title
                    textViewProductSubtitle.text = row.product.subtitle

                    itemView.setOnClickListener {
                        onGiftProductSelectedListener?.onGiftProductSelected(row.product)
                    }

                    // Every bind, including rebinding a recycled view, starts the tile at 85%
                    // scale and animates it back to full size.
                    itemView.scaleX = 0.85f
                    itemView.scaleY = 0.85f
                    itemView.animate().scaleX(1f).scaleY(1f)
                } else {
                    // Clears a listener left from an earlier bind when this holder gets a
                    // non-product row.
                    itemView.setOnClickListener(null)
                }
            }
        }

        class UselessExplanationViewHolder(view: View) : ViewHolder(view) {
            val textView = view.findViewById<TextView>(R.id.textView)

            override fun bind(row: Row) {
                super.bind(row)

                if (row is UselessExplanationRow) {
                    textView.text = row.text
                }
            }
        }

        class SectionHeaderViewHolder(view: View) : ViewHolder(view) {
            val textView = view.findViewById<TextView>(R.id.textView)

            override fun bind(row: Row) {
                super.bind(row)

                if (row is SectionHeaderRow) {
                    textView.text = row.title
                }
            }
        }

        class HeaderInfoViewHolder(view: View) : ViewHolder(view) {

            val textViewTitleLine1: TextView = view.findViewById(R.id.textViewTitleLine1)
            val textViewTitleLine2: TextView = view.findViewById(R.id.textViewTitleLine2)
            val linearLayoutForGiftIcons: LinearLayout = view.findViewById(R.id.linearLayoutForGiftIcons)
            val textViewGiftsRemaining: TextView = view.findViewById(R.id.textViewGiftsRemaining)
            val textViewFooter: TextView = view.findViewById(R.id.textViewFooter)
            val textViewInstructions: TextView = view.findViewById(R.id.textViewInstructions)
            val buttonPlanceAnOrder: Button = view.findViewById(R.id.buttonPlaceAnOrder)

            var onPlaceAnOrderClickListener: OnPlaceAnOrderClickListener? = null

            override fun bind(row: Row) {
                super.bind(row)

                if (row is HeaderInfoRow) {

                    // Pluralizes on sendsTotal: 1 gives "1 FREE BOTTLE TO SEND TO FRIENDS!", 2
                    // gives "2 FREE BOTTLES ...".
                    textViewTitleLine2.text = "${row.sendsTotal} FREE BOTTLE${if (row.sendsTotal == 1) "" else "S"} TO SEND TO FRIENDS!"

                    // Same rule on sendsAvailable: 1 gives "1 SEND REMAINING", 0 gives "0 SENDS
                    // REMAINING".
                    textViewGiftsRemaining.text = "${row.sendsAvailable} SEND${if (row.sendsAvailable == 1) "" else "S"} REMAINING"

                    // Title lines are only shown while sends are available

                    arrayOf(textViewTitleLine1, textViewTitleLine2).forEach {
                        it.visibility = if (row.sendsAvailable > 0) {
                            View.VISIBLE
                        } else {
                            View.GONE
                        }
                    }

                    // Gift icons

                    linearLayoutForGiftIcons.removeAllViews()

                    // Cleared first so rebinding does not stack icons. One icon per send, up to
                    // the larger of the two counts; the first sendsTotal minus sendsAvailable are
                    // inactive. For total 3 and available 1: icons 0 and 1 inactive, icon 2
                    // active.
                    with(arrayOf(row.sendsTotal, row.sendsAvailable).maxOrNull()) {
                        if (this != null && this > 0) {
                            for (i in 0 until this) {
                                val imageView = ImageView(itemView.context).apply {
                                    setImageResource(if (i < row.sendsTotal - row.sendsAvailable) {
                                        R.drawable.gift_invite_inactive
                                    } else {
                                        R.drawable.gift_invite_active
                                    })
                                }
                                linearLayoutForGiftIcons.addView(imageView)

                                imageView.scaleX = 0.1f
                                imageView.scaleY = 0.1f
                                // Staggered pop-in: icon i starts after (i + 1) × 300 ms, so three
                                // icons begin at 300, 600 and 900 ms.
                                imageView.animate().setStartDelay((i + 1L) * 300).scaleX(1f).scaleY(1f)

                            }
                        }
                    }

                    textViewInstructions.text = row.instructions

                    // With sends left: a footer message, accent color and a hidden order button.
                    // With none: no footer, dark text and the order button shown.
                    if (row.sendsAvailable > 0) {
                        textViewFooter.text = itemView.context.getString(R.string.gift_invite_header_sends_available_footer)
                        textViewGiftsRemaining.setTextColor(ContextCompat.getColor(itemView.context, R.color.accent))
                        buttonPlanceAnOrder.visibility = View.GONE
                    } else {
                        textViewFooter.text = null
                        textViewGiftsRemaining.setTextColor(ContextCompat.getColor(itemView.context, R.color.rennolix_danLeebBlack))
                        buttonPlanceAnOrder.visibility = View.VISIBLE
                    }

                    // Reset on every bind; the lambda reads onPlaceAnOrderClickListener at tap
                    // time, so its later assignment in onBindViewHolder still takes effect.
                    buttonPlanceAnOrder.setOnClickListener {
                        onPlaceAnOrderClickListener?.onPlaceAnOrderClick(buttonPlanceAnOrder)
                    }
                }
            }
        }

        class GiftInviteViewHolder(view: View) : ViewHolder(view) {

            private val textViewRecipientName: TextView = view.findViewById(R.id.textViewRecipientName)
            private val textViewStatus: TextView = view.findViewById(R.id.textViewStatus)
            private val imageGift: ImageView = view.findViewById(R.id.imageNoReason)
            private val buttonRemind: Button = view.findViewById(R.id.buttonSendReminder)

            override fun bind(row: Row) {
                super.bind(row)

                if (row is GiftInviteRow) {
                    // First and last name joined with two spaces; null parts are inserted as the
                    // text "null".
                    textViewRecipientName.text = "${row.giftInvite.recipientFirstName}  ${row.giftInvite.recipientLastName}"

                    // Completed invites hide the status label; other statuses show the text from
                    // stringForStatus.
                    if (row.giftInvite.status == GiftInvite.STATUS_COMPLETE) {
                        textViewStatus.visibility = View.GONE
                    } else {
                        textViewStatus.text = GiftInvite.stringForStatus(row.giftInvite.status)
                        textViewStatus.visibility = View.VISIBLE
                    }

                    // Only pending invites show the reminder button, which replaces the gift
                    // image. Other statuses hide the button and show the image.
                    if (row.giftInvite.status == GiftInvite.STATUS_PENDING) {
                        buttonRemind.visibility = View.VISIBLE

                        buttonRemind.setOnClickListener {
                            itemView.context.startActivity(row.giftInvite.intentForReminder(itemView.context))
                        }
                        imageGift.visibility = View.GONE
                    } else {
                        buttonRemind.visibility = View.GONE
                        imageGift.visibility = View.VISIBLE
                    }
                }
            }

        }

        /* Adapter Methods */

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            // Each type maps to one layout and holder; any other value throws, so every Row must
            // use one of the TYPE_ constants.
            return when (viewType) {
                TYPE_HEADER_INFO -> HeaderInfoViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_gift_invite_header_info, parent, false))
                TYPE_PRODUCT -> ProductViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_gift_invite_product, parent, false))
                TYPE_SECTION_HEADER -> SectionHeaderViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_gift_invite_section_header, parent, false))
                TYPE_GIFT_INVITE -> GiftInviteViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_gift_invite_gift_invite, parent, false))
                TYPE_USELESS_EXPLANATION -> UselessExplanationViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_useless_explanation, parent, false))
                else -> {
                    // Reached only if a Row is built with a type outside the five constants.
                    throw Exception("Bad viewType")
                }
            }
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            // Binds first and then attaches the listener, which click handlers read lazily when
            // tapped.
            rows[position].let { row ->
                holder.bind(row)
                if (holder is ProductViewHolder) {
                    holder.onGiftProductSelectedListener = onGiftProductSelectedListener
                } else if (holder is HeaderInfoViewHolder) {
                    holder.onPlaceAnOrderClickListener = onPlaceAnOrderClickListener
                }
            }
        }

        override fun getItemCount(): Int {
            return rows.size
        }

        override fun getItemViewType(position: Int): Int {
            // Also read by the grid's span lookup in onCreate to give product rows one column and
            // the rest two.
            return rows[position].type
        }
    }

}
