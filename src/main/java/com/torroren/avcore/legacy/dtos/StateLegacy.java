package com.torroren.avcore.legacy.dtos;

/**
 * The states a scan session passes through, as the core reports them.
 */
public enum StateLegacy {
    FindingLabel,
    Authenticating,
    AuthenticationCompleted,
    NetworkError,
    UpdateRequired,
    Error
}
