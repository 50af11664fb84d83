/*
 * Turns an incoming link (a Uri, a raw string or Branch referring params) into one of the nested
 * Deeplink subclasses held in _deeplink, then opens the matching screen or intent when handle() is
 * called. The with* methods each return the same handler, so callers chain them and call handle()
 * last; handle() reads only the parsed deeplink, actionType, context and activity. Product and
 * category links look in the local Realm first and fall back to remote Rx lookups tied to the
 * activity's lifecycle through AutoDispose. The "source" query parameter rides on the Deeplink and
 * is copied to Cart.deeplinkSource when handled.
 */
package com.rennolix.util

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.ContactsContract
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import com.rennolix.activity.BaseActivity
import com.rennolix.activity.CategoryActivity
import com.rennolix.activity.LoyaltySummaryActivity
import com.rennolix.activity.OrderTrackingActivity
import com.rennolix.activity.ProductActivity
import com.rennolix.activity.PromoActivity
import com.rennolix.manager.AnalyticsTracker
import com.rennolix.model.Cart
import com.rennolix.model.Category
import com.rennolix.model.Order
import com.rennolix.model.Product
import com.rennolix.model.SessionInfo
import com.rennolix.model.request.Search
import com.rennolix.service.RennolixCloud
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import io.realm.Realm
import org.json.JSONObject

class DeeplinkHandler(val context: Context) {
    /**
     * string keeps the raw input given to withString; uri keeps the last value given to withURI,
     * even when that value is null.
     */
    var string: String? = null
    var uri: Uri? = null

    /**
     * Written by each successful parse. A null Uri, or one that matches no branch, leaves the
     * previous value in place.
     */
    private var _deeplink: Deeplink? = null
    val deeplink: Deeplink? get() = _deeplink

    /**
     * Only CLICK changes behaviour: showProduct then records a product-click analytics event.
     */
    enum class ActionType {
        NONE,
        CLICK,
        PUSH
    }
    var actionType: ActionType = ActionType.NONE
    var activity: AppCompatActivity? = null

    /**
     * With a plain Context, activity stays null until withActivity is called, and
     * handleExternalLink then opens nothing.
     */
    init {
        if (context is AppCompatActivity) {
            this.activity = context
        }
    }

    fun withActivity(activity: AppCompatActivity): DeeplinkHandler {
        this.activity = activity
        return this
    }


    fun withURI(uri: Uri?): DeeplinkHandler {
        this.uri = uri
        uri?.let { uri ->
            try {
                val host = uri.host!!
                val paths = uri.pathSegments
                val firstPath = paths.takeIf { it.size > 0 }?.first()

                // Hosts on the shop's web domain, matched anywhere in the host and ignoring case,
                // are parsed by path in withAppLink.
                if (host.contains("shop.example", true)) {
                    withAppLink(uri)
                } else {

                    // The scheme test runs on the whole string. Any other scheme, such as https on
                    // a foreign domain, becomes an ExternalLink holding the full string.
                    if (uri.toString().startsWith("rennolix://", ignoreCase = true) || uri.toString().startsWith("sauceydev://", ignoreCase = true)) {
                        if (uri.toString().contains("enterpromo", ignoreCase = true)) {
                            if (paths.size > 0) {
                                _deeplink = PromoDeeplink(code = paths.last().toLowerCase())
                            } else {
                                _deeplink = PromoDeeplink(code = null)
                            }
                        } else if (host.toLowerCase() == "tracking") {
                            _deeplink = OrderTrackingDeeplink(orderID = firstPath)
                        } else if (host.contains("add-contact")) {
                            _deeplink = AddToContactsDeepLink()
                        } else if (host.contains("gift-invite")) {
                            _deeplink = SendARoundDeepLink()
                        } else {
                            // The remaining hosts need at least one path segment; without one, or
                            // with an unrecognised host, _deeplink is not changed.
                            firstPath?.let {
                                val lowercaseHost = host.toLowerCase()
                                if (lowercaseHost == "product") {
                                    _deeplink = ProductDeeplink(sku = it)
                                } else if (lowercaseHost == "category") {
                                    _deeplink = CategoryDeeplink(name = it)
                                } else if (lowercaseHost == "category-tags" || lowercaseHost == "category-tag") {
                                    _deeplink = CategoryTagDeeplink(tag = it)
                                } else {
                                    if (lowercaseHost == "settings") {
                                        _deeplink = SettingsDeeplink(name = it)
                                    } else if (lowercaseHost == "search" && paths.isNotEmpty()) {
                                        // The search term is the first path segment, with no
                                        // further decoding.
                                        _deeplink = SearchDeeplink(searchTerm = paths.first())
                                    }
                                }
                            }
                        }
                    } else {
                        _deeplink = ExternalLink(url = uri.toString())
                    }
                }
            } catch(e: Exception) {
                // Any exception during parsing gives UnknownLink, which handle() dispatches
                // nowhere.
                _deeplink = UnknownLink()
            }

            // The source is applied after parsing, so it also lands on UnknownLink or on a
            // deeplink left from an earlier call.
            val sourceQuery = uri.getQueryParameter("source")
            _deeplink?.source = sourceQuery
        }
        return this
    }

    /**
     * Example: a path ending in "tracking"-first such as "/tracking/..." gives
     * OrderTrackingDeeplink with no order ID; otherwise a last segment passing isSKU gives a
     * product, and any other last segment is tried as a category. A Uri with no segments sets
     * nothing.
     */
    private fun withAppLink(uri: Uri): DeeplinkHandler {
        val host = uri.host!!
        val paths = uri.pathSegments
        val firstPath = paths.firstOrNull()
        val lastPath = paths.lastOrNull()
        val lowercaseFirstPath = firstPath?.toLowerCase()
        if (lowercaseFirstPath == "tracking") {
            _deeplink = OrderTrackingDeeplink()
        } else if (lastPath.isSKU()) {
            _deeplink = ProductDeeplink(sku = lastPath!!)
        } else { // Try Category
            lastPath?.let {
                _deeplink = CategoryDeeplink(name = it)
            }
        }
        return this
    }

    /**
     * Parse failures inside withURI are already caught there; this catch only logs whatever else
     * escapes, and the handler is returned either way.
     */
    fun withString(string: String): DeeplinkHandler {
        this.string = string
        return try {
            Uri.parse(string)?.let {
                withURI(it)
            }
            this
        } catch (e: Exception) {
            Log.e(tag, e.toString())
            this
        }
    }

    fun withActionType(actionType: ActionType): DeeplinkHandler {
        this.actionType = actionType
        return this
    }

    fun withBranchReferringParams(referringParams: JSONObject): DeeplinkHandler {
        val path1 = referringParams.getStringOrNull("\$android_deeplink_path")
        val path2 = referringParams.getStringOrNull("\$deeplink_path")

        val branchString = path1 ?: path2

        branchString?.let {
            val deeplinkString = "rennolix://%s".format(it)
            try {
                Uri.parse(deeplinkString)?.let {
                    withURI(it)
                }
            } catch (e: Exception) {

            }
        }
        return this
    }

    /**
     * Cart.deeplinkSource is written first, even when nothing was parsed, in which case it becomes
     * null.
     */
    fun handle() {
        Cart.deeplinkSource = _deeplink?.source
        val deeplink = _deeplink
        if (deeplink is ProductDeeplink) {
            handleProductDeeplink(deeplink)
        } else if (deeplink is CategoryDeeplink) {
            handleCategoryDeeplink(deeplink)
        } else if (deeplink is CategoryTagDeeplink) {
            handleCategoryTagDeeplink(deeplink)
        } else if (deeplink is PromoDeeplink) {
            handlePromoDeeplink(deeplink)
        } else if (deeplink is ExternalLink) {
            handleExternalLink(deeplink)
        } else if (deeplink is SettingsDeeplink) {
            handleSettingsDeeplink(deeplink)
        } else if (deeplink is SearchDeeplink) {
            handleSearchDeeplink(deeplink)
        } else if (deeplink is OrderTrackingDeeplink) {
            handleOrderTrackingDeeplink(deeplink)
        } else if (deeplink is AddToContactsDeepLink) {
            handleAddRennolixToContactsDeepLink(deeplink)
        } else if (deeplink is SendARoundDeepLink) {
            handleSendARoundDeepLink(deeplink)
        }
    }

    /**
     * This method opens the Realm and hands it on. showProduct closes it, or the remote path
     * closes it before the lookup, so every path must end in one of the two.
     */
    private fun handleProductDeeplink(deeplink: ProductDeeplink) {
        val realm = Realm.getDefaultInstance()
        val sku = deeplink.sku
        // The Realm stays open while the local Product is passed on, because showProduct reads it
        // before closing the Realm.
        Product.getProductBySKU(sku, realm)?.let { product ->
            showProduct(this, realm, product)
        } ?: run {
            realm.close()
            // Only the first remote match is shown, and a new Realm is opened for showProduct to
            // close; an empty result opens nothing and shows nothing.
            Product.getRemoteProductWithSKU(deeplink.sku)
                    .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(activity)))
                    .subscribe({ products ->
                        if (products.size > 0) {
                            showProduct(this, Realm.getDefaultInstance(), products.first())
                        }
                    }, { error -> error.printStackTrace() })
        }
    }

    private fun handleAddRennolixToContactsDeepLink(deeplink: AddToContactsDeepLink) {
        // Opens the system contact editor prefilled with the shop's work emails and the selected
        // city's support phone, which may be null. The "finishActivityOnSaveCompleted" extra asks
        // the contacts app to return here after saving.
        Intent(Intent.ACTION_INSERT).apply {
            type = ContactsContract.RawContacts.CONTENT_TYPE
            putExtra(ContactsContract.Intents.Insert.COMPANY, "Example Shop")
            putExtra(ContactsContract.Intents.Insert.EMAIL, "support@shop.example")
            putExtra(ContactsContract.Intents.Insert.EMAIL_TYPE, ContactsContract.CommonDataKinds.Email.TYPE_WORK)
            putExtra(ContactsContract.Intents.Insert.SECONDARY_EMAIL, "help@shop.example")
            putExtra(ContactsContract.Intents.Insert.SECONDARY_EMAIL_TYPE, ContactsContract.CommonDataKinds.Email.TYPE_WORK)
            putExtra(ContactsContract.Intents.Insert.PHONE, SessionInfo.getInstance().selectedCity?.phoneNumberCustomerSupport)
            putExtra(ContactsContract.Intents.Insert.PHONE_TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_WORK)
            putExtra("finishActivityOnSaveCompleted", true)
        }.also {
            context.startActivity(it)
        }
    }

    private fun handleSendARoundDeepLink(deeplink: SendARoundDeepLink) {
        val activity =this.activity
        // Only a BaseActivity can start the flow; with any other activity, or none, the link does
        // nothing.
        if (activity is BaseActivity) {
            activity.onSendARoundItemClick()
        }
    }

    private fun handleCategoryDeeplink(deeplink: CategoryDeeplink) {
        val realm = Realm.getDefaultInstance()
        // Lookup order is fuzzy name, then ID, then tag; the first non-null match wins.
        val category = Category.getCategoryByFuzzyName(deeplink.name, realm)
                ?: Category.getCategoryById(deeplink.name, realm)
                ?: Category.getCategoryByTag(deeplink.name, realm)

        // category.id is read before the Realm is closed, since the managed object is not usable
        // afterwards.
        category?.let { category ->
            context.startActivity(CategoryActivity.newIntent(context, category.id!!))
            realm.close()
        } ?: run {
            realm.close()
            // The remote ID lookup emits a value passed straight to newIntent; if it fails, the
            // same name is retried as a category URL, whose errors are only printed.
            Category.getRemoteCategoryWithID(deeplink.name)
                    .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(activity)))
                    .subscribe(
                            {
                                context.startActivity(CategoryActivity.newIntent(context, it))
                            },
                            {
                                Category.getRemoteCategoryWithURL(deeplink.name)
                                        .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(activity)))
                                        .subscribe(
                                                { category -> context.startActivity(CategoryActivity.newIntent(context, category.id!!)) },
                                                { error -> error.printStackTrace() }
                                        )
                            }
                    )
        }
    }

    private fun handleCategoryTagDeeplink(deeplink: CategoryTagDeeplink) {
        val realm = Realm.getDefaultInstance()
        // The order here starts with the tag, then fuzzy name, then ID, the reverse priority of
        // handleCategoryDeeplink.
        var category = Category.getCategoryByTag(deeplink.tag, realm)
                ?: Category.getCategoryByFuzzyName(deeplink.tag, realm)
                ?: Category.getCategoryById(deeplink.tag, realm)

        category?.let { category ->
            context.startActivity(CategoryActivity.newIntent(context, category.id!!))
            realm.close()
        } ?: run {
            realm.close()
            // A failed remote tag lookup is ignored, so the link simply opens nothing.
            Category.getRemoteCategoryWithTag(deeplink.tag)
                    .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(activity)))
                    .subscribe(
                            { context.startActivity(CategoryActivity.newIntent(context, it)) },
                            { }
                    )
        }
    }

    private fun handlePromoDeeplink(deeplink: PromoDeeplink) {
        // code is null when the promo link had no path segment.
        val promoIntent = PromoActivity.newIntent(context, deeplink.code)
        context.startActivity(promoIntent)
    }

    private fun handleSettingsDeeplink(deeplink: SettingsDeeplink) {
        // The name is lowercased to match the lowercase raw values; any other name does nothing.
        val name = deeplink.name.toLowerCase()
        if (name == SettingsDeeplink.Name.GIFTCARDS.rawValue) {
            Uri.parse("https://www.shop.example/gifting")?.also {
                Intent(Intent.ACTION_VIEW).apply {
                    data = it
                }.also {
                    context.startActivity(it)
                }
            }
        } else if (name == SettingsDeeplink.Name.LOYALTY.rawValue) {
            val loyaltyIntent = LoyaltySummaryActivity.newIntent(context)
            context.startActivity(loyaltyIntent)
        }
    }

    /**
     * The search results themselves are not passed on; CategoryActivity receives the fixed
     * identifier "_searchResults".
     */
    private fun handleSearchDeeplink(deeplink: SearchDeeplink) {
        // The activity is opened only when the search succeeds. Errors are ignored. Not bound to the
        // activity: a link from the splash is handled as the splash gives way to the main menu.
        Search.filterResultFor(deeplink.searchTerm)
            .subscribe({ categorizedProducts ->
                context.startActivity(CategoryActivity.newIntent(context,
                    "_searchResults"))
            }, {})
    }

    /**
     * Started through activity rather than context, so nothing opens while activity is null.
     */
    private fun handleExternalLink(deeplink: ExternalLink) {
        Uri.parse(deeplink.url)?.also { uri ->
            Intent(Intent.ACTION_VIEW).apply {
                data = uri
            }.also {
                activity?.startActivity(it)
            }
        }
    }

    private fun handleOrderTrackingDeeplink(deeplink: OrderTrackingDeeplink) {
        // With an ID, the order is refreshed and the tracking screen opens only if that order then
        // exists locally. Without one, the latest orders are fetched and the active order, if any,
        // is opened. Errors in both paths are ignored, and neither subscription is tied to a
        // lifecycle.
        deeplink.orderID?.let { orderID ->
            RennolixCloud.Rx.refreshOrder(orderID).subscribe({ orderID ->
                val realm = Realm.getDefaultInstance()
                // Only a boolean leaves the Realm, so closing it before starting the activity
                // leaves no managed object in use.
                val exists = Order.getOrderWithID(orderID, realm) != null
                realm.close()

                if (exists) {
                    context.startActivity(OrderTrackingActivity.newIntent(context, orderID))
                }
            }, {})
        } ?: run {
            RennolixCloud.Rx.getLatestOrders().subscribe({
                val realm = Realm.getDefaultInstance()
                val orderID = Order.getActiveOrder(realm)?.id
                realm.close()

                orderID?.let { orderID ->
                    context.startActivity(OrderTrackingActivity.newIntent(context, orderID))
                }
            }, {})
        }
    }

    companion object {
        /**
         * Closing the Realm last matters: product.id and the analytics call both read the managed
         * Product, which becomes unusable once its Realm is closed.
         */
        private fun showProduct(handler: DeeplinkHandler, realm: Realm, product: Product) {
            val intent = ProductActivity.newIntent(handler.context, product.id!!)

            if (handler.actionType == ActionType.CLICK) {
                AnalyticsTracker.instance.trackProductClicked(handler.context, product)
            }

            handler.context.startActivity(intent)
            realm.close()
        }


        /**
         * Used as the log tag by withString.
         */
        val tag = DeeplinkHandler::class.java.simpleName
    }

    /**
     * source is mutable because it is set after the subclass is built, from the link's query
     * string.
     */
    open class Deeplink {
        var source: String? = null
    }
    class ProductDeeplink(val sku: String) : Deeplink()
    class CategoryDeeplink(val name: String) : Deeplink()
    class CategoryTagDeeplink(val tag: String) : Deeplink()
    class PromoDeeplink(val code: String?) : Deeplink()
    class SettingsDeeplink(val name: String) : Deeplink() {
        /**
         * rawValue is compared with the lowercased settings name from the link.
         */
        enum class Name(val rawValue: String) {
            GIFTCARDS("giftcards"),
            LOYALTY("loyalty")
        }
    }
    class ExternalLink(val url: String) : Deeplink()
    class SearchDeeplink(val searchTerm: String) : Deeplink()
    class OrderTrackingDeeplink(val orderID: String? = null) : Deeplink()
    /**
     * Marks a link whose parsing threw; handle() has no branch for it.
     */
    class UnknownLink() : Deeplink()
    class AddToContactsDeepLink() : Deeplink()
    class SendARoundDeepLink() : Deeplink()
}
