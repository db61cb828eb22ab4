/*
 * Single-method callback signalling that some operation has completed.
 */
package com.torroren.android.sdk.commons.callbacks;

public interface FinishCallback {
    void onFinished();
}
