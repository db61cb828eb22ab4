package com.torroren.android.sdk.scan.session.avas

import com.fasterxml.jackson.annotation.JsonTypeInfo

/**
 * Sealed base type to distinguish implementations in Json deserialization.
 */
@JsonTypeInfo(
    include = JsonTypeInfo.As.EXISTING_PROPERTY,
    property = "type",
    use = JsonTypeInfo.Id.NAME
)
/**
 * Subclasses fix api_version themselves, and Camera2ApiAvasCameraInfo always passes 2.
 */
sealed class AvasCameraInfo(val api_version: Int,
                            val facing: Int?,
                            val has_torch: Boolean)
