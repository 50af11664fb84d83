/*
 * Gson model that carries only the ineligibility reason text. It stays null when the reply leaves
 * it out.
 */
package com.rennolix.model.response

import com.google.gson.annotations.SerializedName

class GiftInviteEligibilityResponse {
    @SerializedName("ineligibility_reason")
    val ineligibilityReason: String? = null
}
