package com.torroren.android.sdk.scan.session.avas

/**
 * Mirrors the fields of the uname system information.
 */
data class AvasUname(
    val release: String,
    val sysname: String,
    val machine: String,
    val version: String
)
