package com.torroren.avcore.legacy;

/**
 * What the core asks of the camera during a scan session.
 */
public interface ICoreCameraDelegateLegacy {
    /**
     * The frames are out of focus: focus again.
     */
    void requestFocus();
}
