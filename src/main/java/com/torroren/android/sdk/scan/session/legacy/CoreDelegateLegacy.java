/*
 * Receives state and event callbacks from the legacy scan core and records the session values they
 * produce in AvSdkSettings. When a ScanFlowDelegate has been set, it also forwards each event to
 * it. The steps of a session pass data between calls: FindingLabel stores the session id, and
 * Authenticating stores the label id and raw code values. AuthenticationCompleted combines all of
 * these into an AvScanResult. Every state change also updates the shared static currentCoreState,
 * which networkBusyStateChanged passes on.
 */
package com.torroren.android.sdk.scan.session.legacy;

import logging.AppLogger;

import com.torroren.android.sdk.commons.settings.AvSdkSettings;
import com.torroren.android.sdk.integration.dtos.AvScanResult;
import com.torroren.android.sdk.scan.flow.delegate.ScanFlowDelegate;
import com.torroren.avcore.legacy.ICoreDelegateLegacy;
import com.torroren.avcore.legacy.dtos.StateLegacy;

import java.util.Arrays;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;

@EBean(scope = EBean.Scope.Singleton)
public class CoreDelegateLegacy implements ICoreDelegateLegacy {

    /**
     * Static and public, so it is shared by every instance and readable anywhere. It is null until
     * the first handled state change, and each case sets it before notifying the delegate.
     */
    public static StateLegacy currentCoreState = null;

    @Bean
    protected CoreLegacy coreControlLegacy;

    /**
     * Null until setFlowController is called. Every forward is guarded, so events arriving without
     * a delegate are only logged and persisted.
     */
    private ScanFlowDelegate scanFlowDelegateLegacy;
    /**
     * Set on FindingLabel and read on AuthenticationCompleted; if completion arrives first, the
     * result is built from null or from the previous session's value.
     */
    private String sessionID;
    private String slid;
    /**
     * These four are captured together on Authenticating and used only to build the scan result on
     * completion.
     */
    private com.torroren.avcore.legacy.CoreLegacy.CodeRawType codeRawType;
    private byte[] codeRawData;
    private String codeRawText;

    @Override
    public void labelDetected() {
        AppLogger.ErrorLogger.debug("CoreDelegate, labelDetected");
        if (scanFlowDelegateLegacy != null) {
            scanFlowDelegateLegacy.labelDetected();
        }
    }

    @Override
    public void networkBusyStateChanged(boolean networkBusy) {
        AppLogger.ErrorLogger.debug("CoreDelegate, networkBusyStateChanged: " + networkBusy + ", " + currentCoreState);
        if (scanFlowDelegateLegacy != null) {
            scanFlowDelegateLegacy.networkBusyStateChanged(networkBusy, currentCoreState);
        }
    }

    public ScanFlowDelegate getFlowController() {
        return scanFlowDelegateLegacy;
    }

    public void setFlowController(ScanFlowDelegate flowControllerLegacy) {
        this.scanFlowDelegateLegacy = flowControllerLegacy;
    }

    @Override
    public void setUsabilityId(long usabilityId) {
        AppLogger.ErrorLogger.debug("CoreDelegate, setUsabilityId: " + usabilityId);
        // The suggested id is stored before the delegate is told, so the delegate already sees the
        // new value when it reads the settings.
        new AvSdkSettings(coreControlLegacy.getContext()).setSuggestedUsabilityId(usabilityId);
        if (scanFlowDelegateLegacy != null) {
            scanFlowDelegateLegacy.showUsabilityId();
        }
    }

    @Override
    public void stateChanged(StateLegacy state, boolean existsResults) {
        // States without a case fall through with no effect, and a null state throws
        // NullPointerException when the switch runs.
        switch (state) {
            case FindingLabel:
                AppLogger.ErrorLogger.debug("CoreDelegate, FindingLabel");
                currentCoreState = StateLegacy.FindingLabel;
                new AvSdkSettings(coreControlLegacy.getContext()).setRecentInstallId(CoreLegacy.getInstallID());
                sessionID = CoreLegacy.getSessionID();
                new AvSdkSettings(coreControlLegacy.getContext()).setRecentSessionId(sessionID);
                AppLogger.ErrorLogger.debug("CoreDelegate, sessionID value: " + sessionID);
                // The array is wrapped in a JSON object; for an array holding 1 and 2,
                // Arrays.toString gives "[1, 2]", stored as {"incident":[1, 2]}, and a null array
                // becomes {"incident":null}.
                new AvSdkSettings(coreControlLegacy.getContext()).setIncidentReportConfig(
                        String.format("{\"incident\":%s}", Arrays.toString(coreControlLegacy.getIncidentConfig())));
                if (scanFlowDelegateLegacy != null) {
                    scanFlowDelegateLegacy.findingLabel();
                }
                break;
            case Authenticating:
                AppLogger.ErrorLogger.debug("CoreDelegate, Authenticating");
                currentCoreState = StateLegacy.Authenticating;
                slid = coreControlLegacy.getSlid();
                codeRawType = coreControlLegacy.getCodeRawType();
                codeRawData = coreControlLegacy.getCodeRawData();
                codeRawText = coreControlLegacy.getCodeRawText();
                new AvSdkSettings(coreControlLegacy.getContext()).setRecentSlid(slid);
                AppLogger.ErrorLogger.debug("CoreDelegate, slid value: " + slid);
                String incident = CoreLegacy.getIncidentConfiguration();
                // The incident config written at FindingLabel is replaced only by a non-empty
                // value other than the text null in any letter case; otherwise it stays in place.
                if (!incident.isEmpty() && !incident.equalsIgnoreCase("null")) {
                    new AvSdkSettings(coreControlLegacy.getContext()).setIncidentReportConfig(incident);
                    AppLogger.ErrorLogger.debug("CoreDelegate, incident values: " + incident);
                }
                if (scanFlowDelegateLegacy != null) {
                    scanFlowDelegateLegacy.authenticating(slid);
                }
                break;
            case AuthenticationCompleted:
                AppLogger.ErrorLogger.debug("CoreDelegate, AuthenticationCompleted");
                currentCoreState = StateLegacy.AuthenticationCompleted;
                // The result combines the session id from FindingLabel with the values captured at
                // Authenticating.
                AvScanResult scanResult = coreControlLegacy.mapScanResult(sessionID, slid, codeRawType, codeRawData, codeRawText);
                if (scanFlowDelegateLegacy != null) {
                    scanFlowDelegateLegacy.authenticationCompleted(scanResult);
                }
                break;
            case NetworkError:
                AppLogger.ErrorLogger.debug("CoreDelegate, NetworkError");
                currentCoreState = StateLegacy.NetworkError;
                if (scanFlowDelegateLegacy != null) {
                    scanFlowDelegateLegacy.connectionFailure();
                }
                break;
            case UpdateRequired:
                AppLogger.ErrorLogger.debug("CoreDelegate, UpdateRequired");
                currentCoreState = StateLegacy.UpdateRequired;
                if (scanFlowDelegateLegacy != null) {
                    scanFlowDelegateLegacy.showUpdateRequired();
                }
                break;
            case Error:
                AppLogger.ErrorLogger.debug("CoreDelegate, Error");
                currentCoreState = StateLegacy.Error;
                // The error log is read even when no delegate is set, and it is passed on with
                // false as the second argument.
                String logs = CoreLegacy.getErrorLog();
                if (scanFlowDelegateLegacy != null) {
                    scanFlowDelegateLegacy.showUnexpectedError(logs, false);
                }
                break;
        }
    }

    @Override
    public void writeSettings(String settings) {
        AppLogger.ErrorLogger.debug("CoreDelegate, writeSettings");
        // The settings string is stored unchanged, with no parsing or validation.
        new AvSdkSettings(coreControlLegacy.getContext()).setCoreV6Settings(settings);
    }

}
