/*
 * Drives cart, checkout, promo, payment, gift and age-verification flows under Robolectric against
 * the Fixtures test server. The helpers build on each other: enter signs in a fresh user,
 * addProduct puts a top pick in the cart, openCheckout waits for that cart's server totals, and
 * row, clickRow and setQuantity act on checkout rows. placeOrder ties it together and returns the
 * server's order. Dialogs are reached through ShadowDialog's latest dialog, so press and
 * dialogTexts always act on the most recently created one. Activity results from card.io, the
 * camera, the barcode scanner and the signature pad are injected through host, so the
 * age-verification path runs without real hardware.
 */
package com.rennolix.cart

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Environment
import android.os.SystemClock
import android.provider.MediaStore
import android.text.InputType
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.NumberPicker
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.amplifyframework.core.Amplify
import com.google.android.material.textfield.TextInputLayout
import com.google.zxing.client.android.Intents
import com.parse.ParseUser
import com.rennolix.AppTest
import com.rennolix.Fixtures
import com.rennolix.R
import com.rennolix.activity.AddressEntryActivity
import com.rennolix.activity.AgeVerificationActivity
import com.rennolix.activity.BaseActivity
import com.rennolix.activity.CategoryActivity
import com.rennolix.activity.CheckoutActivity
import com.rennolix.activity.GiftCardPurchaseActivity
import com.rennolix.activity.MainMenuActivity
import com.rennolix.activity.OrderTrackingActivity
import com.rennolix.activity.PaymentListActivity
import com.rennolix.activity.PinVerificationActivity
import com.rennolix.activity.ProductActivity
import com.rennolix.activity.PromoActivity
import com.rennolix.activity.ScheduledDeliveryActivity
import com.rennolix.activity.SignatureActivity
import com.rennolix.adapter.CheckoutAdapter
import com.rennolix.model.Cart
import com.rennolix.model.Product
import com.rennolix.model.Promo
import com.rennolix.model.ShippingOption
import com.rennolix.model.exception.EmptyCartException
import com.rennolix.model.exception.InvalidMobileNumberException
import com.rennolix.model.exception.NoPaymentSourceException
import com.rennolix.model.getCodeToAutoSelect
import com.rennolix.util.MobileNumberNotVerifiedException
import com.rennolix.util.ParseRennolixUtil
import com.rennolix.util.ageVerificationStatus
import io.card.payment.CardIOActivity
import io.card.payment.CreditCard
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.util.Date

/** The cart, the checkout screen and what it opens (the age row's ID scan too), from the app's start. */
@RunWith(RobolectricTestRunner::class)
class CartTest : AppTest() {
    /**
     * Assigned by enter and read later by placeOrder and card or promo fixtures for the session
     * token and mobile number.
     */
    private lateinit var user: Fixtures.User

    /** A signed-in user with an in-zone address (and a default card unless [card] is false) on the main menu. */
    private fun enter(card: Boolean = true, at: JSONObject = Fixtures.HARBOR_WAY): MainMenuActivity {
        user = Fixtures.newUser()
        Fixtures.saveAddress(user, at)
        if (card) Fixtures.addCard(user)
        Fixtures.deviceAt(at.getDouble("lat"), at.getDouble("lng"))
        Fixtures.signIn(user)
        return host.launch { it is MainMenuActivity } as MainMenuActivity
    }

    /**
     * Flattens the tree in pre-order, root first, including views that are not shown. The default
     * root is re-read on each call, so it follows whatever activity is on top.
     */
    private fun views(root: View = host.top.window.decorView): List<View> =
            listOf(root) + ((root as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: listOf())

    /**
     * Climbs to the nearest clickable ancestor, since a text or image is often inside the view
     * that holds the click listener. If none is clickable, the view itself is clicked. One step
     * then lets the click's work run.
     */
    private fun click(view: View) {
        var v: View? = view
        while (v != null && !v.isClickable) v = v.parent as? View
        (v ?: view).performClick()
        host.step()
    }

    /**
     * The most recently created dialog, which may already be dismissed if no newer one has been
     * shown.
     */
    private fun dialog() = ShadowDialog.getLatestDialog()

    private fun dialogTexts() = views(dialog().window!!.decorView).filterIsInstance<TextView>().map { it.text.toString() }

    private fun press(which: Int) {
        // Handles both the AppCompat and the framework AlertDialog. Any other dialog type fails
        // the cast.
        when (val d = dialog()) { is AlertDialog -> d.getButton(which); else -> (d as android.app.AlertDialog).getButton(which) }.performClick()
        host.step()
    }

    /** Opens the main menu's [index]th top pick and adds it to the cart with the product screen's button. */
    private fun addProduct(index: Int = 0): Product {
        // Counting past index guarantees the [index] lookup on the next line exists. For example,
        // index 1 waits for two visible product images.
        host.runUntil { views().count { it.id == R.id.imageViewProduct && it.isShown } > index }
        click(views().filter { it.id == R.id.imageViewProduct && it.isShown }[index])
        val screen = host.runUntil { it is ProductActivity } as ProductActivity
        // The product is looked up from the screen's intent extra in that screen's Realm, so the
        // caller gets the exact item the fab adds.
        val product = Product.getProductById(screen.intent.getStringExtra(ProductActivity.INTENT_KEY_PRODUCT_ID)!!, screen.realm)!!
        screen.findViewById<View>(R.id.fab).performClick()
        host.step()
        return product
    }

    /**
     * Opens the checkout from the cart menu item and waits until the server's totals for this cart (one of
     * each product unless [oneEach] is false) are shown, not those a previous cart left in the store.
     */
    private fun openCheckout(oneEach: Boolean = true): CheckoutActivity {
        host.top.onOptionsItemSelected(RoboMenuItem(R.id.checkoutMenuItem))
        // With oneEach, the shown subtotal must equal the sum of each item's price taken once. For
        // example, products at 5.00 and 7.50 need a subtotal of 12.50 within 0.001. This rejects
        // totals still showing from an earlier cart. Callers with changed quantities pass false.
        return host.runUntil { it is CheckoutActivity && loaded(it) && (!oneEach ||
                Math.abs(line(it, "Subtotal")!! - it.cart.cartItems.sumOf { i -> i.product!!.price!! }) < 0.001) } as CheckoutActivity
    }

    /**
     * False while the adapter is null, while line items are drawn as loading, or until a "Total"
     * line exists.
     */
    private fun loaded(c: CheckoutActivity) = c.adapter?.isShowingLineItemsAsLoading == false && c.cart.lineItems.any { it.title == "Total" }

    /**
     * Null when no line item has that title, which lets callers default optional lines such as a
     * discount.
     */
    private fun line(c: CheckoutActivity, title: String) = c.cart.lineItems.firstOrNull { it.title == title }?.value

    /** The checkout's first row whose data matches, scrolled into view. */
    private fun row(c: CheckoutActivity, match: (CheckoutAdapter.Row.Data) -> Boolean): View {
        val rv = c.findViewById<RecyclerView>(R.id.recyclerView)
        val position = c.adapter!!.rows.indexOfFirst { match(it.data) }
        rv.scrollToPosition(position)
        // Scrolling only requests a layout. The holder appears after a later frame, so it is
        // polled before its itemView is returned.
        host.runUntil { rv.findViewHolderForAdapterPosition(position) != null }
        return rv.findViewHolderForAdapterPosition(position)!!.itemView
    }

    private fun clickRow(c: CheckoutActivity, match: (CheckoutAdapter.Row.Data) -> Boolean) {
        row(c, match).performClick()
        host.step()
    }

    private fun setQuantity(c: CheckoutActivity, qty: Int) {
        // Always opens the first cart item's row, so in multi-item carts setQuantity changes
        // whichever item is listed first.
        clickRow(c) { it is CheckoutAdapter.Row.CartItemData }
        dialog().findViewById<NumberPicker>(R.id.pickerQuantity)!!.value = qty
        press(DialogInterface.BUTTON_POSITIVE)
    }

    /** A signed-in user's checkout with four of a product, set with the quantity dialog. */
    private fun checkoutOfFour(): CheckoutActivity {
        enter()
        addProduct()
        val checkout = openCheckout()
        // Four of one product, set through the quantity dialog, not four separate adds.
        setQuantity(checkout, 4)
        // The count check confirms the new quantity reached the cart before the reloaded totals
        // are trusted.
        host.runUntil { loaded(checkout) && checkout.cart.count == 4 }
        return checkout
    }

    /**
     * Matched by the button's label from resources. The first such TextView in the top window is
     * used.
     */
    private fun placeOrderButton(c: CheckoutActivity) =
            views().first { it is TextView && it.text == c.getString(R.string.checkout_button_place_order) }

    /** Places the order with the checkout button and the age dialog; answers the server's order. */
    private fun placeOrder(checkout: CheckoutActivity): JSONObject {
        click(placeOrderButton(checkout))
        // The order button shows the age dialog first. Its positive button confirms and submits.
        host.runUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        press(DialogInterface.BUTTON_POSITIVE)
        // Order tracking opens with the new order's id in the "orderID" extra. That id is used to
        // fetch the order from the server as the user.
        val orderID = host.runUntil { it is OrderTrackingActivity }.intent.getStringExtra("orderID")!!
        return Fixtures.parse("POST", "functions/getOrder", JSONObject(mapOf("orderID" to orderID)), user.sessionToken).getJSONObject("result")
    }

    @Test
    fun addingAProductPutsItInTheCartAndTheCheckoutTotalsFollow() {
        enter()
        val product = addProduct()
        assertEquals(1, Cart.getInstance().getQuantityForProduct(product.id!!, (host.top as BaseActivity).realm))
        val checkout = openCheckout()
        assertEquals(product.price!!, line(checkout, "Subtotal")!!, 0.001)
        // The first cart row must show the added product's title somewhere in its subtree.
        assertTrue(views(row(checkout) { it is CheckoutAdapter.Row.CartItemData }).any { it is TextView && it.text.contains(product.title!!) })
        // The total must match the sum of subtotal, taxes, delivery and the "$10 off" line. A
        // missing discount line counts as 0. The 0.011 tolerance allows about a cent of rounding.
        assertEquals(line(checkout, "Subtotal")!! + line(checkout, "Taxes & Fees")!! + line(checkout, "Delivery Fee")!!
                + (line(checkout, "$10 off") ?: 0.0), line(checkout, "Total")!!, 0.011)
    }

    @Test
    fun theQuantityDialogChangesTheTotalsAndZeroOrASwipeRemovesAnItem() {
        enter()
        val first = addProduct()
        // Closes the first product screen so the main menu is on top again for the second pick.
        host.top.finish()
        val second = addProduct(1)
        val checkout = openCheckout()
        fun subtotalIs(value: Double) = loaded(checkout) && Math.abs(line(checkout, "Subtotal")!! - value) < 0.001
        fun firstRow() = (checkout.adapter!!.rows.first { it.data is CheckoutAdapter.Row.CartItemData }.data as CheckoutAdapter.Row.CartItemData).cartItem.product!!.id
        // The checkout's row order is not fixed. a is whichever product is listed first, since
        // setQuantity always edits the first cart row.
        val (a, b) = if (firstRow() == first.id) first to second else second to first
        setQuantity(checkout, 2) // the first item's row
        // With a at quantity 2, the subtotal is 2 × a + b, and the item count is 3.
        host.runUntil { subtotalIs(a.price!! * 2 + b.price!!) }
        assertEquals(3, checkout.cart.count)
        // Zero removes the first row. If a is still first, b is left; otherwise b is removed and a
        // × 2 is left.
        val left = if (firstRow() == a.id) b.price!! else a.price!! * 2
        setQuantity(checkout, 0)
        host.runUntil { subtotalIs(left) }
        // If a remains, the count is its 2; if b remains, the count is 1.
        assertEquals(if (firstRow() == a.id) 2 else 1, checkout.cart.count)
        // A swipe on the last item removes it, and the emptied cart closes the checkout.
        val rv = checkout.findViewById<RecyclerView>(R.id.recyclerView)
        // Reads ItemTouchHelper's private mCallback by reflection, so the swipe handler can be
        // called directly without simulating a drag gesture.
        val swipe = (0 until rv.itemDecorationCount).map { rv.getItemDecorationAt(it) }.filterIsInstance<ItemTouchHelper>().first()
                .let { h -> ItemTouchHelper::class.java.getDeclaredField("mCallback").apply { isAccessible = true }.get(h) as ItemTouchHelper.Callback }
        swipe.onSwiped(rv.getChildViewHolder(row(checkout) { it is CheckoutAdapter.Row.CartItemData }), ItemTouchHelper.LEFT)
        // Swiping away the only item empties the cart, and the checkout closes itself.
        host.runUntil { it !is CheckoutActivity }
        assertEquals(0, Cart.getInstance().count)
    }

    @Test
    fun placingAnOrderCreatesItClearsTheCartAndOpensTracking() {
        val checkout = checkoutOfFour()
        val order = placeOrder(checkout)
        assertEquals(0, Cart.getInstance().count)
        // The server order keeps the quantity of 4 set in the dialog.
        assertEquals(4, order.getJSONArray("products").getJSONObject(0).getInt("quantity"))
    }

    @Test
    fun thePreCheckoutChecksRunInOrderAndEachFailingOneHasItsOwnAnswer() {
        enter(card = false)
        addProduct()
        val checkout = openCheckout()
        // Changes only the local user object, with no save, so later checks see an unverified
        // mobile.
        ParseUser.getCurrentUser().put("mobileVerified", false)
        // No card: the place-order button opens the card list.
        click(placeOrderButton(checkout))
        host.runUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        // The positive button on the no-card dialog leads to the card list. Finishing it returns
        // to the same checkout instance.
        press(DialogInterface.BUTTON_POSITIVE)
        host.runUntil { it is PaymentListActivity }.finish()
        host.runUntil { it === checkout }
        // An empty cart is checked before the card.
        val items = checkout.cart.cartItems.toList()
        checkout.realm.executeTransaction { checkout.cart.cartItems.clear() }
        // The empty cart is reported even though there is also no card, showing that this check
        // comes first.
        assertThrows(EmptyCartException::class.java) { checkout.checkIfReadyToCheckout() }
        checkout.handleEmptyCart(EmptyCartException())
        assertTrue(dialogTexts().contains("You're cart's empty."))
        // With the items restored, the missing card is the next failure.
        checkout.realm.executeTransaction { checkout.cart.cartItems.addAll(items) }
        assertThrows(NoPaymentSourceException::class.java) { checkout.checkIfReadyToCheckout() }
        // With a card, an unverified mobile is next; with no mobile at all, the mobile entry comes first.
        Fixtures.addCard(user, "1111")
        // After a card is added on the server, fetch reloads the user so the card check passes.
        // The mobile checks then come next.
        ParseUser.getCurrentUser().fetch()
        assertThrows(MobileNumberNotVerifiedException::class.java) { checkout.checkIfReadyToCheckout() }
        ParseUser.getCurrentUser().put("mobile", "")
        // An empty mobile number fails before the verification check does.
        assertThrows(InvalidMobileNumberException::class.java) { checkout.checkIfReadyToCheckout() }
        // Restores the number, then checks that the unverified answer opens PIN entry.
        ParseUser.getCurrentUser().put("mobile", user.mobile)
        checkout.handleMobileNumberNotVerified(MobileNumberNotVerifiedException())
        host.runUntil { it is PinVerificationActivity }
    }

    @Test
    fun promoCodesAreListedAddedAppliedAndAnUnknownCodeShowsTheServersError() {
        enter()
        addProduct()
        val checkout = openCheckout()
        // The new user's sign-up code is chosen and applied at checkout by itself.
        host.runUntil { checkout.cart.promo?.code == "WELCOME10" }
        clickRow(checkout) { it is CheckoutAdapter.Row.LineItemData }
        val promo = host.runUntil { it is PromoActivity && it.adapter.rows.isNotEmpty() } as PromoActivity
        assertEquals(listOf("WELCOME10"), promo.adapter.rows.map { it.promo.code })
        // Each code is typed into the fab's dialog. A null answer means the code is accepted with
        // no error dialog. Otherwise the server's error dialog must be read and dismissed before
        // the next code.
        for ((code, answer) in listOf("NOSUCHCODE" to "That code isn't valid.", "freeice" to null)) {
            promo.fabClick(promo.window.decorView)
            val field = views(dialog().window!!.decorView).filterIsInstance<EditText>().first()
            // The entry field uses the plain text input class.
            assertEquals(InputType.TYPE_CLASS_TEXT, field.inputType and InputType.TYPE_MASK_CLASS)
            field.setText(code)
            press(DialogInterface.BUTTON_POSITIVE)
            if (answer != null) {
                host.runUntil { dialogTexts().contains(answer) }
                assertTrue(dialogTexts().contains("Invalid promo code"))
                press(DialogInterface.BUTTON_POSITIVE)
            }
        }
        // The typed lower-case "freeice" is stored and selected as "FREEICE". It also becomes the
        // cart's promo.
        host.runUntil { promo.adapter.selectedCode == "FREEICE" }
        assertEquals(listOf("WELCOME10", "FREEICE"), promo.adapter.rows.map { it.promo.code })
        assertEquals("FREEICE", Cart.getInstance().promo?.code)
    }

    @Test
    fun theAutoSelectedPromoIsASkuPromoThenCreditThenTheSoonestToExpireThenTheHighestValue() {
        fun promo(code: String, type: String, value: Double, days: Long? = null) = Promo(code).apply {
            // days is counted from now at 86,400,000 ms per day. Null means no expiry, and a
            // negative value means already expired.
            valueType = type; this.value = value; expirationDate = days?.let { Date(System.currentTimeMillis() + it * 86400000) }
        }
        val big = promo("BIG", "$", 20.0)
        // Neither promo expires, so the higher value wins: 20 over 5.
        assertEquals("BIG", listOf(promo("SMALL", "$", 5.0), big).getCodeToAutoSelect()?.code)
        val soon = promo("SOON", "%", 10.0, 2)
        // SOON, expiring in 2 days, beats LATER at 30 days and BIG with no expiry. OLD, expired a
        // day ago, is passed over despite its value of 50.
        assertEquals("SOON", listOf(big, promo("LATER", "$", 30.0, 30), soon, promo("OLD", "$", 50.0, -1)).getCodeToAutoSelect()?.code)
        val credit = promo("CREDIT", "credit", 1.0)
        // Credit outranks a promo that is about to expire.
        assertEquals("CREDIT", listOf(soon, credit, big).getCodeToAutoSelect()?.code)
        // A sku promo outranks credit.
        assertEquals("ICE", listOf(credit, promo("ICE", "sku", 3.0), soon).getCodeToAutoSelect()?.code)
        assertEquals(null, listOf<Promo>().getCodeToAutoSelect())
    }

    @Test
    fun cardsAreListedAddedMadePrimaryAndDeletedAndTheCheckoutRowShowsTheDefault() {
        enter()
        addProduct()
        val checkout = openCheckout()
        assertTrue(host.texts().contains("****4242"))
        clickRow(checkout) { it is CheckoutAdapter.Row.PaymentData }
        val list = host.runUntil { it is PaymentListActivity && it.adapter.sources.isNotEmpty() } as PaymentListActivity
        // card.io's manual entry hands back the card.
        host.deliverResult(PaymentListActivity.SCAN_REQUEST_CODE, Activity.RESULT_OK, Intent()
                .putExtra(CardIOActivity.EXTRA_SCAN_RESULT, CreditCard("5555555555554444", 4, 2031, "123", "90701", "Test User")))
        host.runUntil { list.adapter.sources.size == 2 }
        // The newly added card becomes the user's defSource.
        assertEquals("4444", ParseUser.getCurrentUser().getMap<Any>("defSource")!!["last_four"])
        val rv = list.findViewById<RecyclerView>(R.id.recyclerView)
        // The row is the parent of the lastFour TextView whose text ends with the given digits.
        fun row(last4: String) = views(rv).first { it.id == R.id.lastFour && (it as TextView).text.endsWith(last4) }.parent as View
        // Tapping a card's row makes it the default. The server-side change shows up in defSource
        // after a refresh.
        click(row("4242"))
        host.runUntil { ParseUser.getCurrentUser().getMap<Any>("defSource")!!["last_four"] == "4242" }
        host.runUntil { row("4444").findViewById<View>(R.id.buttonDelete).isShown }
        click(row("4444").findViewById(R.id.buttonDelete))
        // Confirms the delete dialog. Only the 4242 card is left.
        press(DialogInterface.BUTTON_POSITIVE)
        host.runUntil { list.adapter.sources.size == 1 }
        assertEquals("4242", list.adapter.sources[0].last4)
        list.finish()
        host.runUntil { it === checkout }
        // Back in checkout, the payment row follows the current default, not the deleted card.
        assertTrue(host.texts().contains("****4242"))
        assertFalse(host.texts().contains("****4444"))
    }

    @Test
    fun aChosenDeliverySlotIsSentWithTheOrder() {
        val checkout = checkoutOfFour()
        clickRow(checkout) { it is CheckoutAdapter.Row.ScheduledDeliveryData }
        host.runUntil { it is ScheduledDeliveryActivity && views().any { v -> v is RecyclerView && v.childCount > 1 } }
        // The slot list is taken as the first RecyclerView with more than one child. The last
        // child is the latest slot shown.
        val slots = views().first { it is RecyclerView && it.childCount > 1 } as RecyclerView
        click(slots.getChildAt(slots.childCount - 1))
        host.runUntil { it === checkout }
        val start = Cart.getInstance().selectedDeliverySlotID!!
        // The selected slot id is in epoch milliseconds and must equal the order's ISO "scheduled"
        // instant.
        assertEquals(start, java.time.Instant.parse(placeOrder(checkout).getString("scheduled")).toEpochMilli())
    }

    @Test
    fun inTheShippingZoneTheChosenShippingOptionIsApplied() {
        // The Bayview address and device position put the user in the shipping area, not in
        // on-demand delivery.
        enter(at = JSONObject(Fixtures.HARBOR_WAY.toString()).put("street_address", "17 Bayview Drive").put("city", "Bayview")
                .put("zip_code", "93401").put("name", "17 Bayview Drive").put("lat", 35.28).put("lng", -120.66).put("mapbox_id", "address.1101"))
        addProduct()
        val checkout = openCheckout()
        // Two shipping options must be loaded before the row can offer a choice.
        host.runUntil { loaded(checkout) && ShippingOption.allShippingOptions(checkout.realm).size == 2 }
        assertTrue(host.texts().contains(checkout.getString(R.string.select_shipping_option)))
        clickRow(checkout) { it is CheckoutAdapter.Row.ShippingOptionData }
        // Confirming the options dialog without changing its choice applies Ground, priced at
        // 9.99.
        press(DialogInterface.BUTTON_POSITIVE)
        host.runUntil { loaded(checkout) && line(checkout, "Shipping") == 9.99 }
        assertEquals("Ground", checkout.cart.selectedShippingOption?.name)
        assertTrue(host.texts().contains("Ground"))
    }

    @Test
    fun theDrawersGiftCardItemBuysACardAndShowsTheServersError() {
        val menu = enter()
        // Selects the gift card drawer item with its listener fired, as a tap would.
        menu.drawer!!.setSelection(menu.giftCardDrawerItem!!, true)
        val screen = host.runUntil { it is GiftCardPurchaseActivity } as GiftCardPurchaseActivity
        host.runUntil { host.texts().contains("****4242") }
        fun type(id: Int, text: String) { screen.findViewById<EditText>(id).setText(text); host.step() }
        val fab = screen.findViewById<View>(R.id.fab)
        type(R.id.editTextRecipientName, "Pat")
        // This malformed email keeps the buy button hidden.
        type(R.id.editTextRecipientEmail, "pat at example")
        // An address the validator refuses leaves the buy button hidden.
        host.runUntil { fab.visibility == View.GONE }
        type(R.id.editTextRecipientEmail, "pat@example.com")
        click(screen.findViewById(R.id.buttonAmountOther))
        // The screen accepts 1000, so the fab shows. The server then refuses the amount with its
        // range message.
        type(R.id.editTextCustomAmount, "1000")
        host.runUntil { fab.visibility == View.VISIBLE }
        click(fab)
        host.runUntil { ShadowDialog.getLatestDialog()?.isShowing == true && dialogTexts().contains("Invalid amount") }
        assertTrue(dialogTexts().contains("Gift cards are \$10.00 to \$500.00."))
        press(DialogInterface.BUTTON_POSITIVE)
        // A preset amount of 25 is within range, and the purchase succeeds.
        click(screen.findViewById(R.id.buttonAmount25))
        click(fab)
        host.runUntil { ShadowDialog.getLatestDialog()?.isShowing == true && dialogTexts().contains(screen.getString(R.string.gift_card_purchase_success_dialog_title)) }
    }

    @Test
    fun theGiftTabsRecipientAndMessageGoWithTheOrder() {
        val checkout = checkoutOfFour()
        clickRow(checkout) { it is CheckoutAdapter.Row.AddressData }
        val entry = host.runUntil { it is AddressEntryActivity } as AddressEntryActivity
        // The second page of the entry screen is the gift tab.
        entry.findViewById<ViewPager>(R.id.viewPager).currentItem = 1
        fun type(hint: Int, text: String) {
            // The lookup is re-run on each call, since the tab's fields may be re-created as the
            // page lays out.
            val field = { views().firstOrNull { it is TextInputLayout && it.hint == entry.getString(hint) && it.isShown } as TextInputLayout? }
            host.runUntil { field() != null }
            field()!!.editText!!.setText(text)
            host.step()
        }
        // The recipient's address: typed, then the first suggestion tapped.
        val page = views().filterIsInstance<RecyclerView>().first { p -> views(p).any { it is TextInputLayout && it.hint == entry.getString(R.string.placeholder_text_gift_message) } }
        val street = views(page).filterIsInstance<android.widget.AutoCompleteTextView>().first()
        street.setText("100 Harbor Way")
        host.runUntil { (street.adapter?.count ?: 0) > 0 }
        // Calls the suggestion listener directly, with a ListView carrying the street field's
        // adapter, to pick suggestion 0.
        street.onItemClickListener.onItemClick(android.widget.ListView(entry).apply { adapter = street.adapter }, null, 0, 0)
        host.step()
        type(R.string.placeholder_text_gift_recipient_name, "Sam Friend")
        type(R.string.placeholder_text_gift_recipient_number, "3105550199")
        type(R.string.placeholder_text_gift_message, "Cheers!")
        click(entry.findViewById(R.id.fab))
        // Confirms the address dialog. A new address then brings the app back to the main menu.
        press(DialogInterface.BUTTON_POSITIVE)
        // A newly picked address re-enters the app with it; the cart and the gift stay.
        host.runUntil { it is MainMenuActivity }
        // The cart still holds four of one product, so the one-each subtotal check is skipped.
        val gift = placeOrder(openCheckout(oneEach = false)).getJSONObject("gift_info")
        assertEquals("Sam Friend", gift.getString("recipient"))
        assertEquals("Cheers!", gift.getString("message"))
    }

    /** The cigarillos (tobacco: the server asks for an ID) found by search and put in the cart; the checkout's age row tapped. */
    private fun ageRowFromCheckout(): Pair<CheckoutActivity, AgeVerificationActivity> {
        val menu = enter()
        menu.findViewById<Toolbar>(R.id.appbarMainMenu).menu.performIdentifierAction(R.id.searchMenuItemMainMenu, 0)
        (menu.findViewById<ViewGroup>(R.id.searchView).getChildAt(0) as EditText).apply { setText("cigarillos") }
                .onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        val list = (host.runUntil { it is CategoryActivity && it.products.isNotEmpty() }).findViewById<RecyclerView>(R.id.recyclerView)
        host.runUntil { list.childCount > 0 }
        click(list.getChildAt(0))
        // The fab on the product screen adds the cigarillos to the cart.
        host.top.findViewById<View>(R.id.fab).performClick()
        host.step()
        val checkout = openCheckout()
        // The age row is only added once the checkout rows reflect the tobacco item.
        host.runUntil { checkout.adapter!!.rows.any { it.data is CheckoutAdapter.Row.AgeVerificationData } }
        clickRow(checkout) { it is CheckoutAdapter.Row.AgeVerificationData }
        return checkout to host.runUntil { it is AgeVerificationActivity } as AgeVerificationActivity
    }

    /** Starts the scan and hands back what the camera, the barcode scanner (reading [barcode]) and the signature pad give. */
    private fun scan(screen: AgeVerificationActivity, barcode: String) {
        val app = RuntimeEnvironment.getApplication()
        // Grants the camera permission and registers an activity for the capture intent, so the
        // app finds a camera to launch.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(MediaStore.ACTION_IMAGE_CAPTURE),
                ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "com.example.camera"; name = "Camera" } })
        screen.findViewById<View>(R.id.buttonVerify).performClick()
        val upload = screen.findViewById<View>(R.id.linearLayoutIDUpload)
        host.runUntil { upload.isShown }
        // the scan session has set up its storage before the user gets to take a photo
        val state = com.amplifyframework.core.category.Category::class.java.getDeclaredField("state").apply { isAccessible = true }
        host.runUntil { state.get(Amplify.Storage).toString() == "CONFIGURED" }
        // The upload area's first two clickable views are taken as the front and back ID buttons.
        val (front, back) = views(upload).filter { it.hasOnClickListeners() }
        front.performClick()
        // host.outside records intents that leave the app. The capture intent carries the photo's
        // output Uri.
        host.runUntil { host.outside.any { it.action == MediaStore.ACTION_IMAGE_CAPTURE } }
        val photo = host.outside.last().getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        // Writes a few bytes under the Uri's file name in the app's pictures folder, so the
        // returned photo exists on disk.
        File(app.getExternalFilesDir(Environment.DIRECTORY_PICTURES), photo.lastPathSegment!!).writeBytes(byteArrayOf(1, 2, 3))
        // Reports the camera result back under request code 1.
        host.deliverResult(1, Activity.RESULT_OK, null)
        back.performClick()
        // The barcode scanner's activity is found by its simple class name. The result is set on
        // it as the scanner would before finishing.
        val scanner = host.runUntil { it.javaClass.simpleName == "CaptureActivity" }
        val image = File.createTempFile("back", ".jpg").apply { writeBytes(byteArrayOf(4, 5, 6)) }
        scanner.setResult(Activity.RESULT_OK, Intent().putExtra(Intents.Scan.RESULT, barcode).putExtra(Intents.Scan.RESULT_BARCODE_IMAGE_PATH, image.path))
        scanner.finish()
        val signature = host.runUntil { it is SignatureActivity }
        val pad = signature.findViewById<View>(R.id.signaturePad)
        // A down, move, move, up sequence along the diagonal from 10 to 90 leaves a stroke on the
        // pad.
        for ((action, at) in listOf(MotionEvent.ACTION_DOWN to 10f, MotionEvent.ACTION_MOVE to 40f, MotionEvent.ACTION_MOVE to 80f, MotionEvent.ACTION_UP to 90f)) {
            pad.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, at, at, 0))
        }
        // The last clickable view in the signature window is taken as submit.
        views(signature.window.decorView).last { it.hasOnClickListeners() }.performClick() // submit
    }

    @Test
    fun anIDScanOfAnAdultVerifiesTheUserAndTheCheckoutGoesOn() {
        val (checkout, screen) = ageRowFromCheckout()
        // The barcode's DBB field gives a birth date of 01151990, an adult.
        scan(screen, "ANSI 636014DL\nDAQD1234567\nDBB01151990\nDCSREYES")
        // Polls for up to 30000 ms, since the uploads and server checks take longer than the
        // default wait.
        host.runUntil(30000) { it === checkout && ParseUser.getCurrentUser().ageVerificationStatus == ParseRennolixUtil.AgeVerificationStatus.VERIFIED }
    }

    @Test
    fun anUnderageIDEndsUnableToVerifyWithHelpAndKeepBrowsing() {
        val (_, screen) = ageRowFromCheckout()
        // The birth year is 19 years before the current one, so the holder is 18 or 19 depending
        // on the date. The test expects the server to treat that age as underage.
        scan(screen, "ANSI 636014DL\nDBB0115" + (java.util.Calendar.getInstance().get(java.util.Calendar.YEAR) - 19))
        host.runUntil(30000) { screen.findViewById<View>(R.id.linearLayoutButtons).isShown }
        assertEquals(screen.getString(R.string.age_verification_text_unable_to_verify), screen.findViewById<android.widget.TextView>(R.id.textViewBody).text)
        // The status is fetched from the server, so the refusal is stored there and not only shown
        // on screen.
        assertEquals(ParseRennolixUtil.AgeVerificationStatus.UNABLE_TO_VERIFY, ParseUser.getCurrentUser().apply { fetch() }.ageVerificationStatus)
    }
}
