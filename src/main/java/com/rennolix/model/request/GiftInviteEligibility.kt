/*
 * Eligibility request whose only field holds the phone number, normalized like GiftInvite's,
 * encrypted with AESCrypt under a constant password.
 */
package com.rennolix.model.request

import com.rennolix.util.formattedPhoneNumber
import com.rennolix.util.numbersOnly
import com.rennolix.util.removeLeadingOne
import com.scottyab.aescrypt.AESCrypt

class GiftInviteEligibility(phoneNumber: String) {
    val data: String
        init {
            data = AESCrypt.encrypt("<AES_PASSWORD>", phoneNumber.formattedPhoneNumber().numbersOnly().removeLeadingOne())
        }
}
