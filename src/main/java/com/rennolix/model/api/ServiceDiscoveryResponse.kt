/*
 * Holds the discovery token and service endpoints as a Realm-stored object, filled either by
 * copying a client discovery response or from five explicit values through the two init overloads.
 */
package com.rennolix.model.api

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.rennolix.model.response.ClientServiceDiscoveryResponse
import io.realm.RealmObject

open class ServiceDiscoveryResponse : RealmObject() {

    @SerializedName("token")
    @Expose
    var token: String? = null

    @SerializedName("menu")
    @Expose
    var menu: String? = null

    @SerializedName("order")
    @Expose
    var order: String? = null

    @SerializedName("parse")
    @Expose
    var parse: String? = null

    @SerializedName("id_verification")
    @Expose
    var scanner: String? = null

    /**
     * With no argument this copies from a default ClientServiceDiscoveryResponse, and a missing
     * services block leaves menu, order and parse null.
     */
    fun init(response: ClientServiceDiscoveryResponse = ClientServiceDiscoveryResponse()) {
        token = response.token
        menu = response.services?.menu
        order = response.services?.order
        parse = response.services?.parse
        // Falls back to a fixed scanner URL when the response gives no identity verification
        // endpoint.
        scanner = response.services?.idVerification ?: "https://scanner-api.vendor.example"
    }

    fun init(token: String, menu: String, order: String, parse: String, scanner: String) {
        this.token = token
        this.menu = menu
        this.order = order
        this.parse = parse
        this.scanner = scanner
    }

}
