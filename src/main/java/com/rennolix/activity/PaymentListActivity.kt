/*
 * Shows the user's saved cards and an optional Android Pay row in one list, and lets the user pick
 * a primary card, delete cards, add a card through card.io entry, or choose Android Pay. The
 * Wallet client is connected in onStart and disconnected in onStop. Each onResume loads cards from
 * RennolixCloud, asks Wallet whether the user is ready to pay, and passes both answers to the
 * nested adapter. The adapter rebuilds a flat rows list (header string, optional AndroidPay, then
 * cards) whenever sources, androidPayMode or androidPaySelected is assigned.
 * isWatingForCardScanResults keeps onResume from reloading while a card add is under way.
 */
package com.rennolix.activity

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.wallet.IsReadyToPayRequest
import com.google.android.gms.wallet.Wallet
import com.google.android.gms.wallet.WalletConstants
import com.parse.ParseUser
import com.rennolix.R
import com.rennolix.manager.AnalyticsTracker
import com.rennolix.model.AndroidPay
import com.rennolix.model.CreditCard
import com.rennolix.service.RennolixCloud
import com.rennolix.util.getDefaultPaymentSource
import com.rennolix.util.setTitleAndMessageFromParseException
import com.rennolix.view.viewholder.SectionHeaderViewHolder
import com.stripe.android.model.Card
import io.card.payment.CardIOActivity
import kotlinx.android.synthetic.main.activity_payment_list.*

class PaymentListActivity : BaseActivity(), GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    override var screenName: String = "Payment"
    // Built in onCreate, connected in onStart and disconnected in onStop. onResume passes it to
    // isReadyToPay, so it must be initialised before any lifecycle step after onCreate.
    private lateinit var googleAPIClient: GoogleApiClient
    // Set by showCardAdd before the card.io screen opens. It is cleared only after the add request
    // and its reload finish, or when the scan returns no result. Returning from the scanner
    // resumes this activity, and the flag stops that resume from starting a second load.
    var isWatingForCardScanResults = false
    lateinit var adapter: PaymentSourceAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_payment_list)


        setSupportActionBar(toolbar)
        val ctx = this
        // The client uses the Wallet API with the environment taken from
        // AndroidPay.WALLET_ENVIRONMENT. This activity receives the connection callbacks, and they
        // only write to the log.
        googleAPIClient = GoogleApiClient.Builder(this)
                .addOnConnectionFailedListener(this)
                .addConnectionCallbacks(this)
                .addApi(Wallet.API,
                        Wallet.WalletOptions.Builder()
                                .setEnvironment(AndroidPay.WALLET_ENVIRONMENT)
                                .setTheme(WalletConstants.THEME_LIGHT)
                                .build())
                .build()

        showUpAffordanceIfAvailable()

        recyclerView.layoutManager = LinearLayoutManager(ctx, LinearLayoutManager.VERTICAL, false)
        // The adapter starts with no cards. Assigning androidPaySelected below already runs
        // populateRows, so the header row appears before any data arrives.
        adapter = PaymentSourceAdapter(ctx, mutableListOf())
        adapter.androidPaySelected = AndroidPay.selected
        recyclerView.adapter = adapter

        // A tapped card is made primary on the server. Only on success is Android Pay deselected,
        // both globally and in the adapter. populateRows runs on success and failure alike, so
        // every row is rebound and re-reads the default source from the current ParseUser to place
        // the check mark.
        adapter.onSourceSelected = { holder, source ->
            showFullScreenLoadingView(true)
            RennolixCloud.makePrimaryCard(source.id) { err, succ ->
                if (succ) {
                    AndroidPay.selected = false
                    adapter.androidPaySelected = false
                }

                adapter.populateRows()
                dismissFullScreenLoadingView(true)
            }
        }

        // Deleting asks for confirmation first. The "No" button only closes the dialog.
        adapter.onSourceDeleteClick = { holder, source ->
            val alert = AlertDialog.Builder(ctx)
                    .setIcon(R.drawable.ic_delete_black_24dp)
                    .setTitle(R.string.payment_source_delete_dialog_title)
                    .setMessage(R.string.payment_source_delete_dialog_message)
                    .setNegativeButton(R.string.no) { dialog, which ->
                    }
            alert.setPositiveButton(R.string.yes) { _, _ ->
                showFullScreenLoadingView(true)
                // On success the full card list is fetched again and assigned, which rebuilds the
                // rows. On failure the existing rows are just rebound.
                RennolixCloud.deleteCard(source.id) { err, succ ->
                    if (succ) {
                        RennolixCloud.getCards { err, sources, _ ->
                            adapter.sources = sources
                            dismissFullScreenLoadingView(true)
                        }
                    } else {
                        adapter.notifyDataSetChanged()
                        dismissFullScreenLoadingView(true)
                    }
                }
            }.create().show()
        }

        // A SETUP row opens the Android Pay app. A READY row marks Android Pay as chosen globally
        // and in the adapter, which moves the check mark from the card rows to this row.
        // UNAVAILABLE never reaches here because populateRows adds no row in that mode.
        adapter.onAndroidPayClick = { viewHolder, source ->
            if (source.mode == AndroidPay.ANDROID_PAY_ROW_MODE_SETUP) {
                AndroidPay.startAndroidPayApp(this)
            } else if (source.mode == AndroidPay.ANDROID_PAY_ROW_MODE_READY) {
                AndroidPay.selected = true
                adapter.androidPaySelected = true
            }
        }

        // animate fab on
        fab.scaleX = 0f
        // The fab starts at zero scale and grows to full size; onBackPressed reverses this
        // animation.
        fab.scaleY = 0f
        fab.animate()
                .scaleX(1f)
                .scaleY(1f)
        fab.setOnClickListener { view ->
            onFabClick(fab)
        }

        // newIntent(context, true) opens card entry straight away. showCardAdd shows its own
        // loading view, and the set flag makes onResume skip the initial card load.
        if (intent.getBooleanExtra(KEY_ADD_CARD_ON_BEGIN, false)) {
            showCardAdd()
        } else {
            // Otherwise the loading view stays up until onResume's card fetch dismisses it.
            showFullScreenLoadingView(false)
        }
    }


    override fun onStart() {
        super.onStart()
        // Paired with setLightStatusBar(true) in onStop.
        setLightStatusBar(false)
        googleAPIClient.connect()
    }


    override fun onResume() {
        super.onResume()

        // This branch is skipped while a card add is pending, because onActivityResult reloads the
        // list itself.
        if (!isWatingForCardScanResults) {
            showFullScreenLoadingView()
            // The cards are shown at once with Android Pay marked UNAVAILABLE. The Wallet answer
            // then arrives, sets the real mode and assigns the sources again. Each setter calls
            // populateRows, so the rows are rebuilt after every assignment.
            RennolixCloud.getCards { err, sources, _ ->
                Wallet.Payments.isReadyToPay(googleAPIClient,
                        IsReadyToPayRequest.newBuilder()
                                .addAllowedCardNetwork(WalletConstants.CARD_NETWORK_MASTERCARD)
                                .addAllowedCardNetwork(WalletConstants.CARD_NETWORK_VISA)
                                .addAllowedCardNetwork(WalletConstants.CARD_NETWORK_AMEX)
                                .addAllowedCardNetwork(WalletConstants.CARD_NETWORK_DISCOVER)
                                .addAllowedCardNetwork(WalletConstants.CARD_NETWORK_JCB)
                                .addAllowedCardNetwork(WalletConstants.CARD_NETWORK_DISCOVER)
                                .build()
                ).setResultCallback { result ->
                    if (result.status.isSuccess && AndroidPay.enabled) {
                        // Example: Wallet succeeds and AndroidPay.enabled is true. A true value
                        // gives READY (row without a setup button); false gives SETUP (row with a
                        // setup button). A failed status or disabled Android Pay gives
                        // UNAVAILABLE, which adds no row.
                        if (result.value) {
                            adapter.androidPayMode = AndroidPay.ANDROID_PAY_ROW_MODE_READY
                        } else {
                            adapter.androidPayMode = AndroidPay.ANDROID_PAY_ROW_MODE_SETUP
                        }
                    } else {
                        adapter.androidPayMode = AndroidPay.ANDROID_PAY_ROW_MODE_UNAVAILABLE
                    }

                    adapter.sources = sources
                    dismissFullScreenLoadingView(true)

                }

                // This line runs before the isReadyToPay callback, so the Android Pay row only
                // appears once that callback overrides the mode.
                adapter.androidPayMode = AndroidPay.ANDROID_PAY_ROW_MODE_UNAVAILABLE
                adapter.sources = sources
                dismissFullScreenLoadingView(true)
            }
        }

    }

    override fun onStop() {
        super.onStop()
        setLightStatusBar(true)
        googleAPIClient.disconnect()
    }

    override fun onBackPressed() {
        // Back shrinks the fab first and then finishes the activity with its transition. Because
        // the default card row carries transition names, those shared elements can animate on
        // exit.
        fab.animate()
                .scaleX(0f)
                .scaleY(0f)
                .withEndAction {
                    finishAfterTransition()
                }
    }

    fun onFabClick(v: View) {
        showCardAdd()
    }

    fun showCardAdd() {
        // card.io is opened with EXTRA_NO_CAMERA, so the user types the card in. Expiry, CVV and
        // postal code are all required.
        val scanIntent = Intent(this, CardIOActivity::class.java)

        scanIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_EXPIRY, true)
        scanIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_CVV, true)
        scanIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_POSTAL_CODE, true)
        scanIntent.putExtra(CardIOActivity.EXTRA_NO_CAMERA, true)
        // The flag must be set before the activity starts, so that the onResume triggered by the
        // return skips its reload.
        isWatingForCardScanResults = true
        startActivityForResult(scanIntent, SCAN_REQUEST_CODE)
        showFullScreenLoadingView(true)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        when (requestCode) {
            SCAN_REQUEST_CODE -> {
                // No data or no scan result (for example, the user backed out) just clears the
                // flag and hides the loading view.
                if (data != null && data.hasExtra(CardIOActivity.EXTRA_SCAN_RESULT)) {
                    // The hasExtra check above is what the non-null assertion here depends on.
                    val scanResult: io.card.payment.CreditCard = data.getParcelableExtra<io.card.payment.CreditCard>(CardIOActivity.EXTRA_SCAN_RESULT)!!
                    val card = Card(scanResult.formattedCardNumber, scanResult.expiryMonth, scanResult.expiryYear, scanResult.cvv)
                    // If setting the postal code throws, the error is only printed and the card is
                    // still sent without the ZIP.
                    try {
                        card.setAddressZip(scanResult.postalCode)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    // On success the event is tracked and the cards are fetched again. The flag is
                    // cleared only when that fetch returns. On failure the loading view is
                    // dismissed, the flag is cleared and an error dialog is shown.
                    RennolixCloud.addCard(card) { e, task ->
                        if (task) {
                            AnalyticsTracker.getInstance().trackPaymentInfoEntered(this)
                            RennolixCloud.getCards { err, sources, _ ->
                                adapter.sources = sources
                                dismissFullScreenLoadingView(true)
                                isWatingForCardScanResults = false
                            }
                        } else {
                            dismissFullScreenLoadingView(true)
                            isWatingForCardScanResults = false
                            // A ParseException fills the dialog through the extension, which also
                            // receives the generic title and message. Any other error shows the
                            // generic text directly.
                            if (e is com.parse.ParseException) {
                                AlertDialog.Builder(this)
                                        .setTitleAndMessageFromParseException(e, "Error", "There was an error adding your card.")
                                        .setPositiveButton(R.string.ok) { _, _ -> }
                                        .create().show()
                            } else {
                                AlertDialog.Builder(this)
                                        .setTitle("Error")
                                        .setMessage("There was an error adding your card.")
                                        .setPositiveButton(R.string.ok) { _, _ -> }
                                        .create().show()
                            }
                        }
                    }

                } else {
                    isWatingForCardScanResults = false
                    dismissFullScreenLoadingView(false)
                }
            }
        }


    }

    companion object {
        val tag = "PaymentListActivity"
        /**
         * The request code onActivityResult matches for the card.io result.
         */
        val SCAN_REQUEST_CODE = 100
        val KEY_ADD_CARD_ON_BEGIN = "addCardOnBegin"

        fun newIntent(context: Context): Intent{
            return Intent(context, PaymentListActivity::class.java)
        }

        /**
         * The extra is read in onCreate to decide whether to open card entry at once.
         */
        fun newIntent(context: Context, addCardOnBegin: Boolean): Intent{
            var intent = newIntent(context)
            intent.putExtra(KEY_ADD_CARD_ON_BEGIN, addCardOnBegin)
            return intent
        }
    }


    // Only logs; the activity takes no action on connection.
    override fun onConnected(connectionHint: Bundle?) {
        Log.d(tag, "onConnected( $connectionHint )")
    }

    override fun onConnectionSuspended(cause: Int) {
        Log.d(tag, "onConnectionSuspended( $cause )")
    }

    override fun onConnectionFailed(result: ConnectionResult) {
        Log.e(tag, "onConnectionFailed( $result )")
    }

    class PaymentSourceAdapter(val context: Context, sources: List<CreditCard>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        /**
         * After populateRows, index 0 is always the header string, followed by at most one
         * AndroidPay and then the cards in order. Example: READY mode with two cards gives four
         * rows (header, AndroidPay, card, card). UNAVAILABLE mode gives three rows.
         */
        val rows: ArrayList<Any> = arrayListOf()
        var sources: List<CreditCard> = sources
            set(value) {
                field = value
                populateRows()
            }

        var androidPayMode: Int = AndroidPay.ANDROID_PAY_ROW_MODE_UNAVAILABLE
            set(value) {
                field = value
                populateRows()
            }

        var androidPaySelected: Boolean = false
            set(value) {
                field = value
                populateRows()
            }

        /**
         * Rebuilds the whole list and notifies a full data change, so every visible row is
         * rebound, with no partial updates.
         */
        fun populateRows() {
            rows.clear()
            rows.add(context.getString(R.string.payment_methods_section_header_title))

            when (androidPayMode) {
                // Only READY and SETUP add an Android Pay row.
                AndroidPay.ANDROID_PAY_ROW_MODE_READY, AndroidPay.ANDROID_PAY_ROW_MODE_SETUP -> {
                    rows.add(AndroidPay(androidPayMode))
                }
            }

            sources.forEach(rows::add)

            notifyDataSetChanged()
        }

        /**
         * The callbacks are invoked with ?., so a callback left null makes the click do nothing.
         */
        var onSourceSelected: ((holder: RecyclerView.ViewHolder, source: CreditCard) -> Unit)? = null
        var onSourceDeleteClick: ((holder: RecyclerView.ViewHolder, source: CreditCard) -> Unit)? = null
        var onAndroidPayClick: ((holder: RecyclerView.ViewHolder, androidPay: AndroidPay) -> Unit)? = null

        /**
         * One holder type serves both cards and Android Pay. Each bind sets the visibility of
         * buttonSetup, imageViewCheck and buttonDelete, so a recycled view does not keep state
         * from the other kind of row.
         */
        inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            val textViewLastFour: TextView = view.findViewById<TextView>(R.id.lastFour)
            val imageViewIcon: ImageView = view.findViewById<ImageView>(R.id.imageViewCreditCard)
            val imageViewCheck: ImageView = view.findViewById<ImageView>(R.id.imageViewCheckMark)
            val buttonDelete: TextView = view.findViewById<TextView>(R.id.buttonDelete)
            val buttonSetup: TextView = view.findViewById<TextView>(R.id.buttonSetup)

            fun bind(source: CreditCard) {

                buttonSetup.visibility = View.GONE

                // Example: last4 "4242" shows as "••••4242".
                textViewLastFour.text = "••••${source.last4}"

                // When the card type yields no bitmap, a generic card icon is used.
                val bitmap: Bitmap? = source.cardType.imageBitmap(imageViewIcon.context)

                if (bitmap != null) {
                    imageViewIcon.setImageBitmap(bitmap)
                } else {
                    imageViewIcon.setImageDrawable(ResourcesCompat.getDrawable(imageViewIcon.context.resources, R.drawable.ic_credit_card_black_24dp, null))
                }

                // check if default payment source id is source of binding, show checkmark or buttondelete
                val id = ParseUser.getCurrentUser().getDefaultPaymentSource()?.get("cardID") as? String
                // A card is marked as default only when Android Pay is not selected and its id
                // equals the cardID of the user's default source. That row gets the shared
                // transition names and hides delete. All other rows clear the names and show
                // delete.
                if (!androidPaySelected && (id != null) && (id == source.id)) {
                    imageViewCheck.visibility = View.VISIBLE
                    imageViewIcon.transitionName = "paymentImage"
                    textViewLastFour.transitionName = "paymentText"
                    buttonDelete.visibility = View.GONE


                } else {
                    imageViewCheck.visibility = View.GONE
                    imageViewIcon.transitionName = null
                    textViewLastFour.transitionName = null
                    buttonDelete.visibility = View.VISIBLE
                }

                // Listeners are reassigned on every bind so that they capture the source of the
                // row's current position.
                itemView.setOnClickListener { onSourceSelected?.invoke(this, source) }

                buttonDelete.setOnClickListener { onSourceDeleteClick?.invoke(this, source) }
            }

            fun bind(source: AndroidPay) {

                when (source.mode) {
                    AndroidPay.ANDROID_PAY_ROW_MODE_READY -> {
                        buttonSetup.visibility = View.GONE
                    }
                    AndroidPay.ANDROID_PAY_ROW_MODE_SETUP -> {
                        buttonSetup.visibility = View.VISIBLE
                    }
                }

                // The check mark follows androidPaySelected, the opposite of the card rows' rule
                // above.
                imageViewCheck.visibility = if (androidPaySelected) View.VISIBLE else View.GONE

                buttonDelete.visibility = View.GONE


                textViewLastFour.text = textViewLastFour.context.resources.getString(R.string.android_pay)
                imageViewIcon.setImageDrawable(ResourcesCompat.getDrawable(imageViewIcon.context.resources, R.drawable.android_pay_logo_rgb_fc_light, null))

                itemView.setOnClickListener { onAndroidPayClick?.invoke(this, source) }
            }
        }

        override fun getItemCount(): Int {
            return rows.size
        }

        override fun getItemViewType(position: Int): Int {
            // A String row maps to the header type; CreditCard and AndroidPay rows share the
            // payment-row type. Any other object maps to Integer.MAX_VALUE, which
            // onCreateViewHolder rejects by throwing.
            val itemAt = rows[position]
            when(itemAt){
                is String -> { return VIEW_TYPE_SEACTION_HEADER }
                is CreditCard -> { return VIEW_TYPE_PAYMENT_SOURCE }
                is AndroidPay -> { return VIEW_TYPE_PAYMENT_SOURCE }
                else -> return Integer.MAX_VALUE
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val holder: RecyclerView.ViewHolder;
            when(viewType){
                VIEW_TYPE_PAYMENT_SOURCE -> {
                    val view = LayoutInflater.from(parent.context).inflate(R.layout.item_payment_row, parent, false)
                    holder = ViewHolder(view)
                }
                VIEW_TYPE_SEACTION_HEADER -> {
                    holder = SectionHeaderViewHolder(parent)
                }
                else -> throw Exception("Bad viewType")
            }
            return holder
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // The header holder's row is cast to String. Payment holders pick the bind overload
            // from the row's runtime type.
            when (holder) {
                is SectionHeaderViewHolder -> holder.bind(rows[position] as String)
                is ViewHolder -> {
                    val rowData = rows[position];
                    when (rowData) {
                        is CreditCard -> holder.bind(rowData)
                        is AndroidPay -> holder.bind(rowData)
                    }
                }
            }
        }

        companion object {
            /**
             * These values connect getItemViewType to onCreateViewHolder.
             */
            val VIEW_TYPE_SEACTION_HEADER = 0
            val VIEW_TYPE_PAYMENT_SOURCE = 1
            val VIEW_TYPE_ANDROID_PAY = 2
        }
    }
}
