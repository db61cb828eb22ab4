package com.torroren.avcore;

import com.torroren.avcore.legacy.CoreLegacy;

/**
 * Facts about the label-recognition core in use.
 */
public final class CoreInfo {
    private CoreInfo() {
    }

    /**
     * The core's version, such as "5.2.0"; loads the core library on first use.
     */
    public static String version() {
        return CoreLegacy.getVersion();
    }
}
