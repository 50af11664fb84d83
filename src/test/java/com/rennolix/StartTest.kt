/*
 * Checks the two routes the app takes at launch. With no signed-in user it reaches the sign-in
 * options. With a user signed in at a saved home address it reaches the main menu, and the test
 * then waits until the Beer, Wine and Spirits category names are on screen.
 */
package com.rennolix

import com.rennolix.activity.MainMenuActivity
import com.rennolix.activity.SignInOptionsActivity
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartTest : AppTest() {
    @Test
    fun withNoUserTheAppOpensTheSignInOptions() {
        val screen = host.launch { it is SignInOptionsActivity }
        assertTrue(screen is SignInOptionsActivity)
    }

    @Test
    fun aSignedInUserWithASavedAddressInTheZoneOpensTheMainMenuWithTheCategories() {
        Fixtures.signedInAtHome()
        host.launch { it is MainMenuActivity }
        host.runUntil { host.texts().containsAll(listOf("Beer", "Wine", "Spirits")) }
    }
}
