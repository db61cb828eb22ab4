package com.torroren.avcore.legacy;

import com.torroren.avcore.legacy.dtos.StateLegacy;

/**
 * What the core reports to the app during a scan session.
 */
public interface ICoreDelegateLegacy {
    void labelDetected();

    void networkBusyStateChanged(boolean networkBusy);

    void setUsabilityId(long usabilityId);

    void stateChanged(StateLegacy state, boolean existsResults);

    /**
     * The core's settings to keep until the next session, which gets them back at setup.
     */
    void writeSettings(String settings);
}
