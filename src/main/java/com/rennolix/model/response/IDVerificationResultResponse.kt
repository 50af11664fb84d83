/*
 * ID verification result, where two flags are derived from the status and result strings.
 */
package com.rennolix.model.response

import com.google.gson.annotations.SerializedName

class IDVerificationResultResponse {
    @SerializedName("status") var status: String = ""
    @SerializedName("result") var result: String = ""
    @SerializedName("retry") var canRetry: Boolean = false
    @SerializedName("message") var message: String = ""

    /**
     * Any status other than exactly "PROCESSING" counts as done, including the empty default.
     */
    val completedProcess: Boolean
        get() = this.status != "PROCESSING"

    /**
     * Only "PASSED" counts as verified. This is checked apart from completedProcess.
     */
    val isVerified: Boolean
        get() = this.result == "PASSED"
}
