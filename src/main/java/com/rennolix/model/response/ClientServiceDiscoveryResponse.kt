/*
 * Gson model that pairs a discovered services block with a token. Each stays null when the reply
 * leaves it out.
 */
package com.rennolix.model.response

import com.google.gson.annotations.SerializedName

class ClientServiceDiscoveryResponse {
    @SerializedName("services")
    var services: ClientServiceDiscoveryResponseServices? = null
    @SerializedName("token")
    var token: String? = null
}
