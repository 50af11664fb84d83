package com.rennolix.model.response

import com.google.gson.annotations.SerializedName

/**
 * The base URL of each service in a service-discovery answer; absent keys stay null.
 */
class ClientServiceDiscoveryResponseServices {
    @SerializedName("menu")
    var menu: String? = null
    @SerializedName("order")
    var order: String? = null
    @SerializedName("parse")
    var parse: String? = null
    @SerializedName("id_verification")
    var idVerification: String? = null
}
