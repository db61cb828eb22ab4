/*
 * Checks the SharedPreferences property delegates stringList and stringOpt. Values are written
 * through one Settings object and read through fresh ones, so each read must come from storage.
 */
package com.torroren.android.sdk.commons.settings

import android.content.Context
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PreferencePropertyTest {
    private val preferences = RuntimeEnvironment.getApplication()
        .getSharedPreferences("test", Context.MODE_PRIVATE)

    private inner class Settings {
        var endpoints by preferences.stringList("endpoints", listOf("default"))
        var locale by preferences.stringOpt("locale")
    }

    @Test
    fun listsStoreAsSetsAndOptionalStringsRemoveOnNull() {
        val settings = Settings()
        // Until written, the list reads its default.
        assertEquals(listOf("default"), settings.endpoints)
        settings.endpoints = listOf("a", "b", "a")
        // A list is stored as a set: writing a, b, a reads back as the two entries a and b, in no
        // fixed order.
        assertEquals(setOf("a", "b"), Settings().endpoints.toSet())
        assertEquals(2, Settings().endpoints.size)
        settings.locale = "de"
        assertEquals("de", Settings().locale)
        settings.locale = null
        // Setting null removes the value, so it reads back as null.
        assertNull(Settings().locale)
    }
}
