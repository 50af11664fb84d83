/*
 * Holds a Gson-parsed age check reply, where isSuccess is derived from the status text and not
 * from a boolean field.
 */
package com.rennolix.model.response

import com.google.gson.annotations.SerializedName

class AgeVerifyResponse {
    @SerializedName("scan_id") var scanID: String? = null
    @SerializedName("token") var token: String? = null
    @SerializedName("status") var statusString: String = ""
    @SerializedName("message") var message: String = ""

    /**
     * True only for the exact lowercase "success". An absent status keeps the empty default, so
     * this reads false.
     */
    val isSuccess: Boolean
        get() = this.statusString == "success"
}
