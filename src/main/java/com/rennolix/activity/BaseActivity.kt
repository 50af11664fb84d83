/*
 * Base activity that screens extend to share loading, navigation and gift-invite behaviour. It
 * wraps every content view in a frame with a hidden full-screen loading overlay, and owns one
 * Realm instance from construction until onDestroy. Between onStart and onStop it listens on
 * EventBus to refresh the cart badge or offer a restart. addDrawer builds the navigation drawer
 * for a signed-in user, and each onResume refreshes the drawer selection, its badges and whether
 * the sendARound item is present. Gift invites flow from onSendARoundItemClick into
 * showDialogForGiftInvite, and a replacement product picked in another activity comes back through
 * onActivityResult into the same dialog flow.
 */
package com.rennolix.activity

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.RelativeLayout
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.app.NavUtils
import androidx.core.content.res.ResourcesCompat
import co.zsmb.materialdrawerkt.builders.drawer
import com.mikepenz.actionitembadge.library.ActionItemBadge
import com.mikepenz.actionitembadge.library.utils.BadgeStyle
import com.mikepenz.materialdrawer.Drawer
import com.parse.ParseUser
import com.rennolix.R
import com.rennolix.manager.AnalyticsTracker
import com.rennolix.manager.BranchHelper
import com.rennolix.manager.DeliveryZoneManager
import com.rennolix.materialdrawer.RennolixPrimaryItem
import com.rennolix.model.Address
import com.rennolix.model.Cart
import com.rennolix.model.CartUpdateEvent
import com.rennolix.model.Event
import com.rennolix.model.GiftInvite
import com.rennolix.model.Order
import com.rennolix.model.Product
import com.rennolix.model.ServicesInvalidatedEvent
import com.rennolix.model.getCodeToAutoSelect
import com.rennolix.service.RennolixCloud
import com.rennolix.util.DebugUtils
import com.rennolix.util.RestartUtil
import com.rennolix.util.SoundEffectPlayer
import com.rennolix.view.BadgeDrawerArrowDrawable
import com.rennolix.view.CircleImageAlertView
import com.rennolix.view.LoyaltyHeaderView
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.ScopeProvider
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import io.branch.referral.Branch
import io.branch.referral.BranchError
import io.realm.Realm
import java.util.Locale
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

open class BaseActivity : AppCompatActivity() {
    /**
     * Opened when the activity object is constructed and closed in onDestroy. Every gift invite,
     * order and product query in this class reads through it, so it must not be used after
     * onDestroy.
     */
    val realm: Realm = Realm.getDefaultInstance()
    /**
     * Assigned in onCreate. Rx chains here bind to it through AutoDispose, so subscribing before
     * onCreate would hit an uninitialised lateinit.
     */
    open lateinit var scope: ScopeProvider
    /**
     * Set in onCreateOptionsMenu only when the menu has checkoutMenuItem. While it is null,
     * updateCartBadge and the onResume badge refresh do nothing.
     */
    var menuItemCart: MenuItem? = null
    /**
     * Created by either setContentView overload and kept GONE until showFullScreenLoadingView, so
     * it is null until content is set.
     */
    var fullscreenLoadingView: RelativeLayout? = null
    var loadingProgressBar: ProgressBar? = null
    /**
     * Stays null on screens that never call addDrawer; onBackPressed and onResume check it before
     * touching drawer items.
     */
    var drawer: Drawer? = null

    // Home
    var homeDrawerItem: RennolixPrimaryItem? = null

    // Share
    var shareDrawerItem: RennolixPrimaryItem? = null

    // Payment
    var paymentDrawerItem: RennolixPrimaryItem? = null

    // Promo
    var promoDrawerItem: RennolixPrimaryItem? = null

    // Gift Card
    var giftCardDrawerItem: RennolixPrimaryItem? = null

    /**
     * Created at most once, in addDrawer, and only if the drawer has an ActionBarDrawerToggle.
     * onResume pushes drawerBadgeText and drawerBadgeColor into it.
     */
    var drawerBadge: BadgeDrawerArrowDrawable? = null

    /**
     * onResume gives it a blank badge while an active order exists and clears the badge otherwise.
     */
    var orderTrackingDrawerItem: RennolixPrimaryItem? = null
    /**
     * onResume inserts this item just below the home item, or removes it, depending on
     * shouldShowSendARoundInDrawer.
     */
    var sendARoundDrawerItem: RennolixPrimaryItem? = null

    var loyaltyHeader: LoyaltyHeaderView? = null

    /**
     * Sent as the analytics screen name by trackScreenView, and used as the prefix of the "Action
     * Tapped" event name in trackActionTapped.
     */
    open var screenName = "Base Activity"

    companion object {
        /**
         * Request code for the replacement-product picker launched from the sold-out gift dialog;
         * onActivityResult matches on it.
         */
        val REQUEST_CODE_GIFT_INVITE_REPLACEMENT_PRODUCT = 801
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.scope = AndroidLifecycleScopeProvider.from(this)
    }

    /**
     * Wraps the caller's view in a RelativeLayout with the loading overlay stacked on top. The
     * overlay is added last so it draws above the content, fills the parent, and holds a large
     * indeterminate spinner centred on the window background colour.
     */
    override fun setContentView(view: View) {
        val layout = RelativeLayout(this)
        loadingProgressBar = ProgressBar(this, null, android.R.attr.progressBarStyleLarge)
        loadingProgressBar?.isIndeterminate = true
        loadingProgressBar?.setBackgroundColor(ResourcesCompat.getColor(resources, R.color.windowBackground, null))
        fullscreenLoadingView = RelativeLayout(this)
        fullscreenLoadingView?.setBackgroundColor(ResourcesCompat.getColor(resources, R.color.windowBackground, null))
        val loadingLayout = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
            addRule(RelativeLayout.CENTER_IN_PARENT)
        }
        fullscreenLoadingView?.addView(loadingProgressBar, loadingLayout)
        fullscreenLoadingView?.visibility = View.GONE

        layout.addView(view)
        val layoutParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        layout.addView(fullscreenLoadingView, layoutParams)
        super.setContentView(layout)
    }

    /**
     * Builds the same wrapper as the View overload. The only difference is that the layout
     * resource is inflated straight into the RelativeLayout.
     */
    override fun setContentView(layoutResID: Int) {
        val layout = RelativeLayout(this)
        loadingProgressBar = ProgressBar(this, null, android.R.attr.progressBarStyleLarge)
        loadingProgressBar?.isIndeterminate = true
        loadingProgressBar?.setBackgroundColor(ResourcesCompat.getColor(resources, R.color.windowBackground, null))
        fullscreenLoadingView = RelativeLayout(this)
        fullscreenLoadingView?.setBackgroundColor(ResourcesCompat.getColor(resources, R.color.windowBackground, null))
        val loadingLayout = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
            addRule(RelativeLayout.CENTER_IN_PARENT)
        }
        fullscreenLoadingView?.addView(loadingProgressBar, loadingLayout)
        fullscreenLoadingView?.visibility = View.GONE

        // attachToRoot is true, so the inflated views become children of the wrapper and their
        // layout params are resolved against a RelativeLayout.
        layoutInflater.inflate(layoutResID, layout, true)
        val layoutParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        // Added after the content so the overlay sits above it in z-order.
        layout.addView(fullscreenLoadingView, layoutParams)
        super.setContentView(layout)
    }

    override fun onStart() {
        super.onStart()
        // Activities should not be rotatable.
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        // Registered only while started, so onEvent never fires on a stopped screen. Each register
        // must be paired with the unregister in onStop, because EventBus rejects registering the
        // same subscriber twice.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Closes the Realm opened at construction; any managed objects read through it become
        // unusable after this.
        this.realm.close()
    }

    /**
     * When the drawer is open, the first back press only closes it instead of leaving the screen.
     */
    override fun onBackPressed() {
        if (drawer != null) {
            if (drawer!!.isDrawerOpen) {
                drawer!!.closeDrawer()
                return
            }
        }

        super.onBackPressed()
    }

    /**
     * Adds received enabled invites, available sends and sent invites still pending. For example,
     * 0 received, 0 available and 1 pending sum to 1, so the item is shown; the item is hidden
     * only when the sum is 0.
     */
    open fun shouldShowSendARoundInDrawer(): Boolean {
        val receivedGifts = GiftInvite.getAllReceivedEnabledGiftInvites(realm)
        val availableGifts = GiftInvite.availableSends
        val sentAwaitingAcceptance = GiftInvite.getAllSentEnabledGiftInvites(realm).filter { it.status == GiftInvite.STATUS_PENDING }

        return (receivedGifts.size + availableGifts + sentAwaitingAcceptance.size) > 0
    }

    open fun onSendARoundItemClick(): Boolean {
        // An active received invite takes priority and opens its dialog; without one, the user is
        // sent to the product list to choose a gift.
        GiftInvite.getActiveReceivedGiftInvite(this.realm)?.let {
            showDialogForGiftInvite(it)
        } ?: run {
            startActivity(GiftInviteProductListActivity.newIntent(this))
        }
        return false
    }

    /**
     * Picks one of three outcomes. An INVALID delivery type shows the outside-zone dialog and
     * stops there. A product that exists and is neither sold out nor disabled is added to the cart
     * before a success dialog appears. A product that is sold out or disabled shows a dialog that
     * leads to a replacement pick. A null product in a valid zone shows nothing.
     */
    open fun showDialogForGiftInvite(giftInvite: GiftInvite) {
        if (Address.getDeliveryType() == DeliveryZoneManager.DeliveryType.INVALID) {

            val dialogView = CircleImageAlertView(this)
            dialogView.imageResourceID = R.drawable.ic_local_shipping_black_24dp
            dialogView.title = getString(R.string.gift_invite_dialog_outside_delivery_zone_title)
            dialogView.message = getString(R.string.gift_invite_dialog_outside_delivery_zone_message)


            AlertDialog.Builder(this)
                .setView(dialogView)
                .setNegativeButton(R.string.gift_invite_dialog_outside_delivery_zone_button_cancel) { _, _ ->
                    this@BaseActivity.trackActionTapped(getString(R.string.gift_invite_dialog_outside_delivery_zone_button_cancel), hashMapOf("alert" to "SAROU Gift Invite Received Outside Delivery Zone"))
                }
                .setPositiveButton(R.string.gift_invite_dialog_outside_delivery_zone_button_confirm) { _, _ ->
                    this@BaseActivity.trackActionTapped(getString(R.string.gift_invite_dialog_outside_delivery_zone_button_confirm), hashMapOf("alert" to "SAROU Gift Invite Received Outside Delivery Zone"))

                    // The confirm button opens this address through a plain ACTION_VIEW intent, so
                    // whichever app handles it is used. Both buttons log their tap with the same
                    // alert name.
                    val url = "https://tipple.example/cities/"
                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.data = Uri.parse(url)
                    startActivity(intent)
                }
                .show()

            // SAROU Gift Invite Received Outside Delivery Zone
            AnalyticsTracker.getInstance().trackScreenView(this,
                    "Rennolix Custom Alert",
                    hashMapOf("alert" to "SAROU Gift Invite Received Outside Delivery Zone"))

            AnalyticsTracker.getInstance().trackEvent(this,
                    "Rennolix Custom Alert Viewed")

            // Returns early so none of the product checks below run for an address outside the
            // delivery zone.
            return
        }

        if (giftInvite.product != null && !giftInvite.product!!.soldout && !giftInvite.product!!.disabled) {
            // Wrapped in a lambda so the success dialog is built only after the cart work ends,
            // whether that work succeeded or failed.
            val actuallyShowIt = {
                val alertMessageView = CircleImageAlertView(this)
                val title = (giftInvite.product?.title ?: "Your free round").uppercase(Locale.getDefault())
                alertMessageView.title = (String.format(getString(R.string.gift_invite_dialog_happy_path_title_format), title))
                alertMessageView.message = (getString(R.string.gift_invite_dialog_happy_path_message))
                alertMessageView.imageURL = giftInvite.product?.image
                AlertDialog.Builder(this)
                    .setView(alertMessageView)
                    .setPositiveButton(R.string.gift_invite_dialog_happy_path_button_confirm) { _, _ ->
                        this@BaseActivity.trackActionTapped(getString(R.string.gift_invite_dialog_happy_path_button_confirm), hashMapOf("alert" to "SAROU Gift Invite Received Success"))
                        // Go to checkout screen
                        startActivity(CheckoutActivity.newIntent(this@BaseActivity))
                    }
                    .setNegativeButton(R.string.gift_invite_dialog_happy_path_button_cancel) { _, _ ->
                        this@BaseActivity.trackActionTapped(getString(R.string.gift_invite_dialog_happy_path_button_cancel), hashMapOf("alert" to "SAROU Gift Invite Received Success"))
                    }
                    .show()

                // SAROU Gift Invite Received Success
                AnalyticsTracker.getInstance().trackScreenView(this,
                    "Rennolix Custom Alert",
                    hashMapOf("alert" to "SAROU Gift Invite Received Success"))

                AnalyticsTracker.getInstance().trackEvent(this,
                    "Rennolix Custom Alert Viewed")
            }

            // Adds the invite to the cart and then shows the dialog on success and on error alike.
            // AutoDispose ends the subscription with the activity lifecycle, so a disposed
            // subscription shows no dialog.
            val afterPromo = {
                Cart.getInstance().addGiftInvite(giftInvite, realm).`as`(AutoDispose.autoDisposable(this@BaseActivity.scope)).subscribe({
                    actuallyShowIt()
                }, {
                    actuallyShowIt()
                })
            }

            // Sequence is promo fetch, then optional promo apply, then adding the invite, then the
            // dialog. Only the auto-select code with valueType "sku" is applied. A null list is
            // treated as empty, so afterPromo runs directly in that case and when no code matches.
            RennolixCloud.getPromoCodes { e, success, objects ->
                (objects ?: listOf()).getCodeToAutoSelect()?.takeIf { it.valueType == "sku" }?.let {
                    // A separate Realm instance is opened just for applyPromo and closed right
                    // after the subscription is set up.
                    val realm = Realm.getDefaultInstance()
                    Cart.getInstance().applyPromo(it, realm).`as`(AutoDispose.autoDisposable(this@BaseActivity.scope)).subscribe({
                        afterPromo()
                    }, {
                        afterPromo()
                    })
                    realm.close()
                } ?: run {
                    afterPromo()
                }
            }
            // Returns so the unavailable-product branch below is skipped on the happy path.
            return
        }

        // Product is invalid
        giftInvite.let { giftInvite ->
            if (giftInvite.product != null && (giftInvite.product!!.soldout || giftInvite.product!!.disabled)) {
                val alertMessageView = CircleImageAlertView(this)
                val title = (giftInvite.product?.title ?: "that product").uppercase(Locale.getDefault())
                alertMessageView.title = (String.format(getString(R.string.gift_invite_dialog_sold_out_title_format), title))
                alertMessageView.message = (getString(R.string.gift_invite_dialog_sold_out_message))
                alertMessageView.imageResourceID = (R.drawable.monkey_emoji)
                // setCancelable(false) leaves confirm as the only way out, and confirm leads to
                // choosing another product.
                AlertDialog.Builder(this)
                    .setView(alertMessageView)
                    .setCancelable(false)
                    .setPositiveButton(R.string.gift_invite_dialog_sold_out_button_confirm) { _, _ ->
                        this@BaseActivity.trackActionTapped(getString(R.string.gift_invite_dialog_sold_out_button_confirm), hashMapOf("alert" to "SAROU Gift Invite Received Unavailable Product"))
                        // Go pick a new product with the "SAROU replace product" logic that handles
                        // setting up the callback
                        startActivityForResult(GiftInviteProductListActivity.newIntentForProductReplacement(this, giftInvite.id!!), REQUEST_CODE_GIFT_INVITE_REPLACEMENT_PRODUCT)
                    }
                    .show()

                // SAROU Gift Invite Received Unavailable Product
                AnalyticsTracker.getInstance().trackScreenView(this,
                        "Rennolix Custom Alert",
                        hashMapOf("alert" to "SAROU Gift Invite Received Unavailable Product"))

                AnalyticsTracker.getInstance().trackEvent(this,
                        "Rennolix Custom Alert Viewed")
            }
        }
    }

    /**
     * Items and the loyalty header are added only when Parse has a current user. A signed-out user
     * still gets a drawer, wired to the open and close hooks. The drawer is then given a header
     * click handler and, at most once, the badge drawable in place of the toggle arrow.
     */
    fun addDrawer(toolbarForDrawer: Toolbar? = null) {
        // Create the drawer
        val currentUser = ParseUser.getCurrentUser()
        this.drawer = drawer {
            toolbarForDrawer?.let { toolbar = it }
            // The loyalty header and the items exist only for a signed-in user, so the header may
            // be null below.
            if (currentUser != null) {
                AddDrawerBuilder(toolbarForDrawer, this@BaseActivity, currentUser).invoke(this)
            }
            onOpened { onDrawerOpened(it) }
            onClosed { onDrawerClosed(it) }
        }

        // A drawer without a header, as for a signed-out user, simply gets no click listener.
        drawer?.header?.setOnClickListener(::headerClick)

        // Runs only while no badge drawable exists, so a later addDrawer call leaves its new
        // toggle with the drawable it already had.
        drawer?.actionBarDrawerToggle?.takeIf { this.drawerBadge == null }?.let {
            this@BaseActivity.drawerBadge = BadgeDrawerArrowDrawable(this)
            it.setDrawerArrowDrawable(this.drawerBadge!!)
        }
    }

    /**
     * A single space while an active order exists, otherwise null. onResume enables the badge only
     * for non-null text, so an order yields a badge with no digits.
     */
    open val drawerBadgeText: String? get() {
        return Order.getActiveOrder(realm)?.let { " " }
    }

    /**
     * Subclasses can override this to tint the toolbar badge differently from the default teal.
     */
    open val drawerBadgeColor: Int get() {
        return ResourcesCompat.getColor(resources, R.color.poolside_teal, null)
    }

    /**
     * Called from the drawer's onOpened and onClosed callbacks; both do nothing here, for
     * subclasses to override.
     */
    open fun onDrawerOpened(drawerView: View) {}
    open fun onDrawerClosed(drawerView: View) {}

    /**
     * Does nothing before setContentView has created the overlay. The animated path starts from
     * alpha 0 and fades to 1. The plain path only changes visibility and relies on alpha already
     * being 1, which the fade-out in dismiss restores.
     */
    fun showFullScreenLoadingView(animated: Boolean = true) {
        if (fullscreenLoadingView != null) {
            if (animated) {
                fullscreenLoadingView?.alpha = 0.0f
                fullscreenLoadingView?.visibility = View.VISIBLE
                fullscreenLoadingView?.animate()?.alpha(1.0f)
            } else {
                fullscreenLoadingView?.visibility = View.VISIBLE
            }
        }
    }

    open fun trackScreenView() {
        // Called from every onResume, so each return to the screen logs another view under
        // screenName.
        AnalyticsTracker.getInstance().trackScreenView(this, screenName)
    }

    fun dismissFullScreenLoadingView(animated: Boolean = true) {
        if (fullscreenLoadingView != null) {
            if (animated) {
                // When the fade ends, the overlay is hidden and alpha is reset to 1, so the next
                // non-animated show appears fully opaque.
                fullscreenLoadingView?.animate()?.alpha(0.0f)?.withEndAction {
                    fullscreenLoadingView?.visibility = View.GONE
                    fullscreenLoadingView?.alpha = 1.0f
                }
            } else {
                fullscreenLoadingView?.visibility = View.GONE
            }
        }
    }

    /**
     * The cart badge is refreshed here because cart events are missed while the activity is
     * stopped and unregistered. Drawer state is recomputed on every resume: home selection, order
     * badge, sendARound presence and count, and the toolbar badge.
     */
    override fun onResume() {
        super.onResume()
        trackScreenView()

        if (menuItemCart != null) {
            updateCartBadge(Cart.getInstance().count)
        }

        if (drawer != null) {
            if (homeDrawerItem != null) {
                // Passing false as the second argument selects the home item without firing its
                // click listener.
                drawer!!.setSelection(homeDrawerItem!!, false)
            }

            if (orderTrackingDrawerItem != null) {
                if (Order.getActiveOrder(realm) != null) {
                    // A single space makes the badge visible without a number; null clears it.
                    orderTrackingDrawerItem!!.badge.setText(" ")
                } else {
                    orderTrackingDrawerItem!!.badge.setText(null)
                }
            }

            if (shouldShowSendARoundInDrawer()) {
                // getPosition returns -1 for an item not in the drawer, so the item is inserted
                // only once. For example, home at position 2 puts it at 3. If home is missing, -1
                // + 1 gives 0, and max keeps that at the top.
                if (drawer!!.getPosition(sendARoundDrawerItem!!.identifier) == -1) {
                    drawer?.addItemAtPosition(sendARoundDrawerItem!!, Math.max(0, drawer!!.getPosition(homeDrawerItem!!) + 1))
                }

                // Received invites take priority over available sends. For example, 2 received and
                // 5 available shows "2", 0 and 5 shows "5", and 0 and 0 clears the badge.
                val receivedGifts = GiftInvite.getAllReceivedEnabledGiftInvites(realm).count()
                val availableGifts = GiftInvite.availableSends
                // Any exception from setting the badge text is discarded, so the rest of onResume
                // still runs.
                try {
                    sendARoundDrawerItem?.badge?.setText(when {
                        (receivedGifts > 0) -> {
                            "$receivedGifts"
                        }
                        (availableGifts > 0) -> {
                            "$availableGifts"
                        }
                        else -> {
                            null
                        }
                    })
                } catch (e: Exception) {
                }
            } else {
                drawer?.removeItem(sendARoundDrawerItem!!.identifier)
            }

            // Reads the overridable drawerBadgeText and drawerBadgeColor, so subclasses decide
            // what the toolbar badge shows; isEnabled follows whether there is text.
            drawerBadge?.let {
                val badgeText = drawerBadgeText
                it.text = badgeText
                it.isEnabled = badgeText != null
                it.setBackgroundColor(drawerBadgeColor)
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        // The cart and debug items are looked up in the menu as it stands when this runs. A
        // subclass must therefore inflate its menu before calling super for these items to be
        // found.
        val b = super.onCreateOptionsMenu(menu)

        menuItemCart = menu?.findItem(R.id.checkoutMenuItem)
        if (menuItemCart != null) {
            val cart = Cart.getInstance()
            val count = cart.count
            updateCartBadge(count)
        }

        val debugItem = menu?.findItem(R.id.debugItem)
        // The debug item is hidden here on every screen; onOptionsItemSelected would still handle
        // it if it were shown.
        debugItem?.isVisible = false

        return b
    }

    fun updateCartBadge(count: Int) {
        if (this.menuItemCart != null) {
            // Converts 16dp to pixels. For example, density 2.0 gives 32 px of padding.
            val cartBadgePadding = (resources.displayMetrics.density * 16).toInt()
            val badgeStyle = BadgeStyle(BadgeStyle.Style.DEFAULT,
                R.layout.menu_action_item_badge,
                ResourcesCompat.getColor(resources, R.color.mimosa_orange, null),
                ResourcesCompat.getColor(resources, R.color.mimosa_orange, null),
                ResourcesCompat.getColor(resources, R.color.rennolix_white, null),
                cartBadgePadding)
            // A count above zero is drawn on the badge. Zero or less passes a null count instead
            // of 0, so no number is drawn.
            if (count > 0) {
                ActionItemBadge.update(this, this.menuItemCart!!,
                        resources.getDrawable(R.drawable.ic_shopping_cart_menu_24dp, null),
                        badgeStyle,
                        count)
            } else {
                ActionItemBadge.update(this, this.menuItemCart!!,
                    resources.getDrawable(R.drawable.ic_shopping_cart_menu_24dp, null),
                    badgeStyle,
                    null)
            }
        }
    }

    open fun debugMenuClicked(v: View) {
        DebugUtils.showDebugInfo(this)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                // The up arrow goes through onUp, which subclasses may override.
                onUp()
                true
            }
            R.id.checkoutMenuItem -> {
                val cart = Cart.getInstance()
                // Opening checkout is handled only when the cart has items; with an empty cart the
                // click is reported as not handled and nothing opens.
                if (cart.count > 0) {
                    SoundEffectPlayer.playCheckoutFromProductSound(this)
                    startActivity(CheckoutActivity.newIntent(this))
                    true
                } else {
                    false
                }
            }
            R.id.debugItem -> {
                DebugUtils.showDebugInfo(this)
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * Applies a replacement product picked for an unavailable gift. Both extras must be present,
     * and both the product and the invite must exist in the local Realm, or nothing happens. The
     * invite's product is swapped and saved. On success the dialog flow runs again; on failure the
     * previous product is put back.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        when (requestCode) {
            REQUEST_CODE_GIFT_INVITE_REPLACEMENT_PRODUCT -> {
                if (resultCode == Activity.RESULT_OK) {
                    var giftInviteID = data?.getStringExtra("giftInviteID")
                    var resultProductID = data?.getStringExtra("resultProductID")
                    if (giftInviteID != null && resultProductID != null) {
                        var product = Product.getProductById(resultProductID, this.realm)
                        val giftInvite = GiftInvite.getGiftInviteWithID(giftInviteID, realm)
                        if (product != null && giftInvite != null) {
                            val previousProduct = giftInvite.product
                            // Realm only allows changes to managed objects inside a transaction,
                            // so the swap and the rollback below each get their own.
                            realm.executeTransaction {
                                giftInvite.product = product
                            }

                            // Shown without animation so the overlay covers the screen at once
                            // while the save is in flight.
                            this.showFullScreenLoadingView(animated = false)
                            giftInvite.save(scope).`as`(AutoDispose.autoDisposable(scope)).subscribe({ gi ->
                                this.dismissFullScreenLoadingView(true)
                                // Find the gift invite again
                                val savedGiftInvite = GiftInvite.getGiftInviteWithID(gi.id!!, realm)
                                // The invite is read again by the returned id; if it no longer
                                // resolves locally, no dialog is shown.
                                if (savedGiftInvite != null) {
                                    // It's valid, so treat it like we should
                                    showDialogForGiftInvite(giftInvite)
                                }
                            }, { error ->
                                realm.executeTransaction {
                                    // Restores the product held before the swap, so the local
                                    // invite matches what the failed save left unchanged.
                                    giftInvite.product = previousProduct
                                }
                                this.dismissFullScreenLoadingView(true)
                            })
                        }
                    }
                }
            }
        }
    }

    /**
     * Delivered on the main thread because both branches touch the menu or show a dialog. Event
     * types other than the two below are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    open fun onEvent(event: Event) {
        when (event) {
            is CartUpdateEvent -> {
                updateCartBadge(Cart.getInstance().count)
            }
            is ServicesInvalidatedEvent -> {
                servicesInvalidated()
            }
        }
    }

    fun servicesInvalidated() {
        // Confirming restarts the whole application through RestartUtil. The dialog keeps
        // AlertDialog's default of being cancelable, so back dismisses it without a restart.
        AlertDialog.Builder(this)
            .setMessage("Oops! Service has been interrupted, Tipple needs to restart!")
            .setPositiveButton(R.string.ok) { _, _ -> RestartUtil.RestartApplication(applicationContext) }
            .show()
    }

    /**
     * Overridable hooks with defaults only; the drawer code in this class does not call them.
     */
    open fun onHomeDrawerItemClick(): Boolean {
        return false
    }

    open fun shouldShowHomeInDrawer(): Boolean {
        return true
    }

    /**
     * Its signature matches View.OnClickListener, so addDrawer can pass it as a method reference.
     */
    private fun headerClick(v: View) {
        startActivity(LoyaltySummaryActivity.newIntent(this))
    }

    override fun setSupportActionBar(toolbar: Toolbar?) {
        super.setSupportActionBar(toolbar)

        // The four listed activities keep their default up indicator, and every other screen gets
        // the orange arrow. OrderTrackingActivity is excluded here so that it gets the black arrow
        // set just below.
        if (!(
            (this is PaymentListActivity) ||
            (this is AddressEntryActivity) ||
            (this is OrderTrackingActivity) ||
            (this is SupportActivity)
        )) {
            supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_arrow_back_mimosa_orange_24dp)
        }

        if (this is OrderTrackingActivity) {
            supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_arrow_back_black_24dp)
        }
    }

    fun showUpAffordanceIfAvailable() {
        // Check if this activity was launched by this app; if so then show an up button.
        if (Build.VERSION.SDK_INT >= 22) {
            // The up button is enabled only when the referrer equals the android-app URI given
            // here; any other referrer, or none, leaves the action bar unchanged.
            referrer?.takeIf { it == Uri.parse("android-app://com.rennolix") }?.let {
                supportActionBar?.setDisplayHomeAsUpEnabled(true)
            }
        }
    }

    open fun onUp() {
        // When the manifest declares a parent activity, up navigates to it within the same task;
        // otherwise the screen just finishes.
        if (parentActivityIntent != null) {
            NavUtils.navigateUpFromSameTask(this)
        }
        else {
            finish()
        }
    }

    open fun trackActionTapped(action: String, params: Map<String, Any>? = null) {
        // Entries from params are copied over a map that starts with "action", so a params key
        // named "action" replaces it and null values are skipped. For example, action "OK" with
        // {alert: X} is sent as {action: OK, alert: X} under "<screenName> Action Tapped".
        val baseParams = hashMapOf<String, Any>("action" to action)
        params?.keys?.forEach { paramKey ->
            params[paramKey]?.let { baseParams[paramKey] = it }
        }
        AnalyticsTracker.getInstance().trackEvent(this, "$screenName Action Tapped", baseParams)
    }

    /**
     * Both branches run only on API 23 and up, where the light status bar flag exists; on older
     * devices the call does nothing. Only that one flag bit is set or cleared, and all other
     * system UI flags are kept.
     */
    fun setLightStatusBar(on: Boolean) {
        if (on) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                var flags: Int = window.decorView.systemUiVisibility; // get current flags
                flags = flags or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR // add LIGHT_STATUS_BAR to flag
                window.statusBarColor = ResourcesCompat.getColor(resources, R.color.rennolix_statusBarColor, null);
                window.decorView.systemUiVisibility = flags
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                var flags: Int = window.decorView.systemUiVisibility // get current flag
                flags = flags and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv() // remove LIGHT_STATUS_BAR from flags
                window.statusBarColor = ResourcesCompat.getColor(resources, R.color.primary, null)
                window.decorView.systemUiVisibility = flags
            }
        }
    }

    /**
     * Opens the share sheet and logs each listener callback. A screen view is tracked when the
     * dialog launches, and a share is tracked only when there is no error and the channel is
     * known. Always returns true.
     */
    fun shareClick(v: View): Boolean {
        // SAROU
        BranchHelper.showShareSheet(this, object: Branch.BranchLinkShareListener {
            override fun onShareLinkDialogLaunched() {
                Log.d("ShareActivity", "onShareLinkDialogLaunched")
                AnalyticsTracker.getInstance().trackScreenView(this@BaseActivity, "Invite Friends")
            }

            override fun onLinkShareResponse(sharedLink: String?, sharedChannel: String?, error: BranchError?) {
                Log.d("ShareActivity", "onLinkShareResponse")

                if (error == null && sharedChannel != null) {
                    AnalyticsTracker.getInstance().trackShare(this@BaseActivity, sharedChannel)
                }
            }

            override fun onShareLinkDialogDismissed() {
                Log.d("ShareActivity", "onShareLinkDialogDismissed")
            }

            override fun onChannelSelected(channelName: String?) {
                Log.d("ShareActivity", "onChannelSelected")
            }

        })

        return true
    }
}
