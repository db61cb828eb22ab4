package com.torroren.android.sdk.integration.views.scan

import com.torroren.android.sdk.scan.ScanActivity

/**
 * The scan flow's activity under the SDK's public name.
 */
open class AvScanActivity : ScanActivity()
