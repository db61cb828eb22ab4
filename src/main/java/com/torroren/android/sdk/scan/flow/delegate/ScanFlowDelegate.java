package com.torroren.android.sdk.scan.flow.delegate;

import com.torroren.android.sdk.integration.dtos.AvScanResult;
import com.torroren.avcore.legacy.dtos.StateLegacy;

/**
 * What the scan screen hears of a scan session, passed on by CoreDelegateLegacy.
 */
public interface ScanFlowDelegate {
    void findingLabel();

    void labelDetected();

    void authenticating(String label);

    void authenticationCompleted(AvScanResult result);

    void networkBusyStateChanged(boolean isBusy, StateLegacy state);

    void connectionFailure();

    void showUpdateRequired();

    void showUsabilityId();

    void showUnexpectedError(String content, boolean isUsabilityProblem);
}
