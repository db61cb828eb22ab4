package com.torroren.android.sdk.scan.session.telemetry

/** Names of the telemetry events and values that the session reports to the core. */
enum class TelemetryKey {
    A_BRACKET_INIT_ANIMATION,
    A_CORE_FINISH,
    A_FLASH_ON_OFF,
    A_LOCATION_SERVICES_BEGIN,
    A_LOCATION_SERVICE_UPDATE,
    A_LOCATION_UPDATE,
    A_NETWORK_ERROR,
    A_NETWORK_REQUEST_METRICS,
    A_NETWORK_TRY_COUNT,
    A_NETWORK_USED_PROTO,
    A_PREVIEW_SCREEN_LOADED,
    A_STOP_SERVICES
}
