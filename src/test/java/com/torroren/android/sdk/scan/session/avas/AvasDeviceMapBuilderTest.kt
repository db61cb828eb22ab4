/*
 * Checks that AvasDeviceMapBuilder turns a config, the selected camera and all cameras into a list
 * of twelve values. Values are read by index through typed accessors. Camera entries come out as
 * JSON in which null fields are left out, not written as null.
 */
package com.torroren.android.sdk.scan.session.avas

import android.util.Range
import android.util.Size
import com.torroren.android.sdk.integration.configs.AvScanConfig
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AvasDeviceMapBuilderTest {
    private val context = RuntimeEnvironment.getApplication()

    /**
     * Only the id, torch state, one 1920x1080 size and an exposure range of -2 to 2 are set; torch
     * != null fills the flag before it, so a null torch clears that flag as well.
     */
    private fun camera(id: String, torch: Boolean?) = Camera2ApiAvasCameraInfo(
        id, 1, torch != null, torch, null, arrayOf(Size(1920, 1080)), null, null, null, null,
        Range(-2, 2), null, null, null, null, null, null, null, null, null, null, null, null, null, 3
    )

    @Test
    fun buildsTheDeviceValuesWithCamerasAsJsonWithoutNulls() {
        val back = camera("0", true)
        val front = camera("1", null)
        val maps = AvasDeviceMapBuilder(context, object : AvScanConfig() {
            override fun labelType() = AvLabelType.D_TAG
        }, back, listOf(back, front)).build()

        assertEquals(12, maps.size)
        // Index 0 is a flat JSON string, read through .string, whose display_width matches the
        // screen width in pixels.
        val legacy = JSONObject(maps[0].string)
        assertEquals(2, legacy.getInt("app_type"))
        assertEquals(context.resources.displayMetrics.widthPixels, legacy.getInt("display_width"))

        // Index 5 holds the selected camera and index 6 all cameras, both read through .json; a
        // null field such as selected_ae_mode is absent.
        val selected = JSONObject(maps[5].json)
        assertEquals("0", selected.getString("id"))
        assertEquals(2, selected.getInt("api_version"))
        assertEquals(1920, selected.getJSONArray("output_sizes_yuv420").getJSONObject(0).getInt("width"))
        assertFalse(selected.has("selected_ae_mode"))
        val available = JSONArray(maps[6].json)
        assertEquals(2, available.length())
        // The front camera was built with a null torch, so is_torch_on is left out.
        assertFalse(available.getJSONObject(1).has("is_torch_on"))
        // The last value is the platform SDK level as an int.
        assertEquals(android.os.Build.VERSION.SDK_INT, maps[11].int)
    }
}
