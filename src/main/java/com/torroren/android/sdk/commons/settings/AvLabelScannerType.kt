package com.torroren.android.sdk.commons.settings

import com.torroren.android.sdk.integration.configs.AvScanConfig

/** The label type as the core numbers it (its app type). */
enum class AvLabelScannerType(val intValue: Int) {
    GENERIC(0),
    Q_TAG(1),
    D_TAG(2);

    companion object {
        @JvmStatic
        fun getAvLabelScannerType(labelType: AvScanConfig.AvLabelType): AvLabelScannerType {
            return valueOf(labelType.name)
        }
    }
}
