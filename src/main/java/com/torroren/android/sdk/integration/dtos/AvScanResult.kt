package com.torroren.android.sdk.integration.dtos

import com.torroren.android.sdk.integration.IAvFlowDelegate
import com.torroren.avas.dtos.IncidentSection
import com.torroren.avcore.dtos.AuthenticationResult
import com.torroren.avcore.legacy.CoreLegacy

import java.io.Serializable

/**
 * Result information from an authentication.
 * In addition to the authentication result a suitable action is already attached when provided by the
 * authentication process. Based on the campaign endpoint also additional data can be handled here.
 */
data class AvScanResult(
    val isAuthentic: Boolean,
    val sessionId: String,
    val slid: String?,
    val codeRawType: CoreLegacy.CodeRawType?,
    val codeRawData: ByteArray?,
    val codeRawText: String?,
    var authenticationResult: AuthenticationResult,
    var attestationToken: String?,
    val resultAction: IAvFlowDelegate.AvScanResultAction,
    val resultUrl: String?,
    val campaignAction: IAvFlowDelegate.AvScanCampaignAction,
    val campaignUrl: String?,
    val incidentSection: List<IncidentSection>?
) : Serializable
