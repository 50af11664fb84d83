/*
 * Wraps scanner start settings under "data". Reading data before Gson sets it throws.
 */
package com.rennolix.model.response

import com.google.gson.annotations.SerializedName

class StartScannerResponse {
    @SerializedName("data")
    lateinit var data: StartScannerResponseData
}
