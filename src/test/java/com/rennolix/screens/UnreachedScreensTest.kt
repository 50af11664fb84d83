/*
 * Launches the app signed in to the main menu, then starts each of five activities from its intent
 * and checks that its content view has at least one child, so each one inflated a layout; the
 * class name is the assertion message.
 */
package com.rennolix.screens

import android.content.Intent
import android.view.ViewGroup
import com.rennolix.AppTest
import com.rennolix.Fixtures
import com.rennolix.activity.AgeVerificationActivity
import com.rennolix.activity.AndroidPayActivity
import com.rennolix.activity.MainMenuActivity
import com.rennolix.activity.OrderEventActivity
import com.rennolix.activity.ShareActivity
import com.rennolix.activity.SignatureActivity
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The manifest's screens that no job test reaches open with their layouts when started, as the system would. */
@RunWith(RobolectricTestRunner::class)
class UnreachedScreensTest : AppTest() {
    @Test
    fun eachOpensWithItsLayout() {
        Fixtures.signedInAtHome()
        host.launch { it is MainMenuActivity }
        val app = RuntimeEnvironment.getApplication()
        for (intent in listOf(AgeVerificationActivity.newIntent(app), Intent(app, SignatureActivity::class.java),
                Intent(app, AndroidPayActivity::class.java), OrderEventActivity.newIntent(app, "no-such-order"), ShareActivity.newIntent(app))) {
            val activity = host.start(intent)
            val content = activity.findViewById<ViewGroup>(android.R.id.content)
            assertTrue(activity.javaClass.simpleName, content.childCount > 0)
        }
    }
}
