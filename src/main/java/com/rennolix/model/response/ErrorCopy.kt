/*
 * Error title and message text parsed by Gson from the scy_ keys. Either one is null when omitted.
 */
package com.rennolix.model.response

import com.google.gson.annotations.SerializedName

class ErrorCopy {
    @SerializedName("scy_error_title")
    val title: String? = null

    @SerializedName("scy_error_msg")
    val message: String? = null
}
