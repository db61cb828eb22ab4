package com.torroren.android.sdk.integration

import com.torroren.avcore.CoreInfo
import java.util.Properties

/**
 * Versions of the SDK, as the build wrote them, and of the core in use.
 */
object AvInfo {
    private val build: Properties by lazy {
        Properties().apply {
            AvInfo::class.java.getResourceAsStream("/av-info.properties")?.use { load(it) }
        }
    }

    fun version(): String = build.getProperty("version", "")

    fun buildCode(): String = build.getProperty("buildCode", "")

    fun gitHash(): String = build.getProperty("gitHash", "")

    fun coreVersion(): String = CoreInfo.version()
}
