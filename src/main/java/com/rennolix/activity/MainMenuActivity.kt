/*
 * The app's main menu screen: a category list, product search, a promo or delivery-zone banner, a
 * loyalty header, a status widget and an Android Pay readiness check. onCreate builds a
 * CategoryItemAdapter over live Realm results and registers a change listener that redraws the
 * list whenever those results change. onResume refreshes everything that can change while the
 * screen is away: the address title, featured images, loyalty info, the status widget and the
 * banner. The Google API client is connected in onStart and disconnected in onStop, and its
 * onConnected callback decides whether Android Pay is preselected. Dialog flags arrive as intent
 * extras that are read once and then removed.
 */
package com.rennolix.activity

import android.app.AlertDialog
import android.app.SearchManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.transition.ArcMotion
import android.transition.ChangeBounds
import android.transition.ChangeImageTransform
import android.transition.TransitionSet
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.OvershootInterpolator
import android.widget.TextView
import androidx.core.app.ActivityOptionsCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.util.Pair
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.wallet.IsReadyToPayRequest
import com.google.android.gms.wallet.Wallet
import com.google.android.gms.wallet.WalletConstants
import com.parse.ParseUser
import com.rennolix.R
import com.rennolix.manager.AnalyticsTracker
import com.rennolix.manager.DeliveryZoneManager
import com.rennolix.manager.ProductSearchManager
import com.rennolix.model.Address
import com.rennolix.model.AndroidPay
import com.rennolix.model.Category
import com.rennolix.model.Event
import com.rennolix.model.GiftInvite
import com.rennolix.model.Menu
import com.rennolix.model.OrderFailedEvent
import com.rennolix.model.Promo
import com.rennolix.model.SessionInfo
import com.rennolix.model.getCodeToAutoSelect
import com.rennolix.model.loyalty.Info
import com.rennolix.service.RennolixCloud
import com.rennolix.statuswidget.StatusWidgetViewHolder
import com.rennolix.statuswidget.StatusWidgetViewModel
import com.rennolix.util.SoundEffectPlayer
import com.rennolix.util.getDefaultPaymentSource
import com.rennolix.view.OrderEventAlertView
import com.rennolix.view.viewholder.CategoryProductsGridViewHolder
import com.rennolix.view.viewholder.RootCategoriesViewHolder
import com.squareup.picasso.Picasso
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import de.hdodenhof.circleimageview.CircleImageView
import io.realm.RealmChangeListener
import io.realm.RealmResults
import java.math.BigDecimal
import java.util.Locale
import kotlinx.android.synthetic.main.activity_main_menu.*
import org.koin.android.viewmodel.ext.android.viewModel

class MainMenuActivity : BaseActivity(),
        GoogleApiClient.OnConnectionFailedListener,
        GoogleApiClient.ConnectionCallbacks {

    override var screenName: String = "MainMenu"

    /**
     * Stays null until the end of onCreate, where it is built with the activity's lifecycle scope.
     */
    private var statusWidgetViewHolder: StatusWidgetViewHolder? = null

    /**
     * Starts true, is overwritten by the intent extra in onCreate, and is cleared after the first
     * onStart, so the gift invite dialog appears at most once per activity instance.
     */
    private var shouldShowGiftInviteDialog = true

    /**
     * Received enabled invites take priority over available sends, so the badge shows only one
     * count; for example, 0 invites and 3 sends gives "3", while 2 invites and 3 sends gives "2".
     */
    override val drawerBadgeText: String? get() {
        val numEnabledGiftInvites = GiftInvite.getAllReceivedEnabledGiftInvites(realm).size
        if (numEnabledGiftInvites > 0) {
            return numEnabledGiftInvites.toString()
        }
        val availableSends = GiftInvite.getAvailableSends()
        if (availableSends > 0) {
            return availableSends.toString()
        }
        return super.drawerBadgeText
    }

    /**
     * Teal is used in exactly the cases where drawerBadgeText returns its own count instead of the
     * base text.
     */
    override val drawerBadgeColor: Int get() {
        val numEnabledGiftInvites = GiftInvite.getAllReceivedEnabledGiftInvites(realm).size
        val availableSends = GiftInvite.getAvailableSends()
        return if (numEnabledGiftInvites > 0 || availableSends > 0) {
            ResourcesCompat.getColor(resources, R.color.poolside_teal, null)
        } else {
            super.drawerBadgeColor
        }
    }


    companion object {
        const val tag = "MainMenuActivity"

        const val EXTRA_SHOW_ADDRESS_CHANGE_DIALOG = "showAddressChangeDialog"
        const val EXTRA_SHOW_GIFT_INVITE_DIALOG = "showGiftInviteDialog"

        /**
         * Both flags are put into the intent even at their defaults, and onCreate reads them back
         * under the same keys.
         */
        fun newIntent(
            context: Context,
            showAddressChangeDialog: Boolean = false,
            shouldShowGiftInviteDialog: Boolean = true
        ): Intent {
            val intent = Intent(context, MainMenuActivity::class.java)
            intent.putExtra(EXTRA_SHOW_ADDRESS_CHANGE_DIALOG, showAddressChangeDialog)
            intent.putExtra(EXTRA_SHOW_GIFT_INVITE_DIALOG, shouldShowGiftInviteDialog)
            return intent
        }
    }

    lateinit var adapter: CategoryItemAdapter
    /**
     * Kept as a field so onDestroy can detach the same listener instance from allCategories.
     */
    lateinit var categoriesChangeListener: RealmChangeListener<RealmResults<Category>>

    /**
     * allCategories feeds rows 1 and up of the list, and topRowRootCategories feeds the header row
     * at position 0.
     */
    lateinit var allCategories: RealmResults<Category>
    lateinit var topRowRootCategories: RealmResults<Category>

    private lateinit var googleAPIClient: GoogleApiClient

    /**
     * Returns an empty string for any value type not listed, and onResume treats empty text as
     * "hide the banner". "$" and "credit" both format as US dollars with two decimals. For
     * example, a value of 5 gives "$5.00".
     */
    private fun getViolatorTextForPromo(promo: Promo): String {
        return when (promo.valueType) {
            "$" -> {
                val creditString = String.format(Locale.US, "$%.2f", promo.value)
                "You have $creditString in your account. Checkout now!"
            }
            "%" -> {
                // The value is a fraction. Going through its decimal string avoids binary float
                // noise, and toInt truncates: 0.15 gives 15 and 0.125 gives 12. This branch
                // requires a non-null value.
                val percentOff = BigDecimal(promo.value!!.toString()).movePointRight(2).toInt()
                "You have $percentOff% off your next order. Checkout now!"
            }
            "credit" -> {
                val creditString = String.format(Locale.US, "$%.2f", promo.value)
                "You have $creditString in your account. Checkout now!"
            }
            "sku" -> {
                "You have a promo code: ${promo.display}"
            }
            else -> ""
        }
    }

    /**
     * IMMEDIATE yields empty text, meaning no banner is needed; the other two delivery types
     * produce a warning shown when no promo banner is visible.
     */
    private fun getViolatorTextForDeliveryAddress(): String {
        return when (Address.getDeliveryType()) {
            DeliveryZoneManager.DeliveryType.INVALID -> {
                "OUTSIDE DELIVERY ZONE"
            }
            DeliveryZoneManager.DeliveryType.SHIPPING -> {
                "OUTSIDE ON DEMAND AREA"
            }
            DeliveryZoneManager.DeliveryType.IMMEDIATE -> {
                ""
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main_menu)

        setSupportActionBar(appbarMainMenu)
        supportActionBar!!.setDisplayShowTitleEnabled(false)

        // Manage scope
        val androidLifecycleScopeProvider = AndroidLifecycleScopeProvider.from(this)
        // The scope must be set before the status widget below and the AutoDispose subscription in
        // onResume use it.
        scope = androidLifecycleScopeProvider

        // Drawer
        addDrawer(appbarMainMenu)

        // Categories recycler view
        allCategories = Menu.mainMenuCategories(realm)
        topRowRootCategories = Menu.topRowRootCategories(realm)
        // This local adapter is the one attached to the RecyclerView and refreshed by the change
        // listener below.
        val adapter = CategoryItemAdapter(
            allCategories,
            topRowRootCategories,
            this,
            object : CategoryItemAdapter.OnCategoryClickListener {
                // Opens the tapped category and plays the category sound after the activity
                // starts.
                override fun onCategoryClick(categoryID: String, view: RecyclerView.ViewHolder) {
                    val newIntent = CategoryActivity.newIntent(this@MainMenuActivity, categoryID)
                    startActivity(newIntent)
                    SoundEffectPlayer.playViewedCategorySound(this@MainMenuActivity)
                }
            },
            object : CategoryProductsGridViewHolder.OnTopPickClickListener {
                override fun onTopPickClick(
                    productID: String,
                    viewHolder: CategoryProductsGridViewHolder.TopPickViewHolder
                ) {

                    // The shared-element exit animates both the image transform and the bounds
                    // along an arc, with an overshoot at the end. The destination must use the
                    // "productImage" transition name for the image to animate.
                    val enterTransitionSet = TransitionSet()
                        .addTransition(ChangeImageTransform())
                        .addTransition(ChangeBounds())
                    window.sharedElementExitTransition = enterTransitionSet
                    window.sharedElementExitTransition.setPathMotion(
                        ArcMotion()
                    )
                    val overshootInterpolator = OvershootInterpolator()
                    window.sharedElementExitTransition.interpolator = overshootInterpolator

                    val newIntent = ProductActivity.newIntent(this@MainMenuActivity, productID)
                    val activityOptions = ActivityOptionsCompat.makeSceneTransitionAnimation(this@MainMenuActivity,
                        Pair.create<View, String>(viewHolder.imageViewProduct, "productImage"))
                    startActivity(newIntent, activityOptions.toBundle())
                }

                override fun onTopPickCategoryClick(
                    categoryID: String,
                    viewHolder: CategoryProductsGridViewHolder.TopPickViewHolder
                ) {
                    val newIntent = CategoryActivity.newIntent(this@MainMenuActivity, categoryID)
                    startActivity(newIntent)
                }
            })
        // Every change to allCategories redraws the whole list. If the updated results contain the
        // Top Picks category, the "Top Picks Viewed" analytics event fires again, on top of the
        // single check after registration.
        categoriesChangeListener = RealmChangeListener {
            adapter.notifyDataSetChanged()

            if (it != null && it.contains(Category.getTopPicksCategory(realm))) {
                AnalyticsTracker.getInstance().trackEvent(this, "Top Picks Viewed")
            }
        }

        allCategories.addChangeListener(categoriesChangeListener)

        recyclerViewCategories.adapter = adapter
        recyclerViewCategories.layoutManager = LinearLayoutManager(this)

        // The listener only fires on later changes, so the initial contents are checked once here.
        if (allCategories.contains(Category.getTopPicksCategory(realm))) {
            AnalyticsTracker.getInstance().trackEvent(this, "Top Picks Viewed")
        }

        // Covers a search that launched the activity; later searches arrive through onNewIntent.
        // The string template turns a missing query into the text "null".
        if (Intent.ACTION_SEARCH == intent.action) {
            handleSearch("${intent.getStringExtra(SearchManager.QUERY)}")
        }

        // Handle search
        val searchManager = ProductSearchManager(this, searchResultsView)
        searchView.setVoiceSearch(false)
        searchView.setEllipsize(true)
        searchView.setOnQueryTextListener(searchManager)
        searchView.setOnSearchViewListener(searchManager)

        // Address change dialog
        val showAddressChangeDialog =
            intent.getBooleanExtra(EXTRA_SHOW_ADDRESS_CHANGE_DIALOG, false)
        // The address change notice is shown only when there is no active received gift invite, so
        // a pending invite suppresses it.
        if (showAddressChangeDialog
            && GiftInvite.getActiveReceivedGiftInvite(realm) == null
            && showAddressChangeDialog
        ) {
            AlertDialog.Builder(this)
                .setTitle(R.string.address_change_dialog_title)
                .setMessage(R.string.address_change_dialog_message)
                .setPositiveButton(R.string.ok) { _, _ -> }
                .create()
                .show()
        }
        // Removing the extra means any later read of this same intent falls back to false.
        intent.removeExtra(EXTRA_SHOW_ADDRESS_CHANGE_DIALOG)

        // The current field value (true) is the default, so only an explicit false from the caller
        // turns the gift dialog off.
        shouldShowGiftInviteDialog =
                intent.getBooleanExtra(EXTRA_SHOW_GIFT_INVITE_DIALOG, shouldShowGiftInviteDialog)
        intent.removeExtra(EXTRA_SHOW_GIFT_INVITE_DIALOG)

        // The client is built here but connected only in onStart; both connection callbacks come
        // back to this activity.
        googleAPIClient = GoogleApiClient.Builder(this)
                .addOnConnectionFailedListener(this)
                .addConnectionCallbacks(this)
                .addApi(Wallet.API, Wallet.WalletOptions.Builder()
                        .setEnvironment(AndroidPay.WALLET_ENVIRONMENT)
                        .setTheme(WalletConstants.THEME_LIGHT)
                        .build())
                .build()

        violator.setOnClickListener {
            startActivity(PromoActivity.newIntent(this))
        }

        status_widget_cardview.clipToOutline = false

        // Koin resolves the view model against this activity, so the lookup in onResume reaches
        // the same instance and refreshes this widget.
        val statusWidgetViewModel by viewModel<StatusWidgetViewModel>()
        statusWidgetViewHolder = StatusWidgetViewHolder(
                status_widget,
                statusWidgetViewModel,
                this,
                scope
        )
    }

    override fun onCreateOptionsMenu(menu: android.view.Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_main_menu, menu)
        if (menu != null) {
            // The search view needs the menu item from menu_main_menu in order to open from the
            // toolbar.
            searchView.setMenuItem(menu.findItem(R.id.searchMenuItemMainMenu))
        }
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * The client is connected on every start and disconnected in onStop, so onConnected, and the
     * pay-readiness check, runs again after each return to the screen.
     */
    override fun onStart() {
        super.onStart()
        googleAPIClient.connect()
        if (shouldShowGiftInviteDialog) {
            GiftInvite.getActiveReceivedGiftInvite(realm)?.let { showDialogForGiftInvite(it) }
        }
        shouldShowGiftInviteDialog = false

        SessionInfo.getInstance().showInAppMessage(this)
    }

    override fun onResume() {
        super.onResume()

        // The status widget data is reloaded on every resume, not just at creation.
        val statusWidgetViewModel by viewModel<StatusWidgetViewModel>()
        statusWidgetViewModel.refresh()

        val deliveryAddress = Address.getDeliveryAddress(realm)
        if (deliveryAddress != null) {
            // The title keeps its previous text when there is no delivery address.
            textViewTitle.text = deliveryAddress.displayName.toUpperCase()
        }

        val selectedCity = SessionInfo.getInstance().selectedCity
        val menuImages = selectedCity?.menuImages

        // Without menu images for the selected city, the featured view is neither fed nor started
        // here; it is stopped again in onPause.
        if (menuImages != null) {
            featuredImagesView.featuredItems = menuImages
            featuredImagesView.startAnimating()
        }

        // The subscription is disposed through the lifecycle scope. Each emission redraws the
        // loyalty header, if the layout has one, from the current user and the shared Info
        // instance.
        Info
                .info.`as`(AutoDispose.autoDisposable(scope))
                .subscribe(
                        {
                            this.loyaltyHeader?.let { loyaltyHeader ->
                                val currentUser = ParseUser.getCurrentUser()
                                loyaltyHeader.updateWithUserAndLoyaltyInfo(currentUser, Info.getInstance())
                            }
                        },
                        {
                            Log.e(tag, "Problem getting loyalty info")
                            it.printStackTrace()
                        })

        // violator promo
        RennolixCloud.getPromoCodes { e: Exception?, success: Boolean, promoCodes: List<Promo> ->
            if (success) {
                // A null choice hides the banner. So does a promo whose type produces no text,
                // which lets the fallback below run.
                val promoToUse = promoCodes.getCodeToAutoSelect()
                if (promoToUse == null) {
                    violator.visibility = View.GONE
                } else {
                    val text = getViolatorTextForPromo(promoToUse)
                    if (text.isEmpty()) {
                        violator.visibility = View.GONE
                    } else {
                        violator.visibility = View.VISIBLE
                        violator_text.text = text
                    }
                }
            } else {
                Log.e(tag, "Error: $e")
            }

            // Other violator texts
            if (violator.visibility == View.GONE) {
                val text = getViolatorTextForDeliveryAddress()
                if (text.isNotEmpty()) {
                    violator_text.text = text
                    violator.visibility = View.VISIBLE
                }
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // Animation is stopped in onPause, onStop and onDestroy, so it never runs while the screen
        // is not in the foreground.
        featuredImagesView.stopAnimating()
    }

    override fun onStop() {
        super.onStop()
        featuredImagesView.stopAnimating()
        googleAPIClient.disconnect()
    }

    override fun onDestroy() {
        super.onDestroy()

        featuredImagesView.stopAnimating()

        // Any exception from removing the listener is swallowed, so teardown always completes.
        try {
            allCategories.removeChangeListener(categoriesChangeListener)
        } catch (e: Exception) {
            // pass
        }
    }

    /**
     * Failed orders get an alert from this screen, and all other events go to the base handler.
     * runOnUiThread makes the alert safe to raise from a background event thread.
     */
    override fun onEvent(event: Event) {
        if (event is OrderFailedEvent) {
            runOnUiThread { OrderEventAlertView.show(event.orderID, this) }
        } else {
            super.onEvent(event)
        }
    }

    /**
     * Handles search intents delivered to an already running instance, mirroring the check in
     * onCreate.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        if (intent != null) {
            if (Intent.ACTION_SEARCH == intent.action) {
                handleSearch("${intent.getStringExtra(SearchManager.QUERY)}")
            }
        }
    }

    /**
     * Back is consumed in order: first an open search closes, then an open drawer closes. Only
     * after that does a confirmation appear, and it leaves the screen only on "yes".
     */
    override fun onBackPressed() {
        if (searchView.isSearchOpen) {
            searchView.closeSearch()
        } else {
            // close drawer if it is open
            if (drawer != null
                && drawer!!.isDrawerOpen()
            ) {
                drawer!!.closeDrawer()
                return
            }

            AlertDialog.Builder(this)
                .setTitle(R.string.quit_confirm_title)
                .setMessage(R.string.quit_confirm_message)
                .setNegativeButton(R.string.no) { _, _ -> }
                .setPositiveButton(R.string.yes) { _, _ -> super.onBackPressed() }
                .create().show()

        }
    }

    /**
     * Opens address entry seeded with the current delivery address id, or null when there is none.
     */
    fun onAddressClick(v: View) {
        startActivity(
            AddressEntryActivity.newIntent(
                this,
                null,
                null,
                false,
                Address.getDeliveryAddress(realm)?.id,
                true
            )
        )
    }

    fun handleSearch(query: String) {
        Log.d("Search", query)
    }

    // GoogleApiClient callbacks
    override fun onConnected(bundle: Bundle?) {
        // The result only ever turns Android Pay selection on when the user can pay and has no
        // default payment source. If the user can pay and already has a stored card, the selection
        // is left untouched. A negative answer or a failed status turns it off.
        Wallet.Payments.isReadyToPay(googleAPIClient, IsReadyToPayRequest.newBuilder()
                .addAllowedCardNetwork(4)
                .addAllowedCardNetwork(5)
                .addAllowedCardNetwork(1)
                .addAllowedCardNetwork(2)
                .addAllowedCardNetwork(3)
                .addAllowedCardNetwork(2)
                .build()
        ).setResultCallback(
                {
                    if (it.status.isSuccess) {
                        if (it.value) {
                            if (ParseUser.getCurrentUser().getDefaultPaymentSource() == null) {
                                // no card stored
                                AndroidPay.setSelected(true)
                            }
                        } else {
                            AndroidPay.setSelected(false)
                        }
                    } else {
                        AndroidPay.setSelected(false)
                    }
                }
        )
    }

    override fun onConnectionSuspended(cause: Int) {

    }

    override fun onConnectionFailed(result: ConnectionResult) {

    }

    /**
     * Row 0 is always the root-categories header, and every later row maps to categories[position
     * - 1]. Both listeners may be null, in which case taps are ignored.
     */
    class CategoryItemAdapter(
        val categories: RealmResults<Category>,
        val rootCategories: RealmResults<Category>,
        val context: Context,
        val onCategoryClickListener: OnCategoryClickListener?,
        val onTopPickClickListener: CategoryProductsGridViewHolder.OnTopPickClickListener?
    ) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        companion object {
            val tag = "CategoryItemAdapter"

            val TYPE_BASIC = 0
            val TYPE_PRODUCTS_GRID = 1
            val TYPE_ROOT_CATEGORIES = 2
        }

        /**
         * Example: position 3 reads categories[2]; that row becomes a products grid when its tag
         * is "_T", otherwise a basic row.
         */
        override fun getItemViewType(position: Int): Int {
            if (position == 0) {
                return TYPE_ROOT_CATEGORIES
            }
            val category = categories[position - 1]!!
            return when (category.tag) {
                "_T" -> {
                    TYPE_PRODUCTS_GRID
                }
                else -> {
                    TYPE_BASIC
                }
            }
        }

        override fun getItemCount(): Int {
            // The extra row accounts for the header at position 0; with no categories the list
            // still shows that one row.
            return categories.size + 1
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // The header row gets its data and listener when it is created, so there is nothing to
            // bind here.
            if (position == 0) return

            val category = categories[position - 1]!!

            if (holder is CategoryProductsGridViewHolder) {
                holder.bind(category, onTopPickClickListener)
            } else if (holder is CategoryItemAdapter.ViewHolder) {
                holder.bind(category, onCategoryClickListener)
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            if (viewType == TYPE_PRODUCTS_GRID) {
                val inflater = LayoutInflater.from(parent.context)
                val view = inflater.inflate(CategoryProductsGridViewHolder.layoutResourceID, parent, false)
                return CategoryProductsGridViewHolder(view)
            } else if (viewType == TYPE_ROOT_CATEGORIES) {
                val inflater = LayoutInflater.from(parent.context)
                val view = inflater.inflate(R.layout.root_categories_view, parent, false)
                // The header row is bound once, at creation, to rootCategories and the category
                // click listener.
                return RootCategoriesViewHolder.create(view, rootCategories, onCategoryClickListener)
            } else {
                val inflater = LayoutInflater.from(parent.context)
                val view = inflater.inflate(R.layout.item_category, parent, false)
                return CategoryItemAdapter.ViewHolder(view)
            }
        }

        interface OnCategoryClickListener {
            fun onCategoryClick(categoryID: String, view: RecyclerView.ViewHolder)
        }

        class ViewHolder(categoryView: View) : RecyclerView.ViewHolder(categoryView) {
            var imageView: CircleImageView
            var textViewName: TextView
            var textViewSubtitle: TextView

            init {
                imageView = categoryView.findViewById<CircleImageView>(R.id.imageViewCategoryIcon)
                textViewName = categoryView.findViewById<TextView>(R.id.textViewCategoryName)
                textViewSubtitle = categoryView.findViewById<TextView>(R.id.textViewCategorySubtitle)
            }

            /**
             * The same holder is reused for different categories, so text, icon and the click
             * listener are all replaced on each bind.
             */
            fun bind(category: Category, clickListener: OnCategoryClickListener?) {
                textViewName.text = category.name
                textViewSubtitle.text = category.subtitle

                // Any exception from the Picasso request leaves the icon blank instead of failing
                // the bind.
                try {
                    Picasso.with(imageView.context)
                            .load(category.icon)
                            .resizeDimen(R.dimen.category_icon_resize_size, R.dimen.category_icon_resize_size)
                            .priority(Picasso.Priority.HIGH)
                            .into(imageView)
                } catch (e: Exception) {
                    imageView.setImageDrawable(null)
                }

                // The id is captured at bind time; a tap does nothing when the id or the listener
                // is null.
                val categoryID = category.id
                itemView.setOnClickListener {
                    if (categoryID != null && clickListener != null) {
                        clickListener.onCategoryClick(categoryID, this)
                    }
                }
            }
        }
    }
}
