/*
 * Scanner start settings: a token, bucket name, user pool IDs, identity pool, region, identity ID
 * and a list of steps. Every field is lateinit, so any key missing from the reply throws on its
 * first read.
 */
package com.rennolix.model.response

import com.google.gson.annotations.SerializedName

class StartScannerResponseData {
    @SerializedName("token")
    lateinit var awsToken: String

    @SerializedName("s3_bucket")
    lateinit var s3BucketName: String

    @SerializedName("user_pool_id")
    lateinit var userPoolsID: String

    @SerializedName("user_pool_web_client_id")
    lateinit var userPoolsWebClientID: String

    @SerializedName("id_pool")
    lateinit var idPool: String

    @SerializedName("region")
    lateinit var region: String

    @SerializedName("identity_id")
    lateinit var identityID: String

    /**
     * The steps keep the order of the JSON array.
     */
    @SerializedName("steps")
    lateinit var steps: List<String>
}
