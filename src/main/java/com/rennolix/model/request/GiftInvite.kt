/*
 * Gift invite payload, built either from a stored com.rennolix.model.GiftInvite or from raw invite
 * fields, then serialized with Gson under the snake_case names in its annotations. Both
 * constructors fill the same set of fields, so the JSON has the same shape whichever path built
 * it, and the address-book record ID is -1 whenever no record is known.
 */
package com.rennolix.model.request

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.rennolix.util.formattedPhoneNumber
import com.rennolix.util.numbersOnly
import com.rennolix.util.removeLeadingOne

import java.util.Date

class GiftInvite {

    /**
     * Kept as a non-null Int with -1 as the no-record value, so it always serializes as a number.
     */
    @SerializedName("ab_record_id")
    @Expose
    var recipientAddressBookRecordID: Int = - 1

    @SerializedName("link")
    @Expose
    var link: String? = null

    @SerializedName("link_id")
    @Expose
    var linkID: String? = null

    @SerializedName("created")
    @Expose
    var dateCreated: Date? = null

    @SerializedName("product")
    @Expose
    var product: String? = null

    @SerializedName("first_name")
    @Expose
    var recipientFirstName: String? = null

    @SerializedName("last_name")
    @Expose
    var recipientLastName: String? = null

    @SerializedName("phone_number")
    @Expose
    var recipientPhoneNumber: String? = null

    @SerializedName("email")
    @Expose
    var recipientEmailAddress: String? = null

    @SerializedName("gift_message")
    @Expose
    var giftMessage: String? = null

    constructor(giftInvite: com.rennolix.model.GiftInvite) {
        this.link                     = giftInvite.link
        this.linkID                   = giftInvite.linkID
        this.dateCreated              = giftInvite.dateCreated
        // Only the product's id is sent; it becomes null when the source invite has no product.
        this.product                  = giftInvite.product?.id

        this.recipientFirstName       = giftInvite.recipientFirstName
        this.recipientLastName        = giftInvite.recipientLastName
        this.recipientPhoneNumber     = giftInvite.recipientPhoneNumber
        this.recipientEmailAddress    = giftInvite.recipientEmailAddress
        // A null record ID in the source maps to -1, keeping the Int non-null.
        this.recipientAddressBookRecordID = giftInvite.recipientAddressBookRecordID ?: -1
        this.giftMessage              = giftInvite.giftMessage
    }

    constructor(
            productID: String,
            link: String,
            phoneNumber: String?,
            email: String?,
            recipientFirstName: String?,
            recipientLastName: String?,
            giftMessage: String?,
            linkID: String?,
            giftInviteID: String?
    ) {
        this.link               = link
        this.linkID             = linkID
        // The creation date is stamped when this object is built rather than passed in by the
        // caller.
        this.dateCreated        = Date()
        this.product            = productID
        this.recipientFirstName = recipientFirstName
        this.recipientLastName  = recipientLastName
        // The number passes through formattedPhoneNumber, numbersOnly and removeLeadingOne in that
        // order; a null number stays null because each step is a safe call.
        this.recipientPhoneNumber = phoneNumber?.formattedPhoneNumber()?.numbersOnly()?.removeLeadingOne()
        this.recipientEmailAddress = email
        // Invites built from raw fields have no address-book record.
        this.recipientAddressBookRecordID = -1
        this.giftMessage        = giftMessage
    }
}
