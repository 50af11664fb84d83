/*
 * Wraps the Branch SDK for user identity, custom action events, share links, the share sheet and
 * content indexing. The constructor gets the auto instance first, so every later
 * Branch.getInstance() call finds it. For local-backend builds it also routes the SDK's HTTP
 * through LocalBackendRemoteInterface. Share links and the share sheet build a fresh
 * BranchUniversalObject and LinkProperties each time, taking the selected city's share copy from
 * SessionInfo and the current Parse user's id. Indexable content is turned into a
 * BranchUniversalObject field by field, and any failure is absorbed so that callers are never
 * interrupted.
 */
package com.rennolix.manager

import android.app.Activity
import android.app.Application
import android.content.Context
import com.parse.ParseUser
import com.rennolix.BuildConfig
import com.rennolix.model.Product
import com.rennolix.model.SessionInfo
import com.rennolix.util.BranchIndexable
import com.rennolix.util.getNumberOfPurchases
import com.rennolix.util.withLocalBackend
import io.branch.indexing.BranchUniversalObject
import io.branch.referral.Branch
import io.branch.referral.BranchError
import io.branch.referral.SharingHelper
import io.branch.referral.network.BranchRemoteInterface
import io.branch.referral.util.CurrencyType
import io.branch.referral.util.LinkProperties
import io.branch.referral.util.ShareSheetStyle
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.util.Date
import org.json.JSONException
import org.json.JSONObject

class BranchHelper(application: Application) {
    init {
        Branch.getAutoInstance(application)
        // The SDK's own connection takes https only; a local backend (LOCAL_BACKEND) is reached over http.
        if (BuildConfig.LOCAL_BACKEND.isNotEmpty()) {
            Branch.getInstance().setBranchRemoteInterface(LocalBackendRemoteInterface)
        }
    }

    fun identify(user: ParseUser) {
        // The flag is read now, before the asynchronous identity callback runs, so the
        // registration action reflects the state at call time. The callback ignores the error
        // argument and sends the action whenever the flag was set.
        val isRegistration = UserSessionManager.isRegistration
        Branch.getInstance().setIdentity(user.objectId) {
            referringParams, error ->
                if (isRegistration) {
                    val event = JSONObject()
                    try {
                        event.put("parse_id", user.objectId)
                    }
                    catch (e : JSONException) {
                        e.printStackTrace()
                    }
                    Branch.getInstance().userCompletedAction("registration", event)
                }
        }
    }

    fun onLogout() {
        Branch.getInstance().logout()
    }

    fun trackShare(context: Context, shareMethod: String? = null) {
        val event = JSONObject()
        if (shareMethod != null) {
            event.put("type", shareMethod)
        }
        event.put("parse_id", ParseUser.getCurrentUser().objectId)
        Branch.getInstance().userCompletedAction("share", event)
    }

    fun trackProductAddedToCart(product: Product, quantity: Int) {
        val event = JSONObject()
        Branch.getInstance().userCompletedAction("Add to Cart", event)
    }

    /**
     * The "first purchase" action reuses the same payload, so it carries the same parse_id and
     * order_id. It is sent only when the user's purchase count reads 0 after the checkout action.
     */
    fun trackCheckoutSuccess(orderID: String?) {
        val event = JSONObject()
        event.put("parse_id", ParseUser.getCurrentUser().objectId)
        if (orderID != null) {
            event.put("order_id", orderID)
        }
        Branch.getInstance().userCompletedAction("checkout",event)

        val user = ParseUser.getCurrentUser()
        if (user.getNumberOfPurchases() == 0) {
            Branch.getInstance().userCompletedAction("first purchase",event)
        }
    }

    /**
     * A null object means building failed, so nothing is logged. Exceptions from logging "View" or
     * listing on Google Search are swallowed as well.
     */
    fun registerViewForBranchIndexable(context: Context, branchIndexable: BranchIndexable) {
        try {
            val branchUniversalObject = branchUniversableObjectFromBranchIndexable(branchIndexable)
            if (branchUniversalObject != null ) {
                branchUniversalObject.userCompletedAction("View")
                branchUniversalObject.listOnGoogleSearch(context)
            }
        } catch (exception: Exception) {
        }
    }

    companion object {
        const val tag = "BranchHelper"

        /**
         * The channel names the link's source, and the generated URL is delivered to the listener.
         */
        fun generateShortURL(context: Context, channel: String, listener: Branch.BranchLinkCreateListener) {
            newBranchUniversalObject().generateShortUrl(context, newBranchLinkProperties(channel), listener)
        }

        /**
         * The links use the "sharesheet" channel. The sheet's title and description fall back to
         * fixed strings when the city's share copy is missing, and the preferred apps are offered
         * in the order Facebook, Twitter, Gmail, Message.
         */
        fun showShareSheet(activity: Activity, listener: Branch.BranchLinkShareListener) {
            val branchUniversalObject = newBranchUniversalObject()
            val linkProperties = newBranchLinkProperties("sharesheet")
            branchUniversalObject.showShareSheet(activity,
                    linkProperties,
                    ShareSheetStyle(activity, SessionInfo.instance.selectedCity?.copyInfo?.shareCopy?.shareSocialTitle ?: "Get Rennolix", SessionInfo.instance.selectedCity?.copyInfo?.shareCopy?.shareSocialDescription ?: "Your favorite beer, wine, spirits delivered in under an hour")
                            .addPreferredSharingOption(SharingHelper.SHARE_WITH.FACEBOOK)
                            .addPreferredSharingOption(SharingHelper.SHARE_WITH.TWITTER)
                            .addPreferredSharingOption(SharingHelper.SHARE_WITH.GMAIL)
                            .addPreferredSharingOption(SharingHelper.SHARE_WITH.MESSAGE),
                    listener
            )
        }

        /**
         * The identifier joins the current time in milliseconds with the user id, for example
         * "item/1234-abc", so each call makes a new object. Unlike the share sheet, null or empty
         * copy fields are left unset here instead of getting fallback text.
         */
        private fun newBranchUniversalObject(): BranchUniversalObject {
            val shareCopy = SessionInfo.instance.selectedCity?.copyInfo?.shareCopy
            val branchUniversalObject = BranchUniversalObject()
                    .setCanonicalIdentifier("item/" + Date().time + "-" + ParseUser.getCurrentUser().objectId)

            val title = shareCopy?.shareSocialTitle
            if (!title.isNullOrEmpty()) {
                branchUniversalObject.setTitle(title!!)
            }
            val description = shareCopy?.shareSocialDescription
            if (!description.isNullOrEmpty()) {
                branchUniversalObject.setContentDescription(description!!)
            }
            val imageURL = shareCopy?.shareImageURL
            if (!imageURL.isNullOrEmpty()) {
                branchUniversalObject.setContentImageUrl(imageURL!!)
            }
            return branchUniversalObject
        }

        /**
         * The parse_id control parameter puts the sharing user's id in every link.
         */
        private fun newBranchLinkProperties(channel: String): LinkProperties {
            val linkProperties = LinkProperties()
                    .setChannel(channel)
                    .setFeature("sharing")
                    .addControlParameter("parse_id", ParseUser.getCurrentUser().objectId)
            return linkProperties
        }

        /**
         * Only the canonical identifier is required, and an exception from it or from any getter
         * returns null. Optional fields are set only when non-null.
         */
        fun branchUniversableObjectFromBranchIndexable(branchIndexable: BranchIndexable): BranchUniversalObject? {
            val branchObject : BranchUniversalObject
            try {
                branchObject = BranchUniversalObject().setCanonicalIdentifier(branchIndexable.branchCanonicalIdentifier())
                val canonicalURL = branchIndexable.branchCanonicalURL()
                val title = branchIndexable.branchTitle()
                val description = branchIndexable.branchContentDescription()
                val imageURL = branchIndexable.branchImageURL()
                val metadata = branchIndexable.branchIndexableMetadata()
                val type = branchIndexable.branchType()
                val price = branchIndexable.branchPrice()
                val keywords = branchIndexable.branchKeywords()
                val deeplink = branchIndexable.branchRennolixDeeplink()

                if (canonicalURL != null) {
                    branchObject.setCanonicalUrl(canonicalURL)
                }
                if (title != null) {
                    branchObject.setTitle(title)
                }
                if (description != null) {
                    branchObject.setContentDescription(description)
                }
                if (imageURL != null) {
                    branchObject.setContentImageUrl(imageURL)
                }
                if (metadata != null) {
                    // Metadata, deeplink and keywords each have their own try, so a failure there
                    // drops only that field and keeps the rest of the object.
                    try {
                        branchObject.addContentMetadata(metadata)
                    } catch (exception: Exception) {
                    }
                }
                if (deeplink != null) {
                    try {
                        // The dollar sign is escaped so Kotlin does not read it as a string
                        // template.
                        branchObject.addContentMetadata("\$deeplink_path", deeplink)
                    } catch (exception: Exception) {
                    }
                }
                if (type != null) {
                    branchObject.setContentType(type)
                }
                if (price != null) {
                    branchObject.setPrice(price, CurrencyType.USD)
                }
                if (keywords != null) {
                    try {
                        branchObject.addKeyWords(keywords)
                    } catch (exception: Exception) {
                    }
                }
            } catch (exception: Exception) {
                return null
            }

            return branchObject
        }
    }
}

/**
 * Sends Branch's requests to the build's LOCAL_BACKEND, which stands in for Branch's API on this
 * machine (stubs/server/branch.js).
 */
private object LocalBackendRemoteInterface : BranchRemoteInterface() {
    /**
     * GETs send no body, while POSTs send the payload as JSON; both go through send.
     */
    override fun doRestfulGet(url: String) = send(url, null)

    override fun doRestfulPost(url: String, payload: JSONObject) = send(url, payload)

    private fun send(url: String, payload: JSONObject?): BranchResponse {
        try {
            // The URL is passed through withLocalBackend before the connection is opened.
            val connection = URL(url.withLocalBackend()).openConnection() as HttpURLConnection
            if (payload != null) {
                connection.doOutput = true
                connection.setRequestProperty("Content-Type", "application/json")
                // Setting doOutput and writing the body makes HttpURLConnection send a POST.
                connection.outputStream.use { it.write(payload.toString().toByteArray()) }
            }
            // HttpURLConnection throws on inputStream for status 400 and above, so error bodies
            // are read from errorStream. That stream can be null, which makes the response body
            // null.
            val body = if (connection.responseCode < 400) connection.inputStream else connection.errorStream
            return BranchResponse(body?.bufferedReader()?.use { it.readText() }, connection.responseCode)
        } catch (e: IOException) {
            // Any IOException, from connecting, writing or reading, is reported to the SDK as no
            // connectivity.
            throw BranchRemoteException(BranchError.ERR_BRANCH_NO_CONNECTIVITY)
        }
    }
}
