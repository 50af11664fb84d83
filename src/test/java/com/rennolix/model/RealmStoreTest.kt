package com.rennolix.model

import android.location.Location
import io.realm.Realm
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test

/**
 * Addresses stored the way the app stores them (copyToRealmOrUpdate, keyed by id) and found
 * again through Address's own queries.
 */
class RealmStoreTest {

    private val realm = Realm.getDefaultInstance()

    @After
    fun tearDown() {
        realm.executeTransaction {
            it.delete(Address::class.java)
            it.delete(LocationCoordinate::class.java)
            it.delete(RealmDouble::class.java)
        }
        realm.close()
    }

    private fun store(id: String, lat: Double, lng: Double, saved: Boolean = false, recent: Boolean = false, specialCase: String? = null) {
        val address = Address().apply {
            this.id = id
            isSaved = saved
            isRecent = recent
            this.specialCase = specialCase
            location = LocationCoordinate().apply {
                coordinates.add(RealmDouble().apply { value = lng })
                coordinates.add(RealmDouble().apply { value = lat })
            }
        }
        realm.executeTransaction { it.copyToRealmOrUpdate(address) }
    }

    @Test
    fun nearestSavedRecentOrSpecialAddressWithinRangeIsChosen() {
        val here = Location("test").apply { latitude = 37.7749; longitude = -122.4194 }
        store("far", 37.7800, -122.4000, saved = true)                           // about 1.8 km
        store("home", 37.7750, -122.4180, specialCase = Address.SPECIAL_CASE_HOME) // about 120 m
        store("recent", 37.7751, -122.4181, recent = true)                         // about 115 m
        store("unlisted", 37.77491, -122.41941)                                    // 1 m, neither saved nor recent

        assertEquals("recent", Address.getSavedAddressClosestTo(here, realm)?.id)

        // Storing under an existing id replaces that address, so Home moves next to "here".
        store("home", 37.77495, -122.41945, specialCase = Address.SPECIAL_CASE_HOME)
        assertEquals("home", Address.getSavedAddressClosestTo(here, realm)?.id)
        assertEquals(listOf("home", "far", "recent"), Address.getAllUserAddresses(realm).map { it.id })
    }
}
