package com.rennolix.cart

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Environment
import android.os.SystemClock
import android.provider.MediaStore
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.amplifyframework.core.Amplify
import com.google.zxing.client.android.Intents
import com.parse.ParseUser
import com.rennolix.AppTest
import com.rennolix.Fixtures
import com.rennolix.R
import com.rennolix.activity.AgeVerificationActivity
import com.rennolix.activity.CategoryActivity
import com.rennolix.activity.CheckoutActivity
import com.rennolix.activity.MainMenuActivity
import com.rennolix.activity.SignatureActivity
import com.rennolix.adapter.CheckoutAdapter
import com.rennolix.util.ParseRennolixUtil
import com.rennolix.util.ageVerificationStatus
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import java.io.File

/** Issue 14 job 7: tobacco in the cart asks for an ID; the checkout's age row runs the scan to its result. */
@RunWith(RobolectricTestRunner::class)
class AgeVerificationTest : AppTest() {
    private fun views(root: View): List<View> =
            listOf(root) + ((root as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: listOf())

    /** A user at home finds the cigarillos, puts them in the cart, opens the checkout and taps its age row. */
    private fun ageRowFromCheckout(): Pair<CheckoutActivity, AgeVerificationActivity> {
        Fixtures.signedInAtHome()
        val menu = host.launch { it is MainMenuActivity } as MainMenuActivity
        menu.findViewById<Toolbar>(R.id.appbarMainMenu).menu.performIdentifierAction(R.id.searchMenuItemMainMenu, 0)
        (menu.findViewById<ViewGroup>(R.id.searchView).getChildAt(0) as EditText).apply { setText("cigarillos") }
                .onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        val list = (host.runUntil { it is CategoryActivity && it.products.isNotEmpty() }).findViewById<RecyclerView>(R.id.recyclerView)
        host.runUntil { list.childCount > 0 }
        list.getChildAt(0).performClick()
        host.step()
        host.top.findViewById<View>(R.id.fab).performClick()
        host.step()
        host.top.onOptionsItemSelected(RoboMenuItem(R.id.checkoutMenuItem))
        val checkout = host.runUntil { it is CheckoutActivity && it.adapter?.rows?.any { r -> r.data is CheckoutAdapter.Row.AgeVerificationData } == true } as CheckoutActivity
        val rv = checkout.findViewById<RecyclerView>(R.id.recyclerView)
        val position = checkout.adapter!!.rows.indexOfFirst { it.data is CheckoutAdapter.Row.AgeVerificationData }
        rv.scrollToPosition(position)
        host.runUntil { rv.findViewHolderForAdapterPosition(position) != null }
        rv.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        return checkout to host.runUntil { it is AgeVerificationActivity } as AgeVerificationActivity
    }

    /** Starts the scan and hands back what the camera, the barcode scanner (reading [barcode]) and the signature pad give. */
    private fun scan(screen: AgeVerificationActivity, barcode: String) {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(MediaStore.ACTION_IMAGE_CAPTURE),
                ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "com.example.camera"; name = "Camera" } })
        screen.findViewById<View>(R.id.buttonVerify).performClick()
        val upload = screen.findViewById<View>(R.id.linearLayoutIDUpload)
        host.runUntil { upload.isShown }
        // the scan session has set up its storage before the user gets to take a photo
        val state = com.amplifyframework.core.category.Category::class.java.getDeclaredField("state").apply { isAccessible = true }
        host.runUntil { state.get(Amplify.Storage).toString() == "CONFIGURED" }
        val (front, back) = views(upload).filter { it.hasOnClickListeners() }
        front.performClick()
        host.runUntil { host.outside.any { it.action == MediaStore.ACTION_IMAGE_CAPTURE } }
        val photo = host.outside.last().getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        File(app.getExternalFilesDir(Environment.DIRECTORY_PICTURES), photo.lastPathSegment!!).writeBytes(byteArrayOf(1, 2, 3))
        host.deliverResult(1, Activity.RESULT_OK, null)
        back.performClick()
        val scanner = host.runUntil { it.javaClass.simpleName == "CaptureActivity" }
        val image = File.createTempFile("back", ".jpg").apply { writeBytes(byteArrayOf(4, 5, 6)) }
        scanner.setResult(Activity.RESULT_OK, Intent().putExtra(Intents.Scan.RESULT, barcode).putExtra(Intents.Scan.RESULT_BARCODE_IMAGE_PATH, image.path))
        scanner.finish()
        val signature = host.runUntil { it is SignatureActivity }
        val pad = signature.findViewById<View>(R.id.signaturePad)
        for ((action, at) in listOf(MotionEvent.ACTION_DOWN to 10f, MotionEvent.ACTION_MOVE to 40f, MotionEvent.ACTION_MOVE to 80f, MotionEvent.ACTION_UP to 90f)) {
            pad.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, at, at, 0))
        }
        views(signature.window.decorView).last { it.hasOnClickListeners() }.performClick() // submit
    }

    @Test
    fun anIDScanOfAnAdultVerifiesTheUserAndTheCheckoutGoesOn() {
        val (checkout, screen) = ageRowFromCheckout()
        scan(screen, "ANSI 636014DL\nDAQD1234567\nDBB01151990\nDCSREYES")
        host.runUntil(30000) { it === checkout && ParseUser.getCurrentUser().ageVerificationStatus == ParseRennolixUtil.AgeVerificationStatus.VERIFIED }
    }

    @Test
    fun anUnderageIDEndsUnableToVerifyWithHelpAndKeepBrowsing() {
        val (_, screen) = ageRowFromCheckout()
        scan(screen, "ANSI 636014DL\nDBB0115" + (java.util.Calendar.getInstance().get(java.util.Calendar.YEAR) - 19))
        host.runUntil(30000) { screen.findViewById<View>(R.id.linearLayoutButtons).isShown }
        assertEquals(screen.getString(R.string.age_verification_text_unable_to_verify), screen.findViewById<android.widget.TextView>(R.id.textViewBody).text)
        assertEquals(ParseRennolixUtil.AgeVerificationStatus.UNABLE_TO_VERIFY, ParseUser.getCurrentUser().apply { fetch() }.ageVerificationStatus)
    }
}
