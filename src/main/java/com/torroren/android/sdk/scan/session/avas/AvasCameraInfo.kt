package com.torroren.android.sdk.scan.session.avas

import g3.c0_2

/**
 * Sealed base type to distinguish implementations in Json deserialization.
 */
@c0_2(
    include = c0_2.a_2.EXISTING_PROPERTY,
    property = "type",
    use = c0_2.b_2.NAME
)
/**
 * Subclasses fix api_version themselves, and Camera2ApiAvasCameraInfo always passes 2.
 */
sealed class AvasCameraInfo(val api_version: Int,
                            val facing: Int?,
                            val has_torch: Boolean)
