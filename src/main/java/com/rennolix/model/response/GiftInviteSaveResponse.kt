/*
 * Parses the reply to saving a gift invite: the saved invite and its success text, each null if
 * absent.
 */
package com.rennolix.model.response

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.rennolix.model.GiftInvite

class GiftInviteSaveResponse {
    @Expose
    @SerializedName("gift")
    var giftInvite: GiftInvite? = null

    @Expose
    @SerializedName("success_copy")
    var successCopy: String? = null
}
