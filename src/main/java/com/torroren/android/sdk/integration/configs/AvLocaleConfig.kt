/*
 * Gives the device default locale and LocaleHelper's supported list, and locale() returns null
 * unless a subclass overrides it.
 */
package com.torroren.android.sdk.integration.configs

import com.torroren.android.sdk.commons.locale.LocaleHelper

import java.util.Locale

open class AvLocaleConfig {
    open fun defaultLocale(): Locale {
        return Locale.getDefault()
    }

    open fun appSupportedLocales(): List<Locale> {
        return LocaleHelper.supportedLocales()
    }

    open fun locale(): Locale? {
        return null
    }
}
