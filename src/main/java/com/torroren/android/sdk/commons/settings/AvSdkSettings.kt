package com.torroren.android.sdk.commons.settings

import android.content.Context
import com.torroren.android.sdk.R

/**
 * The SDK's persistent state: what the last session reported, the core's settings and endpoints,
 * and which permissions were asked for. Each property reads and writes SharedPreferences directly.
 */
class AvSdkSettings(private val context: Context) {
    private val preferences = context.getSharedPreferences("av_sdk_settings", Context.MODE_PRIVATE)

    var recentSessionId by preferences.stringOpt("recent_session_id")
    var recentInstallId by preferences.stringOpt("recent_install_id")
    var recentSlid by preferences.stringOpt("recent_slid")
    var incidentReportConfig by preferences.stringOpt("incident_report_config")
    var suggestedUsabilityId by preferences.long("suggested_usability_id", 0L)
    var coreV6Settings by preferences.stringOpt("core_v6_settings")
    var avasEndpointsV10 by preferences.stringList("avas_endpoints_v10", emptyList())
    var avasEndpointsV10ApiHash by preferences.int("avas_endpoints_v10_api_hash", 0)
    var isFirstTimeAskingCameraPermission by preferences.bool("first_time_asking_camera_permission", true)
    var isFirstTimeAskingLocationPermission by preferences.bool("first_time_asking_location_permission", true)
    var isLocationPermissionDenied by preferences.bool("location_permission_denied", false)

    /** The label server endpoints used when the scan config names no testing endpoints. */
    fun getAvasEndpointsV10Defaults(): List<String> {
        return context.resources.getStringArray(R.array.av_avas_endpoints_v10).toList()
    }
}
