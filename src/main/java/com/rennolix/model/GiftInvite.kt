/*
 * Gift invites are stored in Realm and mapped to and from the order service through the
 * Gson-annotated fields. Instance methods send one invite back to the server, build an SMS intent
 * that reminds the recipient, and generate a Branch share link. The companion object holds the
 * status codes, Realm queries and the sync paths, where each service call runs on a new thread,
 * writes Realm on an io thread and delivers its result on the main thread. After each sync,
 * invites whose product is missing are linked in two stages: first to products already in Realm,
 * then, without waiting, to products fetched from the service. Companion state shared across calls
 * is `availableSends`, refreshed by `getGiftInviteInfo`, and `activeInviteProperties`, whose
 * setter posts an event.
 */
package com.rennolix.model

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.parse.ParseUser
import com.rennolix.R
import com.rennolix.model.request.GiftInviteEligibility
import com.rennolix.model.response.GiftInviteEligibilityResponse
import com.rennolix.model.response.GiftInviteInfo
import com.rennolix.model.response.GiftInviteSaveResponse
import com.rennolix.service.API
import com.rennolix.util.getAvatarURL
import com.rennolix.util.getFirstName
import com.rennolix.util.getLastName
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.ScopeProvider
import io.branch.indexing.BranchUniversalObject
import io.branch.referral.BranchError
import io.branch.referral.util.ContentMetadata
import io.branch.referral.util.LinkProperties
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import io.realm.Realm
import io.realm.RealmObject
import io.realm.RealmResults
import io.realm.annotations.PrimaryKey
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

//
// GiftInvite
//
open class GiftInvite : RealmObject() {

    /**
     * Primary key, so each `insertOrUpdate` below replaces the row with the same id, and a server
     * copy overwrites the local copy field by field.
     */
    @PrimaryKey
    @Expose
    @SerializedName("_id")
    var id: String? = null

    /**
     * Linked product. The product-update queries pick rows where this is null and `productID` is
     * set, and linking sets this field.
     */
    @Expose
    @SerializedName("product")
    var product: Product? = null
    /**
     * Holds the id of a product that is not yet linked. It has no Gson annotations, and the
     * linking code clears it to null once `product` is filled in.
     */
    var productID: String? = null

    /**
     * Local-only flag with no Gson annotations. The sync paths set it to false for received
     * invites and true for sent ones before inserting.
     */
    var sentByMe: Boolean = false
    /**
     * Local-only flag with no Gson annotations. Enabled means false here, and every "enabled"
     * query below filters on it, so a sync hides invites by setting it rather than deleting rows.
     */
    var disabled: Boolean = false

    //
    //
    //
    @Expose
    @SerializedName("first_name")
    var recipientFirstName: String? = null

    @Expose
    @SerializedName("last_name")
    var recipientLastName: String? = null

    /**
     * Address-book record id, nullable because an invite may be entered without a contact.
     */
    @Expose
    @SerializedName("ab_record_id")
    var recipientAddressBookRecordID: Int? = null

    /**
     * Raw number as entered. `intentForReminder` encodes it into the SMS URI, and
     * `getGiftInviteSentToPhoneNumber` matches it exactly.
     */
    @Expose
    @SerializedName("phone_number")
    var recipientPhoneNumber: String? = null
    /**
     * Local-only value that `save` keeps across the server round trip.
     */
    var recipientPhoneNumberStripped: String? = null

    @Expose
    @SerializedName("gift_message")
    var giftMessage: String? = null

    /**
     * Link id sent with a new invite in `saveGiftInvite`; the companion `generateLink` hands its
     * generated id to the completion alongside the URL.
     */
    @Expose
    @SerializedName("link_id")
    var linkID: String? = null

    @Expose
    @SerializedName("email")
    var recipientEmailAddress: String? = null

    //
    //
    //
    @Expose
    @SerializedName("link")
    var link: String? = null

    /**
     * Holds one of the STATUS_* codes in the companion, which `stringForStatus` turns into display
     * text.
     */
    @Expose
    @SerializedName("status")
    var status: Int = 0

    @Expose
    @SerializedName("created")
    var dateCreated: Date? = null

    @Expose
    @SerializedName("updated")
    var dateUpdated: Date? = null

    /**
     * Instances built through the constructor start pending, sent by me and disabled. The sync and
     * save paths overwrite `sentByMe` and `disabled` before inserting.
     */
    init {
        status = GiftInvite.STATUS_PENDING
        sentByMe = true
        disabled = true
    }

    //
    // GiftInvite.save
    //
    // "Fire & Forget"
    fun save(scope: ScopeProvider): Observable<GiftInvite> {
        //
        // Save off the property(s) that will always be WRITTEN locally
        //
        val previouslyDisabled = disabled
        // The server response replaces the whole row, so these local-only values are captured
        // before the request and copied back onto the returned invite.
        val previouslySentByMe = sentByMe
        val previousPhoneNumberStripped = recipientPhoneNumberStripped

        //
        //
        //
        val thisGift = this
        // Requires `id` to be set, because a null id throws here before any request. The request
        // runs on a new thread and the Realm write on io. After the write, a remote product fetch
        // is started and its Disposable is dropped. The chain then emits this same instance on the
        // main thread, not the server copy.
        return API.orderService!!.saveGiftInvite(id!!, com.rennolix.model.request.GiftInvite(this))
                .subscribeOn(Schedulers.newThread())
                .observeOn(Schedulers.io())
                .doOnNext {
                    //
                    // Update the local GiftInvite(s)
                    //
                    if (it.giftInvite != null) {
                        //
                        // Restore the property(s) that will always be read locally (in case it was updated remotely)
                        //
                        it.giftInvite?.disabled = previouslyDisabled
                        // Copy the local-only values onto the server copy so `insertOrUpdate` does
                        // not reset them to the defaults the response carries.
                        it.giftInvite?.sentByMe = previouslySentByMe
                        it.giftInvite?.recipientPhoneNumberStripped = previousPhoneNumberStripped

                        //
                        // Save off the received GiftInvite
                        //
                        val realm = Realm.getDefaultInstance()
                        // The invite insert and the local product linking share one transaction,
                        // so the new invite can be linked in the same write if its product already
                        // exists.
                        realm.executeTransaction { transactionRealm ->
                            //
                            // ### GiftInvite(s) ###
                            //
                            transactionRealm.insertOrUpdate(it.giftInvite!!)

                            //
                            // Find and update any out-of-sync Product(s) with associated local GiftInvite(s)
                            //
                            GiftInvite.updateGiftInviteWithMissingProductsLocally(transactionRealm)

                        }
                        // The Realm instance was opened on this io thread, so it is closed here on
                        // the same thread after the write.
                        realm.close()
                    }
                }.map {
                    //
                    // Find and update any missing/un-synced Product(s)
                    //
                    GiftInvite.updateGiftInvitesWithMissingProductsRemotely(scope).subscribe({ }, { })

                }.map { thisGift } // "fire & forget"
                .observeOn(AndroidSchedulers.mainThread())
    }

    //
    // GiftInvite.intentForReminder
    //
    fun intentForReminder(context: Context) : Intent {
        //
        // Helper to pick the product name, or a default when there is no product
        //
        fun titleFromProductOrDefault(): String {
            // Used when the invite has no linked product, so the reminder text still reads
            // naturally.
            var bottleName = "a bottle"
            if (product != null)
                // Joins title and subtitle with a space, e.g. "Red" and "750ml" give "Red 750ml".
                bottleName = product!!.title + " " + product!!.subtitle
            return bottleName
        }

        //
        // Build the properties for the intent
        //
        val firstName = this.recipientFirstName ?: ""
        // A missing first name becomes an empty string, so the format call always receives two
        // arguments.
        val productName = titleFromProductOrDefault()
        // The resource string supplies the wording, filled with the first name and then the
        // product name.
        val message = String.format(context.getString(R.string.gift_invite_reminder_body_format), firstName, productName)
        // The share link goes on its own line after the message body.
        val messageWithLink = message + "\n" + link

        //
        // Determine the address for this message
        //
        var intentURI = Uri.parse("smsto:")
        // With no number the URI stays a bare "smsto:" with no recipient.
        if (recipientPhoneNumber != null) {
            // `Uri.encode` escapes characters such as "+" and spaces, e.g. "+1 555" becomes
            // "%2B1%20555", so the number survives URI parsing.
            val uriText = "smsto:" + Uri.encode(recipientPhoneNumber)
            intentURI = Uri.parse(uriText)
        }

        //
        // Build and return the intent
        //
        val messageIntent = Intent(Intent.ACTION_SENDTO, intentURI)
        // Extras read by the receiving messaging app: the text to prefill in "sms_body" and a
        // request to close after sending.
        messageIntent.putExtra("exit_on_sent", true)
        messageIntent.putExtra("sms_body", messageWithLink)
        return messageIntent
    }

    //
    // GiftInvite.generateLink
    //
    fun generateLink(context: Context, completion: ((linkURL: String?, linkID: String?) -> Unit)?) {
        // Passes this invite's stored recipient and product fields to the companion builder, so a
        // null product leads to the no-link path there.
        GiftInvite.generateLink(context,
                product,
                recipientFirstName,
                recipientLastName,
                recipientPhoneNumber,
                giftMessage,
                recipientEmailAddress,
                completion)
    }

    //
    //
    //
    companion object {

        //
        // Private GiftInvite property(s)
        //
        val tag = "GiftInvite"

        //
        // GiftInvite status(s)
        //
        val STATUS_PENDING = 0
        /**
         * Status codes are stored as plain ints in `status` and compared by value.
         */
        val STATUS_ACCEPTED = 1
        /**
         * The complete status is shown to users as "Delivered" by `stringForStatus`.
         */
        val STATUS_COMPLETE = 2

        //
        // GiftInvite.stringForStatus
        //
        fun stringForStatus(status: Int): String {
            // Any code outside the three constants, such as a newer server value, falls through to
            // "Unknown".
            if (status == GiftInvite.STATUS_PENDING)
                return "Pending"
            else if (status == GiftInvite.STATUS_ACCEPTED)
                return "Accepted"
            else if (status == GiftInvite.STATUS_COMPLETE)
                return "Delivered"
            return "Unknown"
        }

        //
        //
        //
        fun getGiftInviteWithID(id: String, realm: Realm): GiftInvite? {
            //
            // Build the query and find
            //
            val query = realm.where(GiftInvite::class.java)
                    .equalTo("id", id)
            // `id` is the primary key, so at most one row matches and the first result is the
            // match.
            val results = query.findAll()

            //
            // Return the match or null
            //
            return if (results.size > 0) results[0] else null
        }

        //
        //
        //
        fun getGiftInviteSentToPhoneNumber(phoneNumber: String, realm: Realm): GiftInvite? {
            //
            // Build the query and find
            //
            val query = realm.where(GiftInvite::class.java)
                    .equalTo("recipientPhoneNumber", phoneNumber)
            // The match is an exact string comparison on the raw number, not the stripped one.
            // Several invites may share a number, and only the first result is returned.
            val results = query.findAll()

            //
            // Return the match or null
            //
            return if (results.size > 0) results[0] else null
        }

        //
        //
        //
        fun getAllEnabledGiftInvite(realm: Realm): RealmResults<GiftInvite> {
            // Enabled means `disabled == false`, which covers both received and sent invites.
            return realm
                    .where(GiftInvite::class.java)
                    .equalTo("disabled", false).findAll()
        }

        /**
         * Enabled invites that came from the service's received list.
         */
        fun getAllReceivedEnabledGiftInvites(realm: Realm): RealmResults<GiftInvite> {
            return realm
                    .where(GiftInvite::class.java)
                    .equalTo("disabled", false)
                    .equalTo("sentByMe", false).findAll()
        }

        /**
         * Enabled invites marked as sent, either from the service's sent list or saved through
         * `saveGiftInvite`.
         */
        fun getAllSentEnabledGiftInvites(realm: Realm): RealmResults<GiftInvite> {
            return realm
                    .where(GiftInvite::class.java)
                    .equalTo("disabled", false)
                    .equalTo("sentByMe", true).findAll()
        }

        /**
         * Selects enabled invites waiting on a product: no linked product but a `productID` to
         * look up. Both product-update paths start from this query.
         */
        fun getGiftInvitesThatNeedProductUpdate(realm: Realm): RealmResults<GiftInvite> {
            //
            // Build the query and find
            //
            val query = realm.where(GiftInvite::class.java)
                    .isNull("product").isNotNull("productID")
                    .equalTo("disabled", false)
            return query.findAll()
        }

        //
        // GiftInvite.getActiveReceivedGiftInvite
        //
        fun getActiveReceivedGiftInvite(realm: Realm): GiftInvite? {
            // Treats the first enabled received invite as the active one. With several, the pick
            // follows the order Realm returns them in.
            val results = GiftInvite.getAllReceivedEnabledGiftInvites(realm)
            return if (results.size > 0) results[0] else null
        }

        //
        // GiftInvite.getGiftInviteInfo
        //
        fun getGiftInviteInfo(scope: ScopeProvider): Observable<GiftInviteInfo> {
            //
            // Build a container object that can be "fire & burst"
            //
            var initialResult = GiftInviteInfo()

            //
            // Call the service to get GiftInviteInfo
            //
            return API.orderService!!.giftInviteInfo().subscribeOn(Schedulers.newThread())
                    .observeOn(io.reactivex.schedulers.Schedulers.io())
                    .doOnNext { giftInviteInfoResponse ->
                        //
                        // Update the "sends available" property
                        //
                        availableSends = giftInviteInfoResponse.sendsAvailable

                        //
                        // Update the container result
                        //
                        initialResult = giftInviteInfoResponse

                        //
                        // Update the local GiftInvite(s)
                        //
                        val realm = Realm.getDefaultInstance()
                        // Before this write the `doOnNext` has already stored `sendsAvailable` in
                        // `availableSends` and swapped the response in as the emitted result. The
                        // whole refresh is one transaction, so readers never see a half-synced
                        // set.
                        realm.executeTransaction { transactionRealm ->
                            //
                            // ### Disable all existing GiftInvite(s) ###
                            //
                            val currentEnabledGiftInvite = GiftInvite.getAllEnabledGiftInvite(transactionRealm)
                            // Every enabled invite is disabled first and then re-enabled only if
                            // the response lists it. Invites the service no longer returns
                            // therefore stay stored but drop out of every enabled query.
                            currentEnabledGiftInvite.forEach {
                                it.disabled = true
                            }

                            //
                            // ### Product(s) ###
                            //
                            giftInviteInfoResponse.products
                                    // never overwrite existing products that might have more data locally
                                    .filter { Product.getProductById(it.id!!, transactionRealm) == null }
                                    // insert the un-synced product to prevent future gift invite update failures
                                    .forEach { transactionRealm.insertOrUpdate(it) }

                            //
                            // ### Take all of the received and sent gift invites from the service and save them ###
                            //
                            giftInviteInfoResponse.receivedGiftInvites.forEach {
                                // Received invites become enabled and not sent by me, which puts
                                // them into `getAllReceivedEnabledGiftInvites`.
                                it.disabled = false
                                it.sentByMe = false
                                transactionRealm.insertOrUpdate(it)
                            }
                            // Sent invites are inserted after received ones, so if an id appears
                            // in both lists the sent version wins.
                            giftInviteInfoResponse.sentGiftInvites.forEach {
                                it.disabled = false
                                it.sentByMe = true
                                transactionRealm.insertOrUpdate(it)
                            }

                            //
                            // Find and update any out-of-sync Product(s) with associated local GiftInvite(s)
                            //
                            GiftInvite.updateGiftInviteWithMissingProductsLocally(transactionRealm)

                        }
                        // Closes the io-thread Realm. The following map then starts the remote
                        // product fetch without waiting and emits the stored response on the main
                        // thread.
                        realm.close()
                    }.map {

                        //
                        // Find and update any missing/un-synced Product(s)
                        //
                        GiftInvite.updateGiftInvitesWithMissingProductsRemotely(scope).subscribe({ }, { })

                    }.map { initialResult } // "fire & forget"
                    .observeOn(AndroidSchedulers.mainThread())
        }

        //
        // GiftInvite.updateGiftInviteWithMissingProductsLocally
        //
        fun updateGiftInviteWithMissingProductsLocally(realm: Realm): Observable<java.util.ArrayList<String>> {
            //
            // Find and update the GiftInvite(s)
            //
            val result = ArrayList<String>()
            // Collects the distinct pending product ids and keeps only those that already exist
            // locally. For each one it links every invite still waiting on that id. For example,
            // invites with ids A, A and B where only product A is stored get two links, B stays
            // pending, and the two invite ids are returned. The caller must already be inside a
            // write transaction, because managed objects are changed here.
            getGiftInvitesThatNeedProductUpdate(realm).map { it.productID!! }.distinct().map {
                Product.getProductById(it, realm)
            }.filterNotNull().forEach { product ->
                realm.where(GiftInvite::class.java)
                        .isNull("product").equalTo("productID", product.id).findAll()
                        .forEach {
                            // This inner query does not filter on `disabled`, so disabled invites
                            // with the same `productID` are linked too.
                            it.product = product
                            it.productID = null
                            // The work is done when the function is called, and the Observable
                            // below only wraps the list. The callers in this file ignore it.
                            result.add(it.id!!)
                        }
            }

            //
            // Always "fire & burst"
            //
            return io.reactivex.Observable.just(result)
        }

        //
        // GiftInvite.updateGiftInvitesWithMissingProductsRemotely
        //
        fun updateGiftInvitesWithMissingProductsRemotely(scope: ScopeProvider): Observable<java.util.ArrayList<String>> {
            //
            // Get a list of the product skus to remotely update
            //
            val realm = Realm.getDefaultInstance()
            // The product ids are read immediately on the calling thread, not at subscription, and
            // joined with commas, e.g. "p1" and "p2" give "p1,p2". The Realm is closed before the
            // Observable is built.
            val productIDs = getGiftInvitesThatNeedProductUpdate(realm).map { it.productID!! }.distinct().joinToString(separator = ",")
            var result = ArrayList<String>()
            realm.close()

            //
            //
            //
            return io.reactivex.Observable.create<ArrayList<String>> { emitter ->
                //
                // If no product skus to request, then we're done :)
                //
                if (productIDs.isEmpty()) {
                    // With no pending products the stream emits the empty list and completes
                    // without any request.
                    emitter.onNext(result)
                    emitter.onComplete()
                    return@create
                }

                //
                // Go fetch the Product(s) from the service
                //
                Product.getRemoteProductWithSKU(productIDs)
                        .`as`(AutoDispose.autoDisposable(scope))
                        .subscribe(
                                { productMatches ->
                                    // insert all new products into the realm
                                    val realm = Realm.getDefaultInstance()

                                    // The fetched products are written first so the lookups in the
                                    // next transaction can find them.
                                    realm.executeTransaction { transactionRealm ->
                                        //
                                        // Insert || Update the products these gift invites matches
                                        //
                                        transactionRealm.insertOrUpdate(productMatches)
                                    }

                                    //
                                    // Now, find any local GiftInvite that can be updated
                                    //
                                    realm.executeTransaction { transactionRealm ->
                                        //
                                        // Gather the array of products
                                        //
                                        productMatches.forEach {
                                            //
                                            // Find the locally available product
                                            //
                                            val productID = it.id!!
                                            // Looks the product up again in Realm and skips it if
                                            // it is absent. Only the invites still missing a
                                            // product and holding this id are linked.
                                            val product = Product.getProductById(productID, realm)

                                            //
                                            // If not available, skip it
                                            //
                                            if (product != null) {
                                                //
                                                // Find all the local GiftInvite(s) that can be updated with this product
                                                //
                                                realm.where(GiftInvite::class.java)
                                                        .isNull("product")
                                                        .equalTo("productID", productID)
                                                        .findAll().forEach {
                                                            //
                                                            // Update the gift invite
                                                            //
                                                            it.product = product
                                                            it.productID = null
                                                            // Each linked invite's id is added to the emitted
                                                            // list, so subscribers learn which rows changed.
                                                            result.add(it.id!!)
                                                        }
                                            }
                                        }
                                    }

                                    //
                                    // Cleanup
                                    //
                                    realm.close()

                                    //
                                    // Return the result
                                    //
                                    emitter.onNext(result)
                                    // If the AutoDispose scope ends before the fetch returns, the
                                    // fetch is disposed and this Observable never emits.
                                    emitter.onComplete() // this will terminate the rx chain
                                },
                                {
                                    // Fetch errors are forwarded. The callers in this file
                                    // subscribe with an empty error handler, so a failure there
                                    // leaves the invites pending until a later sync.
                                    emitter.onError(it)
                                })
            }
        }

        //
        // GiftInvite.checkEligibility
        //
        fun checkEligibility(phoneNumber: String) : Observable<GiftInviteEligibilityResponse> {
            // Asks the service whether the number can receive an invite. Nothing is written
            // locally, and the response arrives on the main thread.
            return API.orderService!!.checkGiftInviteEligibility(
                    GiftInviteEligibility(phoneNumber)
            )
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
        }

        //
        // GiftInvite+static.saveGiftInvite
        //
        fun saveGiftInvite(scope: ScopeProvider,
                           productID: String,
                           link: String,
                           phoneNumber: String?,
                           email: String?,
                           recipientFirstName: String?,
                           recipientLastName: String?,
                           giftMessage: String?,
                           linkID: String?,
                           giftInviteID: String?) : Observable<GiftInviteSaveResponse> {
            // build the gift invite for the API call
            val giftInviteToSave = com.rennolix.model.request.GiftInvite(productID, link, phoneNumber, email, recipientFirstName, recipientLastName, giftMessage, linkID, giftInviteID)

            //
            // Save the object
            //
            var result = GiftInviteSaveResponse()
            // Starts with an empty response object that the `doOnNext` replaces. The chain then
            // starts the remote product fetch without waiting and emits the stored response on the
            // main thread.
            return API.orderService!!.saveNewGiftInvite(giftInviteToSave).subscribeOn(Schedulers.newThread())
                    .observeOn(Schedulers.io())
                    .doOnNext { giftInviteSaveResponse ->
                        //
                        // internal memory update
                        //
                        result = giftInviteSaveResponse

                        //
                        // Update the local GiftInvite(s)
                        //
                        if (giftInviteSaveResponse.giftInvite != null) {
                            //
                            // Update the GiftInvite with the local key(s)
                            //
                            giftInviteSaveResponse.giftInvite?.disabled = false
                            // A freshly saved invite is stored as enabled and sent, so it shows up
                            // in `getAllSentEnabledGiftInvites` right away.
                            giftInviteSaveResponse.giftInvite?.sentByMe = true

                            //
                            // Save the object(s)
                            //
                            val realm = Realm.getDefaultInstance()
                            // Inserting and linking local products happen in one write, as in
                            // `save`.
                            realm.executeTransaction { transactionRealm ->
                                //
                                // ### GiftInvite(s) ###
                                //
                                transactionRealm.insertOrUpdate(giftInviteSaveResponse.giftInvite!!)

                                //
                                // Find and update any out-of-sync Product(s) with associated local GiftInvite(s)
                                //
                                GiftInvite.updateGiftInviteWithMissingProductsLocally(transactionRealm)

                            }
                            // The Realm opened on this io thread is closed here, and only when the
                            // response carried an invite.
                            realm.close()
                        }
                    }.map {
                        //
                        // Find and update any missing/un-synced Product(s)
                        //
                        GiftInvite.updateGiftInvitesWithMissingProductsRemotely(scope).subscribe({ }, { })

                    }.map { result } // "fire & forget"
                    .observeOn(AndroidSchedulers.mainThread())
        }

        //
        // GiftInvite.generateLink
        //
        fun generateLink(context: Context,
                         product: Product?,
                         recipientFirstName: String?,
                         recipientLastName: String?,
                         recipientPhoneNumber: String?,
                         giftMessage: String?,
                         recipientEmail: String?,
                         completion:((String?, String?) -> Unit)?) {
            //
            // Determine the best title for this generated link
            //
            val linkIDForReply = String.format("giftInvite/" + ParseUser.getCurrentUser().objectId + "-" + Date().time)

            //
            // Generate the link data that will be available upon gift invite
            if (product == null) {
                //
                // Return who ever is listening and be done
                //
                if (completion != null) {
                    // Without a product no Branch link is built. The completion still gets the
                    // reply id, "giftInvite/" plus the current user's objectId, "-" and the time
                    // in milliseconds, e.g. objectId "abc" at 1000 gives "giftInvite/abc-1000".
                    completion(null, linkIDForReply)
                }
                // Stops here so the Branch setup below, which requires a product, never runs.
                return
            }

            //
            // Prepare the link
            //
            val buo = BranchUniversalObject().setCanonicalIdentifier(linkIDForReply)
            // Most values below are written twice: as custom metadata on the content object and as
            // control parameters on the link itself.
            val linkProperties = LinkProperties()
            val contentMetadata = ContentMetadata()

            //
            // Build the expiration date
            //
            val expirationDate = Date()
            // Expiration is now plus this fixed count of milliseconds, applied through
            // `Date.time`.
            expirationDate.time = expirationDate.time + 60480000
            buo.setContentExpiration(expirationDate)

            //
            //
            //
            val formatter = SimpleDateFormat("EEEE, MMM d", Locale.US)
            // Formatted in US English as weekday, short month and day, e.g. "Friday, Mar 8", and
            // attached as display text.
            val expirationString = formatter.format(expirationDate)
            contentMetadata.addCustomMetadata("exp_date_string", expirationString)
            linkProperties.addControlParameter("exp_date_string", expirationString)

            //
            // Associate the product ID
            //
            contentMetadata.addCustomMetadata("product_id", product.id!!)
            // The product's id, skuId, title and subtitle are force-unwrapped, so a product
            // missing any of them throws NullPointerException here before the link is built.
            linkProperties.addControlParameter("product_id", product.id!!)
            contentMetadata.addCustomMetadata("product_sku", product.skuId!!)
            linkProperties.addControlParameter("product_sku", product.skuId!!)
            contentMetadata.addCustomMetadata("product_title", product.title!!)
            linkProperties.addControlParameter("product_title", product.title!!)
            contentMetadata.addCustomMetadata("product_subtitle", product.subtitle!!)
            linkProperties.addControlParameter("product_subtitle", product.subtitle!!)

            //
            // Transfer over the image (if possible)
            //
            product.image?.let {
                // The image is attached only when the product has one; otherwise none of the image
                // keys are set.
                buo.setContentImageUrl(it)
                contentMetadata.addCustomMetadata("product_image_url", it)
                linkProperties.addControlParameter("product_image_url", it)
            }

            //
            // Default description with product name
            //
            val productDescription = product.title + " " + product.subtitle
            // The description starts as "title subtitle" and may be replaced just below.
            buo.setContentDescription(productDescription)

            //
            // If there is a user supplied first name include it
            //
            if (recipientFirstName != null) {
                linkProperties.addControlParameter("recipient_first_name", recipientFirstName)
                // With a first name the description becomes, e.g., "Red 750ml for Sam".
                buo.setContentDescription(productDescription + " for " + recipientFirstName)
            }
            if (recipientLastName != null) {
                linkProperties.addControlParameter("recipient_last_name", recipientLastName)
            }
            if (recipientPhoneNumber != null) {
                linkProperties.addControlParameter("recipient_phone_number", recipientPhoneNumber)
            }
            if (recipientEmail != null) {
                linkProperties.addControlParameter("recipient_email", recipientEmail)
            }

            //
            // Attach user information
            //
            val currentUser = ParseUser.getCurrentUser()
            // Sender names are added only when non-empty, so blank names never reach the link.
            if (currentUser.getFirstName().length > 0) {
                linkProperties.addControlParameter("sender_first_name", currentUser.getFirstName())
            }
            if (currentUser.getLastName().length > 0) {
                linkProperties.addControlParameter("sender_last_name", currentUser.getLastName())
            }
            val avatarURL = currentUser.getAvatarURL()
            // The avatar key is set only when the user has an avatar URL.
            if (avatarURL != null) {
                linkProperties.addControlParameter("sender_avatar_url", avatarURL)
            }

            //
            // Attach any gift message (if there was one)
            //
            if (giftMessage != null) {
                // A null gift message leaves the key out entirely rather than sending an empty
                // value.
                linkProperties.addControlParameter("gift_message", giftMessage)
            }

            //
            // Prepare the properties
            //
            linkProperties.setFeature("gift_invite")
            // Fixed feature, channel and campaign labels set on every gift invite link.
            linkProperties.setChannel("sms")
            linkProperties.setCampaign("Send a Round on Us")
            // The sender's objectId, the same value used in the reply id above.
            linkProperties.addControlParameter("parse_id", currentUser.objectId)
            // The "$" is escaped so Kotlin does not read it as a template, and the key reaches
            // Branch with its literal "$" prefix.
            linkProperties.addControlParameter(
                    "\$ios_deepview",
                    "rennolix:_the_alcohol_delivery_app_[test]_deepview_8bu")
            linkProperties.addControlParameter(
                    "\$desktop_deepview",
                    "rennolix:_the_alcohol_delivery_app_[test]_deepview_8bu")
            linkProperties.addControlParameter(
                    "\$android_deepview",
                    "rennolix:_the_alcohol_delivery_app_[test]_deepview_8bu")

            //
            // Finish building the BUO
            //
            buo.setContentMetadata(contentMetadata)
            // The short URL is built asynchronously. The callback passes Branch's url together
            // with the reply id, and the `BranchError` is not passed on.
            buo.generateShortUrl(context, linkProperties) {
                url: String?, error: BranchError? ->
                    completion?.invoke(url, linkIDForReply)
            }
        }

        //
        // GiftInvite.activeInviteProperties (branch.io)
        //
        var activeInviteProperties: JSONObject? = null
            set(value) {
                // Every assignment posts an event with the new value, including null or a repeat
                // of the same properties.
                field = value
                EventBus.getDefault().post(DidReceiveGiftInviteEvent(field))
            }

        //
        //
        //
        @get:JvmName("availableSendsValue") var availableSends: Int = 0
        /**
         * The property getter is renamed so it does not clash with this explicit
         * `getAvailableSends`, which Java reaches as a static method. The value is the last
         * `sendsAvailable` stored by `getGiftInviteInfo` and stays 0 until one succeeds.
         */
        @JvmStatic fun getAvailableSends() = availableSends
    }

}
