/*
 * Supplies AWS Cognito credentials from a StartScannerResponse that has already been fetched. The
 * identity ID and token are copied in at construction. Refresh returns the stored token instead of
 * requesting a new one.
 */
package com.rennolix.model

import com.amazonaws.auth.AWSAbstractCognitoDeveloperIdentityProvider
import com.amazonaws.regions.Regions
import com.rennolix.model.response.StartScannerResponse

class RennolixAbstractCognitoDeveloperIdentityProvider(private val response: StartScannerResponse) : AWSAbstractCognitoDeveloperIdentityProvider(response.data.identityID, response.data.idPool, Regions.fromName(response.data.region)) {

    init {
        this.identityId = response.data.identityID
        this.token = response.data.awsToken

    }

    override fun getProviderName(): String = "com.sampleprovider"

    override fun getIdentityId(): String? = this.response.data.identityID

    override fun refresh(): String = this.response.data.awsToken
}
