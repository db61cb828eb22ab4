package com.torroren.android.sdk.commons.locale

import android.annotation.TargetApi
import android.content.Context
import android.os.Build
import com.torroren.android.sdk.integration.configs.AvLocaleConfig
import java.util.Locale

/**
 * Helper class for setting Locales of the SDK independently from the rest of the App.
 *
 * Please note that even though this handles locale logic for the SDK, any Locale must still be added to the resource
 * directory of the SDK to take effect.
 */
internal object LocaleHelper {
    private fun setLocaleForContext(context: Context, locale: Locale): Context {
        return updateResources(context, deleteCountryInfo(locale))
    }

    @TargetApi(Build.VERSION_CODES.N)
    private fun updateResources(context: Context, locale: Locale): Context {
        // This changes the process-wide default locale, not just this context.
        Locale.setDefault(locale)

        val configuration = context.resources.configuration
        configuration.setLocale(locale)

        // Callers must use the returned context to get the localized resources.
        return context.createConfigurationContext(configuration)
    }

    @SuppressWarnings("deprecation")
    private fun updateResourcesLegacy(context: Context, locale: Locale): Context {
        Locale.setDefault(locale)

        val resources = context.resources

        val configuration = resources.configuration
        configuration.locale = locale

        resources.updateConfiguration(configuration, resources.displayMetrics)
        return context
    }

    /**
     * Reduces a locale to its language, e.g. de-AT becomes de, so it equals an entry in
     * supportedLocales. Both Chinese locales keep their country so simplified and traditional stay
     * distinct.
     */
    fun deleteCountryInfo(locale: Locale): Locale {

        return when (locale) {
            Locale.SIMPLIFIED_CHINESE, Locale.TRADITIONAL_CHINESE ->
                locale
            else -> Locale(locale.language)
        }
    }

    fun isLocaleSupported(locale : Locale): Boolean {
        return supportedLocales().contains(deleteCountryInfo(locale))
    }


    /**
     * A configured locale is used only if the SDK supports it. Otherwise the device locale is used
     * when the app lists it, else the configured default.
     */
    fun reconfigureContextWithLocale(context: Context, localeConfig: AvLocaleConfig): Context {
        localeConfig.locale()?.let {
            if (isLocaleSupported(it)) {
                return setLocaleForContext(context, it)
            }
        }

        // Country is stripped first, so appSupportedLocales must hold language-only locales (or
        // the two Chinese ones) to match.
        val currentLocale = deleteCountryInfo(Locale.getDefault())
        val defaultLocale = deleteCountryInfo(localeConfig.defaultLocale())

        return when (currentLocale) {
            in localeConfig.appSupportedLocales() -> updateResources(context, currentLocale)
            else -> updateResources(context, defaultLocale)
        }
    }


    fun supportedLocales() = listOf(
        Locale("ar"), // arabic
        Locale.GERMAN, // german
        Locale.ENGLISH, // english
        Locale("es"), // spanish
        Locale.FRENCH, // french
        Locale.ITALIAN, // italian
        Locale.JAPANESE, // japanese
        Locale.SIMPLIFIED_CHINESE, // simplified chinese
        Locale.TRADITIONAL_CHINESE, // traditional chinese
    )
}
