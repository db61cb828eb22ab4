/*
 * Gathers app, device and camera details into DeviceMap key/value entries. Values come from the
 * package manager, the system and context configuration, Build fields and the DeviceInfo and
 * ScreenMetrics helpers; the camera objects are written as JSON, and legacyJsonObj() supplies a
 * JSONObject that build() stores as a string.
 */
package com.torroren.android.sdk.scan.session.avas

import android.content.Context
import android.content.res.Resources
import com.torroren.android.sdk.integration.configs.AvScanConfig
import com.torroren.avas.dtos.DeviceMap
import util.DeviceInfo
import util.ScreenMetrics
import com.fasterxml.jackson.annotation.JsonInclude
import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper
import org.json.JSONException
import org.json.JSONObject

/**
 * Builds a list of [DeviceMap]s with information about the device and the app.
 */
class AvasDeviceMapBuilder(
    private val context: Context,
    private val scanConfig: AvScanConfig,
    private val cameraSelected: AvasCameraInfo,
    private val camerasAvailable: List<AvasCameraInfo>
) {

    fun build(): List<DeviceMap> {

        // Every call gathers everything afresh; each camera entry uses a new Jackson mapper set to
        // NON_NULL, so a null field such as facing is left out of the JSON rather than written as
        // null.
        return listOf(
            DeviceMap("legacy_json", legacyJsonObj().toString()),
            DeviceMap("app_build", context.packageManager.getPackageInfo(context.packageName, 0).versionCode.toString()),
            DeviceMap("app_id", context.packageManager.getPackageInfo(context.packageName, 0).packageName),
            DeviceMap("app_preferred_locale", Resources.getSystem().configuration.locale.toLanguageTag()),
            DeviceMap("app_version", context.packageManager.getPackageInfo(context.packageName, 0).versionName),
            DeviceMap("camera_selected", jacksonObjectMapper().setSerializationInclusion(JsonInclude.Include.NON_NULL).writeValueAsString(cameraSelected), true),
            DeviceMap("cameras_available", jacksonObjectMapper().setSerializationInclusion(JsonInclude.Include.NON_NULL).writeValueAsString(camerasAvailable), true),
            DeviceMap("manufacturer", DeviceInfo.getManufacturer()),
            DeviceMap("model", DeviceInfo.getModel()),
            DeviceMap("os_name", "Android"),
            DeviceMap("os_version", android.os.Build.VERSION.RELEASE),
            DeviceMap("os_api_level", android.os.Build.VERSION.SDK_INT)
        )
    }

    /**
     * Builds the legacy device information as a JSON object.
     */
    @Throws(JSONException::class)
    @Suppress("DEPRECATION")
    fun legacyJsonObj(): JSONObject {
        val jsonObj = JSONObject()
        jsonObj.put("user_agent", "")
        jsonObj.put("os_type", 1)
        jsonObj.put("display_height", ScreenMetrics.getHeight(context).toInt())
        jsonObj.put("display_width", ScreenMetrics.getWidth(context).toInt())
        jsonObj.put("model", DeviceInfo.getModel())
        jsonObj.put("manufacturer", DeviceInfo.getManufacturer())
        jsonObj.put("os_version", android.os.Build.VERSION.RELEASE)
        // Only the country part of the context's locale, for example "DE" for de-DE or empty when
        // none is set, unlike app_preferred_locale in build(), which takes the system's full
        // language tag.
        jsonObj.put("device_locale", context.resources.configuration.locale.country)
        // The enum ordinal of the label type, so reordering that enum's constants changes the
        // number sent.
        jsonObj.put("app_type", scanConfig.labelType().ordinal)
        return jsonObj
    }
}
