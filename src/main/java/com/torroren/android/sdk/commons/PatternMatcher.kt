package com.torroren.android.sdk.commons

import java.util.regex.Pattern

/**
 * Helper class to perform matching operations.
 */
internal object PatternMatcher {
    /**
     * Check if a given modelName [deviceName] matches a pattern (case-insensitive, whole name).
     * @param deviceNamePattern - A REGEX pattern for the model name.
     * @param deviceName - The device model name.
     * @return true if both parameters are filled and pattern is matching, false otherwise.
     */
    fun deviceNameIsMatching(deviceNamePattern: String, deviceName: String): Boolean {
        // An empty pattern or name always gives false, so an empty pattern never matches every
        // device.
        return if(deviceNamePattern.isNotEmpty() && deviceName.isNotEmpty()) {
            // matches() needs the whole name to match; a malformed regex throws here.
            Pattern.compile(deviceNamePattern, Pattern.CASE_INSENSITIVE).matcher(deviceName).matches()
        } else {
            false
        }
    }
}
