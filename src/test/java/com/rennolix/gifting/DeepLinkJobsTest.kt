/*
 * Tests DeeplinkHandler from three sides: how each link string parses into a route object, which
 * links leave the app as started intents, and how links given to the launched app open their
 * screens for a signed-in user. Parsing goes through read and never handles the link. The intent
 * test handles links on a bare activity and reads what Robolectric recorded as started. The last
 * test launches through the host with a URI and waits for the target screen with the expected
 * extras.
 */
package com.rennolix.gifting

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.ContactsContract
import androidx.appcompat.app.AppCompatActivity
import com.rennolix.AppTest
import com.rennolix.Fixtures
import com.rennolix.activity.CategoryActivity
import com.rennolix.activity.LoyaltySummaryActivity
import com.rennolix.activity.MainMenuActivity
import com.rennolix.activity.OrderTrackingActivity
import com.rennolix.activity.ProductActivity
import com.rennolix.activity.PromoActivity
import com.rennolix.model.Cart
import com.rennolix.orders.OrderFixtures
import com.rennolix.util.DeeplinkHandler
import com.rennolix.util.DeeplinkHandler.CategoryDeeplink
import com.rennolix.util.DeeplinkHandler.CategoryTagDeeplink
import com.rennolix.util.DeeplinkHandler.ExternalLink
import com.rennolix.util.DeeplinkHandler.OrderTrackingDeeplink
import com.rennolix.util.DeeplinkHandler.ProductDeeplink
import com.rennolix.util.DeeplinkHandler.PromoDeeplink
import com.rennolix.util.DeeplinkHandler.SearchDeeplink
import com.rennolix.util.DeeplinkHandler.SettingsDeeplink
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Links given to the app, and DeeplinkHandler's routing table they rest on. */
@RunWith(RobolectricTestRunner::class)
class DeepLinkJobsTest : AppTest() {

    /**
     * Builds a handler on the application context and returns only the parsed route, without
     * handling it; null means no route was found.
     */
    private fun read(link: String) = DeeplinkHandler(RuntimeEnvironment.getApplication()).withString(link).deeplink

    @Test
    fun eachLinkFormReadsIntoItsRoute() {
        assertEquals("BE-1003", (read("rennolix://product/BE-1003") as ProductDeeplink).sku)
        assertEquals("wine", (read("rennolix://category/wine") as CategoryDeeplink).name)
        assertEquals("SP", (read("rennolix://category-tag/SP") as CategoryTagDeeplink).tag)
        // The singular and plural tag paths read into the same route type.
        assertEquals("MO", (read("rennolix://category-tags/MO") as CategoryTagDeeplink).tag)
        // With no path segment the code is null; with one it is lowercased, so HARBOR10 reads as
        // harbor10.
        assertNull((read("rennolix://enterpromo") as PromoDeeplink).code)
        assertEquals("harbor10", (read("rennolix://enterpromo/HARBOR10") as PromoDeeplink).code)
        assertNull((read("rennolix://tracking") as OrderTrackingDeeplink).orderID)
        assertEquals("o1", (read("rennolix://tracking/o1") as OrderTrackingDeeplink).orderID)
        assertEquals("loyalty", (read("rennolix://settings/loyalty") as SettingsDeeplink).name)
        assertEquals("gin", (read("rennolix://search/gin") as SearchDeeplink).searchTerm)
        assertTrue(read("rennolix://add-contact") is DeeplinkHandler.AddToContactsDeepLink)
        assertTrue(read("rennolix://gift-invite") is DeeplinkHandler.SendARoundDeepLink)
        // The web host: tracking, a SKU as the last path segment, else a category name.
        assertNull((read("https://www.shop.example/tracking") as OrderTrackingDeeplink).orderID)
        assertEquals("WI-2004-750", (read("https://www.shop.example/wine/WI-2004-750") as ProductDeeplink).sku)
        assertEquals("spirits", (read("https://www.shop.example/spirits") as CategoryDeeplink).name)
        // A known scheme with an unknown route opens nothing; any other link goes out; the source rides along.
        assertNull(read("rennolix://menu"))
        // The form without slashes reads as UnknownLink, not as null like the unknown route above.
        assertTrue(read("rennolix:product") is DeeplinkHandler.UnknownLink)
        val out = read("https://example.org/a?source=mail")
        // The url keeps the whole link, query included, while source holds only the query's source
        // value.
        assertEquals("https://example.org/a?source=mail", (out as ExternalLink).url)
        assertEquals("mail", out.source)
    }

    @Test
    fun linksThatLeaveTheAppGoOutAsIntents() {
        // A bare activity set up by Robolectric hosts the handler, so its shadow records exactly
        // what handle() starts.
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // Handles one link and pops the next started intent, or null if nothing was started, so
        // each call sees only its own link's intent.
        fun out(link: String): Intent? {
            DeeplinkHandler(activity).withString(link).handle()
            return shadowOf(activity).nextStartedActivity
        }
        // The query is cut off before comparing, so only the action and the address before it are
        // checked.
        assertEquals(Intent.ACTION_VIEW to "https://example.org/a", out("https://example.org/a?source=mail")!!.let { it.action to it.dataString?.substringBefore('?') })
        assertEquals("mail", Cart.deeplinkSource)
        // The gift-card settings route opens a web page rather than an in-app screen.
        assertEquals("https://www.shop.example/gifting", out("rennolix://settings/giftcards")!!.dataString)
        val contact = out("rennolix://add-contact")!!
        assertEquals(Intent.ACTION_INSERT to ContactsContract.RawContacts.CONTENT_TYPE, contact.action to contact.type)
        // An unknown settings name starts nothing; by this point the source from the first link no
        // longer sits on Cart.
        assertNull(out("rennolix://settings/unknown"))
        assertNull(Cart.deeplinkSource)
    }

    @Test
    fun aLinkGivenToTheSplashOpensItsScreenBeforeAndAfterTheUserIsInTheApp() {
        val user = OrderFixtures.customer()
        Fixtures.deviceAt()
        Fixtures.signIn(user)
        // Before: the app is started by the link.
        val product = host.launch(Uri.parse("rennolix://product/BE-1003")) { it is ProductActivity }
        // The link carries a SKU, but the screen receives the product's id as its extra.
        assertEquals("5f1d00000000000000001003", product.intent.getStringExtra("productID"))

        // After: each route given again while the app runs.
        fun open(link: String, done: (Activity) -> Boolean) = host.launch(Uri.parse(link)) { it !is MainMenuActivity && done(it) }
        // Builds a check that the top screen is a category screen opened with the given id.
        fun category(id: String): (Activity) -> Boolean = { it is CategoryActivity && it.intent.getStringExtra("categoryID") == id }
        // A category can be named by slug, by its id, by a short code or by tag; each must arrive
        // as the category's id.
        open("rennolix://category/cocktailkits", category("5f1c00000000000000000004"))
        open("rennolix://category/59a654babdbc1b69696e58c3", category("59a654babdbc1b69696e58c3"))
        open("rennolix://category/SP", category("5769c97729c54c2b71db6ef5"))
        open("rennolix://category-tags/MO", category("59a8c3684505d2893ab4c599"))
        // A search opens the category screen under the search-results id, holding the products
        // that matched: two here.
        open("rennolix://search/lager") { category("_searchResults")(it) && (it as CategoryActivity).products.size == 2 }
        open("rennolix://enterpromo") { it is PromoActivity && !it.intent.hasExtra("code") }
        open("rennolix://enterpromo/HARBOR10") { it is PromoActivity && it.intent.getStringExtra("code") == "harbor10" }
        open("rennolix://settings/loyalty") { it is LoyaltySummaryActivity }
        val order = OrderFixtures.place(user).getString("_id")
        open("rennolix://tracking/$order") { it is OrderTrackingActivity && it.intent.getStringExtra("orderID") == order }
        // With no id, tracking opens the order just placed, the same one the explicit link named.
        open("rennolix://tracking") { it is OrderTrackingActivity && it.intent.getStringExtra("orderID") == order }
    }
}
