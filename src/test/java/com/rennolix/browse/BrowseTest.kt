/*
 * Drives the app through Robolectric from sign-in to the main menu, a category's paged grid, live
 * and submitted search, and a product page. Each test calls enter, which builds a fresh
 * server-side user and address through Fixtures, places the device there, signs in and waits for
 * the menu's categories. The texts, tap, openCategory and search helpers walk real view
 * hierarchies instead of reading adapters. serverCart reads the cart back from the local test
 * server, so adding to the cart is checked on both the device and the server.
 */
package com.rennolix.browse

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.rennolix.AppTest
import com.rennolix.Fixtures
import com.rennolix.R
import com.rennolix.activity.CategoryActivity
import com.rennolix.activity.MainMenuActivity
import com.rennolix.activity.ProductActivity
import com.rennolix.model.Cart
import com.rennolix.model.Category
import com.rennolix.view.VolumeVariantSpinner
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Browsing from the app's start — main menu, category, search, product. */
@RunWith(RobolectricTestRunner::class)
class BrowseTest : AppTest() {
    /**
     * Set by enter before its prepare callback runs, so the callbacks and serverCart can use the
     * user's id and session token.
     */
    private lateinit var user: Fixtures.User

    /** A signed-in user with an address (default: in the zone), on the main menu with its categories shown. */
    private fun enter(address: JSONObject = Fixtures.HARBOR_WAY, prepare: () -> Unit = {}): MainMenuActivity {
        // prepare runs after the address is saved and before sign-in. Server-side changes such as
        // extra or used promos are therefore already in place when the menu first loads.
        user = Fixtures.newUser()
        Fixtures.saveAddress(user, address)
        prepare()
        Fixtures.deviceAt(address.getDouble("lat"), address.getDouble("lng"))
        Fixtures.signIn(user)
        val menu = host.launch { it is MainMenuActivity } as MainMenuActivity
        // The check is by identity (===), so any other JSONObject counts as an out-of-zone
        // address, even a copy of HARBOR_WAY. HARBOR_WAY expects 6 categories. The Bayview copy
        // expects 2.
        host.runUntil { menu.allCategories.size == (if (address === Fixtures.HARBOR_WAY) 6 else 2) && menu.view<RecyclerView>(R.id.recyclerViewCategories).childCount > 0 }
        return menu
    }

    /**
     * Collects text depth-first from visible views only: an INVISIBLE or GONE view hides its whole
     * subtree. EditText is a TextView, so typed text is included.
     */
    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** Taps the row of [list] that shows [text]. */
    private fun tap(list: RecyclerView, text: String) =
        (0 until list.childCount).map(list::getChildAt).last { text in texts(it) }.performClick()

    /**
     * The return type is inferred at the call site. A mismatched view type fails with
     * ClassCastException where the result is used.
     */
    private fun <T : View> Activity.view(id: Int): T = findViewById(id)

    private fun openCategory(menu: MainMenuActivity, name: String): CategoryActivity {
        val list = menu.view<RecyclerView>(R.id.recyclerViewCategories)
        // The adapter has one row before the categories, the TOP row counted in the 7-item assert
        // below. That is why category i sits at position i + 1.
        list.scrollToPosition(1 + menu.allCategories.indexOfFirst { it.name == name })
        // scrollToPosition only requests a layout. The row must be bound to a view holder before
        // tap can find it among the children.
        host.runUntil { list.findViewHolderForAdapterPosition(1 + menu.allCategories.indexOfFirst { it.name == name }) != null }
        tap(list, name)
        return host.runUntil { it is CategoryActivity } as CategoryActivity
    }

    private fun search(activity: Activity, toolbar: Int, item: Int, query: String): EditText {
        // Triggers the toolbar's search item as if tapped, then assumes the expanded searchView's
        // first child is its EditText.
        activity.view<Toolbar>(toolbar).menu.performIdentifierAction(item, 0)
        return (activity.view<ViewGroup>(R.id.searchView).getChildAt(0) as EditText).apply { setText(query) }
    }

    /** The user's cart on the server, sku → quantity. */
    private fun serverCart(): Map<String, Int> {
        // A plain GET on the test server's cart endpoint, authenticated by the Parse session
        // token. The whole body is read at once.
        val c = java.net.URL("http://127.0.0.1:1337/cart").openConnection() as java.net.HttpURLConnection
        c.setRequestProperty("X-Parse-Session-Token", user.sessionToken)
        val products = JSONObject(c.inputStream.bufferedReader().readText()).getJSONArray("products")
        // If a sku_id appears in more than one entry, associate keeps the last entry's quantity.
        return (0 until products.length()).map { products.getJSONObject(it) }.associate { it.getString("sku_id") to it.getInt("qty") }
    }

    @Test
    fun mainMenuShowsTheStoreAndACategoryTapOpensIt() {
        val menu = enter()
        // The violator and the top-picks title load asynchronously. Both must be present before
        // host.texts() has its final order.
        host.runUntil { menu.view<View>(R.id.violator).visibility == View.VISIBLE && "Top Picks for Test" in host.texts() }
        // the TOP row, then the main categories: top picks first, the gift category left out
        assertEquals(listOf("Beer", "Wine", "Spirits", "More"), host.texts().drop(2).take(4))
        // Gives the order of allCategories itself: top picks first, and the gift category absent
        // as the comment above says.
        assertEquals(listOf("Top Picks for Test", "Beer", "Wine", "Spirits", "Cocktail Kits", "More"), menu.allCategories.map { it.name })
        // Seven items: the six categories plus the TOP row ahead of them.
        assertEquals(7, menu.view<RecyclerView>(R.id.recyclerViewCategories).adapter!!.itemCount)
        assertEquals("You have \$10.00 in your account. Checkout now!", menu.view<TextView>(R.id.violator_text).text)
        // The loyalty header has its own text list. It loads separately, so it is polled, not
        // asserted once.
        host.runUntil { texts(menu.loyaltyHeader!!) == listOf("Test User", "10 points", "90 points to FIRSTMATE Status") }

        // The first featured image leads to the wine category, as the next assert checks.
        menu.view<View>(R.id.featuredImagesView).findViewById<RecyclerView>(R.id.recyclerViewItems).getChildAt(0).performClick()
        val wine = host.runUntil { it is CategoryActivity } as CategoryActivity
        assertEquals(Category.wineCategoryID, wine.categoryID)
        // Finishing the wine screen returns to the menu. The wait makes the menu the top activity
        // again before openCategory uses its list.
        wine.finish()
        host.runUntil { it is MainMenuActivity }

        assertEquals(Category.beerCategoryID, openCategory(menu, "Beer").categoryID)
    }

    private fun violator(menu: MainMenuActivity): String {
        host.runUntil { menu.view<View>(R.id.violator).visibility == View.VISIBLE }
        return menu.view<TextView>(R.id.violator_text).text.toString()
    }

    @Test
    fun theViolatorOffersThePromoThatExpiresFirst() {
        // SAVE15 (15% off) expires before the sign-up $10 off
        val menu = enter { Fixtures.parse("POST", "functions/addPromoCode", JSONObject(mapOf("code" to "SAVE15")), user.sessionToken) }
        assertEquals("You have 15% off your next order. Checkout now!", violator(menu))
    }

    @Test
    fun withNoPromoTheViolatorTellsAnAddressOutsideTheOnDemandArea() {
        // A JSON round-trip copy, so HARBOR_WAY itself is not changed. Being a new object, it also
        // makes enter expect the out-of-zone count of 2 categories.
        val bayview = JSONObject(Fixtures.HARBOR_WAY.toString()).put("street_address", "17 Bayview Drive").put("city", "Bayview")
            .put("zip_code", "93401").put("name", "17 Bayview Drive").put("mapbox_id", "address.1101").put("lat", 35.28).put("lng", -120.66)
        // the sign-up promo already used, as the backend's operator could mark it
        val menu = enter(bayview) {
            // master = true writes the UserPromo row with master rights, not as the user, marking
            // WELCOME10 as used so no promo is left for the violator.
            Fixtures.parse("POST", "classes/UserPromo", JSONObject(mapOf("userId" to user.id, "code" to "WELCOME10", "used" to true)), master = true)
        }
        assertEquals("OUTSIDE ON DEMAND AREA", violator(menu))
    }

    @Test
    fun aCategoryShowsItsProductsAndLoadsPagesUntilAllAreThere() {
        val beer = openCategory(enter(), "Beer")
        val grid = beer.view<RecyclerView>(R.id.recyclerView)
        host.runUntil { grid.adapter != null }
        // Scrolling to the last item is what asks for the next page. pagesLoaded reaching 1 shows
        // that page's load finished.
        grid.scrollToPosition(grid.adapter!!.itemCount - 1)
        host.runUntil { Category.getCategoryById(Category.beerCategoryID, beer.realm)!!.pagesLoaded == 1 }
        host.runUntil { host.texts().containsAll(listOf("Harbor Lager", "Fogline IPA", "Pier Pale Ale")) }
        // Four products, though only three names are checked on screen.
        assertEquals(4, beer.products.size)
        // everything is there: more scrolling asks for no further page
        beer.view<RecyclerView>(R.id.recyclerView).scrollBy(0, 10)
        host.step()
        assertFalse(beer.isLoadingPage)
        assertEquals(1, Category.getCategoryById(Category.beerCategoryID, beer.realm)!!.pagesLoaded)
    }

    @Test
    fun typingListsLiveResultsAndSubmittingOpensThem() {
        val menu = enter()
        val results = menu.view<RecyclerView>(R.id.searchResultsView)
        val field = search(menu, R.id.appbarMainMenu, R.id.searchMenuItemMainMenu, "lager")
        // Live results appear while typing. "lager" matches two rows, one being Harbor Lager.
        host.runUntil { results.adapter!!.itemCount == 2 && "Harbor Lager" in texts(results) }
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        val found = host.runUntil { it is CategoryActivity } as CategoryActivity
        assertEquals(Category.searchResultID, found.categoryID)
        // Sorted, so the assert does not depend on the order the results come back in.
        assertEquals(listOf("BE-1001", "BE-1002"), found.products.mapNotNull { it.skuId }.sorted())
    }

    @Test
    fun aQueryWithNoMatchShowsAnEmptyResult() {
        val menu = enter()
        val results = menu.view<RecyclerView>(R.id.searchResultsView)
        val field = search(menu, R.id.appbarMainMenu, R.id.searchMenuItemMainMenu, "gin")
        // "gin" alone has two live results. Extending it to "gin zzqx" must clear them, which
        // shows the list follows each edit.
        host.runUntil { results.adapter!!.itemCount == 2 }
        field.setText("gin zzqx")
        host.runUntil { results.adapter!!.itemCount == 0 }
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        val found = host.runUntil { it is CategoryActivity } as CategoryActivity
        // Submitting a query with no live matches still opens the results screen, just with no
        // products.
        assertEquals(0, found.products.size)
    }

    @Test
    fun aProductSwitchesVolumeShowsRelatedAndGoesToTheCart() {
        val beer = openCategory(enter(), "Beer")
        host.runUntil { "Harbor Lager" in host.texts() }
        // Taps the grid row whose visible texts include this volume label. tap takes the last
        // matching child.
        tap(beer.view(R.id.recyclerView), "6pk 12oz cans")
        val page = host.runUntil { it is ProductActivity } as ProductActivity
        val spinner = page.view<VolumeVariantSpinner>(R.id.spinnerVolumeVariant)
        host.runUntil { spinner.volumeVariants.size == 2 && page.view<View>(R.id.cardViewVolumeVariant).visibility == View.VISIBLE }
        // Picks the other volume by SKU, not by position, since the variants' order is not
        // asserted.
        spinner.setSelection(spinner.volumeVariants.indexOfFirst { it.skuId == "BE-1002" })
        // Changing the volume swaps the page's product to the chosen SKU. The related section
        // below is checked only after that.
        host.runUntil { page.product!!.skuId == "BE-1002" }
        // the related products of the chosen volume
        host.runUntil { texts(page.view(R.id.recyclerViewProductProperties)).any { it == "SIMILAR PRODUCTS" || it.startsWith("MORE FROM") } }

        page.view<View>(R.id.fab).performClick()
        // Waits for both the local quantity toolbar and the server's cart. The server write is
        // asynchronous.
        host.runUntil { page.view<View>(R.id.toolbarQuantity).visibility == View.VISIBLE && serverCart()["BE-1002"] == 1 }
        page.view<View>(R.id.toolbarQuantity).findViewById<View>(R.id.buttonProductToolbarIncrement).performClick()
        host.runUntil { serverCart()["BE-1002"] == 2 }
        // The local Cart must agree with the server after the increment.
        assertEquals(2, Cart.getInstance().getQuantityForProduct(page.product!!))
    }

    @Test
    fun aRecipeAddsItsChosenIngredientsToTheCart() {
        val kits = openCategory(enter(), "Cocktail Kits")
        host.runUntil { "Sunset Spritz Kit" in host.texts() }
        tap(kits.view(R.id.recyclerView), "Sunset Spritz Kit")
        val page = host.runUntil { it is ProductActivity } as ProductActivity
        val rows = page.view<RecyclerView>(R.id.recyclerViewProductProperties)
        // the required ingredients come with their default option chosen; the optional ice is added
        host.runUntil { "kit | \$34.98" in texts(rows) && rows.adapter!!.itemCount >= 9 }
        rows.scrollToPosition(8) // header, then each ingredient's name and options: ice is the last
        host.runUntil { "Bag of Ice" in texts(rows) }
        // Tapping the ice option selects it. It is optional, so without the tap it would not be
        // added.
        tap(rows, "Bag of Ice")
        page.view<View>(R.id.fab).performClick()
        host.runUntil { it !is ProductActivity }
        // The kit reaches the server as three separate SKUs, one each. The two required
        // ingredients use their default options, and the tapped ice is the third.
        assertEquals(mapOf("WI-2004" to 1, "SP-3005" to 1, "MO-4003" to 1), serverCart())
    }
}
