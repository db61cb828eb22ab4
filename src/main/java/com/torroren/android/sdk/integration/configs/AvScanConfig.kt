/*
 * Holds scan settings as open methods that an integrator overrides in a subclass. By default,
 * every String and array setting and the endpoint list return null, and attestation is NONE. The
 * nested configs, AvCameraConfig, AvLocaleConfig and AvSecurityPolicy, are built fresh on each
 * call. To change them, override the accessor and return a subclass. The class is Serializable but
 * declares no fields, so its values come only from the methods.
 */
package com.torroren.android.sdk.integration.configs

import android.content.Context

import java.io.Serializable

@Suppress("UnusedReceiverParameter")
open class AvScanConfig : Serializable {
    enum class AvLabelType {
        GENERIC, Q_TAG, D_TAG
    }

    enum class AvLabelLayout {
        HORIZONTAL, VERTICAL
    }

    enum class AvAttestationMode {
        /**
         * Disable attestation.
         */
        NONE,

        /**
         * Use the Android Key Attestation API.
         */
        MANAGED,

        /**
         * Use a custom Key Attestation PKI.
         */
        CMS
    }

    enum class AvScanDesign {
        GENERIC_WITH_SCAN_ASSISTANT,

        GENERIC,

        CHEQUE_CARD_BACK
    }

    open fun apiKey(): String? {
        return null
    }

    open fun appStoreURL(): String? {
        return null
    }

    open fun attestationCert(): String? {
        return null
    }

    open fun attestationMode(): AvAttestationMode {
        return AvAttestationMode.NONE
    }

    /**
     * Each call returns a new instance, so changes made to a returned object are not kept.
     */
    open fun cameraConfig(): AvCameraConfig {
        return AvCameraConfig()
    }

    /**
     * Default is true. Allows the SDK to handle campaigns from incoming scan results.
     */
    open fun isAutomaticCampaignForwardingEnabled(): Boolean {
        return true
    }

    open fun isDebugViewOn(): Boolean {
        return false
    }

    /**
     * Default is true.
     */
    open fun isHapticFeedbackEnabled(context: Context): Boolean {
        // The default ignores the context. The haptic, visual and acoustic flags are separate
        // methods and can be switched independently.
        return true
    }

    /**
     * Default is true.
     */
    open fun isVisualFeedbackEnabled(context: Context): Boolean {
        return true
    }

    /**
     * Default is true.
     */
    open fun isAcousticFeedbackEnabled(context: Context): Boolean {
        return true
    }

    open fun isPushNotificationOn(): Boolean {
        return false
    }

    open fun localeConfig(): AvLocaleConfig {
        return AvLocaleConfig()
    }

    open fun labelLayout(): AvLabelLayout {
        return AvLabelLayout.HORIZONTAL
    }

    open fun labelType(): AvLabelType {
        return AvLabelType.GENERIC
    }

    open fun scanDesign(): AvScanDesign {
        return AvScanDesign.GENERIC_WITH_SCAN_ASSISTANT
    }

    open fun securityPolicy(): AvSecurityPolicy {
        return AvSecurityPolicy()
    }

    /**
     * The V10 and V11 certificate arrays are nullable and default to null independently of each
     * other.
     */
    open fun sessionCertificateV10(): Array<String>? {
        return null
    }

    open fun sessionCertificateV11(): Array<String>? {
        return null
    }

    open fun sessionV10UdpPublicKey(): String? {
        return null
    }

    open fun testingEndpoints(): List<String>? {
        return null
    }
}
