/*
 * Gson request body carrying a scan ID, a bucket and file path, and barcode data under snake_case
 * JSON names.
 */
package com.rennolix.model.request

import com.google.gson.annotations.SerializedName

class SendBackOfIDRequest(
        @SerializedName("scan_id")
        val scanID: String,
        @SerializedName("bucket")
        val bucket: String,
        @SerializedName("filepath")
        val filepath: String,
        @SerializedName("barcode_data")
        val barcode: String
)
